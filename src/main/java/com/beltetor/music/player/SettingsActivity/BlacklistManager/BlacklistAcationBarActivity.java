/*
 * Builds one page of the blacklist editor for each pager position. It inflates the list layout,
 * loads the matching library items through the database helper, and attaches the adapter for that
 * kind of item. Positions 0 to 3 map to artists, albums, songs and genres. Rows get bottom padding
 * for the navigation bar on newer devices.
 */
package com.beltetor.music.player.SettingsActivity.BlacklistManager;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.crawlbuzz.mplay.android.R;
import com.beltetor.music.player.Helpers.UIElementsHelper;
import com.beltetor.music.player.SettingsActivity.BaseAcationBarActivity;
import com.velvanor.app.model.AlbumsFragmentModel;
import com.velvanor.app.model.ArtistFragmentModel;
import com.velvanor.app.model.BaseModel;
import com.velvanor.app.model.GenresFragmentModel;
import com.velvanor.app.model.SongsFragmentModel;

import java.util.List;

/**
 * Activity that lets users edit the blacklisted artists, albums, songs and genres.
 */
public class BlacklistAcationBarActivity extends BaseAcationBarActivity {

	@Override
	protected int getActiongBarTitle() {
		return R.string.blacklist;
	}

	/**
	 * Returns the page for the given index. The view is also added to container here, so it comes
	 * back already attached.
	 */
	@Override
	protected View GetContentView(ViewGroup container, int position) throws InstantiationException, IllegalAccessException {
		View contentView = getLayoutInflater().inflate(R.layout.fragment_music_blacklist_editor, container, false);

    	// setBackground only exists from API 16. Older devices get the same gradient through
    	// setBackgroundDrawable.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
    		contentView.setBackground(UIElementsHelper.getBackgroundGradientDrawable(getActivity()));
    	else
    		contentView.setBackgroundDrawable(UIElementsHelper.getBackgroundGradientDrawable(getActivity()));

        ListView mListView = (ListView) contentView.findViewById(R.id.blacklist_editor_listview);

		List<BaseModel> list; 
		
		BaseBlackAdapter adapter;
		
        // Each case passes its own model class and numeric argument to getFragmentList, along with
        // the same empty string and true. Any index outside 0 to 3 falls back to the artists list.
        switch (position) {
        	case 0: //Artists
        		list = mApp.getDBAccessHelper().getFragmentList(ArtistFragmentModel.class, mApp, "", 0, true);
        		adapter = new BlacklistedArtistsMultiselectAdapter(getActivity(), list);
        		
        		break;
        		
        	case 1: //Albums
        		list = mApp.getDBAccessHelper().getFragmentList(AlbumsFragmentModel.class, mApp, "", 2, true);
        		adapter = new BlacklistedAlbumsMultiselectAdapter(getActivity(), list);
        		
        		break;
        		
        	case 2: //Songs
        		list = mApp.getDBAccessHelper().getFragmentList(SongsFragmentModel.class, mApp, "", 3, true);
        		adapter = new BlacklistedSongsMultiselectAdapter(getActivity(), list);
        		
        		break;        		
        		
        	case 3: //Genres
        		list = mApp.getDBAccessHelper().getFragmentList(GenresFragmentModel.class, mApp, "", 6, true);
        		adapter = new BlacklistedGenresMultiselectAdapter(getActivity(), list);
        		
        		break;
        		
        	default:
        		list = mApp.getDBAccessHelper().getFragmentList(ArtistFragmentModel.class, mApp, "", 0, true);
        		adapter = new BlacklistedArtistsMultiselectAdapter(getActivity(), list);
        		
        		break;
        }
        
		mListView.setAdapter(adapter);

		//Setting the list view bottom padding to account for the space reserved by the navigation bar
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int bottomPadding = 0;
			// Looks up the system dimension by name. If the platform defines none, getIdentifier
			// returns 0 and the padding stays 0.
			int resourceId = getResources().getIdentifier("navigation_bar_height",
	        		  "dimen", "android");
	        if (resourceId > 0) {
	            bottomPadding = getResources().getDimensionPixelSize(resourceId);
	        }
			// With clipping off, rows draw into the padding while scrolling, and the last row can
			// still scroll clear of the navigation bar.
			mListView.setClipToPadding(false);
			mListView.setPadding(0, 0, 0, bottomPadding);
		}
		
		container.addView(contentView);
		
    	return contentView;
	}
}
