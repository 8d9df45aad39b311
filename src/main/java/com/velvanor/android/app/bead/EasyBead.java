/*
 * Holds the shared ExitManager and OptionalManager and a global enable switch. Its factories
 * return null instead of a Bead when the sid is empty, the switch is off or the Bead SDK class
 * cannot be loaded, and callers treat that null as no ad.
 */
package com.velvanor.android.app.bead;

import android.text.TextUtils;

import jp.beyond.sdk.Bead;

/**
 * Bead を使いやすくするクラス
 * Exit と Optional を明確に分ける
 */
public class EasyBead {
    
    /**
     * Null means the class lookup has not run yet; afterwards it caches the answer.
     */
    private static Boolean beadSdkAvailable = null;

    private static boolean enabled = true;
    public static boolean isEnabled() { return enabled; }
    public static void setEnabled(boolean e) { enabled = e; }


	private static ExitManager sharedExitInstance = new ExitManager();
	public static ExitManager getExitManager() { return sharedExitInstance; }

	private static OptionalManager sharedOptionalInstance = new OptionalManager();
	public static OptionalManager getOptionalManager() { return sharedOptionalInstance; }

    public static boolean isBeadSdkAvailable() {
        if (beadSdkAvailable != null) {
            return beadSdkAvailable;
        }
        
        try {
            // Class.forName either returns a class or throws, so this is true whenever the lookup
            // succeeds.
            beadSdkAvailable = (Class.forName("jp.beyond.sdk.Bead") != null);
        } catch(ClassNotFoundException e) {
            beadSdkAvailable = false;
        }
        
        return beadSdkAvailable;
    }

    public static Bead newExitBeadInstance(String sid) {
        if (TextUtils.isEmpty(sid) || (! isEnabled()) || (! isBeadSdkAvailable())) {
        	return null;
        }
        
    	return Bead.createExitInstance(sid);
    }

    public static Bead newOptionalBeadInstance(String sid, int interval) {
        if (TextUtils.isEmpty(sid) || (! isEnabled()) || (! isBeadSdkAvailable())) {
        	return null;
        }
        
    	return Bead.createOptionalInstance(sid, interval);
    }
}
