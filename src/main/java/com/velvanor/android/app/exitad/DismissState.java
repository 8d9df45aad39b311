package com.velvanor.android.app.exitad;

/**
 * How an exit ad was closed: Exit leaves, Cancel stays, Unknown asks the user.
 */
public enum DismissState {
	Exit,
	Cancel,
	Unknown
}
