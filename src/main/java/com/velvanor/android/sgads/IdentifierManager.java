/*
 * Contract for fetching an identifier asynchronously and reading the last one kept.
 */
package com.velvanor.android.sgads;

import android.content.Context;

public interface IdentifierManager {
	void retrieveIdentifier(Context ctx, IdentifierReceiver receiver);
	String getRetrievedIdentifier();
}
