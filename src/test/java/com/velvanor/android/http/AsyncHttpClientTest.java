/*
 * Tests the asynchronous HTTP client against a local server serving a temporary folder: plain
 * fetches, streaming to a file, a body size limit, cancellation, upload progress and the lock on
 * settings after start. Results come through a finish listener posted to the main looper, so await
 * mixes real sleeps, to let the network thread work, with virtual-time idling, to deliver the
 * posts. The last test checks copying WebKit cookies into a request header.
 */
package com.velvanor.android.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import localserver.LocalServer;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpClientTest {
    /**
     * Its root is the folder the local server serves, recreated for each test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private LocalServer server;
    /**
     * 20000 bytes, well over the 5000-byte limit used below; seeding Random with 1 makes the
     * content the same on every run.
     */
    private byte[] data = new byte[20000];
    private final List<Boolean> finished = new ArrayList<>();
    /**
     * Records didComplete for each finish call, so the list size also shows how many times the
     * listener fired.
     */
    private final AsyncHttpSimpleClient.OnFinishListener listener = (client, didComplete) -> finished.add(didComplete);

    @Before
    public void setUp() throws Exception {
        new Random(1).nextBytes(data);
        Files.write(new File(folder.getRoot(), "data.bin").toPath(), data);
        // Port 0 lets the server pick a free port.
        server = new LocalServer(folder.getRoot(), 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until a listener was called, or a while longer to catch late calls. */
    public static void await(List<?> results, long ms) throws InterruptedException {
        // Each round advances 10 ms of virtual time and then sleeps 5 ms of real time, stopping at
        // the first result or when ms real milliseconds have passed.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end && results.isEmpty(); Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // The extra sleep and idle catch a second callback that arrives late, so tests can assert
        // the listener fired only once.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fetchesBodyAndDownloadsToStream() throws Exception {
        AsyncHttpSimpleClient client = new AsyncHttpSimpleClient(new HttpGet(server.getUrl() + "/data.bin"), listener);
        client.start();
        await(finished, 5000);
        assertEquals(List.of(true), finished);
        assertEquals(200, client.getResponse().getStatusLine().getStatusCode());
        assertArrayEquals(data, client.getBodyBytes());

        finished.clear();
        File file = folder.newFile("copy.bin");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // A limit of -1 with an output stream sends the body to the stream, leaving
            // getBodyBytes empty.
            AsyncHttpSimpleClient download = new AsyncHttpSimpleClient(new HttpGet(server.getUrl() + "/data.bin"), -1, out, listener);
            download.start();
            await(finished, 5000);
            assertEquals(0, download.getBodyBytes().length);
        }
        assertEquals(List.of(true), finished);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void bodyLimitExceededFailsOnce() throws Exception {
        // A 5000-byte limit against the 20000-byte file must fail once, with
        // MaximumBodySizeExceedException and no more than 5000 buffered bytes.
        AsyncHttpSimpleClient client = new AsyncHttpSimpleClient(new HttpGet(server.getUrl() + "/data.bin"), 5000, listener);
        client.start();
        await(finished, 5000);
        assertEquals(List.of(false), finished);
        assertTrue(client.getException() instanceof AsyncHttpSimpleClient.MaximumBodySizeExceedException);
        assertTrue(client.getBodyBytes().length <= 5000);
    }

    @Test
    public void cancelledRequestReportsNothing() throws Exception {
        AsyncHttpSimpleClient client = new AsyncHttpSimpleClient(new HttpGet(server.getUrl() + "/data.bin"), listener);
        client.start();
        // Cancelling straight after start must suppress the listener entirely, even after 300 ms.
        client.cancel();
        await(finished, 300);
        assertTrue(finished.isEmpty());
    }

    @Test
    public void uploadProgressCountsEachByteOnce() throws Exception {
        HttpPost post = new HttpPost(server.getUrl() + "/data.bin");
        post.setEntity(new ByteArrayEntity(new byte[3000]));
        // sums[0] adds up each written increment and sums[1] keeps the latest total; both ending
        // at 3000 shows no byte was counted twice.
        final long[] sums = new long[2];
        AsyncHttpSimpleClient client = new AsyncHttpSimpleClient(post, listener);
        client.setOnUploadProgressListener((c, written, total, expected) -> {
            sums[0] += written;
            sums[1] = total;
            assertEquals(3000, expected);
        });
        client.start();
        await(finished, 5000);
        assertEquals(List.of(true), finished);
        assertEquals(3000, sums[0]);
        assertEquals(3000, sums[1]);
        try {
            // Settings are locked once started; if no IllegalStateException is thrown, the
            // assertFalse(true) fails the test.
            client.setMaximumBodySize(1);
            assertFalse("settings are locked after start", true);
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void cookieUtilCopiesWebKitCookies() {
        HttpGet get = new HttpGet(server.getUrl() + "/data.bin");
        // A cookie stored in WebKit's CookieManager for the server URL must come back as the
        // request's Cookie header.
        CookieManager.getInstance().setCookie(server.getUrl() + "/", "user=abc");
        CookieUtil.setHttpRequestCookieUsingAndroidCookieManager(get);
        assertEquals("user=abc", get.getFirstHeader("Cookie").getValue());
    }
}
