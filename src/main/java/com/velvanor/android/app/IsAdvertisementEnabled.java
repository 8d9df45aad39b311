package com.velvanor.android.app;

/**
 * The app-wide switch for advertisements (off, for example, in a paid build).
 */
public interface IsAdvertisementEnabled {
    boolean isAdvertisementEnabled();
}
