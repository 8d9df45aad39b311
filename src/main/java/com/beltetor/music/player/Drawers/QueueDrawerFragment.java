/*
 * Lists the playback service's queue in a drawer and keeps it current. showQueue rebuilds the
 * adapter from AudioPlaybackService.getQueue on each start and on each local QUEUE_CHANGED
 * broadcast received while started. A tapped row sends its position as "INDEX" to
 * ChangeTrackBroadcastReceiver, which works because the rows are shown in queue order.
 */
package com.beltetor.music.player.Drawers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beltetor.music.player.BroadcastReceivers.ChangeTrackBroadcastReceiver;
import com.beltetor.music.player.Services.AudioPlaybackService;
import com.beltetor.music.player.Utils.Common;
import com.crawlbuzz.mplay.android.R;
import com.velvanor.app.model.MusicInfo;

import java.util.ArrayList;

/**
 * The current queue in the side drawer, the current song marked. A tap on a row changes track
 * through ChangeTrackBroadcastReceiver.
 */
public class QueueDrawerFragment extends Fragment {

	private Common mApp;
	private ListView mListView;

	/**
	 * Final and created once, so the same instance is registered in onStart and unregistered in
	 * onStop.
	 */
	private final BroadcastReceiver mQueueChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showQueue();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mApp = (Common) getActivity().getApplicationContext();
		View rootView = inflater.inflate(R.layout.fragment_queue_drawer, container, false);
		mListView = (ListView) rootView.findViewById(R.id.queue_drawer_listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position equals the queue index, since the adapter lists getQueue in
				// order.
				Intent intent = new Intent(getActivity(), ChangeTrackBroadcastReceiver.class);
				intent.putExtra("INDEX", position);
				getActivity().sendBroadcast(intent);
			}
		});
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The receiver is registered only while started, so changes made while stopped are missed;
		// showQueue runs right after to catch up.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mQueueChangedReceiver,
				new IntentFilter(AudioPlaybackService.QUEUE_CHANGED));
		showQueue();
	}

	@Override
	public void onStop() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mQueueChangedReceiver);
		super.onStop();
	}

	private void showQueue() {
		final AudioPlaybackService service = mApp.getService();
		// With no service the list is empty, so getView never runs and the null service is never
		// dereferenced.
		mListView.setAdapter(new ArrayAdapter<MusicInfo>(getActivity(), R.layout.queue_drawer_item,
				service != null ? service.getQueue() : new ArrayList<MusicInfo>()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows are reused; only their texts and activated state are reset.
				View row = convertView != null ? convertView : LayoutInflater.from(getContext())
						.inflate(R.layout.queue_drawer_item, parent, false);
				MusicInfo song = getItem(position);
				((TextView) row.findViewById(R.id.titleText)).setText(song.song_title);
				((TextView) row.findViewById(R.id.subText)).setText(song.song_artist);
				// The current index is read as each row binds, so the highlight follows the index
				// whenever rows are redrawn.
				row.setActivated(position == service.getCurrentIndex());
				return row;
			}
		});
	}
}
