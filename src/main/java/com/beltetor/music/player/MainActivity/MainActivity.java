/*
 * Hosts the library categories in a drawer layout. A tap in the navigation drawer turns the row
 * position into a fragment id through NAVIGATION_FRAGMENT_IDS, stores it, and reloads through the
 * base activity's loadFragment. The options menu can open the drawer, flip a category between grid
 * and list, start a library rebuild, create a playlist, or open the settings screens. The search
 * view feeds every change of the query into a cursor-backed result list. The current fragment id
 * is saved under CURRENT_FRAGMENT, and the saved bundle is handed to loadFragment on recreation.
 */
package com.beltetor.music.player.MainActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.beltetor.music.player.SettingsActivity.ArtImageManager.ArtImageAcationBarActivity;
import com.beltetor.music.player.SettingsActivity.BlacklistManager.BlacklistAcationBarActivity;
import com.beltetor.music.player.SettingsActivity.SettingsActivity;
import com.beltetor.music.player.Utils.Common;
import com.beltetor.music.player.WelcomeActivity.WelcomeActivity;
import com.crawlbuzz.mplay.android.R;
import com.velvanor.app.BaseFragmentActivity;
import com.velvanor.app.adapter.SearchMusicAdapter;

/**
 * The main screen: one library category at a time (picked in the navigation drawer), the queue
 * drawer, and a search over the songs.
 */
public class MainActivity extends BaseFragmentActivity {

    /** Fragment ids of the navigation drawer's rows, in order. */
    public static final int[] NAVIGATION_FRAGMENT_IDS = { 0, 1, 2, 3, 4, 6, 7 };

    private ListView mNavigationList;
    private ListView mSearchList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields and the content view are all in place before super.onCreate is called, so
        // whatever the base onCreate does with them, or with the views, finds them already set.
        mContext = this;
        mActivity = this;
        mApp = (Common) getApplicationContext();
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_activity_drawer_root);
        mNavigationList = (ListView) findViewById(R.id.navigation_drawer_list);
        // The rows come from the navigation_drawer_items array, and their order must match
        // NAVIGATION_FRAGMENT_IDS; e.g. the sixth row (position 5) loads fragment 6, because id 5
        // has no row.
        mNavigationList.setAdapter(ArrayAdapter.createFromResource(this, R.array.navigation_drawer_items,
                android.R.layout.simple_list_item_1));
        mNavigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setCurrentFragmentId(NAVIGATION_FRAGMENT_IDS[position]);
                // Unlike the call in onCreate, this passes no saved state to loadFragment.
                loadFragment(null);
            }
        });
        mSearchList = (ListView) findViewById(R.id.search_results_list);

        loadFragment(savedInstanceState);
        mApp.checkForUpdate(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored after super, in the bundle that onCreate receives again and passes to
        // loadFragment.
        outState.putInt(CURRENT_FRAGMENT, getCurrentFragmentId());
    }

    /**
     * The empty body means nothing the base version does happens on this screen.
     */
    @Override
    protected void applyKitKatTranslucency() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting runs the same search as typing, so a submitted query needs no
                // handling of its own.
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                search(newText);
                // Returning true tells the SearchView that the listener has handled the change.
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button opens the navigation drawer from the start edge.
            mDrawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        if (item.getItemId() == R.id.action_toggle_layout) {
            toggleLayout();
            return true;
        }
        if (item.getItemId() == R.id.action_refresh_library) {
            startActivity(new Intent(this, WelcomeActivity.class).putExtra("REFRESH_MUSIC_LIBRARY", true));
            return true;
        }
        if (item.getItemId() == R.id.action_new_playlist) {
            addNewPlaylist();
            return true;
        }
        if (item.getItemId() == R.id.action_blacklist) {
            startActivity(new Intent(this, BlacklistAcationBarActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.action_art_images) {
            startActivity(new Intent(this, ArtImageAcationBarActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.action_audio) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        // Items not matched above go to the base activity.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the songs matching text over the current category; empty text hides the results.
     */
    public void search(String text) {
        // Null or empty text hides the list without querying the database.
        if (text == null || text.isEmpty()) {
            mSearchList.setVisibility(View.GONE);
            return;
        }
        Cursor cursor = mApp.getDBAccessHelper().searchSongs(text);
        // The cast expects that any adapter already on the search list is a SearchMusicAdapter; in
        // this class, only this method sets that adapter.
        SearchMusicAdapter adapter = (SearchMusicAdapter) mSearchList.getAdapter();
        if (adapter == null) {
            mSearchList.setAdapter(new SearchMusicAdapter(this, cursor));
        } else {
            // Later searches keep the first adapter and only replace its cursor.
            adapter.changeCursor(cursor);
        }
        mSearchList.setVisibility(View.VISIBLE);
    }

    /**
     * Asks for a name and creates an empty playlist, then shows the playlists.
     */
    private void addNewPlaylist() {
        View dialogView = getLayoutInflater().inflate(R.layout.add_new_playlist_dialog_layout, null);
        final EditText newPlaylistEditText = (EditText) dialogView.findViewById(R.id.new_playlist_name_text_field);
        new AlertDialog.Builder(this)
                .setTitle(R.string.new_playlist)
                .setView(dialogView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The playlist is added before the refresh, so the refreshed playlist
                        // fragment can include it.
                        mApp.getDBAccessHelper().addPlaylist(newPlaylistEditText.getText().toString());
                        refreshPlaylistFragment();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Switches the current category between grid and list (its *FragmentLayout preference).
     */
    private void toggleLayout() {
        String key;
        // Fragment ids with no layout preference, such as 3 and 7, return here and change nothing.
        switch (getCurrentFragmentId()) {
            case 0: key = ARTISTS_FRAGMENT_LAYOUT; break;
            case 1: key = ALBUM_ARTISTS_FRAGMENT_LAYOUT; break;
            case 2: key = ALBUMS_FRAGMENT_LAYOUT; break;
            case 4: key = PLAYLISTS_FRAGMENT_LAYOUT; break;
            case 6: key = GENRES_FRAGMENT_LAYOUT; break;
            default: return;
        }
        mApp.getSharedPreferences().edit()
                .putInt(key, mCurrentFragmentLayout == GRID_LAYOUT ? LIST_LAYOUT : GRID_LAYOUT).commit();
        loadFragment(null);
    }
}
