package com.velvanor.android.updatechecker;

import android.net.Uri;

import java.util.Locale;

/**
 * The result of one update check, as read from the version spec.
 */
public interface VersionInfo
{
  boolean isUpdateAvailable();

  String getVersionName();
  int getVersionCode();

  Uri getDetailUri();
  Uri getDownloadUri();

  /** The message for the request's locale (lang_COUNTRY_variant, lang_COUNTRY, lang, then en). */
  String getMessage();
  String getMessageForLocale(Locale locale);

  boolean isNewerThan(int refVersionCode);
}
