/*
 * Runs push registration on the IntentService worker thread, handing a RegistrationUtil the topic
 * ARN chosen for the device language and a Handler on the main looper for its callbacks. Intents
 * made by createRefreshIntent clear the stored registration first, while any other intent
 * registers only if no token is stored yet.
 */
package common.awssnspush.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.crawlbuzz.mplay.android.R;
import common.awssnspush.util.RegistrationUtil;

public class GcmRegistrationIntentService extends IntentService {

    private static final String TAG = GcmRegistrationIntentService.class.getSimpleName();

    private static final String ACTION_REFRESH = "action.refresh";

    private RegistrationUtil mRegistrationUtil;

    public GcmRegistrationIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mRegistrationUtil = new RegistrationUtil(this, new Handler(Looper.getMainLooper()), getSuitableTopicArn());
    }

    public static Intent createRefreshIntent(Context context) {
        Intent intent = new Intent(context, GcmRegistrationIntentService.class);
        intent.setAction(ACTION_REFRESH);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Locks on the shared static TAG object, so two intents handled by instances of this class
        // in one process never run registration at the same time.
        synchronized (TAG) {

            if (ACTION_REFRESH.equals(intent.getAction())) {
                mRegistrationUtil.refreshToken();
            } else {
                mRegistrationUtil.registerToken();
            }
        }
    }

    /**
     * Pairs the two resource arrays by index and returns the first ARN whose language entry equals
     * the locale's language code, else the first ARN, else null when there are no ARNs; for
     * example, langs {"en","ja"} with locale "ja" returns the second ARN and "fr" returns the
     * first, so topicLangs must have at least as many entries as topicArns.
     */
    public String getSuitableTopicArn() {
        Resources rs = getResources();
        String[] topicArns = rs.getStringArray(R.array.push__topic_arns);
        String[] topicLangs = rs.getStringArray(R.array.push__topic_langs);
        String lang = rs.getConfiguration().locale.getLanguage();
        for (int i = 0; i < topicArns.length; i++) {
            String topicArn = topicArns[i];
            if (TextUtils.equals(topicLangs[i], lang)) {
                return topicArn;
            }
        }
        return topicArns.length > 0 ? topicArns[0] : null;
    }

}
