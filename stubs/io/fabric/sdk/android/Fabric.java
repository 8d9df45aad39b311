// placeholder until splash lands
// Stands for the Fabric SDK entry point: keeps the kits it was started with.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Kit[] sKits;

    public static void with(Context context, Kit... kits) {
        sKits = kits;
    }
}
