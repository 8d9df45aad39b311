/*
 * Robolectric tests of the webkit helpers. They cover which URLs DefaultWebViewClient's default
 * filter sends to outside apps, the order in which UrlFilter asks its handlers and how
 * unregistering changes that, and how DefaultWebChromeClient shows page progress in its activity's
 * window. How a URL was handled is observed through the intents the activity started.
 */
package com.velvanor.android.webkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.content.Intent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.velvanor.android.webkit.sg.DefaultWebChromeClient;
import com.velvanor.android.webkit.sg.DefaultWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebkitTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final WebView webView = new WebView(activity);

    @Test
    public void defaultClientOpensHttpsMarketAndPreservedLinksOutside() {
        // The extra matcher accepts any URL ending in ".apk" and ignores its context argument.
        UrlMatcher custom = (url, c) -> url.endsWith(".apk");
        // With true and the custom matcher, https, market, "#__keep" and .apk links are all opened
        // outside. Plain http stays in the WebView: false is returned and no intent is started.
        DefaultWebViewClient client = DefaultWebViewClient.webviewClientWithDefaultFilter(activity, true, new UrlMatcher[] {custom});
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/page"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Every URL taken over must reach the outside app as ACTION_VIEW with CATEGORY_BROWSABLE
        // and the URL unchanged.
        for (String url : new String[] {"https://127.0.0.1/", "market://details?id=x", "http://127.0.0.1/p#__keep", "http://127.0.0.1/a.apk"}) {
            assertTrue(url, client.shouldOverrideUrlLoading(webView, url));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
            assertEquals(url, intent.getDataString());
        }
        // The one-argument factory leaves the "#__keep" link in the WebView, so the outside
        // handling above came from the extra arguments.
        DefaultWebViewClient plain = DefaultWebViewClient.webviewClientWithDefaultFilter(activity);
        assertFalse(plain.shouldOverrideUrlLoading(webView, "http://127.0.0.1/p#__keep"));
    }

    @Test
    public void urlFilterAsksHandlersInOrderUntilOneAccepts() {
        UrlFilter filter = new UrlFilter();
        final StringBuilder handled = new StringBuilder();
        UrlHandler first = new UrlHandler() {
            public boolean canHandleUrl(WebView view, String url, UrlFilter.Context c) {
                return url.startsWith("https:");
            }

            public void handleUrl(WebView view, String url, UrlFilter.Context c) {
                handled.append("first ");
            }
        };
        OpenInBrowserUrlHandler browser = new OpenInBrowserUrlHandler(activity, new HttpsAndMarketUrlMatcher());
        filter.registerUrlHandler(browser);
        // first is registered after the browser handler but is still asked before it, so it takes
        // the https URL and no intent is started.
        filter.registerUrlHandler(first, true);
        assertTrue(filter.shouldOverrideUrlLoading(webView, "https://127.0.0.1/"));
        assertEquals("first ", handled.toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // unregister returns true for a handler that was registered; after that, the browser
        // handler receives the URL.
        assertTrue(filter.unregisterUrlHandler(first));
        assertTrue(filter.shouldOverrideUrlLoading(webView, "https://127.0.0.1/"));
        assertEquals("https://127.0.0.1/", shadowOf(activity).getNextStartedActivity().getDataString());
        // The uppercase scheme is not matched, so nothing handles it and false is returned.
        assertFalse(filter.shouldOverrideUrlLoading(webView, "HTTPS://127.0.0.1/"));
    }

    @Test
    public void chromeClientShowsProgressInActivity() {
        // The activity is not set up yet, because the progress feature must be requested before
        // setContentView.
        Activity titled = Robolectric.buildActivity(Activity.class).get();
        titled.setTheme(android.R.style.Theme);
        titled.requestWindowFeature(Window.FEATURE_PROGRESS);
        titled.setContentView(new FrameLayout(titled));
        new DefaultWebChromeClient(titled).onProgressChanged(webView, 50);
        ProgressBar bar = titled.getWindow().getDecorView().findViewById(
                Resources.getSystem().getIdentifier("progress_horizontal", "id", "android"));
        // The window's progress bar runs from 0 to 10000, so a page progress of 50 out of 100
        // shows as 5000.
        assertEquals(5000, bar.getProgress());
    }
}
