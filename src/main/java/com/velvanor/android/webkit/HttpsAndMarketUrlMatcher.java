/*
 * Accepts a URL only when its parsed scheme is https or market; subclasses can override how the
 * string becomes a Uri.
 */
package com.velvanor.android.webkit;

import android.net.Uri;

public class HttpsAndMarketUrlMatcher implements UrlMatcher {

    @Override
    public boolean matches(String input, UrlFilter.Context c) {
        Uri uri = uriFromUrlString(input, c);
        String scheme = uri.getScheme();
        // Case-sensitive match; a null scheme gives false.
        if ("https".equals(scheme) || "market".equals(scheme)) {
            return true;
        } else {
            return false;
        }
    }

    protected Uri uriFromUrlString(String input, UrlFilter.Context c) {
        return Uri.parse(input);
    }

}
