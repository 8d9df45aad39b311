/*
 * Shared list adapter for the blacklist editor. Each row shows a title, a subtitle, album art and
 * a checkbox whose state follows the item's blacklist_status. getView binds a BaseModel to a row
 * and stores the row's album, artist, genre and song id as checkbox tags. It wires the checkbox so
 * that a user tap writes the change on a background thread through AsyncBlacklistTask. Subclasses
 * choose the title text, may hide the subtitle, and decide which tagged values make up the
 * MusicInfo that is handed to the database helper.
 */
package com.beltetor.music.player.SettingsActivity.BlacklistManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.crawlbuzz.mplay.android.R;
import com.beltetor.music.player.Helpers.TypefaceHelper;
import com.beltetor.music.player.Utils.Common;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.velvanor.app.model.BaseModel;
import com.velvanor.app.model.ListViewModel;
import com.velvanor.app.model.MusicInfo;
import com.velvanor.app.model.holder.EditBlackList;

import java.util.List;

public abstract class BaseBlackAdapter extends ArrayAdapter<BaseModel> {
    private Context mContext;
    private static Common mApp;

    public BaseBlackAdapter(Context context, List<BaseModel> items) {
        super(context, R.layout.blacklist_editor_layout, items);
        mContext = context;
        // mApp is static so the static AsyncBlacklistTask can reach the database helper. Each
        // new adapter overwrites it with the same application object.
        mApp = (Common)mContext.getApplicationContext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a new row and a new holder, not the passed convertView. The listener
        // captures this row as finalConvertView, so a tap tints the row that was tapped.
        final BaseModel model = getItem(position);

        final View finalConvertView;

        final EditBlackList holder = new EditBlackList();

        convertView = LayoutInflater.from(mContext).inflate(R.layout.blacklist_editor_layout, parent, false);

        holder.image = (ImageView)convertView.findViewById(R.id.iv_icon);
        holder.title = (TextView)convertView.findViewById(R.id.tv_name);
        holder.checkBox = (CheckBox)convertView.findViewById(R.id.ck_blacklist);
        holder.subText = (TextView)convertView.findViewById(R.id.tv_sub_name);

        convertView.setTag(holder);

        finalConvertView = convertView;

        // Models without an _id field leave song_id as the empty string. The songs adapter later
        // puts that empty string into its MusicInfo.
        String id = "";

        if(model.isFieldExist("_id")) {
            id = model.getValue("_id");
        }

        final String song_id = id;
        final String artist = model.getValue("artist");
        final String album = model.getValue("album");
        final String genre = model.getValue("genre");
        final String album_art = model.getValue("album_art_path");
        final String blacklisted = model.getValue("blacklist_status");

        holder.title.setTypeface(TypefaceHelper.getTypeface(mContext, "RobotoCondensed-Light"));
        holder.title.setPaintFlags(holder.title.getPaintFlags()
                | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        setTitle(holder.title, model);

        holder.subText.setTypeface(TypefaceHelper.getTypeface(mContext, "RobotoCondensed-Light"));
        holder.subText.setPaintFlags(holder.subText.getPaintFlags()
                | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        setSubName(holder.subText, artist);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        // Every item must be a ListViewModel. Any other BaseModel makes this cast throw
        // ClassCastException.
        ListViewModel lmodel = (ListViewModel)model;
        byte[] bytearray = lmodel.getArtImage();

        // Embedded art bytes are decoded here on the UI thread. Only when there are none does
        // album_art_path go to the image loader. The loader shows the default art for an empty or
        // failed path and a transparent stub while loading. It caches on disk but not in memory,
        // and fades the image in over 400 ms after a 100 ms delay.
        if (bytearray != null) {
            Bitmap bitmap = mApp.getBitmapByBytes(bytearray);
            holder.image.setImageBitmap(bitmap);
        } else {
            mApp.getImageLoader().displayImage(album_art, holder.image,
                    new DisplayImageOptions.Builder()
                            .showImageForEmptyUri(R.drawable.default_album_art)
                            .showImageOnFail(R.drawable.default_album_art)
                            .showStubImage(R.drawable.transparent_drawable)
                            .cacheInMemory(false)
                            .cacheOnDisc(true)
                            .decodingOptions(options)
                            .imageScaleType(ImageScaleType.EXACTLY)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .displayer(new FadeInBitmapDisplayer(400))
                            .delayBeforeLoading(100)
                            .build());
        }

        /* Provides a checkmark for entries that are already blacklisted */
        if(!blacklisted.equals("0"))
            holder.checkBox.setChecked(true);
        else
            holder.checkBox.setChecked(false);

        // The row's keys are stored on the checkbox under string resource ids. The listener and
        // the subclass's getMusicInfo can then rebuild the database key from the view alone.
        holder.checkBox.setTag(R.string.album, album);
        holder.checkBox.setTag(R.string.artist, artist);
        holder.checkBox.setTag(R.string.genre, genre);
        holder.checkBox.setTag(R.string.song_id, song_id);

        // The listener is attached after setChecked above, so setting the initial state does not
        // fire it.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
                if(isChecked){
                    // Only changes made while the box is pressed by touch reach the database;
                    // checked-state changes made from code pass through without effect. The tint
                    // changes at once, while the database write runs later with no completion
                    // callback.
                    if(checkbox.isPressed()) {
                        finalConvertView.setBackgroundColor(0xccff4444);

                        AsyncBlacklistTask task = new AsyncBlacklistTask(getMusicInfo(checkbox));
                        task.execute("ADD");
                    }
                }
                else {
                    if(!isChecked){
                        if(checkbox.isPressed()) {
                            finalConvertView.setBackgroundColor(Color.TRANSPARENT);

                            AsyncBlacklistTask task = new AsyncBlacklistTask(getMusicInfo(checkbox));
                            task.execute("REMOVE");
                        }
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Static, so a queued task holds no reference to the adapter or its rows, and it reaches the
     * database only through the static mApp. A first parameter of "ADD" passes true to
     * setBlacklist; any other string, such as "REMOVE", passes false.
     */
    static class AsyncBlacklistTask extends AsyncTask<String, String, String> {
        MusicInfo mMusicInfo;

        public AsyncBlacklistTask(MusicInfo musicInfo) {
            this.mMusicInfo = musicInfo;
        }

        @Override
        protected String doInBackground(String... params) {
            String option = params[0];

            mApp.getDBAccessHelper().setBlacklist(mMusicInfo, option.equals("ADD"));

            return null;
        }
    }

    /**
     * The default subtitle is the artist name. The artist and genre adapters override this to hide
     * it.
     */
    protected void setSubName(TextView textView, String artist) {
        textView.setText(artist);
    }

    /**
     * Builds the key for setBlacklist from the tags set in getView. It runs on the UI thread
     * before the task is created.
     */
    abstract MusicInfo getMusicInfo(CompoundButton checkbox);
    abstract void setTitle(TextView textView, BaseModel model);
}
