package com.velvanor.android.http;

import android.webkit.CookieManager;

import org.apache.http.client.methods.HttpRequestBase;

public class CookieUtil {
	/** set the Cookie header of the request using {@link CookieManager} in Android. */
	public static void setHttpRequestCookieUsingAndroidCookieManager(HttpRequestBase req, CookieManager cm){
		// Cookies are looked up for the full request URI. setHeader replaces any Cookie header
		// already on the request.
		String cookies = cm.getCookie(req.getURI().toString());
		req.setHeader("Cookie", cookies);
	}
	
	public static void setHttpRequestCookieUsingAndroidCookieManager(HttpRequestBase req){
		setHttpRequestCookieUsingAndroidCookieManager(req, CookieManager.getInstance());
	}
}
