/*
 * Binds music models to list rows and wires each row's overflow menu, switching layout, holder
 * fields and menu on whether mApp.mCurrentFragmentTitle equals "playlists". The constructor
 * installs an overflow click listener. On each tap it resets mApp.mMusicInfo to the tapped row's
 * key and value and fills the inherited editTagCondition and conditionValue. editTags later opens
 * a TagsEditorDialog with those fields, so it depends on a tap having set them. getConvertView,
 * createHolder and setHolder override BaseSimpleListAdapter hooks that inflate a row, find its
 * views and fill them from a ListViewModel.
 */
package com.beltetor.music.player.ListViewFragment;

import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.crawlbuzz.mplay.android.R;
import com.beltetor.music.player.Helpers.TypefaceHelper;
import com.beltetor.music.player.Helpers.UIElementsHelper;
import com.beltetor.music.player.ImageTransformers.PicassoCircularTransformer;
import com.velvanor.app.adapter.BaseSimpleListAdapter;
import com.velvanor.app.dialog.TagsEditorDialog;
import com.velvanor.app.model.BaseModel;
import com.velvanor.app.model.ListViewModel;
import com.velvanor.app.model.MusicInfo;
import com.velvanor.app.model.SongsFragmentModel;
import com.velvanor.app.model.holder.BaseViewHolder;
import com.velvanor.app.model.holder.ListViewHolder;

import java.util.List;

public class ListViewCardsAdapter extends BaseSimpleListAdapter
{
    /**
     * Filled on each non-playlist overflow tap: a song row's own MusicInfo from changeToMusicInfo,
     * any other row an empty MusicInfo; editTags hands it to the tag editor dialog.
     */
    public MusicInfo editMusicModel;

    private final ListViewFragment mListViewFragment;

    public ListViewCardsAdapter(Context context, ListViewFragment listViewFragment, int layoutId, List<BaseModel> modelList)
    {
        super(context, listViewFragment.getActivity(), layoutId, modelList);

        mListViewFragment = listViewFragment;

        // The listener is picked once here, while the other overrides re-check the title on every
        // call, so a title changed after construction would leave the listener out of step with
        // them.
        if (!"playlists".equals(mApp.mCurrentFragmentTitle))
        {
            overflowClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    PopupMenu popupMenu = new PopupMenu(mContext, v);

                    // Each click replaces the shared mApp.mMusicInfo with a fresh object that
                    // holds only the clicked row's id, or for an artist, album artist, album or
                    // genre row (a LIST layout preference) its title key's value, as the grid does.
                    mApp.mMusicInfo = new MusicInfo();

                    BaseModel model = (BaseModel)v.getTag(R.string.model);
                    // Song rows are keyed by their "_id" column; other rows use the fragment title
                    // itself as the column name, so with a title of "album" the row's "album"
                    // value is read and the condition becomes "album = ?".
                    String key = model instanceof SongsFragmentModel ? "_id" : mApp.mCurrentFragmentTitle;
                    String id = model.getValue(key);

                    mApp.mMusicInfo.setValue(key, id);

                    editTagCondition = key + " = ?";
                    // The value is bound to the "?" placeholder rather than spliced into the
                    // condition string, so id "42" gives the array {"42"}.
                    conditionValue = new String[] {id};

                    popupMenu.inflate(R.menu.artist_overflow_menu);
                    editMusicModel = model instanceof SongsFragmentModel ? ((SongsFragmentModel)model).changeToMusicInfo() : new MusicInfo();

                    popupMenu.setOnMenuItemClickListener(popupMenuItemClickListener);
                    popupMenu.show();
                }
            };
        }
        else
        {
            overflowClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    PopupMenu popupMenu = new PopupMenu(mContext, v);

                    // Playlist rows take their key from the hosting activity's
                    // "CurrentFragmentTitle" intent extra instead of mApp, yet store the row's _id
                    // under it and always filter edits by "_id = ?".
                    String idKey = mListViewFragment.getActivity().getIntent().getStringExtra("CurrentFragmentTitle");
                    mApp.mMusicInfo = new MusicInfo();

                    BaseModel model = (BaseModel) v.getTag(R.string.model);
                    String id = model.getValue("_id");

                    mApp.mMusicInfo.setValue(idKey, id);

                    popupMenu.inflate(R.menu.playlist_overflow_menu);
                    popupMenu.setOnMenuItemClickListener(popupMenuItemClickListener);

                    editTagCondition = "_id = ?";
                    conditionValue = new String[] {model.getValue("_id")};

                    popupMenu.show();
                }
            };
        }
    }

    @Override
    protected BaseViewHolder getViewHolder()
    {
        return new ListViewHolder();
    }

    @Override
    protected void createHolder(View view)
    {
        ListViewHolder mHolder = (ListViewHolder)this.mHolder;

        // rightSubText is only looked up for the list_view_item layout; setHolder writes to it
        // under the same check, so the two conditions must stay matched or the field is null
        // there.
        if (!"playlists".equals(mApp.mCurrentFragmentTitle))
        {
            mHolder.rightSubText = (TextView) view.findViewById(R.id.rightSubText);
            mHolder.rightSubText.setTextColor(UIElementsHelper.getSmallTextColor(mContext));
            mHolder.rightSubText.setTypeface(TypefaceHelper.getTypeface(mContext, "Roboto-Regular"));
        }

        mHolder.leftImage = (ImageView) view.findViewById(R.id.listViewLeftIcon);
        mHolder.leftImage.setImageResource(UIElementsHelper.getEmptyCircularColorPatch(mContext));
        // Keeping the icon unfocusable lets the ListView still receive row clicks, since focusable
        // children in a row take them.
        mHolder.leftImage.setFocusable(false);
        mHolder.leftImage.setFocusableInTouchMode(false);
        mHolder.leftImage.setBackgroundColor(UIElementsHelper.getGridViewBackground(mContext));
    }

    @Override
    protected View getConvertView(ViewGroup parent)
    {
        return !"playlists".equals(mApp.mCurrentFragmentTitle) ?
                LayoutInflater.from(mContext).inflate(R.layout.list_view_item, parent, false) :
                LayoutInflater.from(mContext).inflate(R.layout.playlists_list_cards_layout, parent, false);
    }

    @Override
    protected void setHolder(View convertView, BaseModel model, int position)
    {
        ListViewHolder mHolder = (ListViewHolder)this.mHolder;

        if(!"playlists".equals(mApp.mCurrentFragmentTitle))
        {
            mHolder.rightSubText.setText(((ListViewModel)model).getRightText());
            mHolder.overflowButton.setTag(model);
        }

        ListViewModel lmodel = (ListViewModel)model;
        // Embedded art bytes are decoded and transformed synchronously on the calling thread.
        // Without them, Picasso loads the album art path in the background and shows the empty
        // patch meanwhile. It resizes the image to list_view_left_icon_size on both sides before
        // applying the circular transform.
        byte[] bytes = lmodel.getArtImage();

        if(bytes!=null)
        {
            Bitmap bitmap = mApp.getBitmapByBytes(bytes);
            mHolder.leftImage.setImageBitmap(new PicassoCircularTransformer().transform(bitmap));
        }
        else
            mApp.getPicasso()
                    .load(((ListViewModel) model).getAlbumArtPath())
                    .transform(new PicassoCircularTransformer())
                    .placeholder(UIElementsHelper.getEmptyCircularColorPatch(mContext))
                    .resizeDimen(R.dimen.list_view_left_icon_size, R.dimen.list_view_left_icon_size)
                    .into(mHolder.leftImage);


    }

    @Override
    protected void editTags()
    {
        // Non-playlist edits pass the tapped row's model along with the condition; playlist edits
        // pass only the "_id" condition. Both read fields the last overflow tap wrote.
        if (!"playlists".equals(mApp.mCurrentFragmentTitle))
        {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            TagsEditorDialog dialog = new TagsEditorDialog(mActivity, editMusicModel, editTagCondition, conditionValue);
            dialog.show(ft, null);
        }
        else // This is a playlist
        {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            TagsEditorDialog dialog = new TagsEditorDialog(mActivity, editTagCondition, conditionValue);
            dialog.show(ft, null);
        }
    }

}
