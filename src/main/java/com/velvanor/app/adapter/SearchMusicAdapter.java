/*
 * Shows search results from a cursor. newView inflates search_item, colors and sets typefaces on
 * its three text views, and tags the view with a new ListViewHolder. bindView reads title,
 * duration and artist from the current cursor row into the holder it takes from that row's tag.
 * mHolder is reassigned in both methods and only ever refers to the row last created or bound.
 */
package com.velvanor.app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.crawlbuzz.mplay.android.R;
import com.beltetor.music.player.Helpers.TypefaceHelper;
import com.beltetor.music.player.Helpers.UIElementsHelper;
import com.velvanor.app.model.holder.ListViewHolder;

public class SearchMusicAdapter extends CursorAdapter{

    private ListViewHolder mHolder;
    private Context mContext;

    public SearchMusicAdapter(Context context, Cursor c){
        // False turns off auto-requery, so changes to the underlying data do not reload the cursor
        // by themselves.
        super(context, c, false);
        this.mHolder = new ListViewHolder();
        mContext = context;
    }

    @Override
    public void bindView(View rowView, Context context, Cursor cursor){
        String titleText=null, subTitleTwoText=null, rightSubLabel=null;

        // use the holder of the row being bound, which may be a recycled view
        mHolder = (ListViewHolder) rowView.getTag();

        // getColumnIndex returns -1 for an absent column, so the cursor must include title,
        // duration and artist; duration is shown as the raw stored string.
        titleText = cursor.getString(cursor.getColumnIndex("title"));
        rightSubLabel = cursor.getString(cursor.getColumnIndex("duration"));
        subTitleTwoText = cursor.getString(cursor.getColumnIndex("artist"));

        mHolder.titleText.setText(titleText);
        mHolder.rightSubText.setText(rightSubLabel);
        mHolder.subText.setText(subTitleTwoText);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent){
        final LayoutInflater layoutInflater = (LayoutInflater)context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View view = layoutInflater.inflate(R.layout.search_item, parent, false);
        // Each view gets its own holder, because bindView reads it back from the view's tag rather
        // than from the field.
        mHolder = new ListViewHolder();
        mHolder.titleText = (TextView) view.findViewById(R.id.titleText);
        mHolder.subText = (TextView) view.findViewById(R.id.subText);
        mHolder.rightSubText = (TextView)view.findViewById(R.id.rightSubText);

        mHolder.titleText.setTextColor(UIElementsHelper.getThemeBasedTextColor(mContext));
        mHolder.subText.setTextColor(UIElementsHelper.getSmallTextColor(mContext));
        mHolder.rightSubText.setTextColor(UIElementsHelper.getSmallTextColor(mContext));

        mHolder.titleText.setTypeface(TypefaceHelper.getTypeface(mContext, "Roboto-Regular"));
        mHolder.subText.setTypeface(TypefaceHelper.getTypeface(mContext, "Roboto-Regular"));
        mHolder.rightSubText.setTypeface(TypefaceHelper.getTypeface(mContext, "Roboto-Regular"));

        view.setTag(mHolder);
        return view;
    }
}
