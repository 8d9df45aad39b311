/*
 * Derives a two-part company name from an Android package id by reversing its first two
 * dot-separated components, after dropping a leading "test." prefix.
 */
package com.velvanor.android.updatechecker.util;

import android.content.Context;

import java.util.regex.Pattern;

public class CompanyUtil {
	private static String RX_QUOTED_PERIOD = Pattern.quote(".");

	public static String companyFromPackageId(String packageId) {
		if ( packageId.startsWith("test.") ) {
			packageId = packageId.substring("test.".length());
		}
		
		// package id is like "jp.co.example.app"
		String[] components = packageId.split(RX_QUOTED_PERIOD, 3);
		
		String company = null;
		// Fewer than three components gives null. Example: "test.jp.co.example.app" becomes
		// "jp.co.example.app", splits into jp, co and example.app, and returns "co.jp".
		if ( components.length > 2 ) {
			company = (components[1] + "." + components[0]);
		}
		return company;
	}
	
	public static String companyOfCurrentApplication(Context context) {
		return companyFromPackageId(context.getPackageName());
	}
}
