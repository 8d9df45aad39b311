package com.velvanor.android.pullnotification;

import android.net.NetworkInfo;

/**
 * Receives the events of a {@link NotificationClient}.
 */
public interface NotificationClientDelegate {
    /**
     * @return true to send the request on the given network, false to give up.
     */
    boolean notificationClientShouldStartWithNetworkStatus(NotificationClient client, NetworkInfo networkInfo);

    void notificationClientWillSendRequest(NotificationClient client);

    void notificationClientDidFinish(NotificationClient client, Notification notification);

    /**
     * @param errorCode one of NotificationClient.ERROR_*.
     */
    void notificationClientDidFinishWithError(NotificationClient client, int errorCode);
}
