/*
 * Turns off Flurry's logging when the app starts, then initializes both the Flurry agent and
 * FlurryAdUtil with the same key from string resources.
 */
package com.velvanor.app;

import com.crawlbuzz.mplay.android.R;
import com.flurry.android.FlurryAgent;
import com.velvanor.android.app.flurry.ad.FlurryAdUtil;

public class SGApplication extends BaseSGApplication {

    public  static boolean isAdVisible = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // configure Flurry
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, getResources().getString(R.string.flurry_id));
        FlurryAdUtil.getInstance().init(getResources().getString(R.string.flurry_id));
    }
}
