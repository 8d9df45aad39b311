/*
 * Base for list adapters whose rows use grid_view_item. getView inflates a new row, has the
 * subclass create its holder views, binds and styles the item's title and subtext, then passes the
 * row to setHolder for the rest. The adapter also owns the overflow popup-menu handler, which acts
 * on the song or playlist held in mApp.mMusicInfo: it queues the song, adds it to a playlist,
 * renames or deletes a playlist, edits tags, blacklists, or removes the song from the current
 * playlist. After a change the handler either asks the host BaseFragmentActivity to refresh or
 * drops the song's row from mDatasource.
 */
package com.velvanor.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.crawlbuzz.mplay.android.R;
import com.beltetor.music.player.AsyncTasks.AsyncAddToQueueTask;
import com.beltetor.music.player.Helpers.TypefaceHelper;
import com.beltetor.music.player.Helpers.UIElementsHelper;
import com.beltetor.music.player.MainActivity.MainActivity;
import com.beltetor.music.player.Utils.Common;
import com.velvanor.app.BaseFragmentActivity;
import com.velvanor.app.dialog.TagsEditorDialog;
import com.velvanor.app.model.BaseModel;
import com.velvanor.app.model.ListViewModel;
import com.velvanor.app.model.PlayListInfo;
import com.velvanor.app.model.holder.BaseViewHolder;

import java.io.FileNotFoundException;
import java.util.List;

public abstract class BaseSimpleListAdapter extends ArrayAdapter<BaseModel> {
	/**
	 * Created once by getViewHolder in the constructor; getView rewrites its views for each row
	 * and tags that row with it.
	 */
	protected BaseViewHolder mHolder;
	protected Context mContext;
	/**
	 * The application context cast to Common; its mMusicInfo, mCurrentPlaylistid and
	 * mCurrentFragmentTitle are what the menu handler acts on.
	 */
	protected final Common mApp;
	protected FragmentManager mFragmentManager;
	protected Activity mActivity;
	/**
	 * Selection clause and its arguments, handed to TagsEditorDialog, which matches
	 * MusicLibraryTable rows with them.
	 */
	protected String editTagCondition;
	protected String[] conditionValue;
	/**
	 * The same list given to ArrayAdapter; removeSongRow searches it for the song to drop.
	 */
	protected List<BaseModel> mDatasource;
	/**
	 * When set, getView attaches it to the overflow button of every row.
	 */
	protected View.OnClickListener overflowClickListener;

    /**
     * Each case reads its song or playlist from mApp.mMusicInfo, so that field must point at the
     * row's item before the menu opens; the handler returns false in every case.
     */
    protected PopupMenu.OnMenuItemClickListener popupMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.add_to_queue:
                    new AsyncAddToQueueTask(mApp, mActivity, mApp.mMusicInfo).execute();
                    break;

				case R.id.play_next:
					// Same task as the queue case, run with true for play-next.
					new AsyncAddToQueueTask(mApp, mActivity, mApp.mMusicInfo).execute(true);
					break;

				case R.id.add_to_playlist:
					addToPlaylist();
					break;

				case R.id.edit_tags:
					// editTags declares reflection exceptions; they are only printed, so a failed
					// tag edit leaves the list as it is.
					try{
						editTags();
					}catch (InstantiationException e){
						e.printStackTrace();
					}catch(IllegalAccessException e){
						e.printStackTrace();
					}
					break;

				case R.id.blacklist_artist:
					mApp.getDBAccessHelper().setBlacklist(mApp.mMusicInfo, true);
					Toast.makeText(mApp, R.string.blacklisted, Toast.LENGTH_SHORT).show();
					// The main screen lists its category again; a sub-browser drops the song's row.
					if (mActivity instanceof MainActivity)
						((BaseFragmentActivity)mActivity).refreshScreen();
					else
						removeSongRow();
					break;

				// Here mMusicInfo.playlists carries the id of the playlist that is renamed or
				// deleted.
				case R.id.edit_playlist:
					editPlaylist(mApp.mMusicInfo.playlists);
					break;

				case R.id.delete_playlist:
					mApp.getDBAccessHelper().deletePlaylistByID(mApp.mMusicInfo.playlists);
					((BaseFragmentActivity)mActivity).refreshPlaylistFragment();
					break;

				// The row is dropped locally instead of reloading the whole playlist.
				case R.id.delete_from_playlist:
					mApp.getDBAccessHelper().
							delteFromPlaylistByMusicid(mApp.mCurrentPlaylistid, mApp.mMusicInfo._id);
					removeSongRow();
			}

            return false;
        }
    };

	/**
	 * The application context must be a Common, or the cast throws. getViewHolder runs inside this
	 * constructor, before any subclass field initializers, so it must not depend on subclass
	 * fields.
	 */
	public BaseSimpleListAdapter (Context context, Activity activity, int textViewResourceId,
			List<BaseModel> objects) {
		super(context, textViewResourceId, objects);
		this.mContext = context;
		this.mDatasource = objects;
		this.mApp = (Common)context.getApplicationContext();
		this.mHolder = this.getViewHolder();
		mFragmentManager = activity.getFragmentManager();
		mActivity = activity;
		if(mApp.mCurrentFragmentTitle == "playlists")

		return;
	}

	protected abstract BaseViewHolder getViewHolder();
	protected abstract void setHolder(View view, BaseModel datasource, int position)
			throws FileNotFoundException;
	protected abstract void createHolder(View view);
    
	/**
	 * Opens a new tags editor for editTagCondition and conditionValue; the dialog finds the
	 * matching rows itself when saving.
	 */
	protected void editTags() throws InstantiationException, IllegalAccessException{
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		TagsEditorDialog tagsEditorDialog =
				new TagsEditorDialog(mActivity, editTagCondition, conditionValue);
		tagsEditorDialog.show(ft, null);
	}

	/**
	 * Takes the row of the song mApp.mMusicInfo._id off the list shown.
	 */
	protected void removeSongRow() {
		// Removes only the first model whose _id matches, so a song listed twice loses one row;
		// returning right after remove matters, since ArrayAdapter.remove edits the list being
		// iterated.
		for (BaseModel model : mDatasource) {
			if (model.getValue("_id").equals(mApp.mMusicInfo._id)) {
				remove(model);
				return;
			}
		}
	}

	public void addToPlaylist(){
		((BaseFragmentActivity)mActivity).openPlaylistFragment();
	}

	/**
	 * Reuses the new-playlist dialog layout to rename playlist playlistid; OK stores the typed
	 * text as its name and refreshes the playlist fragment, while Cancel only closes the dialog.
	 */
	public void editPlaylist(String playlistid){
		LayoutInflater layoutInflater = mActivity.getLayoutInflater();
		View dialogView = layoutInflater.inflate(R.layout.add_new_playlist_dialog_layout, null);

		final EditText newPlaylistEditText = (EditText) dialogView.findViewById(R.id.new_playlist_name_text_field);
		newPlaylistEditText.setTypeface(TypefaceHelper.getTypeface(mActivity, "RobotoCondensed-Light"));
		newPlaylistEditText.setPaintFlags(newPlaylistEditText.getPaintFlags() |
				Paint.ANTI_ALIAS_FLAG |
				Paint.SUBPIXEL_TEXT_FLAG);

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.edit_playlist);
		builder.setView(dialogView);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				String playlistName = newPlaylistEditText.getText().toString();
				PlayListInfo pl = new PlayListInfo();
				pl._id = playlistid;
				pl.name = playlistName;
				mApp.getDBAccessHelper().editPlaylist(pl);
				((BaseFragmentActivity)mActivity).refreshPlaylistFragment();
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Inflates a new row on every call; getView ignores convertView, so rows are never recycled.
	 */
	protected View getConvertView(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(this.mApp);
		return inflater.inflate(R.layout.grid_view_item, parent, false);
	}

	protected int getViewID() {
		return R.layout.grid_view_item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		BaseModel baseData = this.getItem(position);
		View rowView = this.getConvertView(parent);

		// setup mHolder,
		this.createHolder(rowView);
		// set data
		mHolder.titleText = (TextView) rowView.findViewById(R.id.titleText);
		mHolder.subText = (TextView) rowView.findViewById(R.id.subText);

		mHolder.overflowButton = (ImageButton) rowView.findViewById(R.id.overflowButton);
		mHolder.overflowButton.setImageResource(UIElementsHelper.getIcon(mContext, "ic_action_overflow"));

        //overflow button event
        if (overflowClickListener != null) {
		    mHolder.overflowButton.setOnClickListener(overflowClickListener);
        }
        // The button must not take focus, or the list row would stop receiving its own clicks.
        mHolder.overflowButton.setFocusable(false);
        mHolder.overflowButton.setFocusableInTouchMode(false);
		mHolder.titleText.setTypeface(TypefaceHelper.getTypeface(this.mContext, "Roboto-Regular"));
		mHolder.subText.setTypeface(TypefaceHelper.getTypeface(this.mContext, "Roboto-Regular"));

		mHolder.overflowButton.setBackgroundColor(UIElementsHelper.getGridViewBackground(mContext));
		mHolder.titleText.setTextColor(UIElementsHelper.getThemeBasedTextColor(mContext));
		mHolder.subText.setTextColor(UIElementsHelper.getSmallTextColor(mContext));

		rowView.setTag(mHolder);

		// keep the playlist id on the title text
		if(mApp.mCurrentFragmentTitle == "playlists" && mActivity.getActionBar() != null) {

			String playlistid = baseData.getValue("_id");
			mHolder.titleText.setTag(R.string.playlist_id, playlistid);
		}

		// The model is tagged on both the row and its overflow button, so a click handler can
		// reach the item from either view.
		rowView.setTag(R.string.model, baseData);
		mHolder.overflowButton.setTag(R.string.model, baseData);

		// update data
		mHolder.titleText.setText(((ListViewModel)baseData).getTitleText());
		// Items must be ListViewModel, or these casts throw.
		mHolder.subText.setText(((ListViewModel)baseData).getSubText());
		// setHolder runs after the shared bindings, so a subclass can override them; a missing
		// file is only logged and the row is still returned.
		try {
			this.setHolder(rowView, baseData, position);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return rowView;
	}

}
