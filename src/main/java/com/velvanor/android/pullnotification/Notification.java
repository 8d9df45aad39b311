package com.velvanor.android.pullnotification;

import android.net.Uri;

import java.util.Locale;

/**
 * A notification fetched from the server.
 */
public interface Notification {
    /**
     * @return the sequence number; a notification is new when it is greater than the last one shown.
     */
    long getSequence();

    /**
     * @return the uri to open when the user accepts the notification.
     */
    Uri getUri();

    /**
     * @return the message for the request's locale.
     */
    String getMessage();

    String getMessageForLocale(Locale locale);

    /**
     * @return the title of the positive button for the request's locale, or null.
     */
    String getPositiveButtonTitle();

    String getPositiveButtonTitleForLocale(Locale locale);

    /**
     * @return the title of the negative button for the request's locale, or null.
     */
    String getNegativeButtonTitle();

    String getNegativeButtonTitleForLocale(Locale locale);
}
