/*
 * Describes an ad request by supplying the loader that fetches the ad. Load failures are reported
 * as an Error with a code and a description, and ErrorImpl is a plain holder of both.
 */
package com.velvanor.android.interstitialad;

public interface InterstitialAdRequest {
	public enum ErrorCode {
		GENERIC_ERROR,
		ADVERTISEMENT_UNAVAILABLE,
	}

	public interface Error {
		ErrorCode getErrorCode();
		String getDescription();
	}

	public class ErrorImpl implements Error {
		private ErrorCode errorCode;
		private String description;

		public ErrorImpl(ErrorCode errorCode, String description) {
			this.errorCode = errorCode;
			this.description = description;
		}

		@Override
		public ErrorCode getErrorCode() {
			return errorCode;
		}

		@Override
		public String getDescription() {
			return description;
		}
	}

	InterstitialAdLoader getAdLoader();
}
