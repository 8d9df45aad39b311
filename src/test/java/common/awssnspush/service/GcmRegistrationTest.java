/*
 * Runs GcmRegistrationIntentService.onHandleIntent against SnsServer mounted on a LocalServer.
 * System properties point the SNS client there with local credentials. A listener added to the
 * shared ExtraListenerHolder records either the endpoint ARN or "error " plus the message. The
 * tests check endpoint creation, one topic subscription per locale language, no repeat once a
 * token is stored, moving the subscription on refresh, and nothing stored after a failure.
 */
package common.awssnspush.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import awssns.SnsServer;
import common.awssnspush.OnRegistrationListener;
import common.awssnspush.util.ExtraListenerHolder;
import common.awssnspush.util.SharedPreferencesUtil;

import com.velvanor.android.app.AbstractSGApplicationTest;
import com.velvanor.android.http.AsyncHttpClientTest;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class GcmRegistrationTest {
    /**
     * Prefix of the topic ARN. The tests append the language code, such as "en" or "ja".
     */
    private static final String TOPIC = "arn:aws:sns:us-east-1:000000000000:mplay-";
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private LocalServer server;
    private final SnsServer sns = new SnsServer();
    private final List<String> results = new ArrayList<>();
    private final OnRegistrationListener listener = new OnRegistrationListener() {
        public void onRegistration(String gcmToken, String endpointArn) {
            results.add(endpointArn);
        }

        public void onRegistrationError(Exception e) {
            results.add("error " + e.getMessage());
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(folder.getRoot(), 0);
        server.handle("/", sns);
        System.setProperty("aws.endpointUrlSns", server.getUrl());
        System.setProperty("aws.accessKeyId", "local");
        System.setProperty("aws.secretAccessKey", "local");
        // The listener list is process-wide state, so tearDown removes this listener to keep it
        // from seeing other tests' registrations.
        ExtraListenerHolder.getInstance().onRegistrationListeners.add(listener);
    }

    @After
    public void tearDown() {
        ExtraListenerHolder.getInstance().onRegistrationListeners.remove(listener);
        System.clearProperty("aws.endpointUrlSns");
        server.stop();
    }

    /**
     * The service is created through Robolectric and its onHandleIntent is called directly on the
     * test thread. The short wait covers any callback that arrives later.
     */
    private void handle(Intent intent) throws Exception {
        results.clear();
        Robolectric.buildService(GcmRegistrationIntentService.class).create().get().onHandleIntent(intent);
        AsyncHttpClientTest.await(results, 100);
    }

    @Test
    @Config(qualifiers = "en")
    public void registersEndpointAndSubscribesTopicOfLanguage() throws Exception {
        handle(new Intent());
        assertEquals(results.toString(), 1, results.size());
        // The reported ARN must be the one SnsServer stored for the token, and there is one
        // subscription, to the "en" topic.
        assertEquals(sns.endpoints.values().iterator().next(), results.get(0));
        assertEquals(List.of(TOPIC + "en"), new ArrayList<>(sns.subscriptions.values()));

        // The second run finds the stored token and reports nothing.
        handle(new Intent());
        assertTrue("a stored token is not registered again", results.isEmpty());
    }

    @Test
    @Config(qualifiers = "en")
    public void refreshMovesTheSubscriptionToTheNewLanguage() throws Exception {
        handle(new Intent());
        // Switching the locale qualifier to ja before the refresh makes the service subscribe to
        // the "ja" topic. SnsServer keeps one endpoint per token, so there is still one endpoint,
        // and only the ja subscription remains.
        RuntimeEnvironment.setQualifiers("ja");
        handle(GcmRegistrationIntentService.createRefreshIntent(RuntimeEnvironment.getApplication()));
        assertEquals(1, results.size());
        assertEquals(1, sns.endpoints.size());
        assertEquals(List.of(TOPIC + "ja"), new ArrayList<>(sns.subscriptions.values()));
    }

    @Test
    public void unreachableServiceIsReportedAndNothingStored() throws Exception {
        // Stopping the server first makes the SNS call fail. No token is saved, so a later start
        // registers again.
        server.stop();
        handle(new Intent());
        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("error"));
        assertNull("the next start tries again", new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).getGcmToken());
    }

    @Test
    @Config(application = AbstractSGApplicationTest.AdsApp.class)
    public void applicationStartsTheRegistration() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmRegistrationIntentService.class.getName(), started.getComponent().getClassName());
    }
}
