package com.velvanor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.crawlbuzz.mplay.android.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void metaDataHelpersReadTheManifestOrFallBack() {
        assertEquals(R.drawable.splash_bg, Common.getBgImgResource(ctx));
        assertEquals(R.drawable.ad_close, Common.getMetaDataValues(ctx).getInt("ad_close_img"));
        // keys the manifest lacks
        assertTrue(Common.getAccessLogFlag(ctx));
        assertNull(Common.getAppCode(ctx));
        assertEquals("", Common.getMetaDataValues(ctx).getString("app_code"));
        assertEquals("http://ad.adserver.example/start/?id=" + ctx.getPackageName(), Common.getSendInstallUrl(ctx));
        Bundle metaData = shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.metaData;
        metaData.putString("send_install_url", "http://127.0.0.1:1/start");
        metaData.putBoolean("access_log", false);
        assertEquals("http://127.0.0.1:1/start", Common.getSendInstallUrl(ctx));
        assertFalse(Common.getAccessLogFlag(ctx));
        assertEquals(ctx.getPackageName() + ".GOTO", Common.getGotoMainAction(ctx));
    }

    @Test
    public void fileManagerKeepsValues() {
        new FileManager(ctx).setValue("point", "12");
        assertEquals("12", new FileManager(ctx).getValue("point"));
        assertEquals("", new FileManager(ctx).getValue("token"));
    }

    private static byte[] zip(String... namesAndBodies) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < namesAndBodies.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndBodies[i]));
                if (namesAndBodies[i + 1] != null) zip.write(namesAndBodies[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toByteArray();
    }

    @Test
    public void unzipperExtractsAndRejectsBadArchives() throws Exception {
        File dest = folder.newFolder("out");
        Unzipper.unzip(dest, new ByteArrayInputStream(zip("a.txt", "A", "d/", null, "d/b.txt", "B", "lyrics/song1.txt", "L")));
        assertEquals("A", new String(Files.readAllBytes(new File(dest, "a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("B", new String(Files.readAllBytes(new File(dest, "d/b.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("L", new String(Files.readAllBytes(new File(dest, "lyrics/song1.txt").toPath()), StandardCharsets.UTF_8));

        byte[] whole = zip("big.txt", new String(new char[5000]).replace('\0', 'x') + Math.random());
        byte[][] bad = {zip("../evil.txt", "E"), Arrays.copyOf(whole, whole.length / 2)};
        for (byte[] archive : bad) {
            try {
                Unzipper.unzip(dest, new ByteArrayInputStream(archive));
                fail();
            } catch (IOException expected) {
            }
        }
        assertFalse(new File(folder.getRoot(), "evil.txt").exists());
    }

    @Test
    public void formDataHelperBuildsTheMultipartBody() throws Exception {
        HttpPost post = new HttpPost("http://127.0.0.1/upload");
        HttpPostFormDataHelper helper = new HttpPostFormDataHelper(post, text -> text.replace(" ", "+"));
        helper.addPart("key 1", "v1".getBytes(StandardCharsets.UTF_8));
        helper.addFilePart("img", new byte[] {1, 2}, "a b.png", "image/png");
        helper.addFilePart("data", new ByteArrayInputStream("xyz".getBytes(StandardCharsets.UTF_8)), "d.bin", "application/octet-stream");
        helper.finish();
        String type = post.getFirstHeader("Content-Type").getValue();
        assertTrue(type, type.matches("multipart/form-data; boundary=[0-9a-f]{32}_\\d+"));
        String b = "--" + type.substring(type.indexOf('=') + 1);
        String expected = b + "\r\nContent-Disposition: form-data; name=\"key+1\"\r\n\r\nv1\r\n"
                + b + "\r\nContent-Disposition: form-data; name=\"img\"; filename=\"a+b.png\"\r\nContent-Type: image/png\r\n\r\n\u0001\u0002\r\n"
                + b + "\r\nContent-Disposition: form-data; name=\"data\"; filename=\"d.bin\"\r\nContent-Type: application/octet-stream\r\n\r\nxyz\r\n"
                + b + "--\r\n";
        assertArrayEquals(expected.getBytes(StandardCharsets.UTF_8), EntityUtils.toByteArray(post.getEntity()));
    }
}
