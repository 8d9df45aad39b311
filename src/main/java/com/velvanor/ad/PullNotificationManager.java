// placeholder until splash lands (the first-commit version needs the update checker and pull notification)
package com.velvanor.ad;

import android.content.Context;

public class PullNotificationManager {

    public void checkForUpdate(Context context) {
    }
}
