/*
 * Welcome page that shows the album art text in WelcomeFragment's layout.
 */
package com.beltetor.music.player.WelcomeActivity;

import com.crawlbuzz.mplay.android.R;

public class AlbumArtFragment extends WelcomeFragment {

    @Override
    protected int getTextId() {
        return R.string.album_art_text;
    }
}
