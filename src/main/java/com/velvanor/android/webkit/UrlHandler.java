package com.velvanor.android.webkit;

import android.webkit.WebView;

/**
 * A handler registered to {@link UrlFilter}. The context may be null.
 */
public interface UrlHandler {
    boolean canHandleUrl(WebView view, String url, UrlFilter.Context c);

    void handleUrl(WebView view, String url, UrlFilter.Context c);
}
