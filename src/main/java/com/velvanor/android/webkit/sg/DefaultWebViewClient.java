package com.velvanor.android.webkit.sg;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvanor.android.webkit.HttpsAndMarketUrlMatcher;
import com.velvanor.android.webkit.OpenInBrowserUrlHandler;
import com.velvanor.android.webkit.UrlFilter;
import com.velvanor.android.webkit.UrlMatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens URLs accepted by the matchers outside the WebView; everything else loads in place.
 */
public class DefaultWebViewClient extends WebViewClient {

    private Activity activity;
    private UrlFilter urlFilter;

    public static DefaultWebViewClient webviewClientWithDefaultFilter(Activity activity) {
        return webviewClientWithDefaultFilter(activity, false);
    }

    public static DefaultWebViewClient webviewClientWithDefaultFilter(Activity activity, boolean preserveSupported) {
        return webviewClientWithDefaultFilter(activity, preserveSupported, null);
    }

    /**
     * A null matchers array means only the default matchers are used.
     */
    public static DefaultWebViewClient webviewClientWithDefaultFilter(Activity activity, boolean preserveSupported, UrlMatcher[] matchers) {
        UrlMatcher[] matcherArray = createMatchersArray(preserveSupported, matchers);
        return new DefaultWebViewClient(activity, matcherArray);
    }

    /**
     * create UrlMatchers array which are constructed with default matchers and
     * additional matchers (optional). You may need UrlMatchers array FYI while developing your custom UrlMatcher.
     * @param preserveSupported also match urls whose fragment starts with __
     * @param additionalMatchers user defined additional matchers
     * @return UrlMatchers array includes additional matchers
     */
    public static UrlMatcher[] createMatchersArray(boolean preserveSupported, UrlMatcher[] additionalMatchers) {
        // Defaults are added first, so they are checked before user matchers.
        List<UrlMatcher> matchers = new ArrayList<UrlMatcher>();

        // handle https and market uri
        matchers.add(new CustomHttpsAndMarketUrlMatcher());

        // handle uri with a fragment starting with __ if supported
        if (preserveSupported) {
            matchers.add(new UrlMatcher() {

                @Override
                public boolean matches(String in, UrlFilter.Context c) {
                    // Works only with a FilterContext; under a filter whose context is null this
                    // throws.
                    FilterContext fc = (FilterContext) c;
                    Uri uri = fc.getUri();
                    // Uses the encoded fragment, so escapes are not decoded: "#__x" matches,
                    // "#%5F_x" does not.
                    String fragment = uri.getEncodedFragment();
                    if (fragment != null) {
                        return fragment.startsWith("__");
                    } else {
                        return false;
                    }
                }

            });
        }

        // add user defined matchers
        if (additionalMatchers != null) {
            for (UrlMatcher m: additionalMatchers) {
                matchers.add(m);
            }
        }

        UrlMatcher[] matcherArray = new UrlMatcher[matchers.size()];
        matchers.toArray(matcherArray);
        return matcherArray;
    }

    /**
     * The array is the complete matcher list; defaults apply only if it came from
     * createMatchersArray.
     */
    public DefaultWebViewClient(Activity activity, UrlMatcher[] additionalMatchers) {
        super();
        this.activity = activity;
        // The default matchers read the Uri from FilterContext, so this filter is required.
        this.urlFilter = new CustomUrlFilter();
        CustomUrlHandler handler = new CustomUrlHandler(this.activity, additionalMatchers);
        this.urlFilter.registerUrlHandler(handler);
    }

    protected Activity getActivity() {
        return this.activity;
    }

    /**
     * open urls accepted by the matchers in the browser app instead of the web view
     * @param view The WebView that is initiating the callback.
     * @param url The url to be loaded.
     * @return true if the host application wants to leave the current WebView and handle the url itself, otherwise return false.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return this.urlFilter.shouldOverrideUrlLoading(view, url);
    }

    private static class CustomHttpsAndMarketUrlMatcher extends HttpsAndMarketUrlMatcher {
        @Override
        protected Uri uriFromUrlString(String in, UrlFilter.Context c) {
            // Same FilterContext precondition as the fragment matcher.
            FilterContext fc = (FilterContext) c;
            return fc.getUri();
        }
    }

    private static class CustomUrlHandler extends OpenInBrowserUrlHandler {

        //CustomUrlFilter used context
        public CustomUrlHandler(Activity a, UrlMatcher[] m) {
            super(a, m);
        }

    }

    private static class CustomUrlFilter extends UrlFilter{

        @Override
        protected Context prepareContext(WebView view, String url) {
            // Parses once per navigation so every matcher shares one Uri.
            return new FilterContext(url);
        }

    }

    public static class FilterContext implements UrlFilter.Context {
        private Uri uri;

        FilterContext(String url) {
            this.uri = Uri.parse(url);
        }

        public Uri getUri() {
            return this.uri;
        }
    }

}
