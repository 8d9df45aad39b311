/*
 * Turns an Android package id into a reversed two-part company domain: a leading "test." is
 * stripped, then the first two dot-separated parts are swapped, so "test.org.sample.tool" yields
 * "sample.org".
 */
package com.velvanor.android.pullnotification.util;

import android.content.Context;

import java.util.regex.Pattern;

public class CompanyUtil {
    private static String RX_QUOTED_PERIOD = Pattern.quote(".");

    public static String companyFromPackageId(String packageId) {
        if (packageId.startsWith("test.")) {
            packageId = packageId.substring(5);
        }
        String[] components = packageId.split(RX_QUOTED_PERIOD, 3);
        // At least three parts are needed: "org.sample" splits into two and yields null.
        return components.length > 2 ? components[1] + '.' + components[0] : null;
    }

    /**
     * パッケージ名から会社名文字列を取得する。（パッケージ名に依存）
     * 例: パッケージ名 "com.example.app" に対して "example.com" を返す。
     */
    public static String companyOfCurrentApplication(Context context) {
        return companyFromPackageId(context.getPackageName());
    }
}
