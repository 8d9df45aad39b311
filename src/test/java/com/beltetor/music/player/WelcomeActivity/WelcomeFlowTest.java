/*
 * Drives the app's first-run path end to end under Robolectric. The launcher routes to the welcome
 * screens, and the folder choice made there feeds the library build service. The built library
 * then appears as song rows on the main screen. setUp seeds storage with songs in three folders
 * plus a file whose bytes are plain text, and every test runs AsyncTask work inline on the calling
 * thread. launch and songsScreen wrap start-up steps the flow repeats, and songRows turns a list
 * into one comparable string.
 */
package com.beltetor.music.player.WelcomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.beltetor.music.player.LauncherActivity.LauncherActivity;
import com.beltetor.music.player.MainActivity.MainActivity;
import com.beltetor.music.player.MusicLibraryFixture;
import com.beltetor.music.player.Services.BuildMusicLibraryService;
import com.beltetor.music.player.Utils.Common;
import com.crawlbuzz.mplay.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WelcomeFlowTest {

    private Common app;

    @Before
    public void setUp() throws Exception {
        // Each AsyncTask runs inline, so its result is visible as soon as the call that started it
        // returns, and the assertions need no waiting on worker threads.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = (Common) RuntimeEnvironment.getApplication();
        MusicLibraryFixture.song("Music", "a", "Blue Song", "Ann", "Sky", "Jazz");
        MusicLibraryFixture.song("Music/Live", "b", "Red Song", "Bob", "Fire", "Rock");
        MusicLibraryFixture.song("Podcasts", "c", "Talk Show", "Cid", "Radio", "Speech");
        // Besides these four songs, a broken.mp3 holding text lands in Music; the build counts it
        // as a file, but no song row comes from it.
        MusicLibraryFixture.song("Music", "untagged", null, null, null, null);
        java.nio.file.Files.write(new java.io.File(android.os.Environment.getExternalStorageDirectory(),
                "Music/broken.mp3").toPath(), "not audio".getBytes());
    }

    @Test
    public void theChosenAccountIsSaved() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The account name travels in the result intent's account-name extra; after the call it
        // must be readable from the application's shared preferences under the key below.
        activity.onActivityResult(45, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com"));
        assertEquals("ann@example.com", app.getSharedPreferences().getString("GOOGLE_PLAY_MUSIC_ACCOUNT", null));
    }

    @Test
    public void firstRunPicksFoldersBuildsLibraryAndListsSongsAndTheMenuRefreshAddsANewOne() throws Exception {
        Intent welcome = launch();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView folders = activity.findViewById(R.id.music_folders_list);
        // The three seeded directories give two entries in this list.
        assertEquals(2, folders.getCount());
        // untick "Podcasts"
        folders.performItemClick(folders.getChildAt(1), 1, 1);

        ViewPager pager = activity.findViewById(R.id.welcome_pager);
        pager.setCurrentItem(2);
        pager.setCurrentItem(3);
        // The pager is stepped one page at a time up to the last. The one-second idle lets work
        // posted by the page changes run, and by then the build service must have been requested.
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent build = shadowOf(app).getNextStartedService();
        assertEquals(BuildMusicLibraryService.class.getName(), build.getComponent().getClassName());
        Robolectric.buildService(BuildMusicLibraryService.class, build).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView progress = activity.findViewById(R.id.building_library_text);
        // With Podcasts unticked, four files remain: the Blue, Red and untagged songs plus
        // broken.mp3. So the count reads 4 of 4, even though only three of them become rows below.
        assertEquals("Building your library: 4 of 4 files", progress.getText().toString());

        Intent main = shadowOf(app).getNextStartedActivity();
        assertFalse(app.isFirstRun());
        // The build has cleared the first-run flag, so the same launcher now routes to
        // MainActivity instead of the welcome screens.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());

        MainActivity mainActivity = songsScreen(main);
        // Rows come out in title order, and the untagged song shows as untagged with an empty
        // artist.
        assertEquals("[Blue Song / Ann / 0:02, Red Song / Bob / 0:02, untagged /  / 0:02]",
                songRows(mainActivity, R.id.list_view_fragment_list));

        // A song added later reaches the library through the main screen's refresh item.
        MusicLibraryFixture.song("Music", "d", "Gold Song", "Dee", "Sun", "Pop");
        shadowOf(mainActivity).clickMenuItem(R.id.action_refresh_library);
        Intent refresh = shadowOf(app).getNextStartedActivity();
        // The refresh starts the welcome activity again. After one second its pager is already on
        // the last page, so the next build starts without any folder clicks.
        activity = Robolectric.buildActivity(WelcomeActivity.class, refresh).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.welcome_pager)).getCurrentItem());
        Robolectric.buildService(BuildMusicLibraryService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Gold Song sorts between Blue Song and Red Song, giving four rows.
        assertEquals("[Blue Song / Ann / 0:02, Gold Song / Dee / 0:02, Red Song / Bob / 0:02, untagged /  / 0:02]",
                songRows(songsScreen(shadowOf(app).getNextStartedActivity()), R.id.list_view_fragment_list));
    }

    private MainActivity songsScreen(Intent main) {
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The fragment id is stored on the application before the activity is built, so it is in
        // place when setup runs. The 300 ms idle lets work the activity posts finish before the
        // caller reads its list.
        app.setCurrentFragmentId(3);
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return mainActivity;
    }

    /** Title / artist / duration of each song row in the list. */
    public static String songRows(android.app.Activity activity, int listId) {
        ListView songs = activity.findViewById(listId);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < songs.getAdapter().getCount(); i++) {
            android.view.View row = songs.getAdapter().getView(i, null, songs);
            rows.add(((TextView) row.findViewById(R.id.titleText)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.subText)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.rightSubText)).getText());
        }
        return rows.toString();
    }

    private Intent launch() {
        // Building the launcher runs its whole start-up. The activity it then asked to start is
        // returned, and its component names the screen the current state leads to.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        return shadowOf(app).getNextStartedActivity();
    }
}
