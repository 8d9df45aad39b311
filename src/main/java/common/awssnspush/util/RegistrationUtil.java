/*
 * Registers the device for push: it gets a GCM token, creates an SNS endpoint carrying the stored
 * install referrer as an attribute, subscribes that endpoint to the configured topic, and then
 * saves the token and endpoint. The stored token marks a completed registration, so the work runs
 * only while it is empty, and refreshToken clears it to force a new round. Success and failure are
 * both posted to the given Handler, where the default listener and then every listener in
 * ExtraListenerHolder are told.
 */
package common.awssnspush.util;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import common.awssnspush.OnRegistrationListener;
import common.awssnspush.aws.AwsUtil;
import common.awssnspush.aws.AwsUtilFactory;
import common.awssnspush.gcm.GcmUtil;
import common.awssnspush.gcm.GcmUtilFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegistrationUtil {

    private SharedPreferencesUtil mSharedPreferenceUtil;
    private OnRegistrationListener mDefaultListener;
    private AwsUtil mAwsUtil;
    private GcmUtil mGcmUtil;
    private Handler mHandler;
    private String mTopicArn;

    public RegistrationUtil(@NonNull Context context, @NonNull Handler handler, @NonNull String topicArn) {
        mSharedPreferenceUtil = new SharedPreferencesUtil(context);
        mDefaultListener = new DefaultOnRegistrationListener(context);
        mAwsUtil = AwsUtilFactory.createInstance(context);
        mGcmUtil = GcmUtilFactory.createInstance(context);
        mHandler = handler;
        mTopicArn = topicArn;
    }

    /**
     * Clearing token and endpoint makes the empty-token check below pass, while the stored topic
     * keys stay so subscribeTopic can still compare against the previous topic.
     */
    public void refreshToken() {
        mSharedPreferenceUtil.putGcmToken(null);
        mSharedPreferenceUtil.putSnsEndpoint(null);
        registerToken();
    }

    /**
     * Exceptions from any step are reported through the handler instead of being thrown, so the
     * caller's thread never sees them.
     */
    public void registerToken() {
        try {
            registerTokenThrowsException();
        } catch (final Exception e) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onRegistrationError(e);
                }
            });
        }
    }

    public void registerTokenThrowsException() throws Exception {
        // A null or empty token means no completed registration; when a token is stored, the call
        // does nothing and no listener is told.
        if (TextUtils.isEmpty(mSharedPreferenceUtil.getGcmToken())) {

            Map<String, String> attributes = new HashMap<>();
            attributes.put("referrer", mSharedPreferenceUtil.getInstallReferrer());

            final String gcmToken = mGcmUtil.registerGcmToken();
            final String endpoint = mAwsUtil.registerSnsEndpoint(gcmToken, attributes);
            subscribeTopic(endpoint);

            // Token and endpoint are saved only after subscribing returns, so if any earlier step
            // throws nothing is saved here and the next call starts over.
            mSharedPreferenceUtil.putGcmToken(gcmToken);
            mSharedPreferenceUtil.putSnsEndpoint(endpoint);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onRegistration(gcmToken, endpoint);
                }
            });
        }
    }

    /**
     * When a topic other than the current one is recorded, its stored subscription is removed and
     * both keys are cleared first; with stored topic A and current topic B, A's subscription is
     * removed and B is subscribed. A matching stored topic is subscribed again and its
     * subscription ARN is overwritten, and an empty current topic leaves no subscription.
     */
    public void subscribeTopic(String endpoint) {
        String subscribeTopicArn = mSharedPreferenceUtil.getSubscribeTopicArn();
        if (subscribeTopicArn != null && !subscribeTopicArn.equals(mTopicArn)) {
            String subscriptionArn = mSharedPreferenceUtil.getSnsTopicSubscriptionArn();
            mAwsUtil.unsubscribe(subscriptionArn);

            mSharedPreferenceUtil.putSubscribeTopicArn(null);
            mSharedPreferenceUtil.putSnsTopicSubscriptionArn(null);
        }

        if (!TextUtils.isEmpty(mTopicArn)) {
            String subscriptionArn = mAwsUtil.subscribe(mTopicArn, endpoint);

            mSharedPreferenceUtil.putSubscribeTopicArn(mTopicArn);
            mSharedPreferenceUtil.putSnsTopicSubscriptionArn(subscriptionArn);
        }
    }

    /**
     * Runs on the handler's thread: the default listener first, then the extra listeners in list
     * order.
     */
    private void onRegistration(String gcmToken, String endpoint) {
        mDefaultListener.onRegistration(gcmToken, endpoint);

        List<OnRegistrationListener> listeners = ExtraListenerHolder.getInstance().onRegistrationListeners;
        for (OnRegistrationListener listener : listeners) {
            listener.onRegistration(gcmToken, endpoint);
        }
    }

    private void onRegistrationError(Exception e) {
        mDefaultListener.onRegistrationError(e);

        List<OnRegistrationListener> listeners = ExtraListenerHolder.getInstance().onRegistrationListeners;
        for (OnRegistrationListener listener : listeners) {
            listener.onRegistrationError(e);
        }
    }
}
