package com.velvanor.android.pullnotification;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Request attributes.
 *
 * This class can be thought of 'constructor parameter objects' for {@link NotificationClient}.
 */
public class RequestAttributes {
    private static final String subdomain = null;

    String company;
    String host;
    String platform = "android";
    String packageId;
    Long sequence;
    Locale locale;
    Boolean usesSSL;
    boolean shouldRunRegardlessNetworkState = false;
    Uri uri;
    Integer timeout;

    public RequestAttributes() {
    }

    public RequestAttributes(RequestAttributes baseOptions) {
        this();
        this.company = baseOptions.company;
        this.host = baseOptions.host;
        this.platform = baseOptions.platform;
        this.packageId = baseOptions.packageId;
        this.sequence = baseOptions.sequence;
        this.locale = baseOptions.locale;
        this.usesSSL = baseOptions.usesSSL;
        this.uri = baseOptions.uri;
        this.timeout = baseOptions.timeout;
        this.shouldRunRegardlessNetworkState = baseOptions.shouldRunRegardlessNetworkState;
    }

    /**
     * Specify `company` of the host.
     *
     * @param value
     * @return itself
     */
    public RequestAttributes company(String value) {
        company = value;
        return this;
    }

    /**
     * Specify `host` for the JSON file. (e.g., api.example.com)
     *
     * @param value
     * @return itself
     */
    public RequestAttributes host(String value) {
        host = value;
        return this;
    }

    String getHost() {
        if (!TextUtils.isEmpty(host)) {
            return host;
        }
        if (!TextUtils.isEmpty(company)) {
            return TextUtils.isEmpty(subdomain) ? company : subdomain + '.' + company;
        }
        return null;
    }

    /**
     * Specify `platform` for the JSON file. (e.g., "ios", "android")
     *
     * @param value
     * @return itself
     */
    public RequestAttributes platform(String value) {
        platform = value;
        return this;
    }

    /**
     * Specify `packageId` for the JSON file.
     *
     * @param value
     * @return itself
     */
    public RequestAttributes packageId(String value) {
        packageId = value;
        return this;
    }

    /**
     * Specify latest sequence number for the JSON file.
     *
     * @param value
     * @return itself
     */
    public RequestAttributes sequence(long value) {
        sequence = value;
        return this;
    }

    /**
     * Specify locale.
     *
     * @param value
     * @return itself
     */
    public RequestAttributes locale(Locale value) {
        locale = value;
        return this;
    }

    /**
     * Set true if want to use SSL
     *
     * @param value boolean, can be null
     * @return itself
     */
    public RequestAttributes useSSL(Boolean value) {
        usesSSL = value;
        return this;
    }

    boolean shouldUseSSL() {
        return Boolean.TRUE.equals(usesSSL);
    }

    /**
     * specify URL for the JSON, instead of building from others.
     *
     * @param value
     * @return itself
     * @see #platform(String)
     * @see #packageId(String)
     * @see #sequence(long)
     */
    public RequestAttributes uri(Uri value) {
        uri = value;
        return this;
    }

    /**
     * Specify a timeout interval. (in millisecond)
     *
     * @param value
     * @return itself
     */
    public RequestAttributes timeout(int value) {
        timeout = value;
        return this;
    }

    /**
     * Specify if should run requests even when the application isn't connected to the internet.
     * The default value is false.
     */
    public RequestAttributes shouldRunRegardlessNetworkState(boolean value) {
        this.shouldRunRegardlessNetworkState = value;
        return this;
    }
}
