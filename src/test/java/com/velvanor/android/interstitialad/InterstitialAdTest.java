/*
 * Loads interstitial ads from a local server through the Backflip ad server request, presents them
 * in a dialog and checks the listener events for a tap on the image, a tap on the close button,
 * failed loads and a cancelled load. AsyncTask work runs inline, so after loadAd only main-looper
 * posts remain, and each test idles the looper to deliver them. Events are logged as strings in
 * order, so each test's expected list fixes both which callbacks fire and their sequence.
 */
package com.velvanor.android.interstitialad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdPresenter;
import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdRequest;
import com.velvanor.helper.backflip.BackflipAdServerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private LocalServer server;
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    /** Writes the ad server's JSON list and image into the folder LocalServer serves. */
    public static LocalServer startAdServer(File root) throws Exception {
        LocalServer server = new LocalServer(root, 0);
        try (FileOutputStream out = new FileOutputStream(new File(root, "ad.png"))) {
            // A 30x20 PNG, whose width the presentation test reads back from the shown image.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(new File(root, "list").toPath(),
                ("[{\"link\":\"http://127.0.0.1/landing\",\"img\":\"" + server.getUrl() + "/ad.png\"}]").getBytes("UTF-8"));
        // A list with no entries, which must count as a failed load.
        Files.write(new File(root, "empty").toPath(), "[]".getBytes("UTF-8"));
        return server;
    }

    @Before
    public void setUp() throws Exception {
        // Runs AsyncTask bodies inline so loads finish without waiting on a background thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = startAdServer(folder.getRoot());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a new ad per call and starts a load from the given server path; it doesn't idle, so
     * callers must run the looper before checking events.
     */
    private InterstitialAd load(String path) {
        InterstitialAd ad = new InterstitialAd(activity);
        ad.setAdListener(new InterstitialAdListener() {
            public void onReceiveAd(InterstitialAd a) { events.add("receive"); }
            public void onFailedToReceiveAd(InterstitialAd a, InterstitialAdRequest.Error e) { events.add("fail " + e.getErrorCode()); }
            public void onPresentScreen(InterstitialAd a) { events.add("present"); }
            public void onDismissScreen(InterstitialAd a) { events.add("dismiss"); }
            public void onLeaveApplication(InterstitialAd a) { events.add("leave"); }
        });
        ad.loadAd(new SGAdInterstitialAdRequest(new BackflipAdServerImpl(activity, "client", Uri.parse(server.getUrl() + path))));
        return ad;
    }

    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View v) {
        // Only an ACTION_UP at (1, 1) is sent, which is enough for the click handling these tests
        // expect.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The ad image and the close button inside the shown dialog. */
    private static ImageView[] views(Dialog dialog) {
        // Walks a fixed nesting, content frame then three first children, and takes child 0 as the
        // ad image and child 1 as the close button; any change to the dialog layout breaks this
        // lookup.
        ViewGroup layout = (ViewGroup) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        layout = (ViewGroup) layout.getChildAt(0);
        return new ImageView[] {(ImageView) layout.getChildAt(0), (ImageView) layout.getChildAt(1)};
    }

    @Test
    public void loadsFromTheAdServerShowsAndTapOpensTheLink() {
        InterstitialAd ad = load("/list");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("receive"), events);

        SGAdInterstitialAdPresenter.present(SGAdInterstitialAdRequest.AdType.Middleflip, ad);
        // The dialog is shown after a delay, and 1500 ms of virtual time is enough for it to
        // appear.
        idleFor(1500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView[] v = views(dialog);
        // An intrinsic width of 30 shows the image is the one written by startAdServer.
        assertEquals(30, v[0].getDrawable().getIntrinsicWidth());
        assertEquals(View.VISIBLE, v[1].getVisibility());

        // Tapping the image opens the link, closes the dialog and reports leave before dismiss.
        touch(v[0]);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/landing"), opened.getData());
        assertFalse(dialog.isShowing());
        assertEquals(List.of("receive", "present", "leave", "dismiss"), events);
    }

    @Test
    public void closeButtonDismisses() {
        InterstitialAd ad = load("/list");
        shadowOf(Looper.getMainLooper()).idle();
        SGAdInterstitialAdPresenter.present(SGAdInterstitialAdRequest.AdType.Backflip, ad);
        idleFor(1500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The close button dismisses without a leave event and starts no activity.
        touch(views(dialog)[1]);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("receive", "present", "dismiss"), events);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noAdServerErrorAndCancelledLoad() {
        // An empty list and a path the server lacks both report GENERIC_ERROR; the two loads don't
        // affect each other.
        load("/empty");
        load("/missing");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("fail GENERIC_ERROR", "fail GENERIC_ERROR"), events);

        events.clear();
        // Stopping before the looper runs must suppress every callback for that load.
        load("/list").stopLoading();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), events);
    }
}
