package com.velvanor.app;

import com.crawlbuzz.mplay.android.R;
import com.flurry.android.FlurryAgent;

public class SGApplication extends BaseSGApplication {

    public  static boolean isAdVisible = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // configure Flurry
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, getResources().getString(R.string.flurry_id));
    }
}
