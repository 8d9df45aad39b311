/*
 * Holds either an error code or a version spec parsed from JSON. The JSON constructor requires the
 * spec's package to match the requested one and checks the required fields; any failure sets
 * ERROR_UNEXPECTED_RESPONSE. UpdateChecker then sets the default locale and the installed version
 * code, which getMessage and isUpdateAvailable depend on.
 */
package com.velvanor.android.updatechecker;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONObject;

class VersionInfoImpl implements VersionInfo
{

  private int errorCode;

  /**
   * Stays -1 until setCurrentVersionCode is called.
   */
  private int currentVersionCode;

  private String versionName;
  private int versionCode;
  private Uri detailUri;
  private Uri downloadUri;
  private JSONObject message;

  private Locale defaultLocale;

  private VersionInfoImpl() { currentVersionCode = -1; }

  // error
  VersionInfoImpl(int code)
  {
    currentVersionCode = -1;
    errorCode = code;
  }

  // parse json
  VersionInfoImpl(final JSONObject obj, final UpdateCheckerRequestOptions options)
  {
    currentVersionCode = -1;

    String u;
    boolean valid = true;
    if(valid)
    { valid = options.packageId.equals( obj.optString("package", null)); }
    if(valid)
    {
      versionName = obj.optString("versionName", null);
      // The -1 default makes a missing versionCode fail the >= 0 check below.
      versionCode = obj.optInt("versionCode", -1);
      u = obj.optString("detailUri", null);
      detailUri = TextUtils.isEmpty(u) ? null : Uri.parse(u);
      u = obj.optString("downloadUri", null);
      downloadUri = TextUtils.isEmpty(u) ? null : Uri.parse(u);
      message = obj.optJSONObject("message");

      // downloadUri is optional; versionName, a non-negative versionCode, detailUri and message
      // are required.
      valid = (versionName != null) && (versionCode >= 0) && (detailUri != null) && (message != null);
    }

    if(!valid)
    { errorCode = UpdateChecker.ERROR_UNEXPECTED_RESPONSE; }
  }

  public boolean isError()
  { return errorCode != UpdateChecker.ERROR_NONE; }

  public int getErrorCode()
  { return errorCode; }

  public boolean isUpdateAvailable()
  {
    assert currentVersionCode > 0;
    // The comparison is strictly greater: spec 12 against installed 11 is true, while 12 against
    // 12 is false.
    return isNewerThan( currentVersionCode );
  }
  
  public String getVersionName()
  { return versionName; }
  public int getVersionCode()
  { return versionCode; }

  public Uri getDetailUri()
  { return detailUri; }
  public Uri getDownloadUri()
  { return downloadUri; }

  public String getMessage()
  { return getMessageForLocale(getDefaultLocale()); }

  Locale getDefaultLocale()
  { return defaultLocale; }
  void setDefaultLocale(Locale l)
  { defaultLocale = l; }

  void setCurrentVersionCode(int versionCode)
  { currentVersionCode = versionCode; }
  
  /**
   * optString yields an empty string for a missing key; mapping that to null lets the locale
   * fallback continue.
   */
  private String getLocalizedMessageForKey(String key)
  {
    String s = message.optString(key);
    if(TextUtils.isEmpty(s)) s = null;
    return s;
  }

  /**
   * For locale de_AT with variant v, this tries "de_AT_v", then "de_AT", then "de", then "en", and
   * returns null if none is present. The variant key is tried only when a country is also set.
   */
  public String getMessageForLocale(Locale locale)
  {
    final String lang    = locale.getLanguage();
    final String country = locale.getCountry();
    final String variant = locale.getVariant();
    String msg;
    if(!TextUtils.isEmpty(variant) && !TextUtils.isEmpty(country))
    {
      msg = getLocalizedMessageForKey(lang + "_" + country + "_" + variant);
      if(msg != null) return msg;
    }
    if(!TextUtils.isEmpty(country))
    {
      msg = getLocalizedMessageForKey(lang + "_" + country);
      if(msg != null) return msg;
    }
    msg = getLocalizedMessageForKey(lang);
    if(msg != null) return msg;

    msg = getLocalizedMessageForKey("en");
    if(msg != null) return msg;
    return null;
  }

  public boolean isNewerThan(final int refVersionCode)
  {
    return getVersionCode() > refVersionCode;
  }

}
