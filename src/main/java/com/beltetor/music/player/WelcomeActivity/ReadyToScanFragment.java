/*
 * Welcome page that shows the ready-to-scan text in WelcomeFragment's layout.
 */
package com.beltetor.music.player.WelcomeActivity;

import com.crawlbuzz.mplay.android.R;

public class ReadyToScanFragment extends WelcomeFragment {

    @Override
    protected int getTextId() {
        return R.string.ready_to_scan_text;
    }
}
