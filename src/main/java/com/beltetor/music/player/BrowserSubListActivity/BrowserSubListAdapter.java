/*
 * Adapter for a browser sub-list in which each row shows a right-side sub text and an overflow
 * button tagged with that row's model. Tapping an overflow button picks a menu based on whether
 * the current fragment title is "playlists". The same tap records the row's _id as a tag-edit
 * condition and converts the row to a MusicInfo before showing the menu. editTags then reads that
 * recorded state, so it only targets the row whose menu was last opened.
 */
package com.beltetor.music.player.BrowserSubListActivity;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.crawlbuzz.mplay.android.R;
import com.beltetor.music.player.Helpers.TypefaceHelper;
import com.beltetor.music.player.Helpers.UIElementsHelper;
import com.beltetor.music.player.MainActivity.MainActivity;
import com.velvanor.app.BaseFragmentActivity;
import com.velvanor.app.adapter.BaseSimpleListAdapter;
import com.velvanor.app.dialog.TagsEditorDialog;
import com.velvanor.app.model.BaseModel;
import com.velvanor.app.model.ListViewModel;
import com.velvanor.app.model.MusicInfo;
import com.velvanor.app.model.SongsFragmentModel;
import com.velvanor.app.model.holder.BaseViewHolder;
import com.velvanor.app.model.holder.ListViewHolder;

import java.util.List;

public class BrowserSubListAdapter extends BaseSimpleListAdapter {

    /**
     * Set on each overflow click from the tapped row and null before any click; editTags hands it
     * to the tag editor.
     */
    public MusicInfo editMusicModel;

    public BrowserSubListAdapter(Context context, BaseFragmentActivity activity,
                                 int resource, List<BaseModel> datasource) {
        super(context, activity, resource, datasource);


        this.overflowClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(mContext, view);
                if ("playlists".equals(mApp.mCurrentFragmentTitle)) {
                    popupMenu.inflate(R.menu.playlist_sub_overflow_menu);
                } else {
                    popupMenu.inflate(R.menu.artist_overflow_menu);
                }
                popupMenu.setOnMenuItemClickListener(popupMenuItemClickListener);

                // The model comes from the tag that setHolder puts on the overflow button, so one
                // shared listener can tell which row was tapped.
                Object model = view.getTag(R.string.model);
                // A single placeholder bound to a one-element array, so a row with _id "42" gives
                // "_id = ?" with ["42"].
                editTagCondition = "_id = ?";
                conditionValue = new String[1];
                conditionValue[0] = ((SongsFragmentModel)model).getValue("_id");

                // The same _id is also written into the shared application state, not just kept in
                // this adapter.
                mApp.mMusicInfo.setValue("_id", ((SongsFragmentModel)model).getValue("_id"));
                editMusicModel = ((SongsFragmentModel)model).changeToMusicInfo();

               popupMenu.show();
            }
        };


    }

    @Override
    protected BaseViewHolder getViewHolder() {
        return new ListViewHolder();
    }

    @Override
    protected void createHolder(View v) {
        ListViewHolder lholder = (ListViewHolder) this.mHolder;

        // The view is looked up once per inflated row, so setHolder can set text without searching
        // again.
        lholder.rightSubText = (TextView) v.findViewById(R.id.rightSubText);
        lholder.rightSubText.setTextColor(UIElementsHelper.getSmallTextColor(mContext));
        lholder.rightSubText.setTypeface(TypefaceHelper.getTypeface(mContext, "Roboto-Regular"));
    }

    @Override
    protected void setHolder(View v, BaseModel data, int position) {

        ListViewHolder lholder = (ListViewHolder) this.mHolder;

        lholder.rightSubText.setText(((ListViewModel) data).getRightText());

        // Rebinding on each reuse keeps the button's tag in step with the row now shown.
        lholder.overflowButton.setTag(data);
    }

    @Override
    protected View getConvertView(ViewGroup parent) {

        return LayoutInflater.from(mContext).inflate(
                R.layout.list_view_sub_browser_item, parent, false);
    }

	protected void editTags() throws InstantiationException, IllegalAccessException {
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        TagsEditorDialog tagEditor;
        // Uses the model and condition left by the most recent overflow click.
        tagEditor = new TagsEditorDialog(mActivity, editMusicModel, editTagCondition, conditionValue);
        tagEditor.show(ft, null);
        // The list is refreshed once the editor has saved (BrowserSubListActivity.refreshList).
    }

    public void addToPlaylist() {
        //Playlists fragment id
        mApp.setCurrentFragmentId(4);

        //Switch to the playlist browser screen
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra(BaseFragmentActivity.CURRENT_FRAGMENT, 4);
        mActivity.startActivity(intent);
        // Swaps the default activity transition for a fade.
        mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        // The add-to-playlist flag lives on the shared application object, not on this adapter.
        mApp.isAddPlaylist = true;
    }
}
