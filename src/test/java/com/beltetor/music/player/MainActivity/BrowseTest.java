/*
 * Robolectric tests of browsing a library built from four tagged MP3 files: drawer categories,
 * grid and list layouts, artist-to-album-to-songs drill-down with play all, search, blacklisting
 * and the folder view. Each test starts from the library the scanning service built in setup.
 * Tests drive screens with view clicks and read rows back through adapter views. After each
 * action, the main looper advances 300 ms so posted loading finishes before assertions.
 */
package com.beltetor.music.player.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beltetor.music.player.BrowserSubGridActivity.BrowserSubGridActivity;
import com.beltetor.music.player.BrowserSubListActivity.BrowserSubListActivity;
import com.beltetor.music.player.MusicLibraryFixture;
import com.beltetor.music.player.Services.BuildMusicLibraryService;
import com.beltetor.music.player.Utils.Common;
import com.beltetor.music.player.WelcomeActivity.WelcomeFlowTest;
import com.crawlbuzz.mplay.android.R;
import com.velvanor.app.model.ArtistFragmentModel;
import com.velvanor.app.model.BaseModel;
import com.velvanor.app.model.MusicInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private Common app;

    @Before
    public void buildLibrary() throws Exception {
        // AsyncTasks run inline on the calling thread, so loads started by the service or the
        // activities end before the next step.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = (Common) RuntimeEnvironment.getApplication();
        // Three songs by Ann spread over Sky (two) and Sea (one), and one song by Bob on Fire. All
        // are jazz except the rock track, which gives the genre counts 3 and 1 checked later.
        MusicLibraryFixture.song("Music", "1", "Blue Song", "Ann", "Sky", "Jazz");
        MusicLibraryFixture.song("Music", "2", "Grey Song", "Ann", "Sky", "Jazz");
        MusicLibraryFixture.song("Music", "3", "Green Song", "Ann", "Sea", "Jazz");
        MusicLibraryFixture.song("Music", "4", "Red Tune", "Bob", "Fire", "Rock");
        // The library service is created and given one start command, so it scans the files into
        // the app's database before any screen opens.
        Robolectric.buildService(BuildMusicLibraryService.class).create().startCommand(0, 1);
        idle();
        // Launches queued during setup are dropped, so start() sees only activities that a test's
        // clicks open.
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void categoriesAsGridOrListAndTheChoiceIsKept() {
        MainActivity main = startMain();
        assertEquals("[Ann, Bob]", titles(main, R.id.grid_view_fragment_grid).toString());

        ListView drawer = main.findViewById(R.id.navigation_drawer_list);
        // Drawer position 2 opens albums, sorted by album name with the artist as subtext.
        drawer.performItemClick(null, 2, 2); // Albums
        idle();
        assertEquals("[Fire / Bob, Sea / Ann, Sky / Ann]", rows(main, R.id.grid_view_fragment_grid).toString());
        // The chosen category index is saved under CURRENT_FRAGMENT, hence 2.
        assertEquals(2, app.getSharedPreferences().getInt(Common.CURRENT_FRAGMENT, -1));

        // Toggling the layout moves albums from the grid view to the list view.
        shadowOf(main).clickMenuItem(R.id.action_toggle_layout);
        idle();
        assertEquals("[Fire, Sea, Sky]", titles(main, R.id.list_view_fragment_list).toString());

        // Genres at position 5 still use the grid, so the toggle changed only albums. The genre
        // subtext is its song count, 3 for jazz.
        drawer.performItemClick(null, 5, 5); // Genres, still a grid
        idle();
        assertEquals("[Jazz / 3, Rock / 1]", rows(main, R.id.grid_view_fragment_grid).toString());
    }

    @Test
    public void artistOpensItsAlbumsWithHeaderThenAnAlbumItsSongs() {
        MainActivity main = startMain();
        AbsListView artists = main.findViewById(R.id.grid_view_fragment_grid);
        // Artists are sorted by name, so position 0 is Ann.
        artists.performItemClick(null, 0, 0); // Ann

        BrowserSubGridActivity albums = (BrowserSubGridActivity) start(BrowserSubGridActivity.class);
        assertEquals("Ann", text(albums, R.id.browser_sub_header_text));
        // The header sub text is Ann's album count: Sea and Sky give 2.
        assertEquals("2", text(albums, R.id.browser_sub_header_sub_text));
        assertEquals("[Sea, Sky]", titles(albums, R.id.browser_sub_grid_view).toString());

        ((AbsListView) albums.findViewById(R.id.browser_sub_grid_view)).performItemClick(null, 1, 1); // Sky
        BrowserSubListActivity songs = (BrowserSubListActivity) start(BrowserSubListActivity.class);
        assertEquals("Sky", text(songs, R.id.browser_sub_header_text));
        assertEquals("[Blue Song / Ann, Grey Song / Ann]", rows(songs, R.id.browser_sub_list_view).toString());
        // The selection is kept as one SQL condition joining the artist and album filters, and its
        // spacing is compared exactly.
        assertEquals(" and artist = 'Ann'  and album = 'Sky' ", app.mMusicInfo.getCondition());

        AbsListView list = songs.findViewById(R.id.browser_sub_list_view);
        // Clicking a row's overflow button first leaves play all unchanged: both Sky songs are
        // still queued.
        list.getAdapter().getView(1, null, list).findViewById(R.id.overflowButton).performClick();
        songs.findViewById(R.id.browser_sub_play_all).performClick();
        assertEquals(2, app.getPlaybackKickstarter().mQueue.size());
        // Play all fills the kickstarter's queue and asks the system to start the playback
        // service.
        assertEquals("com.beltetor.music.player.Services.AudioPlaybackService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void searchShowsMatchingSongsOrNothing() {
        MainActivity main = startMain();
        // Search ignores case: SONG matches three titles, listed alphabetically. Each file is 100
        // frames of 1152 samples at 44.1 kHz, about 2.6 s, shown as 0:02.
        main.search("SONG");
        ListView results = main.findViewById(R.id.search_results_list);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals("[Blue Song / Ann / 0:02, Green Song / Ann / 0:02, Grey Song / Ann / 0:02]",
                WelcomeFlowTest.songRows(main, R.id.search_results_list));

        // Search also matches artists, so bob finds the single rock track.
        main.search("bob");
        assertEquals(1, results.getAdapter().getCount());
        main.search("nothing like this");
        assertEquals(0, results.getAdapter().getCount());
    }

    @Test
    public void blacklistedEntriesAreNotListed() throws Exception {
        MainActivity main = startMain();
        // Row 1 of the sorted artist grid is Bob.
        View bob = gridRow(main, 1);
        bob.findViewById(R.id.overflowButton).performClick();
        // The latest popup menu is the one the overflow click opened, and its listener is called
        // directly with the blacklist item.
        shadowOf(org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                .onMenuItemClick(org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu()
                        .findItem(R.id.blacklist_artist));
        assertEquals("Blacklisted", ShadowToast.getTextOfLatestToast());

        // Reloading the fragment rereads the database, now without the blacklisted artist.
        main.loadFragment(null);
        idle();
        assertEquals("[Ann]", titles(main, R.id.grid_view_fragment_grid).toString());
        // Blacklisting the artist also hides that artist's songs from search, so red finds
        // nothing.
        main.search("red");
        assertEquals(0, ((ListView) main.findViewById(R.id.search_results_list)).getAdapter().getCount());

        // With the extra true argument, blacklisted rows are listed too, so Bob stays at index 1
        // with status 1.
        List<BaseModel> all = app.getDBAccessHelper().getFragmentList(ArtistFragmentModel.class, app, "", 0, true);
        assertEquals("Bob", all.get(1).getValue("artist"));
        assertEquals("1", all.get(1).getValue("blacklist_status"));

        MusicInfo key = new MusicInfo();
        key.setValue("artist", "Bob");
        // A MusicInfo key holding only the artist clears the flag, and the default list again has
        // both artists.
        app.getDBAccessHelper().setBlacklist(key, false);
        assertEquals(2, app.getDBAccessHelper().getFragmentList(ArtistFragmentModel.class, app, "", 0).size());
    }

    @Test
    public void foldersWalkToTheSongs() {
        // Fragment id 7 selects the folder browser before the activity reads it.
        app.setCurrentFragmentId(7);
        MainActivity main = startMain();
        ListView list = main.findViewById(R.id.files_folders_list);
        assertEquals("Music/", list.getAdapter().getItem(0));
        // Opening Music/ lists a parent entry followed by the four files in name order.
        list.performItemClick(null, 0, 0);
        assertEquals("[.., 1.mp3, 2.mp3, 3.mp3, 4.mp3]", items(list.getAdapter()).toString());
    }

    /**
     * Builds the main activity through its whole lifecycle and lets posted loading finish.
     */
    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * Asserts that the next launched activity has the given type, then builds it with that same
     * intent so its extras reach the screen.
     */
    private Activity start(Class<? extends Activity> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void idle() {
        // Runs main looper work that falls due within the next 300 ms, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View gridRow(Activity activity, int position) {
        AbsListView view = activity.findViewById(R.id.grid_view_fragment_grid);
        // A null convert view makes the adapter inflate a fresh row, so no layout pass is needed.
        return view.getAdapter().getView(position, null, view);
    }

    private static List<String> titles(Activity activity, int id) {
        List<String> rows = new ArrayList<String>();
        // Keeps the title part before the first separator of each row.
        for (String row : rows(activity, id))
            rows.add(row.split(" / ")[0]);
        return rows;
    }

    private static List<String> rows(Activity activity, int id) {
        AbsListView view = activity.findViewById(id);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            // Each row is read as title / subtext from its two text views.
            rows.add(((TextView) row.findViewById(R.id.titleText)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.subText)).getText());
        }
        return rows;
    }

    private static List<Object> items(ListAdapter adapter) {
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < adapter.getCount(); i++)
            items.add(adapter.getItem(i));
        return items;
    }
}
