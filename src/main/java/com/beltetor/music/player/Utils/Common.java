/*
 * Application-wide shared state for the music screens: browse selection fields that other screens
 * write and read, the preferences, and lazily built helpers for the library database, Picasso, the
 * Universal Image Loader and playback starting. onCreate loads the default preferences and the
 * saved category id, so every getter that reads preferences relies on the framework having run
 * onCreate before any activity or service asks. The screen-shape checks read the live
 * configuration on each call, so they follow rotation without caching anything.
 */
package com.beltetor.music.player.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.beltetor.music.player.DBHelpers.DBAccessHelper;
import com.beltetor.music.player.Helpers.PlaybackKickstarter;
import com.beltetor.music.player.Services.AudioPlaybackService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;
import com.velvanor.app.SGApplication;
import com.velvanor.app.model.AlbumsArtistFragmentModel;
import com.velvanor.app.model.AlbumsFragmentModel;
import com.velvanor.app.model.ArtistFragmentModel;
import com.velvanor.app.model.BaseModel;
import com.velvanor.app.model.GenresFragmentModel;
import com.velvanor.app.model.MusicInfo;
import com.velvanor.app.model.PlayListFragmentModel;
import com.velvanor.app.model.SongsFragmentModel;

import java.util.List;

/**
 * The application object: shared browse state, preferences, the library database and image loading.
 */
public class Common extends SGApplication {

    public static final String CURRENT_FRAGMENT = "CurrentFragment";
    public static final String FIRST_RUN = "FIRST_RUN";
    public static final String CURRENT_THEME = "CurrentTheme";

    // current browse selection / condition
    public MusicInfo mMusicInfo = new MusicInfo();
    public String mCurrentFragmentTitle;
    public String mCurrentFragmentDisplayTitle;
    public List<BaseModel> mCurrentDisplayList;
    public boolean isAddPlaylist;
    public String mCurrentPlaylistid;
    /**
     * Static, so it is shared by every Common instance and readable without one; onCreate seeds it
     * from the preferences and setCurrentFragmentId keeps both in step.
     */
    public static int mCurrentFragmentId;

    private SharedPreferences mSharedPreferences;
    private DBAccessHelper mDBAccessHelper;
    private Picasso mPicasso;
    private PlaybackKickstarter mPlaybackKickstarter;
    private AudioPlaybackService mService;

    @Override
    public void onCreate() {
        super.onCreate();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to 0 on a first launch, which getClassByFragmentId maps to ArtistFragmentModel.
        mCurrentFragmentId = mSharedPreferences.getInt(CURRENT_FRAGMENT, 0);
    }

    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    /**
     * Synchronized so that two threads asking at once build only one DBAccessHelper; later calls
     * return that same object.
     */
    public synchronized DBAccessHelper getDBAccessHelper() {
        if (mDBAccessHelper == null)
            mDBAccessHelper = new DBAccessHelper(this);
        return mDBAccessHelper;
    }

    public Picasso getPicasso() {
        if (mPicasso == null)
            mPicasso = Picasso.with(this);
        return mPicasso;
    }

    /**
     * ImageLoader is a process-wide singleton, and it is initialised with the default
     * configuration only by the first call that finds it uninitialised.
     */
    public ImageLoader getImageLoader() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        return imageLoader;
    }

    public PlaybackKickstarter getPlaybackKickstarter() {
        if (mPlaybackKickstarter == null)
            mPlaybackKickstarter = new PlaybackKickstarter();
        return mPlaybackKickstarter;
    }

    /**
     * The running playback service, null when none runs.
     */
    public AudioPlaybackService getService() {
        return mService;
    }

    public void setService(AudioPlaybackService service) {
        mService = service;
    }

    /**
     * True only while a service has been passed in through setService and has not been cleared
     * with null.
     */
    public boolean isServiceRunning() {
        return mService != null;
    }

    public int getCurrentFragmentId() {
        return mCurrentFragmentId;
    }

    /**
     * Kept in the preferences so the main screen reopens on the same category.
     */
    public void setCurrentFragmentId(int id) {
        mCurrentFragmentId = id;
        // commit writes synchronously before it returns, so the saved id is on disk once this
        // method ends.
        mSharedPreferences.edit().putInt(CURRENT_FRAGMENT, id).commit();
    }

    /**
     * Maps the current category id to its model class. Ids 2 and 8 both give AlbumsFragmentModel.
     * Any id without a case, such as 3, 5, 7 or a negative value, falls through to
     * SongsFragmentModel.
     */
    public Class<? extends BaseModel> getClassByFragmentId() {
        switch (mCurrentFragmentId) {
            case 0:
                return ArtistFragmentModel.class;
            case 1:
                return AlbumsArtistFragmentModel.class;
            case 2:
            case 8:
                return AlbumsFragmentModel.class;
            case 4:
                return PlayListFragmentModel.class;
            case 6:
                return GenresFragmentModel.class;
            default:
                return SongsFragmentModel.class;
        }
    }

    public boolean isFirstRun() {
        // Returns true when the key has never been written.
        return mSharedPreferences.getBoolean(FIRST_RUN, true);
    }

    public int getCurrentTheme() {
        return mSharedPreferences.getInt(CURRENT_THEME, 0);
    }

    public Bitmap getBitmapByBytes(byte[] bytes) {
        // Null or empty input returns null without decoding, and BitmapFactory also returns null
        // for bytes it cannot decode.
        if (bytes == null || bytes.length == 0)
            return null;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public float convertDpToPixels(float dp, Context context) {
        // Scales by the density of the given context, so 16 dp at density 2.0 gives 32 pixels.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    private boolean isTablet() {
        // A smallest width of at least 600 dp counts as a tablet in either orientation.
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isTabletInPortrait() {
        return isTablet() && !isLandscape();
    }

    public boolean isTabletInLandscape() {
        return isTablet() && isLandscape();
    }

    public boolean isPhoneInLandscape() {
        return !isTablet() && isLandscape();
    }
}
