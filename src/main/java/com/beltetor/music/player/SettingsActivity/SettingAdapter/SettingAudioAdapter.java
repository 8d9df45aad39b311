/*
 * Fills list rows with a right-hand text and a circular left icon through the hooks of
 * BaseSimpleListAdapter. getViewHolder supplies the holder and getConvertView inflates the row.
 * createHolder looks up and styles the views once, and setHolder binds each item. setHolder casts
 * the shared mHolder to ListViewHolder and uses the views that createHolder found, so it relies on
 * a holder from getViewHolder that has already passed through createHolder.
 */
package com.beltetor.music.player.SettingsActivity.SettingAdapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crawlbuzz.mplay.android.R;
import com.beltetor.music.player.Helpers.TypefaceHelper;
import com.beltetor.music.player.Helpers.UIElementsHelper;
import com.beltetor.music.player.ImageTransformers.PicassoCircularTransformer;
import com.velvanor.app.adapter.BaseSimpleListAdapter;
import com.velvanor.app.model.BaseModel;
import com.velvanor.app.model.ListViewModel;
import com.velvanor.app.model.holder.BaseViewHolder;
import com.velvanor.app.model.holder.ListViewHolder;

import java.io.FileNotFoundException;
import java.util.List;

public class SettingAudioAdapter extends BaseSimpleListAdapter {

    public SettingAudioAdapter(Context context, Activity activity, int resource, List<BaseModel> objects) {
        super(context, activity, resource, objects);
    }

    @Override
    protected BaseViewHolder getViewHolder() {
        return new ListViewHolder();
    }

    @Override
    protected View getConvertView(ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.list_view_item, parent, false);
    }

    @Override
    protected void createHolder(View convertView) {
        // mHolder is the base class's holder field, and this cast holds only because getViewHolder
        // returns a ListViewHolder.
        ListViewHolder mHolder = (ListViewHolder)this.mHolder;
        mHolder.rightSubText = (TextView)convertView.findViewById(R.id.rightSubText);
        mHolder.rightSubText.setTextColor(UIElementsHelper.getSmallTextColor(mContext));
        mHolder.rightSubText.setTypeface(TypefaceHelper.getTypeface(mContext, "Roboto-Regular"));
        mHolder.leftImage = (ImageView)convertView.findViewById(R.id.listViewLeftIcon);
        // Each new row starts with the empty circular patch, so it shows a neutral placeholder
        // until its art is bound.
        mHolder.leftImage.setImageResource(UIElementsHelper.getEmptyCircularColorPatch(mContext));
        mHolder.leftImage.setFocusable(false);
        mHolder.leftImage.setFocusableInTouchMode(false);
        mHolder.leftImage.setBackgroundColor(UIElementsHelper.getGridViewBackground(mContext));
    }

    @Override
    protected void setHolder(View convertView, BaseModel model, int position) throws FileNotFoundException {
        ListViewHolder mHolder = (ListViewHolder)this.mHolder;
        mHolder.rightSubText.setText(((ListViewModel) model).getRightText());
        mHolder.overflowButton.setVisibility(View.INVISIBLE);

        ListViewModel lmodel = (ListViewModel) model;
        byte[] bytes = lmodel.getArtImage();
        // Embedded art bytes win. They are decoded and cropped to a circle right away on this
        // thread. Otherwise Picasso loads the album art path, showing the same empty patch
        // meanwhile and scaling to the list icon size on both axes.
        if(bytes != null) {
            Bitmap bitmap = mApp.getBitmapByBytes(bytes);
            mHolder.leftImage.setImageBitmap(new PicassoCircularTransformer().transform(bitmap));
        }
        else {
            mApp.getPicasso()
                    .load(((ListViewModel) model).getAlbumArtPath())
                    .transform(new PicassoCircularTransformer())
                    .placeholder(UIElementsHelper.getEmptyCircularColorPatch(mContext))
                    .resizeDimen(R.dimen.list_view_left_icon_size, R.dimen.list_view_left_icon_size)
                    .into(mHolder.leftImage);
        }
    }
}
