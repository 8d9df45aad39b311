/*
 * Routes a tapped browse card by the id of the screen it came from. In add-to-playlist mode, a
 * playlist tap files the pending selection into that playlist and stops. Otherwise the shared
 * selection is rebuilt from the card's values, and the matching sub-browser starts with the card's
 * header data as extras.
 */
package com.beltetor.music.player.Helpers;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.beltetor.music.player.BrowserSubGridActivity.BrowserSubGridActivity;
import com.beltetor.music.player.BrowserSubListActivity.BrowserSubListActivity;
import com.beltetor.music.player.Utils.Common;
import com.crawlbuzz.mplay.android.R;
import com.velvanor.app.BaseFragmentActivity;
import com.velvanor.app.model.BaseModel;
import com.velvanor.app.model.ListViewModel;
import com.velvanor.app.model.MusicInfo;

/**
 * Opens the sub-browser of a tapped artist, album artist, album, genre or playlist: the albums of an
 * (album) artist in a grid (id 8), the songs of an album (9), a genre (11) or a playlist (4) in a list.
 * The item's condition goes into Common.mMusicInfo, which the sub-browser lists and "Play all" plays.
 */
public class BrowserLauncher {

    public static void openSubBrowser(Activity activity, int fragmentId, BaseModel model) {
        Common app = (Common) activity.getApplicationContext();
        // Every card passed here must be a ListViewModel; anything else throws ClassCastException.
        ListViewModel item = (ListViewModel) model;
        int subFragmentId;
        Class<?> subBrowser = BrowserSubListActivity.class;

        // The selection to add is the mMusicInfo already in place; the flag is cleared so the next
        // playlist tap browses normally.
        if (fragmentId == 4 && app.isAddPlaylist) {
            app.getDBAccessHelper().addToPlaylist(item.getValue("_id"), app.mMusicInfo);
            app.isAddPlaylist = false;
            Toast.makeText(app, R.string.added_to_playlist, Toast.LENGTH_SHORT).show();
            ((BaseFragmentActivity) activity).refreshPlaylistFragment();
            return;
        }
        // Inside an artist's album grid (8) the artist filter stays, so the album list is narrowed
        // to that artist; every other screen starts from an empty selection.
        if (fragmentId != 8) {
            app.mMusicInfo = new MusicInfo();
        }
        switch (fragmentId) {
            case 0:
                app.mMusicInfo.setValue("artist", item.getValue("artist"));
                subFragmentId = 8;
                subBrowser = BrowserSubGridActivity.class;
                break;
            case 1:
                app.mMusicInfo.setValue("album_artist", item.getValue("album_artist"));
                subFragmentId = 8;
                subBrowser = BrowserSubGridActivity.class;
                break;
            case 2:
            case 8:
                app.mMusicInfo.setValue("album", item.getValue("album"));
                app.mMusicInfo.setValue("artist", item.getValue("artist"));
                // Both album and artist are set, so same-named albums of different artists are not
                // mixed.
                subFragmentId = 9;
                break;
            case 4:
                app.mMusicInfo.setValue("playlists", item.getValue("_id"));
                app.mCurrentPlaylistid = item.getValue("_id");
                subFragmentId = 4;
                break;
            case 6:
                app.mMusicInfo.setValue("genre", item.getValue("genre"));
                subFragmentId = 11;
                break;
            default:
                // Any other id has no sub-browser and the tap does nothing, though the selection
                // was already reset above.
                return;
        }

        Intent intent = new Intent(activity, subBrowser);
        // The sub-browser's id picks its query in getFragmentList: 8 groups albums, 9 and 11 list
        // songs by title, 4 lists playlist songs in entry order.
        intent.putExtra("fragmentId", subFragmentId);
        intent.putExtra("headerText", item.getTitleText());
        intent.putExtra("subText", item.getSubText());
        intent.putExtra("headerImagePath", item.getAlbumArtPath());
        intent.putExtra("mHeaderImageBitmap", item.getArtImage());
        activity.startActivity(intent);
    }
}
