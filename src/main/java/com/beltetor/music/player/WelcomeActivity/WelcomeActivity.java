/*
 * Runs a five-page first-launch wizard in a ViewPager: welcome, music folder selection, album art,
 * ready to scan, and library build progress. Selecting page 0 or 2 saves the folder choices in an
 * AsyncTask. Reaching page 4 blocks swiping and fades out the page indicator, and when the fade
 * ends it starts BuildMusicLibraryService. A REFRESH_MUSIC_LIBRARY extra in the launch intent
 * jumps straight to page 4. A result for request code 45 stores a Google Play Music account in
 * shared preferences. The activity finishes whenever it is paused.
 */
package com.beltetor.music.player.WelcomeActivity;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.crawlbuzz.mplay.android.R;
import com.beltetor.music.player.AsyncTasks.AsyncSaveMusicFoldersTask;
import com.beltetor.music.player.MiscFragments.BuildingLibraryProgressFragment;
import com.beltetor.music.player.Services.BuildMusicLibraryService;
import com.beltetor.music.player.Utils.Common;
import com.viewpagerindicator.LinePageIndicator;

public class WelcomeActivity extends FragmentActivity {
    /**
     * Public and static. It is assigned only when the pager creates page 4 and is null before
     * that.
     */
    public static BuildingLibraryProgressFragment mBuildingLibraryProgressFragment;

    private Common mApp;
    private Context mContext;
    private LinePageIndicator indicator;
    private ViewPager welcomeViewPager;
    private MusicFoldersFragment mMusicFoldersFragment;
    private String mAccountName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = WelcomeActivity.this;
        mApp = (Common)getApplicationContext();

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // The theme is set before setContentView so the layout inflates with the light theme.
        setTheme(R.style.AppThemeLight);
        setContentView(R.layout.activity_welcome);

        if(getActionBar() != null) {
            getActionBar().hide();
        }

        welcomeViewPager = (ViewPager)findViewById(R.id.welcome_pager);
        FragmentManager fm = getSupportFragmentManager();
        welcomeViewPager.setAdapter(new WelcomePagerAdapter(fm));
        // A limit of 5 keeps every one of the five pages alive. This includes the folders
        // fragment, whose field the page listener reads.
        welcomeViewPager.setOffscreenPageLimit(5);

        indicator = (LinePageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(welcomeViewPager);

        // Density converts dp to pixels. At density 2.0, the stroke is 4 px and each line is 60
        // px.
        final float density = getResources().getDisplayMetrics().density;
        indicator.setSelectedColor(0x880099CC);
        indicator.setUnselectedColor(0xFF4F4F4F);
        indicator.setStrokeWidth(2 * density);
        indicator.setLineWidth(30 * density);
        // The listener goes on the indicator, not the pager, because the indicator takes the
        // pager's page change callback once attached and forwards it.
        indicator.setOnPageChangeListener(pageChangeListener);

        Intent intent = getIntent();
        if(intent.hasExtra("REFRESH_MUSIC_LIBRARY")) {
            showBuildingLibraryProgress();
        }
    }

    private void showBuildingLibraryProgress() {
        welcomeViewPager.setCurrentItem(4);
        // Returning true consumes every touch, so the user cannot swipe away from the progress
        // page while the library builds.
        welcomeViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        Animation fadeOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
        fadeOutAnim.setDuration(600);
        // The service is started from the fade's end callback, so the build begins only after the
        // indicator has faded.
        fadeOutAnim.setAnimationListener(fadeOutListener);
        indicator.startAnimation(fadeOutAnim);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // Only request code 45 is handled; any other result is ignored.
        if(requestCode == 45) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Missing data shows the error toast even when the result code is RESULT_OK.
                    if (data == null) {
                        Toast.makeText(
                                mContext,
                                R.string.unknown_error_google_music,
                                Toast.LENGTH_LONG).show();
                    } else if (resultCode == RESULT_OK) {
                        // The enabled flag and the account name are written as two separate
                        // synchronous commits.
                        mAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                        mApp.getSharedPreferences()
                                .edit()
                                .putBoolean("GOOGLE_PLAY_MUSIC_ENABLED", true)
                                .commit();
                        mApp.getSharedPreferences()
                                .edit()
                                .putString("GOOGLE_PLAY_MUSIC_ACCOUNT", mAccountName)
                                .commit();
                    } else {
                        // A cancel closes the wizard and still shows the toast. Any other non-OK
                        // code only shows the toast.
                        if(resultCode == RESULT_CANCELED){
                            finish();
                        }
                        Toast.makeText(
                                mContext,
                                R.string.unknown_error_google_music,
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing on every pause means that leaving the screen for any reason ends the wizard
        // rather than leaving it to resume.
        finish();
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int page) {
            // Pages 0 and 2 sit on either side of the folder page (1), so leaving it in either
            // direction saves the selection. This needs mMusicFoldersFragment to exist, which the
            // offscreen limit ensures.
            if(page == 0 || page == 2) {

                AsyncSaveMusicFoldersTask task
                        = new AsyncSaveMusicFoldersTask(
                        WelcomeActivity.this.mContext.getApplicationContext(),
                        mMusicFoldersFragment.getMusicFoldersSelectionFragment().getMusicFoldersHashMap());

                task.execute();
            }

            if(page == 4) {
                showBuildingLibraryProgress();
            }
        }
    };

    private final Animation.AnimationListener fadeOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {

            // The indicator is hidden explicitly so it stays gone after the fade animation ends.
            indicator.setVisibility(View.INVISIBLE);

            Intent intent = new Intent(mContext, BuildMusicLibraryService.class);
            startService(intent);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    };

    class WelcomePagerAdapter extends FragmentStatePagerAdapter {
        public WelcomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside 0–4 returns null. getCount keeps the pager within that range.
            Fragment mFragment = null;
            switch(position) {
                case 0:
                    mFragment = new WelcomeFragment();
                    break;
                case 1:
                    // The reference is kept so the page listener can read the folder selection
                    // from this fragment.
                    mMusicFoldersFragment = new MusicFoldersFragment();
                    mFragment = mMusicFoldersFragment;
                    break;
                case 2:
                    mFragment = new AlbumArtFragment();
                    break;
                case 3:
                    mFragment = new ReadyToScanFragment();
                    break;
                case 4:
                    mBuildingLibraryProgressFragment = new BuildingLibraryProgressFragment();
                    mFragment = mBuildingLibraryProgressFragment;
                    break;
            }
            return mFragment;
        }

        @Override
        public int getCount() {
            // This count must match the switch cases and the page indices 0, 2 and 4 that the
            // activity relies on elsewhere.
            return 5;
        }
    }
}
