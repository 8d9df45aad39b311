/*
 * Gathers static helpers used across the app: a network check, locale and user-agent strings, an
 * inclusive random number, JSON parsing, names built from the package name, and reads of the
 * manifest's application meta-data. Every meta-data getter goes through getApplicationMetaData,
 * which gives an empty Bundle when nothing can be read, so each getter then returns its own
 * default. getMetaDataValues starts from a Bundle of defaults and copies over each key the
 * manifest sets.
 */
package com.velvanor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Common 
{
	/**
	 * Key names for JSON fields and stored values; the meta-data getters below use them as Bundle
	 * keys.
	 */
	public static final String PointKey = "point";
	public static final String TypeKey = "type";
	public static final String ValueKey = "value";
	public static final String TagKey = "tag";
	public static final String TokenKey = "token";
	public static final String AppCodeKey = "app_code";
	public static final String DeviceIdKey = "device_id";
	public static final String AndroidIdKey = "android_id";
	public static final String SimSerialKey = "sim_serial";
	public static final String SubscriberIdKey = "subscriber_id";
	public static final String GoogleAccoutKey = "mail";
	public static final String ValidDateKey = "valid_date";
	public static final String ValidDaysKey = "valid_days";
	public static final String PeriodKey = "period";
	/**
	 * Appended to the package name by getGotoMainAction, so "com.example.app" gives
	 * "com.example.app.GOTO".
	 */
	public static final String SubActionName = ".GOTO";
	/**
	 * Appended to the package name to name the SharedPreferences file, for example
	 * "com.example.app_fancycoin".
	 */
	public static final String SharedPreferencesName = "_fancycoin";
	
	public static final String BgImgResourceKey = "bg_img";
	public static final String AdCloseImgResourceKey = "ad_close_img";
	public static final String AccessLogFlagKey = "access_log";
	public static final String AdItemIdKey = "ad_item_id";
	public static final String AdItemFlagKey = "ad_item_flag";
	public static final String SendInstallFlagKey = "send_install_log";
	public static final String SendInstallUrlKey = "send_install_url";
	public static final String GoogleAnalyticsIdKey = "google_analytics_id";
	
	/**
	 * getSendInstallUrl appends the package name to this base only when the meta-data sets no
	 * send_install_url.
	 */
	public static final String SendInstallBaseUrl = "http://ad.adserver.example/start/?id=";
	
	public static boolean isConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, getActiveNetworkInfo returns null, so the method returns false
		// instead of dereferencing it.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) 
		{
		    return cm.getActiveNetworkInfo().isConnected();
		}
		return false;
	}
	public static String getDefaultLocale()
	{
		Locale locale = Locale.getDefault();
		// Locale.toString joins language and country with an underscore, for example "ja_JP";
		// getDefaultLocaleLanguage returns only "ja".
		return locale.toString();
	}
	public static String getDefaultLocaleLanguage()
	{
		return Locale.getDefault().getLanguage();
	}
	public static String getUserAgentString(Context context)
	{
		// A WebView is built only to read the default user-agent string from its settings.
		WebView wv = new WebView(context);
        WebSettings ws = wv.getSettings();
        return ws.getUserAgentString();
	}
	public static int getRandom(int Max, int Min)
	{
		// Both bounds are inclusive and Max comes first: with Max 5 and Min 2, Math.random() * 4
		// floors to 0..3, and adding 2 gives 2..5.
		return (int)Math.floor(Math.random() * (Max - Min + 1)) + Min;
	}
	public static JSONObject parseJson(String response) throws JSONException 
	{
		// Gives the same result as parseJsonObject; a response that is not a JSON object throws
		// JSONException.
		return new JSONObject(response);
	}
	public static JSONObject parseJsonObject(String response) throws JSONException 
	{
		return new JSONObject(response);
	}
	public static JSONArray parseJsonArray(String response) throws JSONException 
	{
		return new JSONArray(response);
	}
	public static String getGotoMainAction(Context context)
	{
		return getPackageName(context) + SubActionName;
	}
	public static String getPackageName(Context context)
	{
		return context.getPackageName();
	}
	public static String getSharedPreferencesFileName(Context context)
	{
		return getPackageName(context) + SharedPreferencesName;
	}
	public static boolean isTestApp(Context context)
	{
		String pkgName = getPackageName(context);
		// The dot is escaped because split takes a regex; "test.foo.app" gives true, while
		// "com.test.app" gives false.
		String[] items = pkgName.split("\\.");
		return items[0].equals("test");
	}
	public static String getSendInstallUrl(Context context)
	{
		// A URL set in the meta-data takes precedence over the built-in base URL.
		String url = getSendInstallSettingUrl(context);
		if( url == null ){
			url = Common.SendInstallBaseUrl + Common.getPackageName(context);
		}
		return url;
	}
	
	private static Bundle getDefaultMetaDataValues()
	{
		// Defaults for getMetaDataValues; send_install_log and send_install_url have no default,
		// so they appear in the result only when the manifest sets them.
		Bundle metaData = new Bundle();
		metaData.putString( Common.AppCodeKey, "");
		metaData.putInt( Common.BgImgResourceKey, 0 );
		metaData.putInt( Common.AdCloseImgResourceKey, 0 );
		metaData.putBoolean(Common.AccessLogFlagKey, true);
		metaData.putBoolean( Common.AdItemFlagKey, false );
		metaData.putString( Common.GoogleAnalyticsIdKey, "" );
		return metaData;
	}
	public static Bundle getMetaDataValues(Context context)
	{
		Bundle metaData = getApplicationMetaData( context );
		Bundle outMetaData = getDefaultMetaDataValues();
		// Each key is copied only when present, so any key the manifest lacks keeps its default
		// value.
		if ( metaData.containsKey( Common.AppCodeKey ) )
		{
			outMetaData.putString(Common.AppCodeKey, metaData.getString( Common.AppCodeKey ));
		}
		if ( metaData.containsKey( Common.BgImgResourceKey ) )
		{
			outMetaData.putInt( Common.BgImgResourceKey, metaData.getInt( Common.BgImgResourceKey ) );
		}
		if ( metaData.containsKey( Common.AdCloseImgResourceKey ) )
		{
			outMetaData.putInt( Common.AdCloseImgResourceKey, metaData.getInt( Common.AdCloseImgResourceKey ) );
		}
		if ( metaData.containsKey(Common.AccessLogFlagKey) )
		{
			outMetaData.putBoolean( Common.AccessLogFlagKey, metaData.getBoolean( Common.AccessLogFlagKey ) );
		}
		if ( metaData.containsKey( Common.AdItemFlagKey ) )
		{
			outMetaData.putBoolean( Common.AdItemFlagKey, metaData.getBoolean( Common.AdItemFlagKey ) );
		}
		if ( metaData.containsKey( Common.SendInstallFlagKey ) )
		{
			outMetaData.putBoolean( Common.SendInstallFlagKey, metaData.getBoolean( Common.SendInstallFlagKey ) );
		}
		if ( metaData.containsKey( Common.SendInstallUrlKey ) )
		{
			outMetaData.putString( Common.SendInstallUrlKey, metaData.getString( Common.SendInstallUrlKey ) );
		}
		if ( metaData.containsKey( Common.GoogleAnalyticsIdKey ) )
		{
			outMetaData.putString( Common.GoogleAnalyticsIdKey, metaData.getString( Common.GoogleAnalyticsIdKey ) );
		}
		return outMetaData;
	}
	public static String getAppCode(Context context)
	{
		Bundle metaData = getApplicationMetaData(context);
		if ( metaData.containsKey( Common.AppCodeKey ) )
		{
			// Returns null when the key is absent, while getMetaDataValues puts "" there instead.
			return metaData.getString( Common.AppCodeKey );
		}
		return null;
	}
	public static int getBgImgResource(Context context)
	{
		Bundle metaData = getApplicationMetaData(context);
		if ( metaData.containsKey( Common.BgImgResourceKey ) )
		{
			return metaData.getInt( Common.BgImgResourceKey );
		}
		return 0;
	}
	public static int getAdCloseImgResource(Context context)
	{
		Bundle metaData = getApplicationMetaData(context);
		if ( metaData.containsKey( Common.AdCloseImgResourceKey ) )
		{
			return metaData.getInt( Common.AdCloseImgResourceKey );
		}
		return 0;
	}
	public static boolean getAccessLogFlag(Context context)
	{
		Bundle metaData = getApplicationMetaData(context);
		if ( metaData.containsKey( Common.AccessLogFlagKey ) )
		{
			return metaData.getBoolean( Common.AccessLogFlagKey );
		}
		// Defaults to true, the same value getDefaultMetaDataValues puts under this key.
		return true;
	}
	@Deprecated
	public static boolean getAdItemFlag(Context context)
	{
		Bundle metaData = getApplicationMetaData(context);
		if ( metaData.containsKey( Common.AdItemFlagKey ) )
		{
			return metaData.getBoolean( Common.AdItemFlagKey );
		}
		return false;
	}
	public static boolean getSendInstallFlag(Context context)
	{
		Bundle metaData = getApplicationMetaData( context );
		if ( metaData.containsKey( Common.SendInstallFlagKey ) )
		{
			return metaData.getBoolean( Common.SendInstallFlagKey );
		}
		return false;
	}
	public static String getSendInstallSettingUrl(Context context)
	{
		Bundle metaData = getApplicationMetaData( context );
		if ( metaData.containsKey( Common.SendInstallUrlKey ) )
		{
			return metaData.getString( Common.SendInstallUrlKey );
		}
		return null;
	}
	public static String getGoogleAnalyticsId(Context context)
	{
		Bundle metaData = getApplicationMetaData(context);
		if ( metaData.containsKey( Common.GoogleAnalyticsIdKey ) )
		{
			return metaData.getString( Common.GoogleAnalyticsIdKey );
		}
		return null;
	}
	public static ApplicationInfo getApplicationInfo(Context context)
	{
		ApplicationInfo applicationInfo = null;
		try {
			// GET_META_DATA is needed for applicationInfo.metaData to be filled in; without it
			// that field is null.
			applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package is not found, the trace is printed and null is returned to the
			// caller.
			e.printStackTrace();
		}
		return applicationInfo;
	}
	private static Bundle getApplicationMetaData(Context context)
	{
		ApplicationInfo applicationInfo = getApplicationInfo(context);
		// An empty Bundle makes every containsKey check false, so callers need no null checks.
		if( applicationInfo != null && applicationInfo.metaData != null )
		{
			return applicationInfo.metaData;
		}
		return new Bundle();
	}
}
