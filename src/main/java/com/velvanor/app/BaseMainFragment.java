/*
 * Base for the main list fragments: it loads the shared current display list in the background,
 * then runs the subclass's initView after a short delay.
 */
package com.velvanor.app;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import com.beltetor.music.player.Utils.Common;
import com.velvanor.app.adapter.BaseSimpleListAdapter;

public abstract class BaseMainFragment extends Fragment {

	protected BaseFragmentActivity mActivity;
	public Handler mHandler;
	protected Context mContext;
	protected Common mApp;
	protected View mRootView;
	protected Runnable initView;
	protected BaseSimpleListAdapter mAdapter;
	protected int mFragmentId;
	
	public BaseMainFragment() {
		mHandler = new Handler();
	}
	
	public class AsyncRunQuery extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (mApp != null) {
					// Skipped while mApp is null; stores into mApp the list for the shared
					// condition and this fragment's id.
					mApp.mCurrentDisplayList = mApp.getDBAccessHelper().getFragmentList(mApp.getClassByFragmentId(), mContext, mApp.mMusicInfo.getCondition(), mFragmentId);
				}
				
			} 
			
			catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (java.lang.InstantiationException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread after the query; the initView Runnable, set by subclasses,
			// is posted through mHandler 200 ms later.
			mHandler.postDelayed(initView, 200);
		}
		
	}
}
