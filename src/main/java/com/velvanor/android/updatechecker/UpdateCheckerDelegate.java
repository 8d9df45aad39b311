// placeholder until update lands
package com.velvanor.android.updatechecker;

import android.net.NetworkInfo;

public interface UpdateCheckerDelegate {
	void updateCheckerWillStart(UpdateChecker checker);
	boolean updateCheckerShouldStartWithNetworkStatus(UpdateChecker checker, NetworkInfo networkInfo);
	void updateCheckerDidFinishWithError(UpdateChecker checker, int errorCode);
	void updateCheckerDidFinish(UpdateChecker checker, VersionInfo versionInfo);
}
