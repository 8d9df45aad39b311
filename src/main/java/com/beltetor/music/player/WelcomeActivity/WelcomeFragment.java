/*
 * Base welcome page: it inflates a layout with one text, sets the light condensed typeface and
 * fills the text with the string from getTextId, which subclasses override to change the text.
 */
package com.beltetor.music.player.WelcomeActivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltetor.music.player.Helpers.TypefaceHelper;
import com.crawlbuzz.mplay.android.R;

/**
 * A welcome page showing one text; subclasses give the text.
 */
public class WelcomeFragment extends Fragment {

    /**
     * Used when a subclass does not override it, which makes a plain WelcomeFragment the welcome
     * text page.
     */
    protected int getTextId() {
        return R.string.welcome_text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_welcome_page, container, false);
        TextView text = (TextView) rootView.findViewById(R.id.welcome_page_text);
        text.setTypeface(TypefaceHelper.getTypeface(getActivity(), "RobotoCondensed-Light"));
        text.setText(getTextId());
        return rootView;
    }
}
