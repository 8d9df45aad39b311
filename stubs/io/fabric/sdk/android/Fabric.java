/* Stand-in for Fabric: with() installs each kit once per process. */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Fabric {
    private static final Map<Class<?>, Kit> kits = new HashMap<Class<?>, Kit>();

    /**
     * Returns nothing here, while Fabric's with returns the Fabric instance.
     */
    public static synchronized void with(Context context, Kit... newKits) {
        for (Kit kit : newKits) {
            if (!kits.containsKey(kit.getClass())) {
                kits.put(kit.getClass(), kit);
                kit.onInstall(context.getApplicationContext());
            }
        }
    }
}
