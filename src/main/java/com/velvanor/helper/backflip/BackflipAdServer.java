package com.velvanor.helper.backflip;

/**
 * An advertisement server which loads an advertisement (an image and its link) asynchronously.
 */
public interface BackflipAdServer {

	/**
	 * A loading process started by {@link BackflipAdServer#startLoading}.
	 */
	public interface Task {
	}

	/**
	 * Receives the result of a loading process on the UI thread.
	 */
	public interface ResultListener {
		void onSuccess(Task task, Advertisement advertisement);
		void onError(Task task, Error error);
	}

	public interface Error {
		String getDescription();
		Exception getException();
	}

	/**
	 * Starts the process for loading a new advertisement.
	 */
	Task startLoading(ResultListener listener);

	/**
	 * Cancels the loading process; the listener is called no more.
	 */
	boolean cancelLoading(Task task);
}
