/*
 * Sends URLs that its matcher accepts to another app through a browsable VIEW intent, so the
 * WebView caller can stop loading them itself. canHandleUrl asks one matcher, or a private
 * aggregate that accepts as soon as any of its matchers does.
 */
package com.velvanor.android.webkit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

public class OpenInBrowserUrlHandler implements UrlHandler {
    private Activity activity;
    private UrlMatcher matcher;

    public OpenInBrowserUrlHandler(Activity a, UrlMatcher m) {
        activity = a;
        matcher = m;
    }

    public OpenInBrowserUrlHandler(Activity a, UrlMatcher[] ms) {
        // A single matcher is used directly; any other count, zero included, is wrapped, and an
        // empty aggregate never matches.
        this(a, ms.length == 1 ? ms[0] : new MatcherAggregrate(ms));
    }
    
    @Override
    public boolean canHandleUrl(WebView view, String url, UrlFilter.Context c) {
        return matcher.matches(url, c);
    }

    @Override
    public void handleUrl(WebView view, String url, UrlFilter.Context c) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            // When no app can take the intent, the exception is dropped and nothing opens.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // ignore
        }
    }

    private static class MatcherAggregrate implements UrlMatcher {
        private UrlMatcher[] matchers;

        MatcherAggregrate(UrlMatcher[] matchers) {
            this.matchers = matchers;
        }

        @Override
        public boolean matches(String in, UrlFilter.Context c) {
            boolean result = false;
            for (UrlMatcher m : this.matchers) {
                if (m.matches(in, c)) {
                    result = true;
                    break;
                }
            }
            return result;
        }

    }
}
