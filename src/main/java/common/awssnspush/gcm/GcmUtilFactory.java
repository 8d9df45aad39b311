/*
 * Creates a GcmUtil that asks the instance id service for a token scoped to the sender id and to
 * GCM. Its exceptions pass to the caller.
 */
package common.awssnspush.gcm;

import android.content.Context;

import com.crawlbuzz.mplay.android.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public class GcmUtilFactory {

    /**
     * The sender id is the string resource push_notification_sender_id.
     */
    public static GcmUtil createInstance(final Context context) {
        return new GcmUtil() {
            @Override
            public String registerGcmToken() throws Exception {
                return InstanceID.getInstance(context).getToken(
                        context.getString(R.string.push_notification_sender_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            }
        };
    }
}
