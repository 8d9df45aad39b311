/*
 * Sets up a four-page ViewPager whose pages the subclass builds only when asked. The pager calls
 * instantiateItem, which hands the work to GetContentView; destroyItem later removes the view
 * again. PAGE_TITLES fixes both the page count and what each position means to the subclasses.
 */
package com.beltetor.music.player.SettingsActivity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.beltetor.music.player.Utils.Common;
import com.crawlbuzz.mplay.android.R;

/**
 * A settings screen under an action bar title, paging through the artists, albums, songs and
 * genres of the library; subclasses build each page.
 */
public abstract class BaseAcationBarActivity extends Activity {

	/**
	 * Positions 0 to 3 are artists, albums, songs and genres, and getCount follows this array's
	 * length.
	 */
	private static final int[] PAGE_TITLES = { R.string.artists, R.string.albums, R.string.songs, R.string.genres };

	protected Common mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the pager is created, because subclasses use mApp while building their pages.
		mApp = (Common) getApplicationContext();
		setContentView(R.layout.activity_acation_bar);
		getActionBar().setTitle(getActiongBarTitle());

		ViewPager viewPager = (ViewPager) findViewById(R.id.acation_bar_pager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGE_TITLES.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(PAGE_TITLES[position]);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is its view, so an identity check is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// GetContentView adds the page to the container itself.
				try {
					return GetContentView(container, position);
				} catch (InstantiationException e) {
					// Subclasses may throw checked exceptions, which instantiateItem cannot
					// declare, so they are rethrown unchecked.
					throw new RuntimeException(e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Undoes the addView done in GetContentView.
				container.removeView((View) object);
			}
		});
	}

	/**
	 * Lets subclasses call getActivity as a fragment would, getting this activity.
	 */
	protected Activity getActivity() {
		return this;
	}

	protected abstract int getActiongBarTitle();

	protected abstract View GetContentView(ViewGroup container, int position)
			throws InstantiationException, IllegalAccessException;
}
