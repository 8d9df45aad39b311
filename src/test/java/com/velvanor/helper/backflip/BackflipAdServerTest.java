/*
 * Checks BackflipAdServerImpl against a LocalServer serving a 40x20 PNG, a JSON list with one
 * advertisement, and an empty list. load() points the ad server at one path and collects either
 * the Advertisement or the error description in the shared results list. It then insists on
 * exactly one callback. The server starts in setUp and stops in tearDown.
 */
package com.velvanor.helper.backflip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.velvanor.android.http.AsyncHttpClientTest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackflipAdServerTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private LocalServer server;
    /**
     * Shared by every load() call in a test, so a test that loads twice must clear it in between.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server is created before the list is written because the list embeds the server URL
        // of the image.
        server = new LocalServer(folder.getRoot(), 0);
        try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "ad.png"))) {
            // The 40-pixel width is checked later through the decoded drawable's intrinsic width.
            // PNG is lossless, so the quality argument does not alter the pixels.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        write("list", "[{\"link\":\"http://127.0.0.1/click\",\"img\":\"" + server.getUrl() + "/ad.png\"}]");
        write("empty", "[]");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes("UTF-8"));
    }

    private Object load(String path) throws Exception {
        BackflipAdServer adServer = new BackflipAdServerImpl(RuntimeEnvironment.getApplication(), "client",
                Uri.parse(server.getUrl() + path));
        adServer.startLoading(new BackflipAdServer.ResultListener() {
            public void onSuccess(BackflipAdServer.Task task, Advertisement ad) {
                results.add(ad);
            }

            public void onError(BackflipAdServer.Task task, BackflipAdServer.Error error) {
                results.add(error.getDescription());
            }
        });
        AsyncHttpClientTest.await(results, 5000);
        // Exactly one entry means one callback fired, not both success and error.
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void loadsAdvertisementFromListAndImage() throws Exception {
        Advertisement ad = (Advertisement) load("/list");
        assertEquals("http://127.0.0.1/click", ad.getLinkUrl());
        assertNotNull(ad.getImageDrawable());
        // A width of 40 matches the bitmap written in setUp, showing the image was fetched from
        // the img URL and decoded.
        assertEquals(40, ad.getImageDrawable().getIntrinsicWidth());
    }

    @Test
    public void reportsEmptyListAndServerError() throws Exception {
        assertEquals("no advertisements available", load("/empty"));
        results.clear();
        // No file named "missing" exists in the served folder, so the request fails and the error
        // text "unexpected response" is expected.
        assertEquals("unexpected response", load("/missing"));
    }
}
