/*
 * Holds the options for one update check in builder style: each setter returns this for chaining.
 * A null field means the option is unset, and UpdateChecker.run() fills such fields on its own
 * copy. Fields are package-private so that UpdateChecker reads them directly.
 */
package com.velvanor.android.updatechecker;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

public class UpdateCheckerRequestOptions
{

  // host to look for updates on, or company (with optional subdomain) to build it from
  //  default => none
  String company, host;
  /**
   * Always null, so getHost uses the company name as it stands.
   */
  private final static String subdomain = null;

  String platform;
  /**
   * Boxed so that null means unset; shouldUseSSL treats null like false.
   */
  Boolean usesSSL;

  /**
   * When set, this URI is used as given, and the host, platform and package path are not built.
   */
  Uri uri;

  Integer timeout;

  boolean shouldRunRegardlessNetworkState;

  // filled in by UpdateChecker.run() when not set
  String packageId;
  Integer versionCode;
  Locale locale;

  public UpdateCheckerRequestOptions()
  {
    platform = "android";
    shouldRunRegardlessNetworkState = false;
  }

  /**
   * The copy is shallow: the Uri and Locale references are shared with base.
   */
  public UpdateCheckerRequestOptions(final UpdateCheckerRequestOptions base)
  {
    this();
    company = base.company;
    host = base.host;
    platform = base.platform;
    packageId = base.packageId;
    versionCode = base.versionCode;
    locale = base.locale;
    usesSSL = base.usesSSL;
    uri = base.uri;
    timeout = base.timeout;
    shouldRunRegardlessNetworkState = base.shouldRunRegardlessNetworkState;
  }

  public UpdateCheckerRequestOptions company(final String c)
  {
    company = c;
    return this;
  }

  public UpdateCheckerRequestOptions host(final String h)
  {
    host = h;
    return this;
  }

  /**
   * host takes priority over company. If both are empty it returns null, which makes run() throw.
   */
  String getHost()
  {
    if (!TextUtils.isEmpty(host))
    { return host; }
    if (TextUtils.isEmpty(company))
    { return null; }
    return TextUtils.isEmpty(subdomain) ? company : subdomain + "." + company;
  }

  public UpdateCheckerRequestOptions platform(String p)
  {
    platform = p;
    return this;
  }

  public UpdateCheckerRequestOptions packageId(String p)
  {
    packageId = p;
    return this;
  }

  public UpdateCheckerRequestOptions versionCode(int vc)
  {
    versionCode = vc;
    return this;
  }

  public UpdateCheckerRequestOptions locale(Locale l)
  {
    locale = l;
    return this;
  }

  public UpdateCheckerRequestOptions useSSL(final Boolean ssl)
  {
    usesSSL = ssl;
    return this;
  }

  /**
   * Only an explicit TRUE selects https; null or false selects http.
   */
  boolean shouldUseSSL()
  { return Boolean.TRUE.equals(usesSSL); }

  public UpdateCheckerRequestOptions uri(final Uri u)
  {
    uri = u;
    return this;
  }

  public UpdateCheckerRequestOptions timeout(int msec)
  {
    timeout = msec;
    return this;
  }

  public UpdateCheckerRequestOptions shouldRunRegardlessNetworkState(boolean doIt)
  { shouldRunRegardlessNetworkState = doIt; return this; }

}
