/*
 * Shows a dialog screen built from the station_dialog layout, with a MoPub banner placed in its
 * mopub_preplay_root container and OK and Cancel buttons that both close it. The banner is created
 * and starts loading in onCreate and is released in onDestroy, and its listener callbacks do
 * nothing.
 */
package com.velvanor.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.crawlbuzz.mplay.android.R;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class PreplayDialogActivity extends FragmentActivity implements MoPubView.BannerAdListener, View.OnClickListener {

    private MoPubView moPubViewPreplay;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view tree is inflated by hand so the banner can be added to its container before the
        // tree becomes the content view.
        super.onCreate(savedInstanceState);  

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View stationDialog = inflater.inflate(R.layout.station_dialog, null);
	    LinearLayout mopub_layout = (LinearLayout) stationDialog.findViewById(R.id.mopub_preplay_root);

		    moPubViewPreplay = new MoPubView(this);
		    // The ad unit id is read from the mopub_preplay string resource, and the keywords are
		    // set to an empty string.
		    moPubViewPreplay.setAdUnitId(getResources().getString(R.string.mopub_preplay));
		    moPubViewPreplay.setKeywords("");
		    moPubViewPreplay.loadAd();
		    moPubViewPreplay.setVisibility(View.VISIBLE);
		    if (moPubViewPreplay.getParent() != null) {
		    	((ViewGroup) moPubViewPreplay.getParent()).removeView(moPubViewPreplay);
		    }
		    // The listener is attached after loadAd() has started, so it only hears events that
		    // arrive after this point.
		    moPubViewPreplay.setBannerAdListener(this);
		    mopub_layout.addView(moPubViewPreplay);
		    setContentView(stationDialog);
		    
		    // findViewById on the activity only finds the buttons because setContentView has
		    // already run.
		    Button btn_ok = (Button) findViewById(R.id.dialog_ok);
		    btn_ok.setOnClickListener(this);
		    Button btn_cancel = (Button) findViewById(R.id.dialog_cancel);
		    btn_cancel.setOnClickListener(this);	
		    
	}

    @Override
    public void onBannerLoaded(MoPubView banner) {

    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
    }

    @Override
    public void onBannerClicked(MoPubView banner) {

    }

    @Override
    public void onBannerExpanded(MoPubView banner) {

    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
    }

   @Override
    protected void onDestroy() {
    	// The banner is destroyed before the activity's own teardown; onCreate always creates it,
    	// so it is set by the time this runs.
    	moPubViewPreplay.destroy();
    	super.onDestroy();
    }
   
    protected void onResume() {
	
	super.onResume();
    }
   
   /**
    * Both the OK and cancel buttons are routed here; either closes the dialog.
    */
   @Override
	public void onClick(View v) {
		finish();
	}   
}
