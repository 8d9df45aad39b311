/*
 * Builds one grid tile per model: each tile is inflated fresh, given a fixed typeface and theme
 * colours, sized from the screen width, and filled with artwork and two text lines. The
 * constructor computes the tile width once from the device's screen mode, and getView applies it
 * to every tile. After the image is set, getView calls setTitleText and setSubText, which
 * subclasses override to change how text is shown.
 */
package com.beltetor.music.player.SettingsActivity.ArtImageManager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crawlbuzz.mplay.android.R;
import com.beltetor.music.player.Helpers.TypefaceHelper;
import com.beltetor.music.player.Helpers.UIElementsHelper;
import com.beltetor.music.player.Utils.Common;
import com.velvanor.app.model.BaseModel;
import com.velvanor.app.model.ListViewModel;
import com.velvanor.app.model.holder.GridViewHolder;

import java.util.List;

public class BaseArtImageAdapter extends ArrayAdapter<BaseModel> {

    /**
     * Overwritten on each getView call, so it only refers to the most recently built tile.
     */
    protected GridViewHolder mHolder;
    /**
     * Static, so every instance shares it and each constructor call reassigns it; getView uses it
     * for inflation and image loading.
     */
    private static Common mApp;
    private Context mContext;
    private int mWidth;
    private int mHeight;

    public BaseArtImageAdapter(Context context, List<BaseModel> items) {
        super(context, R.layout.grid_view_item, items);

        // System metrics give the full screen width in pixels, whatever context is passed in.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();

        mContext = context;
        mApp = (Common)mContext.getApplicationContext();

        // Tiles per row follow the screen mode, with integer division; on a 1080-pixel screen,
        // tablet portrait gives 360-pixel tiles, any landscape mode gives 270, and anything else
        // gives 540.
        if(mApp.isTabletInPortrait()) {
            mWidth = dm.widthPixels / 3;
            mHeight = mWidth + mWidth / 4;
        }
        else if(mApp.isPhoneInLandscape() || mApp.isTabletInLandscape()) {
            mWidth = dm.widthPixels / 4;
            mHeight = mWidth + mWidth / 5;
        }
        else {
            mWidth = dm.widthPixels / 2;
            mHeight = mWidth + mWidth / 3;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseModel model = getItem(position);

        // convertView is not reused: each call inflates a new tile.
        View customView = LayoutInflater.from(mApp).inflate(R.layout.grid_view_item, parent, false);

        mHolder = new GridViewHolder();

        mHolder.titleText = (TextView) customView.findViewById(R.id.titleText);
        mHolder.subText = (TextView) customView.findViewById(R.id.subText);
        mHolder.gridViewArt = (ImageView) customView.findViewById(R.id.gridViewImage);

        View overflowIndicator = customView.findViewById(R.id.overflowButton);
        overflowIndicator.setVisibility(View.INVISIBLE);

        mHolder.titleText.setTypeface(TypefaceHelper.getTypeface(mContext, "Roboto-Regular"));
        mHolder.subText.setTypeface(TypefaceHelper.getTypeface(mContext, "Roboto-Regular"));

        mHolder.titleText.setTextColor(UIElementsHelper.getThemeBasedTextColor(mContext));
        mHolder.subText.setTextColor(UIElementsHelper.getSmallTextColor(mContext));

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHolder.gridViewArt.getLayoutParams();
        // Both sides take mWidth, so the artwork is square; the cast needs a RelativeLayout
        // parent.
        params.width = mWidth;
        params.height = mWidth;
        mHolder.gridViewArt.setLayoutParams(params);

        // A model that is not a ListViewModel throws ClassCastException here.
        ListViewModel lmodel = (ListViewModel) model;
        byte [] tempArtwork = lmodel.getArtImage();
        // Embedded bytes win; only when they are null does Picasso load the stored path. An empty
        // array yields a null bitmap, leaving the image blank.
        if(tempArtwork != null) {
            Bitmap album_art = getBitmapByBytes(tempArtwork);
            mHolder.gridViewArt.setImageBitmap(album_art);
        }
        else {
            String imagepath = ((ListViewModel) model).getAlbumArtPath();
            mApp.getPicasso().load(imagepath).into(mHolder.gridViewArt);
        }

        setTitleText(mHolder.titleText, ((ListViewModel) model).getTitleText());
        setSubText(mHolder.subText, ((ListViewModel) model).getSubText());

        // Stores the model on the tile under R.string.model, so it can be read back from the view.
        customView.setTag(R.string.model, model);

        return customView;
    }

    /**
     * Default for subclasses to override: shows the value as given.
     */
    protected void setTitleText(TextView tv, String value) {
        tv.setText(value);
    }

    protected void setSubText(TextView tv, String value) {
        tv.setText(value);
    }

    /**
     * Returns null for an empty array, and BitmapFactory also returns null for bytes it cannot
     * decode.
     */
    protected Bitmap getBitmapByBytes (byte[] b) {
        Bitmap bitmap = null;
        if (b.length != 0) {
            bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
        }

        return bitmap;
    }
}
