// placeholder until musicedit lands
package com.beltetor.music.player.Drawers;

import android.support.v4.app.Fragment;

public class QueueDrawerFragment extends Fragment {
}
