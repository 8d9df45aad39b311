/*
 * Holds one pull notification parsed from the server's JSON, or only an error code when the fetch
 * or the checks failed. The JSON constructor requires the "package" entry to equal the requested
 * package id, and needs a non-negative sequence, a non-empty uri and a message object; otherwise
 * it records ERROR_UNEXPECTED_RESPONSE. The text getters try a chain of locale keys from most to
 * least specific, ending at "en", and return the first non-empty entry. The default locale used by
 * the no-argument getters is set after construction through setDefaultLocale.
 */
package com.velvanor.android.pullnotification;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * An implementation of {@link Notification} which corresponds to the data from server
 */
public class NotificationImpl implements Notification {
    private JSONObject message;
    private JSONObject positiveButtonTitle;
    private Uri uri;
    private long sequence;
    /**
     * Zero (ERROR_NONE) for a valid notification; any other value makes isError true.
     */
    private int errorCode;
    private Locale defaultLocale;

    private NotificationImpl() {

    }

    NotificationImpl(int errorCode) {
        this.errorCode = errorCode;
    }

    NotificationImpl(JSONObject data, RequestAttributes options) {
        boolean ok = true;
        // Check the package
        if (ok) {
            // A missing "package" yields null, and equals(null) is false, so the response is
            // rejected.
            ok = options.packageId.equals(data.optString("package", null));
        }
        // Fetch data
        if (ok) {
            // A missing sequence becomes -1, which the sequence >= 0 check below rejects.
            sequence = data.optLong("sequence", -1);
            final String uriString = data.optString("uri", null);
            uri = TextUtils.isEmpty(uriString) ? null : Uri.parse(uriString);
            message = data.optJSONObject("message");
            // May stay null; the button getters treat that as having no title.
            positiveButtonTitle = data.optJSONObject("okButton");

            // Check basics
            ok = (sequence >= 0) && (uri != null) && (message != null);
        }
        // Fields parsed before a failed check stay set, but isError reports true.
        if (!ok) {
            errorCode = NotificationClient.ERROR_UNEXPECTED_RESPONSE;
        }
    }

    public boolean isError() {
        return errorCode != NotificationClient.ERROR_NONE;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public long getSequence() {
        return sequence;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public String getMessage() {
        return getMessageForLocale(defaultLocale);
    }

    /**
     * Example: ja_JP gives "ja_JP", "ja", "en"; en_US gives "en_US", "en", with no duplicate "en".
     * A variant is used only when a country is also present.
     */
    private List<String> localizedDictionaryKeysFromLocale(Locale locale) {
        final String language = locale.getLanguage();
        final String country = locale.getCountry();
        final String variant = locale.getVariant();
        List<String> localizations = new ArrayList<String>();
        if (!TextUtils.isEmpty(variant) && !TextUtils.isEmpty(country)) {
            localizations.add(language + '_' + country + '_' + variant);
        }
        if (!TextUtils.isEmpty(country)) {
            localizations.add(language + '_' + country);
        }
        if (!language.equals("en")) {
            localizations.add(language);
        }
        localizations.add("en");
        return localizations;
    }

    @Override
    public String getMessageForLocale(Locale locale) {
        for (final String key: localizedDictionaryKeysFromLocale(locale)) {
            final String val = getLocalizedMessageForKey(key);
            if (!TextUtils.isEmpty(val)) {
                return val;
            }
        }
        return null;
    }

    private String getLocalizedMessageForKey(String key) {
        // optString returns an empty string for a missing key, so the caller's isEmpty check moves
        // on to the next key.
        return message.optString(key);
    }

    @Override
    public String getPositiveButtonTitle() {
        final String title = getPositiveButtonTitleForLocale(defaultLocale);
        return TextUtils.isEmpty(title) ? null : title;
    }

    @Override
    public String getPositiveButtonTitleForLocale(Locale locale) {
        for (final String key: localizedDictionaryKeysFromLocale(locale)) {
            final String val = getLocalizedPositiveButtonForKey(key);
            if (!TextUtils.isEmpty(val)) {
                return val;
            }
        }
        return null;
    }

    private String getLocalizedPositiveButtonForKey(String key) {
        // "okButton" is optional in the response
        return positiveButtonTitle == null ? null : positiveButtonTitle.optString(key);
    }

    @Override
    public String getNegativeButtonTitle() {
        return getNegativeButtonTitleForLocale(defaultLocale);
    }

    @Override
    public String getNegativeButtonTitleForLocale(Locale locale) {
        // Always null, for every locale.
        return null;
    }

    /**
     * The client calls this from onPostExecute; until then defaultLocale is null.
     */
    void setDefaultLocale(Locale defaultLocale) {
        this.defaultLocale = defaultLocale;
    }
}
