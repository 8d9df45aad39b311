package com.velvanor.android.suck;

import android.net.NetworkInfo;

/**
 * Receives the events of a {@link UpdateChecker}.
 */
public interface UpdateCheckerDelegate {
    /** Asked before a check with the active network; false stops the check before it starts. */
    public boolean updateCheckerShouldStartWithNetworkStatus(UpdateChecker checker, NetworkInfo networkInfo);

    public void updateCheckerWillStart(UpdateChecker checker);

    public void updateCheckerDidFinish(UpdateChecker checker, UpdateChecker.UpdateInfo info);

    /** errorCode is one of UpdateChecker.ERROR_*. */
    public void updateCheckerDidFinishWithError(UpdateChecker checker, int errorCode);
}
