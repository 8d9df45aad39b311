/*
 * Wraps the Flurry analytics agent in one shared instance so callers can start and end sessions
 * and log events without checking for the SDK themselves. Each forwarding method first asks
 * isReady, which needs the agent class to be loadable and a non-empty API key, so calls made
 * before init receives a usable key do nothing.
 */
package com.velvanor.android.app.flurry;

import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public class FlurryUtil {
	private static FlurryUtil sharedInstance = new FlurryUtil();
	
	public static FlurryUtil getInstance() {
		return sharedInstance;
	}
	
	/**
	 * Null until the first check, then caches the lookup result so later calls skip the reflective
	 * class lookup.
	 */
	private Boolean isFlurrySdkAvailable;
	public boolean isFlurrySdkAvailable() {
		if (isFlurrySdkAvailable != null) {
			return isFlurrySdkAvailable;
		}
		try {
			isFlurrySdkAvailable = Class.forName("com.flurry.android.FlurryAgent") != null;
		} catch (ClassNotFoundException e) {
			isFlurrySdkAvailable = false;
		}
		
		return isFlurrySdkAvailable;
	}
	
	private FlurryUtil() {
	}
	
	public void init(String apiKey) {
		if (!isFlurrySdkAvailable()) { return; };
		
		if (!TextUtils.isEmpty(apiKey)) {
			setApiKey(apiKey);
		}
	}
	
	public void onStartSession(Context context) {
		if (!isReady()) { return; }
		FlurryAgent.onStartSession(context, apiKey);
	}
	
	public void onEndSession(Context context) {
		if (!isReady()) { return; }
		FlurryAgent.onEndSession(context);
	}

	private String apiKey;
	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}
	public String getApiKey() {
		return apiKey;
	}
	
	public boolean isReady() {
		return isFlurrySdkAvailable() && !TextUtils.isEmpty(getApiKey());
	}
	
	public void logEvent(String eventId, Map<String, String> args) {
		if (!isReady()) { return; }
		FlurryAgent.logEvent(eventId, args);
	}
}
