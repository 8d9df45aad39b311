package com.velvanor.android.updatechecker;

import android.net.NetworkInfo;

public interface UpdateCheckerDelegate
{
  /** Asked before a check with the active network; false stops the check before it starts. */
  boolean updateCheckerShouldStartWithNetworkStatus(UpdateChecker checker, NetworkInfo networkInfo);

  void updateCheckerWillStart(UpdateChecker checker);

  void updateCheckerDidFinish(UpdateChecker checker, VersionInfo versionInfo);

  /** errorCode is one of UpdateChecker.ERROR_*. */
  void updateCheckerDidFinishWithError(UpdateChecker checker, int errorCode);
}
