package com.velvanor.android.webkit;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Dispatches a URL to the first registered handler that can handle it, so registration order
 * decides priority.
 */
public class UrlFilter {
    private List<UrlHandler> uriHandlers = new ArrayList<UrlHandler>();

    public UrlFilter() {
    }

    /**
     * register UrlHandler to tail of handler stack.
     * @param h UrlHandler
     */
    public void registerUrlHandler(UrlHandler h){
        registerUrlHandler(h, false);
    }

    /**
     * register UrlHandler.
     * @param h UrlHandler to register
     * @param first if true register to head, if false register to tail
     */
    public void registerUrlHandler(UrlHandler h, boolean first){
        if(first){
            uriHandlers.add(0, h);
        }else{
            uriHandlers.add(h);
        }
    }

    /**
     * unregister UrlHandler
     * @param h UrlHandler to un-register
     * @return true if unregistered handler is found, otherwise not found
     */
    public boolean unregisterUrlHandler(UrlHandler h){
        // Removes by equals, only the first occurrence if the handler was registered twice.
        return uriHandlers.remove(h);
    }

    /**
     * Hook for per-call state shared by all handlers. The default is null, so handlers must accept
     * a null context.
     */
    protected Context prepareContext(WebView view, String url) {
        return null;
    }

    protected void finalizeContext(Context c, WebView view, String url) {
        // do nothing in default
    }

    /**
     * Give an opportunity to a class that is defined which handle the URI by itself.
     * Check interface WebViewClient.shouldOverrideUrlLoading() for more detail.
     * @param view The WebView that is initiating the callback.
     * @param url The url to be loaded.
     * @return true if handlers perform something or false if no handler to perform something.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Context c = prepareContext(view, url);
        try {
            // finalizeContext runs even if a handler throws, but is skipped when prepareContext
            // returned null.
            return shouldOverrideUrlLoading(view, url, c);
        } finally {
            if (c != null){
                finalizeContext(c, view, url);
            }
        }
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url, Context c) {
        boolean result = false;
        // Later handlers are never asked once one accepts. With no handlers the result is false
        // and the WebView loads the URL itself.
        for (UrlHandler h : this.uriHandlers) {
            if (h.canHandleUrl(view, url, c)) {
                h.handleUrl(view, url, c);
                result = true;
                break;
            }
        }
        return result;
    }

    public interface Context {
    }

}
