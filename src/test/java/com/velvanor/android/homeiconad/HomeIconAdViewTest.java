/*
 * Tests the home icon ad view, whose WebView stays invisible until its page finishes loading and
 * whose listener is told of loads, failures and links that leave the app. Tests call the
 * WebViewClient callbacks directly through Robolectric shadows instead of loading real pages, so
 * each callback's effect can be checked one at a time. The last test covers the one-time install
 * notice and recognition of the return intent.
 */
package com.velvanor.android.homeiconad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.crawlbuzz.mplay.android.R;
import com.velvanor.android.app.splash.util.OpenXTracker;
import com.velvanor.android.homeiconad.sgapi.HomeIconAd;
import com.velvanor.android.homeiconad.sgapi.HomeIconInstallationUtil;
import com.velvanor.android.homeiconad.sgapi.SGHomeIconAdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeIconAdViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity is only built, not set up; it serves as a context and records the intents
     * started from it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private final List<String> events = new ArrayList<>();
    /**
     * Logs each listener call as a short string, with the error text appended for failures.
     */
    private final HomeIconAdViewListener listener = new HomeIconAdViewListener() {
        public void onLoadAd(HomeIconAdView view) {
            events.add("load");
        }

        public void onLeaveApplication(HomeIconAdView view) {
            events.add("leave");
        }

        public void onFailedToLoadAd(HomeIconAdView view, String errorDescription) {
            events.add("fail " + errorDescription);
        }
    };

    /**
     * Fetches the client the view installed on its WebView, so a test can fire page events by
     * hand.
     */
    private static WebViewClient client(HomeIconAdView view) {
        return shadowOf(view.getWebView()).getWebViewClient();
    }

    @Test
    public void layoutViewLoadsPageFromItsDefaultHostAndReportsLoad() throws Exception {
        // Inflating from the layout must start loading at once from the view's default host, with
        // no explicit load call.
        HomeIconAdView view = (HomeIconAdView) LayoutInflater.from(activity).inflate(R.layout.home_icon_ad, null);
        view.setListener(listener);
        WebView webView = view.getWebView();
        assertEquals("http://crawlbuzz.com/ad?id=app1", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, webView.getVisibility());

        // Finishing the page makes the WebView visible and reports exactly one load.
        client(view).onPageFinished(webView, "http://crawlbuzz.com/ad?id=app1");
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(List.of("load"), events);

        // A link on the same host stays in the WebView (false); one on another host is handled
        // (true) by starting an activity for that URL and reporting leave.
        assertFalse(client(view).shouldOverrideUrlLoading(webView, "http://crawlbuzz.com/next"));
        assertTrue(client(view).shouldOverrideUrlLoading(webView, "https://127.0.0.1/store"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://127.0.0.1/store", opened.getDataString());
        assertEquals(List.of("load", "leave"), events);
    }

    @Test
    public void failedLoadIsReportedAndALaterLoadRecovers() {
        HomeIconAdView view = HomeIconAd.newAdView(app, "app2");
        view.setListener(listener);
        view.load();
        WebView webView = view.getWebView();
        // An error followed by page finished must report only the failure, not a load as well.
        client(view).onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", "http://x/");
        client(view).onPageFinished(webView, "http://x/");
        assertEquals(List.of("fail refused"), events);

        // A fresh load clears the failed state, so the next finish reports "load".
        view.load();
        client(view).onPageFinished(webView, "http://x/");
        assertEquals(List.of("fail refused", "load"), events);
    }

    @Test
    public void switchedOffViewLoadsNothing() {
        // The switch is static, so the finally block turns it back on for the tests that follow.
        SGHomeIconAdView.setAdvertisementEnabled(false);
        try {
            HomeIconAdView view = HomeIconAd.newAdView(app);
            view.load();
            assertNull(shadowOf(view.getWebView()).getLastLoadedUrl());
        } finally {
            SGHomeIconAdView.setAdvertisementEnabled(true);
        }
    }

    @Test
    public void installNoticeOpensOnceAndReturnIsRecognised() {
        OpenXTracker tracker = new OpenXTracker(activity);
        // The first track call opens a page naming the app's package; later calls return false and
        // open nothing.
        assertTrue(tracker.track());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://ad.vendor.example/start/?id=" + app.getPackageName(), opened.getDataString());
        assertFalse(tracker.track());
        // Once the notice has been shown, no further install notification is asked for.
        assertFalse(HomeIconInstallationUtil.shouldNotifyInstallation(app));

        // An intent with the app's custom return scheme must be recognised as a return from the
        // home icon.
        Intent back = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("mplay://homeiconret/"));
        assertTrue(HomeIconInstallationUtil.isHomeIconReturnIntent(app, back));
    }
}
