/*
 * Grid adapter for album cards. The constructor sizes each card from the screen width according to
 * device and orientation. createHolder applies that size to the art view, and setHolder fills the
 * art from embedded bytes or from a file path. An overflow button records the tapped card's album
 * as an edit-tag condition before showing its menu. addToPlaylist opens the main screen on
 * fragment 4.
 */
package com.beltetor.music.player.BrowserSubGridActivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.crawlbuzz.mplay.android.R;
import com.beltetor.music.player.Helpers.UIElementsHelper;
import com.beltetor.music.player.MainActivity.MainActivity;
import com.velvanor.app.BaseFragmentActivity;
import com.velvanor.app.adapter.BaseSimpleListAdapter;
import com.velvanor.app.model.BaseModel;
import com.velvanor.app.model.ListViewModel;
import com.velvanor.app.model.holder.BaseViewHolder;
import com.velvanor.app.model.holder.GridViewHolder;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class BrowserSubGridAdapter extends BaseSimpleListAdapter {

	private int mHeight;
	private final int mWidth;

	public BrowserSubGridAdapter(Context context, BaseFragmentActivity activity, int resource,
			List<BaseModel> objects) {
		super(context, activity, resource, objects);
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		
		// Determine width before using to load album art.
		if (mApp.isTabletInPortrait()) {
			// Cards per row follow the layout: three for a tablet in portrait, four in any
			// landscape, two for a phone in portrait. For example, a 1080-pixel-wide phone in
			// portrait gets a width of 540, and a 1920-pixel landscape screen gets 480.
			mWidth = (metrics.widthPixels / 3);
			mHeight = mWidth + (mWidth / 4);
		} else if (mApp.isPhoneInLandscape() || mApp.isTabletInLandscape()) {
			mWidth = (metrics.widthPixels / 4);
			mHeight = mWidth + (mWidth / 5);
		} else { //Phone in portrait
			mWidth = (metrics.widthPixels / 2);
			mHeight = mWidth + (mWidth / 3);
		}
		
		overflowClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				final PopupMenu popupMenu;
				popupMenu = new PopupMenu(mContext, v);
				popupMenu.inflate(R.menu.artist_overflow_menu);
				
				// The cards are albums, whatever main screen (artists, album artists) opened this
				// grid; the card's album is set before the condition is built from it.
				BaseModel model = (BaseModel) v.getTag(R.string.model);
				String value = model.getValue("album");
				mApp.mMusicInfo.setValue("album", value);
				// The album value is the only argument, so conditionValue ends up as a one-element
				// array matching the single placeholder.
				List<String> list = new ArrayList<String>();
				list.add(value);
				// editTagCondition and conditionValue are overwritten on every overflow tap, so
				// they always describe the most recently tapped card.
				editTagCondition = "album" + "=?" + 
						mApp.mMusicInfo.getCondition(list);	
				conditionValue = new String[list.size()];
				conditionValue = list.toArray(conditionValue);
				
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
		GridViewHolder mHolder = (GridViewHolder) this.mHolder;
		mHolder.background = (RelativeLayout) convertView.findViewById(R.id.gridViewItemLayout);
		mHolder.textLayout = (RelativeLayout) convertView.findViewById(R.id.gridViewTextLayout);
		mHolder.gridViewArt = (ImageView) convertView.findViewById(R.id.gridViewImage);
		
		// The art view is forced square at the card width, so a 540-pixel card shows 540×540 art
		// whatever the layout file declares.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHolder.gridViewArt.getLayoutParams();
		params.width = mWidth;
		params.height = mWidth;
		mHolder.gridViewArt.setLayoutParams(params);
		
        mHolder.background.setBackgroundResource(UIElementsHelper.getGridViewCardBackground(mContext));
	}

	@Override
	protected void setHolder(View convertView, BaseModel model, int position) throws FileNotFoundException {
		GridViewHolder mHolder = (GridViewHolder) this.mHolder;
		ListViewModel lmodel = (ListViewModel) model;
		
		byte[] bytes = lmodel.getArtImage();
		
		// Embedded art bytes take priority. Only when there are none does Picasso load from the
		// album art path, showing a colour patch until the image arrives.
		if (bytes != null) {
			// There is album art byte data to go through.
			
			Bitmap bitmap = mApp.getBitmapByBytes(bytes);
			mHolder.gridViewArt.setImageBitmap(bitmap);
	    } else {	    
	    	String path = lmodel.getAlbumArtPath();
	    	mApp.getPicasso().load(path).placeholder(UIElementsHelper.getEmptyColorPatch(mContext)).into(mHolder.gridViewArt);
	    }
	}
	
	@Override
	public void addToPlaylist() {
		// Fragment 4 is set both on the application and as an intent extra, so the main screen can
		// open it either way. isAddPlaylist is set only after the activity has been started.
		mApp.setCurrentFragmentId(4);
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.putExtra(BaseFragmentActivity.CURRENT_FRAGMENT, 4);
		mActivity.startActivity(intent);
		mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		mApp.isAddPlaylist = true;
	}
}
