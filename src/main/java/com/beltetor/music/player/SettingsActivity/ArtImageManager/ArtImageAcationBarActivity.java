/*
 * Supplies the pages of the base pager. Each page is a grid whose column count follows the device
 * form factor. The grid is filled from DBAccessHelper.getFragmentList, using the model class and
 * fragment id of the page's category, and shown through the matching art adapter.
 */
package com.beltetor.music.player.SettingsActivity.ArtImageManager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.beltetor.music.player.SettingsActivity.BaseAcationBarActivity;
import com.crawlbuzz.mplay.android.R;
import com.velvanor.app.model.AlbumsFragmentModel;
import com.velvanor.app.model.ArtistFragmentModel;
import com.velvanor.app.model.BaseModel;
import com.velvanor.app.model.GenresFragmentModel;
import com.velvanor.app.model.SongsFragmentModel;

import java.util.List;

/**
 * The art of the library's artists, albums, songs and genres in grids.
 */
public class ArtImageAcationBarActivity extends BaseAcationBarActivity {

	@Override
	protected int getActiongBarTitle() {
		return R.string.art_images;
	}

	@Override
	protected View GetContentView(ViewGroup container, int position) throws InstantiationException, IllegalAccessException {
		GridView gridView = (GridView) getLayoutInflater().inflate(R.layout.fragment_art_image_grid, container, false);
		// As many columns as BaseArtImageAdapter sizes its cells for.
		if (mApp.isTabletInPortrait())
			gridView.setNumColumns(3);
		else if (mApp.isPhoneInLandscape() || mApp.isTabletInLandscape())
			gridView.setNumColumns(4);
		else
			gridView.setNumColumns(2);

		List<BaseModel> list;
		// Positions follow the base class's titles: 1 albums, 2 songs, 3 genres, and 0 or any
		// other position artists.
		switch (position) {
			case 1:
				// The last argument is the category's fragment id, the same ids the main screen
				// uses: 2 albums, 3 songs, 6 genres, 0 artists.
				list = mApp.getDBAccessHelper().getFragmentList(AlbumsFragmentModel.class, mApp, "", 2);
				gridView.setAdapter(new ArtImageAlbumsAdapter(this, list));
				break;
			case 2:
				list = mApp.getDBAccessHelper().getFragmentList(SongsFragmentModel.class, mApp, "", 3);
				gridView.setAdapter(new ArtImageSongsAdapter(this, list));
				break;
			case 3:
				list = mApp.getDBAccessHelper().getFragmentList(GenresFragmentModel.class, mApp, "", 6);
				gridView.setAdapter(new ArtImageGenresAdapter(this, list));
				break;
			default:
				list = mApp.getDBAccessHelper().getFragmentList(ArtistFragmentModel.class, mApp, "", 0);
				gridView.setAdapter(new ArtImageArtistsAdapter(this, list));
				break;
		}
		container.addView(gridView);
		return gridView;
	}
}
