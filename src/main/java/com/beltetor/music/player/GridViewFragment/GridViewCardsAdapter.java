/*
 * Binds a list of models to square grid cards and gives each card an overflow menu. The
 * constructor fixes one card width from the screen width and the device's column layout.
 * createHolder sizes and styles each new card's views, and setHolder fills in the art for each
 * model. Tapping a card's overflow button stores the card's value in the shared mApp.mMusicInfo
 * and in the inherited editTagCondition and conditionValue fields. It then shows a popup handled
 * by the inherited popupMenuItemClickListener.
 */
package com.beltetor.music.player.GridViewFragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.crawlbuzz.mplay.android.R;
import com.beltetor.music.player.Helpers.UIElementsHelper;
import com.velvanor.app.adapter.BaseSimpleListAdapter;
import com.velvanor.app.model.BaseModel;
import com.velvanor.app.model.ListViewModel;
import com.velvanor.app.model.MusicInfo;
import com.velvanor.app.model.holder.BaseViewHolder;
import com.velvanor.app.model.holder.GridViewHolder;

import java.util.List;

public class GridViewCardsAdapter extends BaseSimpleListAdapter {
    /**
     * Card edge in pixels: the full screen width divided by the column count. It is used for both
     * width and height, so the art is square.
     */
    private final int mWidth;
    private final GridViewFragment mGridViewFragment;
    
    public GridViewCardsAdapter(Context context, GridViewFragment fragment, int resource, List<BaseModel> dataSource) {
        super(context, fragment.getActivity(), resource, dataSource);

        mGridViewFragment = fragment;

        /* Initialize card dimensions based on grid column numbers. */
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // For example, a phone 1080 px wide in portrait falls to the last branch and gets 540 px
        // cards.
        if (mApp.isTabletInPortrait()) {
            /* 3 column grid in tablet. */
            mWidth = metrics.widthPixels / 3;
        } else if (mApp.isPhoneInLandscape() || mApp.isTabletInLandscape()) {
            /* 4 column grid in phone landscape/tablet landscape. */
            mWidth = metrics.widthPixels / 4;
        } else {
            /* 2 column grid for phones portrait. */
            mWidth = metrics.widthPixels / 2;
        }

        overflowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(mContext, v);

                // A fresh MusicInfo on each tap keeps values from a previously tapped card from
                // carrying over.
                mApp.mMusicInfo = new MusicInfo();

                // The intent extra is used both as the model field key and as the column name in
                // the condition; a playlist card (which has no "playlists" field) is keyed by its
                // _id, as in the playlists list.
                String currentFragmentTitle = mGridViewFragment.getActivity().getIntent().getStringExtra("CurrentFragmentTitle");
                String key = "playlists".equals(currentFragmentTitle) ? "_id" : currentFragmentTitle;
                // The tapped view must carry its BaseModel under the R.string.model tag, or this
                // cast and lookup fail.
                String value = ((BaseModel)v.getTag(R.string.model)).getValue(key);
                // For playlists the _id value is still stored under the "playlists" title key.
                mApp.mMusicInfo.setValue(currentFragmentTitle, value);

                // A title of "artists" gives "artists=?" bound to that card's artists value, and
                // playlists give "_id=?".
                editTagCondition = key + "=?";
                conditionValue = new String[1];
                conditionValue[0] = value;

                popupMenu.inflate(key.equals("_id") ? R.menu.playlist_overflow_menu : R.menu.artist_overflow_menu);
                popupMenu.setOnMenuItemClickListener(popupMenuItemClickListener);
                popupMenu.show();
            }
        };
    }

    @Override
    protected BaseViewHolder getViewHolder() {
        return new GridViewHolder();
    }

    @Override
    protected void createHolder(View convertView) {
        GridViewHolder mHolder = (GridViewHolder)this.mHolder;
        mHolder.background = (RelativeLayout)convertView.findViewById(R.id.gridViewItemLayout);
        mHolder.textLayout = (RelativeLayout)convertView.findViewById(R.id.gridViewTextLayout);

        mHolder.gridViewArt = (ImageView)convertView.findViewById(R.id.gridViewImage);
        // CENTER_CROP fills the square without distortion, and the empty color patch shows until
        // art is bound.
        mHolder.gridViewArt.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mHolder.gridViewArt.setImageResource(UIElementsHelper.getEmptyColorPatch(mContext));

        // Width and height are set on the existing layout params, which the layout must supply as
        // RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mHolder.gridViewArt.getLayoutParams();
        params.width = mWidth;
        params.height = mWidth;
        mHolder.gridViewArt.setLayoutParams(params);

        mHolder.background.setBackgroundResource(UIElementsHelper.getGridViewCardBackground(mContext));
    }

    @Override
    protected void setHolder(View convertView, BaseModel model, int position) {
        GridViewHolder mHolder = (GridViewHolder)this.mHolder;
        // Models here must be ListViewModel instances, or the cast throws.
        ListViewModel lmodel = (ListViewModel)model;

        // Embedded art bytes take priority. Otherwise Picasso loads the album art path, and its
        // placeholder clears any art left on a recycled card.
        byte[] art = lmodel.getArtImage();
        if (art != null) {
            Bitmap artBmp = mApp.getBitmapByBytes(art);
            mHolder.gridViewArt.setImageBitmap(artBmp);
        } else {
            String path = lmodel.getAlbumArtPath();
            mApp.getPicasso().load(path).placeholder(UIElementsHelper.getEmptyColorPatch(mContext)).into(mHolder.gridViewArt);
        }
    }
}
