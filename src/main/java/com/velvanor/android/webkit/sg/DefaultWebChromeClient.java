/*
 * Shows the WebView's page-load progress on the hosting Activity's progress indicator.
 */
package com.velvanor.android.webkit.sg;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class DefaultWebChromeClient extends WebChromeClient {

    private Activity activity;

    public DefaultWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    protected Activity getActivity() {
        return this.activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Scales the 0–100 percent to the Activity's 0–10000 range: 50 becomes 5000.
        this.getActivity().setProgress(newProgress * 100);
    }
}
