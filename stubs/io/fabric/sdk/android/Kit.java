/* Stand-in for Fabric's Kit: a part that Fabric.with installs into the app. */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected abstract void onInstall(Context context);
}
