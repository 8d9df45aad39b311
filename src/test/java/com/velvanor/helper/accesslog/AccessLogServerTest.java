package com.velvanor.helper.accesslog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.CookieManager;

import org.robolectric.RuntimeEnvironment;

import com.velvanor.android.http.AsyncHttpClientTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccessLogServerTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sendsRequestAndKeepsCookies() throws Exception {
        // The file's text "logged" is exactly what onSuccess should deliver as the result.
        Files.write(new File(folder.getRoot(), "accesslog.php").toPath(), "logged".getBytes("UTF-8"));
        LocalServer server = new LocalServer(folder.getRoot(), 0);
        final List<String> results = new ArrayList<>();
        CookieManager.getInstance().setCookie("127.0.0.1", "a=1");
        // A value containing "==" checks that cookie handling splits only at the first "=".
        CookieManager.getInstance().setCookie("127.0.0.1", "b=x==");
        // try/finally stops the server even when waiting or the request fails.
        try {
            new AccessLogServerImpl(RuntimeEnvironment.getApplication(), "com.example.app",
                    Uri.parse(server.getUrl() + "/accesslog.php")).access(new AccessLogServer.ResultListener() {
                public void onSuccess(AccessLogServer.Task task, String result) {
                    results.add(result);
                }

                public void onError(AccessLogServer.Task task, AccessLogServer.Error error) {
                    results.add("error " + error.getDescription());
                }
            });
            AsyncHttpClientTest.await(results, 5000);
        } finally {
            server.stop();
        }
        assertEquals(List.of("logged"), results);
        String cookies = CookieManager.getInstance().getCookie("127.0.0.1");
        assertTrue(cookies, cookies.contains("session="));
        // Each regex accepts the cookie at the start, middle or end of the "; "-joined header, so
        // cookie order does not matter.
        assertTrue(cookies, cookies.matches("(.*; )?a=1(; .*)?") && cookies.matches("(.*; )?b=x==(; .*)?"));
    }
}
