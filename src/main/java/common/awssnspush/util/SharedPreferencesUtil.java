/*
 * Wraps the private "push" SharedPreferences file with a getter and a setter for each of five
 * strings: GCM token, SNS endpoint, subscribed topic ARN, topic subscription ARN and install
 * referrer. Each getter returns null when its key is absent. Each setter commits with apply(),
 * which changes the in-memory values at once and writes to disk in the background, so a later get
 * in the same process already sees the new value.
 */
package common.awssnspush.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    /**
     * Every instance opens the same file under this name, so separate instances read and write
     * shared state.
     */
    private static final String NAME = "push";
    private static final String KEY_GCM_TOKEN = "gcmToken";
    private static final String KEY_SNS_ENDPOINT = "snsEndpoint";
    private static final String KEY_SNS_SUBSCRIBE_TOPIC_ARN = "snsSubscribeTopicArn";
    private static final String KEY_SNS_TOPIC_SUBSCRIPTION_ARN = "snsTopicSubscriptionArn";
    private static final String KEY_INSTALL_REFERRER = "installReferrer";

    private SharedPreferences mPrefs;

    public SharedPreferencesUtil(Context context) {
        mPrefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getGcmToken() {
        return mPrefs.getString(KEY_GCM_TOKEN, null);
    }

    /**
     * A null token removes the key, which is how refreshToken clears it so getGcmToken returns
     * null.
     */
    public void putGcmToken(String token) {
        mPrefs.edit().putString(KEY_GCM_TOKEN, token).apply();
    }

    public String getSnsEndpoint() {
        return mPrefs.getString(KEY_SNS_ENDPOINT, null);
    }

    public void putSnsEndpoint(String endpoint) {
        mPrefs.edit().putString(KEY_SNS_ENDPOINT, endpoint).apply();
    }

    public String getSubscribeTopicArn() {
        return mPrefs.getString(KEY_SNS_SUBSCRIBE_TOPIC_ARN, null);
    }

    public void putSubscribeTopicArn(String topicArn) {
        mPrefs.edit().putString(KEY_SNS_SUBSCRIBE_TOPIC_ARN, topicArn).apply();
    }

    public String getSnsTopicSubscriptionArn() {
        return mPrefs.getString(KEY_SNS_TOPIC_SUBSCRIPTION_ARN, null);
    }

    /**
     * Stores its argument under the subscription-ARN key, the key getSnsTopicSubscriptionArn
     * reads.
     */
    public void putSnsTopicSubscriptionArn(String topicArn) {
        mPrefs.edit().putString(KEY_SNS_TOPIC_SUBSCRIPTION_ARN, topicArn).apply();
    }

    public String getInstallReferrer() {
        return mPrefs.getString(KEY_INSTALL_REFERRER, null);
    }

    /**
     * The saved value is what RegistrationUtil sends as the "referrer" endpoint attribute.
     */
    public void putInstallReferrer(String installReferrer) {
        mPrefs.edit().putString(KEY_INSTALL_REFERRER, installReferrer).apply();
    }
}
