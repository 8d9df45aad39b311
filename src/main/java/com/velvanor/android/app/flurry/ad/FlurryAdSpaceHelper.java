/*
 * Names Flurry ad spaces for the banner, exit, backflip and middleflip methods. getAdSpace prefers
 * a string resource and, when that is missing or empty, falls back to getDefaultAdSpace, which
 * appends a fixed suffix to the package name.
 */
package com.velvanor.android.app.flurry.ad;

import android.content.Context;
import android.text.TextUtils;

import com.velvanor.android.app.ResUtil;

public class FlurryAdSpaceHelper {
	private static final String AD_SPACE_SUFFIX_BACKFLIP = ".splash";
	private static final String AD_SPACE_SUFFIX_BANNER = ".banner";
	private static final String AD_SPACE_SUFFIX_EXIT = ".exit";
	private static final String AD_SPACE_SUFFIX_MIDDLEFLIP = ".interstitial";
	
	public static String getDefaultBannerAdSpace(Context context) {
		return getDefaultAdSpace(context, AD_SPACE_SUFFIX_BANNER);
	}
	public static String getDefaultExitAdSpace(Context context) {
		return getDefaultAdSpace(context, AD_SPACE_SUFFIX_EXIT);
	}
	public static String getDefaultBackflipAdSpace(Context context) {
		return getDefaultAdSpace(context, AD_SPACE_SUFFIX_BACKFLIP);
	}
	public static String getDefaultMiddleflipAdSpace(Context context) {
		return getDefaultAdSpace(context, AD_SPACE_SUFFIX_MIDDLEFLIP);
	}
	public static String getDefaultAdSpace(Context context, String suffix) {
		// Stays null when there is no context or no package name. Example: package com.example.app
		// with suffix .banner gives com.example.app.banner.
		String adSpace = null;
		if (context == null) { return adSpace; }
		String packageName = context.getPackageName();
		if (packageName == null) { return adSpace; }
		adSpace = packageName + suffix;
		return adSpace;
	}

	public static String getBannerAdSpace(Context context) {
		return getAdSpace(context, "_banner", AD_SPACE_SUFFIX_BANNER);
	}
	public static String getBackflipAdSpace(Context context) {
		return getAdSpace(context, "_back", AD_SPACE_SUFFIX_BACKFLIP);
	}
	public static String getMiddleflipAdSpace(Context context) {
		return getAdSpace(context, "_midl", AD_SPACE_SUFFIX_MIDDLEFLIP);
	}
	public static String getExitAdSpace(Context context) {
		return getAdSpace(context, "_exit", AD_SPACE_SUFFIX_EXIT);
	}
	
	public static String getAdSpace(Context context, String resSuffix, String defaultSuffix) {
		String adSpace = null;
		if (context == null) { return adSpace; }
		
		// The resource name is flurry_adspace plus resSuffix, so getBannerAdSpace looks up
		// flurry_adspace_banner; a null or empty result goes to the package-derived default.
		adSpace = ResUtil.getString(context, "flurry_adspace" + resSuffix, null);
		if (!TextUtils.isEmpty(adSpace)) { return adSpace; }
		
		adSpace = getDefaultAdSpace(context, defaultSuffix);
		return adSpace;
	}
}
