// placeholder until splash lands
// Stands for the Crashlytics crash-reporting kit.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
