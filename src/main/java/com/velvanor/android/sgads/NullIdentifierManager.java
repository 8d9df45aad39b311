/*
 * Identifier manager that never has an identifier: receivers get null immediately and the getter
 * returns null.
 */
package com.velvanor.android.sgads;

import android.content.Context;

public class NullIdentifierManager implements IdentifierManager {
	public void retrieveIdentifier(Context ctx, IdentifierReceiver receiver) {
		receiver.onReceiveIdentifier(null);
	}
	public String getRetrievedIdentifier() {
		return null;
	}
}
