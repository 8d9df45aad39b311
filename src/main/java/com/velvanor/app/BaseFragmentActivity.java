/*
 * Base for the library browsing activities: it starts crash reporting and the queue drawer on
 * create, fills a sub-list header from intent extras, and swaps the main container between grid
 * and list fragments. A fragment id (saved state, intent extra, or the id kept on mApp) flows
 * through getLayoutFragment, which resets the shared MusicInfo, reads the stored layout preference
 * and sets titles, and then into switchContent. mContext, mApp and metrics are not assigned here,
 * so subclasses must set them before initView, the Play All listener or the scroll listener run.
 */
package com.velvanor.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crawlbuzz.mplay.android.R;
import com.beltetor.music.player.Drawers.QueueDrawerFragment;
import com.beltetor.music.player.FoldersFragment.FilesFoldersFragment;
import com.beltetor.music.player.GridViewFragment.GridViewFragment;
import com.beltetor.music.player.Helpers.PlaybackKickstarter;
import com.beltetor.music.player.Helpers.TypefaceHelper;
import com.beltetor.music.player.Helpers.UIElementsHelper;
import com.beltetor.music.player.ListViewFragment.ListViewFragment;
import com.beltetor.music.player.Utils.Common;
import com.velvanor.app.model.MusicInfo;

import io.fabric.sdk.android.Fabric;

public abstract class BaseFragmentActivity extends FragmentActivity {

	/**
	 * SharedPreferences keys for the stored layout of each view, holding GRID_LAYOUT or
	 * LIST_LAYOUT.
	 */
	public static final String ARTISTS_FRAGMENT_LAYOUT 		= "ArtistsFragmentLayout";
	public static final String ALBUM_ARTISTS_FRAGMENT_LAYOUT 	= "AlbumArtistsFragmentLayout";
	public static final String ALBUMS_FRAGMENT_LAYOUT 			= "AlbumsFragmentLayout";
	public static final String PLAYLISTS_FRAGMENT_LAYOUT 		= "PlaylistsFragmentLayout";
	public static final String FOLDERS_FRAGMENT_LAYOUT 			= "FoldersFragmentLayout";
	public static final String GENRES_FRAGMENT_LAYOUT 			= "GenresFragmentLayout";
	
	/**
	 * Key used both in the saved-instance Bundle and as an intent extra carrying the fragment id.
	 */
	public static final String CURRENT_FRAGMENT 		= "CurrentFragment";
	
	// main activity UI variables
	protected Context mContext;
	protected Activity mActivity;

	// application instance
	protected Common mApp;
	protected String mHeaderImagePath;

	// Fragment to load currently
	protected Fragment mCurrentFragment;
	public static final int GRID_LAYOUT = 1;
	public static final int LIST_LAYOUT = 0;
	/**
	 * Static, so the last layout picked is shared by every instance of every subclass;
	 * getLayoutFragment sets it before choosing grid or list.
	 */
	protected static int mCurrentFragmentLayout;

	protected RelativeLayout mCurrentQueueDrawerLayout;
	protected RelativeLayout mDrawerParentLayout;
	
	// screen metrics
	protected DisplayMetrics metrics;
	
	/**
	 * Taken from the fragmentId extra in initView; onPlayAllClick uses it to pick the playback
	 * mode.
	 */
	protected int mFragmentId;
	protected Handler mHandler;
	protected ImageView mHeaderImage;
	protected RelativeLayout mHeaderLayout;
	protected byte[] mHeaderImageBytes;
	protected String mHeaderText;
	protected String mHeaderSubText;
	/**
	 * Not assigned in this class; subclasses supply the offset the scroll listener uses to bound
	 * header padding.
	 */
	protected int maxPaddingValue;
	protected TextView mPlayAllText;
	
	// main drawer layout
	protected DrawerLayout mDrawerLayout;
	public QueueDrawerFragment mQueueDrawerFragment;

	 /**
	  * Reads the id kept on mApp rather than on this activity, so mApp must be set before any
	  * call.
	  */
	 public int getCurrentFragmentId() {
	    	return mApp.getCurrentFragmentId();
	    }
	    
	    public void setCurrentFragmentId(int id) {
	    	mApp.setCurrentFragmentId(id);
	    	
	    }
	    
	    @Override
		protected void onCreate(Bundle savedInstanceState) {
	    	// Crash reporting starts before the framework's onCreate and the drawer transaction
	    	// that follow.
	    	Fabric.with(this, new Crashlytics());
			super.onCreate(savedInstanceState);
			// The drawer transaction runs asynchronously, so the layout holding
			// current_queue_drawer_container must be in place by the time it executes.
			loadDrawerFragments();
			applyKitKatTranslucency();
		}

	    /**
	     * Subclass hook, called last in onCreate.
	     */
	    protected abstract void applyKitKatTranslucency();

		protected void initView() {
			// getExtras() is dereferenced on each read, so initView needs an intent with extras;
			// absent keys give null, or 0 for the int.
			mHeaderImageBytes = getIntent().getExtras().getByteArray("mHeaderImageBitmap");
			mHeaderImagePath = getIntent().getExtras().getString("headerImagePath");
			mFragmentId = getIntent().getExtras().getInt("fragmentId");
			mHeaderText = getIntent().getExtras().getString("headerText");
			mHeaderSubText = getIntent().getExtras().getString("subText");
			
			// A null or empty title falls back to the unknown_genre string.
			if(mHeaderText == null || mHeaderText.isEmpty()) {
				mHeaderText = mContext.getResources().getString(R.string.unknown_genre);
			}
			
			mHeaderLayout = (RelativeLayout) findViewById(R.id.browser_sub_header_layout);
			mHeaderImage = (ImageView) findViewById(R.id.browser_sub_header_image);
			
			TextView headerTextView = (TextView) findViewById(R.id.browser_sub_header_text);
			TextView headerSubTextView = (TextView) findViewById(R.id.browser_sub_header_sub_text);
			
			// drawer layout
	    	mDrawerParentLayout = (RelativeLayout) findViewById(R.id.browser_sub_drawer_parent);
	    	mCurrentQueueDrawerLayout = (RelativeLayout) findViewById(R.id.current_queue_drawer_container);
			
			mPlayAllText = (TextView) findViewById(R.id.browser_sub_play_all);
			mPlayAllText.setTypeface(TypefaceHelper.getTypeface(mContext, "Roboto-Regular"));
			mPlayAllText.setOnClickListener(onPlayAllClick);
			
			headerTextView.setTypeface(TypefaceHelper.getTypeface(mContext, "Roboto-Regular"));
			headerTextView.setText(mHeaderText);
			// Selected state is what lets a TextView with marquee ellipsizing scroll its text.
			headerTextView.setSelected(true);
			
			headerSubTextView.setTypeface(TypefaceHelper.getTypeface(mContext, "Roboto-Regular"));
			headerSubTextView.setText(mHeaderSubText);
			headerSubTextView.setSelected(true);
	    	
	    	mDrawerParentLayout.setBackgroundColor(UIElementsHelper.getBackgroundColor(mContext));
		}

		/**
		 * Shows the header art: the image bytes, else the image path, else an empty patch.
		 */
		protected void showHeaderImage() {
			if (mHeaderImageBytes != null) {
				mHeaderImage.setImageBitmap(mApp.getBitmapByBytes(mHeaderImageBytes));
			} else if (mHeaderImagePath != null && !mHeaderImagePath.isEmpty()) {
				// Picasso loads asynchronously and shows the empty patch until the image arrives.
				mApp.getPicasso().load(mHeaderImagePath).placeholder(UIElementsHelper.getEmptyColorPatch(mContext)).into(mHeaderImage);
			} else {
				mHeaderImage.setImageResource(UIElementsHelper.getEmptyColorPatch(mContext));
			}
		}


		/**************************************************************************
		 *	On click listeners
		 **************************************************************************/
		protected View.OnClickListener onPlayAllClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Default for ids without a case; id 8 still plays all songs, only with the album
				// key cleared.
				int playbackState = PlaybackKickstarter.PLAY_ALL_SONGS;
				// A sub-list row's overflow menu narrows the shared condition to its song; play
				// the whole list.
				mApp.mMusicInfo.setValue("_id", null);
				// Ids 9 and 11 both play the current list, id 4 the playlist; other ids keep the
				// default.
				switch (mFragmentId) {
					case 4:
						playbackState = PlaybackKickstarter.PLAY_ALL_IN_PLAYLIST;
						break;
						
					case 8:
						// Removing the album key widens the shared condition so it no longer
						// narrows by album.
						mApp.mMusicInfo.setValue("album", null);
						break;
						
					case 9:
						playbackState = PlaybackKickstarter.PLAY_ALL_IN_LIST;
						break;
						
					case 11:
						playbackState = PlaybackKickstarter.PLAY_ALL_IN_LIST;
						break;
				}
				
				// The condition is read after the edits above, so the cleared keys take effect in
				// this playback.
				mApp.getPlaybackKickstarter()
						.initPlayback(
								mContext, 
								mApp.mMusicInfo.getCondition(), 
								playbackState, 
								0, 
								true, 
								false);
			}
		};

	    protected void setTheme() {
			// Theme 0 selects AppThemeNoActionBar, any other value the light one; it must run
			// before the content view is inflated to take effect.
			if(mApp.getCurrentTheme() == 0) {
				setTheme(R.style.AppThemeNoActionBar);
			} else {
				setTheme(R.style.AppThemeLightNoActionBar);
			}
		}
	    
	    public void loadFragment(Bundle savedInstanceState) {
	    	// Priority: saved state first, then the intent extra (read once), then the stored id.
	    	int currentFragmentId = getCurrentFragmentId();
	    	
	    	// With saved state the fragment manager restores the previous fragment itself, so only
	    	// the options menu is refreshed and nothing is replaced.
	    	if (savedInstanceState != null) {
	    		currentFragmentId = savedInstanceState.getInt(CURRENT_FRAGMENT);
	    		
	    		// ensure that correct options menu is displayed
	    		invalidateOptionsMenu();
	    	} 
	    	
		 	else {
		 	
	    		// fragment id passed in the intent
	    		if(getIntent().hasExtra(CURRENT_FRAGMENT)) {
	    			currentFragmentId = getIntent().getExtras().getInt(CURRENT_FRAGMENT);
	    			// Removing the extra makes later calls, such as loadFragment(null), fall back
	    			// to the stored id instead of reusing the original extra.
	    			getIntent().removeExtra(CURRENT_FRAGMENT);
	    		}
	    		// Ids without a case, such as 5, leave mCurrentFragment as it was before
	    		// switchContent.
	    		switch (currentFragmentId) {
				case 0:
					mCurrentFragment = getLayoutFragment(0);
					break;
				case 1:
					mCurrentFragment = getLayoutFragment(1);
					break;
				case 2:
					mCurrentFragment = getLayoutFragment(2);
					break;
				case 3:
					mCurrentFragment = getLayoutFragment(3);
					break;
				case 4:
					mCurrentFragment = getLayoutFragment(4);
					break;
				case 6:
					mCurrentFragment = getLayoutFragment(6);
					break;
				case 7:
					// Id 7 skips getLayoutFragment, so the shared MusicInfo, titles and layout
					// field stay untouched.
					mCurrentFragment = new FilesFoldersFragment();
					break;
				}
				
		    // set content
		    switchContent(mCurrentFragment);
	    	}
	    }
		
	    /**
		 * Reset frame layout to the currently set fragment
		 */
		public void refreshScreen() {
			// Uses the static Common.mCurrentFragmentId rather than the mApp getter that
			// loadFragment reads.
			mCurrentFragment = getLayoutFragment(Common.mCurrentFragmentId);
			switchContent(mCurrentFragment);
		}
		
		public void openPlaylistFragment() {
			mApp.isAddPlaylist = true;
			mApp.setCurrentFragmentId(4);
			// A null bundle forces the intent-or-stored-id branch, which now yields 4 unless a
			// CURRENT_FRAGMENT extra is still present.
			loadFragment(null);
		}
		
		public void refreshPlaylistFragment() {
			mApp.setCurrentFragmentId(4);
			loadFragment(null);
		}
	    
	    /**
	     * Return appropriate fragment based on integer id
	     * @param id fragment id
	     * @return grid or list fragment for the id
	     */
	protected Fragment getLayoutFragment(int id) {
		Fragment fragment = null;
		Bundle fragmentBundle = new Bundle();
		
		// Every id but 4 starts a fresh MusicInfo, dropping any filters; the playlists view keeps
		// the current one.
		if(id != 4) {
			mApp.mMusicInfo = new MusicInfo();
		}
		
		// Each case sets the layout field, a FragmentId argument and both titles on mApp; an
		// unknown id keeps the layout and titles from the previous call.
		switch (id) {
			case 0:
				mCurrentFragmentLayout = mApp.getSharedPreferences()
								.getInt(ARTISTS_FRAGMENT_LAYOUT, GRID_LAYOUT);
				
				fragmentBundle.putInt("FragmentId", 0);
				mApp.mCurrentFragmentTitle = "artist";
				mApp.mCurrentFragmentDisplayTitle = mApp.getResources().getString(R.string.artists);
				
				break;
				
			case 1:
				mCurrentFragmentLayout = mApp.getSharedPreferences()
								.getInt(ALBUM_ARTISTS_FRAGMENT_LAYOUT, GRID_LAYOUT);
				
				fragmentBundle.putInt("FragmentId", 1);
				mApp.mCurrentFragmentTitle = "album_artist";
				mApp.mCurrentFragmentDisplayTitle = mApp.getResources().getString(R.string.album_artists);
				break;
				
			case 2:
				mCurrentFragmentLayout = mApp.getSharedPreferences()
								.getInt(ALBUMS_FRAGMENT_LAYOUT, GRID_LAYOUT);
				
				fragmentBundle.putInt("FragmentId", 2);
				mApp.mCurrentFragmentTitle = "album";
				mApp.mCurrentFragmentDisplayTitle = mApp.getResources().getString(R.string.albums);
				break;
				
			case 3:
				// Songs always use a list, with no stored preference.
				mCurrentFragmentLayout = LIST_LAYOUT;
				fragmentBundle.putInt("FragmentId", 3);
				mApp.mCurrentFragmentTitle = "songs";
				mApp.mCurrentFragmentDisplayTitle = mApp.getResources().getString(R.string.songs);
				break;
				
			case 4:
				// When nothing is stored, playlists default to a list while the other views
				// default to a grid.
				mCurrentFragmentLayout = mApp.getSharedPreferences()
								.getInt(PLAYLISTS_FRAGMENT_LAYOUT, LIST_LAYOUT);
				fragmentBundle.putInt("FragmentId", 4);
				mApp.mCurrentFragmentTitle = "playlists";
				mApp.mCurrentFragmentDisplayTitle = mApp.getResources().getString(R.string.playlists);
				break;
				
			case 6:
				mCurrentFragmentLayout = mApp.getSharedPreferences()
								.getInt(GENRES_FRAGMENT_LAYOUT, GRID_LAYOUT);
				
				fragmentBundle.putInt("FragmentId", 6);
				mApp.mCurrentFragmentTitle = "genre";
				mApp.mCurrentFragmentDisplayTitle = mApp.getResources().getString(R.string.genres);
				break;
		}
		
		// Set the action bar title
		if(getActionBar() != null)
			getActionBar().setTitle(mApp.mCurrentFragmentDisplayTitle);
		
		// Anything that later reads this activity's intent sees the internal title of the last
		// fragment built.
		getIntent().putExtra("CurrentFragmentTitle", mApp.mCurrentFragmentTitle);
		
		if(mCurrentFragmentLayout == GRID_LAYOUT) {
			fragment = new GridViewFragment();
			fragment.setArguments(fragmentBundle);
		}
		else {
			fragment = new ListViewFragment(this);
			fragment.setArguments(fragmentBundle);
		}
		
		return fragment;
	}

	/**
	 * Switch main fragment
	 * @param fragment
	 */
	public void switchContent(Fragment fragment) {
		// Needs an action bar: getActionBar() is called here without the null check that
		// getLayoutFragment uses.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setDisplayShowCustomEnabled(false);
		
		// commit() queues the replace, so the fragment attaches after this returns; committing
		// after state has been saved throws.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.mainActivityContainer, fragment)
				.commit();
		
		// mDrawerLayout is not assigned in this class, so closing is skipped until a subclass sets
		// it.
		if(mDrawerLayout != null)
			mDrawerLayout.closeDrawer(GravityCompat.START);
		
		invalidateOptionsMenu();
	}
	
	/**************************************************************************
	 * 
	 * Load drawer fragments
	 * 
	 *************************************************************************/
	protected void loadDrawerFragments() {
		// A new queue drawer is built on each onCreate; replace removes any instance already in
		// the container.
		mQueueDrawerFragment = new QueueDrawerFragment();
		
		getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.current_queue_drawer_container, mQueueDrawerFragment)
			.commit();
	}
	
	protected void setListViewPaddingTop(ViewGroup viewGroup, int padding) {
		// Only the top padding changes; left, right and bottom are kept.
		viewGroup.setPadding(viewGroup.getPaddingLeft(), padding, viewGroup.getPaddingRight(), viewGroup.getPaddingBottom());
	}
	
	/**
	 * Empty here; subclasses override it to apply the padding the scroll listener computes.
	 */
	protected void setViewPaddingTop(int padding) {
		
	}
	
	protected final AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// scrollY calculator
			try {
				// With no rows there is no child to measure.
				if (view.getChildCount() == 0) { return; } 
			   
			    View topChild = view.getChildAt(0);
			    
			    int scrollY = -1;
			    
				// Estimates the scroll offset by assuming every row is as tall as the first
				// visible one: position 3, height 100 and top -40 give 40 + 300 = 340.
				scrollY = -topChild.getTop() + 
						view.getFirstVisiblePosition() * 
						topChild.getHeight();
				
				// Starts from the negated offset and subtracts 340 dp converted to pixels by mApp.
				int headerImageViewHeight = (int)(-scrollY - mApp.convertDpToPixels(340.0F, mContext));
				
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHeaderLayout.getLayoutParams();
				// At density 2, -1000 becomes a margin of -500.
				params.topMargin = (int) (headerImageViewHeight / metrics.density);
				mHeaderLayout.setLayoutParams(params);
				
				// Padding is applied only while the margin is within maxPaddingValue of zero: with
				// maxPaddingValue 200 and margin -150, the padding is 50.
				if(params.topMargin >= -maxPaddingValue) {
					int finalPadding = params.topMargin + maxPaddingValue;
					setViewPaddingTop(finalPadding);
				}
		    }
		    
		    catch (Exception e) {
		    	// Any failure, such as an unset metrics or header layout, is printed and that
		    	// scroll step is skipped.
		    	e.printStackTrace();
			}
		}
	};
}
