package com.velvanor.android.webkit;

/**
 * Decides whether a URL is accepted. The context may be null.
 */
public interface UrlMatcher {
    boolean matches(String url, UrlFilter.Context c);
}
