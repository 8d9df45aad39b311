package com.velvanor.android.sgads;

public interface IdentifierReceiver {
	/**
	 * identifier is null when none could be retrieved.
	 */
	void onReceiveIdentifier(String identifier);
}
