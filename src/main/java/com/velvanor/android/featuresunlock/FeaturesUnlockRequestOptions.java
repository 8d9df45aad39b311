/*
 * Holds the settings for one unlock request, set through fluent methods that each return this so
 * calls can be chained. Fields are package-private and read directly by the client. A null field
 * means "use the default", which the client fills into its own copy. getHost and shouldUseSSL turn
 * the raw fields into the values the request URI is built from.
 */
package com.velvanor.android.featuresunlock;

import android.net.Uri;
import android.text.TextUtils;

/**
 * 構成オプション。
 * すべての値が必須なわけではない。詳しくはコメントを参照のこと。
 */
public class FeaturesUnlockRequestOptions {
    public FeaturesUnlockRequestOptions() {}
    /**
     * Shallow field-by-field copy, used by the client so defaults are never written into the
     * caller's object.
     */
    public FeaturesUnlockRequestOptions(FeaturesUnlockRequestOptions baseOptions) {
        this();
        this.company = baseOptions.company;
        this.host = baseOptions.host;
        this.platform = baseOptions.platform;
        this.packageId = baseOptions.packageId;
        this.versionString = baseOptions.versionString;
        this.usesSSL = baseOptions.usesSSL;
        this.uri = baseOptions.uri;
        this.timeout = baseOptions.timeout;
        this.shouldRunRegardlessNetworkState = baseOptions.shouldRunRegardlessNetworkState;
    }

    /**
     * Always null, so getHost yields the company unchanged.
     */
    private static final String subdomain = null;

    /** 接続先の企業または団体名。"example.jp" など。 */
    String company;
    /** ホスト。{company} 引数やデフォルト値と、その明示的な設定は排他的。 */
    String host;
    /** 端末名。デフォルトでは "android" */
    String platform = "android";
    /** モジュールのID。省略時は、アプリのパッケージIDが自動的に使用される。 */
    String packageId;
    /** バージョン。省略時は、アプリのバージョン文字列が自動的に使用される。 */
    String versionString;
    /** SSLを使用するか。 */
    Boolean usesSSL;
    /** Uri。 {company} や {versionString} などを上書きする。 */
    Uri uri;
    /** タイムアウト。単位はミリ秒。 */
    Integer timeout;

    /**
     * これが指定された場合、ネットワークの接続状態に関わらず処理が実行される。
     */ 
    boolean shouldRunRegardlessNetworkState = false;
    
    public FeaturesUnlockRequestOptions company(String value) {
        company = value;
        return this;
    }

    public FeaturesUnlockRequestOptions host(String value) {
        host = value;
        return this;
    }
    /**
     * An explicit host wins, then the company, prefixed by the subdomain only when that is
     * non-empty. Otherwise null is returned, which run rejects. For example, host unset and
     * company "example.jp" gives "example.jp".
     */
    String getHost() {
        if(!TextUtils.isEmpty(host))
            return host;
        else if(!TextUtils.isEmpty(company))
            return TextUtils.isEmpty(subdomain)? company: subdomain + "." + company;
        else
            return null;
    }

    public FeaturesUnlockRequestOptions platform(String value) {
        platform = value;
        return this;
    }

    public FeaturesUnlockRequestOptions packageId(String value) {
        packageId = value;
        return this;
    }

    public FeaturesUnlockRequestOptions versionString(String value) {
        versionString = value;
        return this;
    }

    public FeaturesUnlockRequestOptions useSSL(Boolean value) {
        usesSSL = value;
        return this;
    }
    /**
     * Both null and false mean plain http.
     */
    boolean shouldUseSSL() {
        return Boolean.TRUE.equals(usesSSL);
    }


    public FeaturesUnlockRequestOptions uri(Uri value) {
        uri = value;
        return this;
    }

    /** 通信のタイムアウト。単位はミリ秒。 */
    public FeaturesUnlockRequestOptions timeout(int value) {
        timeout = value;
        return this;
    }

    /**
     * ネットワークの接続状況に関わらず処理を実行したい場合に指定する。
     * デフォルトは false で、この場合ネットワークの接続がない場合はチェックを開始しない。
     */
    public FeaturesUnlockRequestOptions shouldRunRegardlessNetworkState(boolean value) {
        // When false, run checks the active network first and returns false without starting if
        // offline.
        shouldRunRegardlessNetworkState = value;
        return this;
    }
}
