/*
 * Builds an interstitial ad view, shows it in a dialog over the ad's activity, and tears it down
 * afterwards. The constructor runs setup, which builds the container, the ad image and the close
 * button according to options.style, all hidden. Callers then set the drawables and link and call
 * show. The show animation makes the container visible, and when it ends it reports
 * onPresentScreen and fades in the close button. Touching the ad or the close button leads to
 * hide, then onHidden, which dismisses the dialog, notifies the listener and calls finish. finish
 * nulls the views, so a later show fails canShow and throws.
 */
package com.velvanor.android.interstitialad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

class AdPresenter {
	private InterstitialAd ad;
	private InterstitialAdShowOptions options;
	private Activity activity;
	
	private AdPresentDialog presentingDialog;
	private ViewGroup adContainer;
	private ImageView adImageView;
	private ImageView closeButtonImageView;
	/**
	 * Never null after construction: a missing listener is replaced by a no-op one, so callbacks
	 * need no null checks.
	 */
	private InterstitialAdListener adListener;
	private Uri linkUri;
	
	private AdPresenter(){}
	
	public AdPresenter(InterstitialAd ad) {
		this(ad, null);
	}

	public AdPresenter(InterstitialAd ad, InterstitialAdShowOptions options) {
		this.ad = ad;
		// A null options argument falls back to default show options.
		this.options = (options != null) ? options : new InterstitialAdShowOptions();
		this.activity = ad.getActivity();
		this.adListener = ad.getAdListener();
		if(this.adListener == null)
			this.adListener = new NullAdListener();
		
		setup();
	}

	public void setAdImageDrawable(Drawable drawable) {
		adImageView.setImageDrawable(drawable);
		
		// when the style is OVERLAY, overwrites LayoutParams with the image size.
		// When the style is different, just depends on LayoutParams that was created in it.
		if(options.style == InterstitialAdShowOptions.Style.OVERLAY){
			// scale the ImageView size by the display density.
			int w = drawable.getIntrinsicWidth();
			int h = drawable.getIntrinsicHeight();
			DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
			// The intrinsic pixel size is treated as dp and scaled by display density. For
			// example, a 300x250 image at density 2.0 gives a 600x500 px view; the cast truncates
			// any fraction.
			w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w, metrics);
			h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h, metrics);
			LayoutParams p = adImageView.getLayoutParams();
			p.width = w;
			p.height = h;
			adImageView.setLayoutParams(p);
		}
	}

	public void setCloseButtonImageDrawable(Drawable drawable) {
		closeButtonImageView.setImageDrawable(drawable);
	}
	
	public void setLinkUri(Uri uri){
		linkUri = uri;
	}

	public void show() {
		beforeShow();
		
		// This fails when no close image could be set, or when finish has already nulled the
		// views.
		if(!canShow())
			throw new IllegalStateException("cannot show --- not prepared yet or finished already.");
		
		// A finishing activity cannot host a dialog, so the ad is skipped with a warning instead
		// of an exception.
		if(activity.isFinishing()){
			Log.w("InterstitialAd", "unable to show an ad -- the activity is not running");
			return;
		}
		
		AdPresentDialog dialog = new AdPresentDialog(activity);
		ViewGroup parent = dialog.getContentView();
		parent.setBackgroundColor(options.backgroundColor);
		parent.addView(adContainer);
		
		// The dialog is stored so that onHidden can dismiss it, whichever hide path runs.
		presentingDialog = dialog;
		
		dialog.show();
		
		Animation show = (options.showAnimation != null) ? options.showAnimation : getDefaultShowAnimation();
		adContainer.startAnimation(setupShowAnimation(show));
	}
	
	protected void beforeShow(){
		// The built-in close image is used only if none was set through
		// setCloseButtonImageDrawable.
		if(closeButtonImageView != null && closeButtonImageView.getDrawable() == null){
			Drawable closeDrawable = getDefaultCloseButtomImageDrawable();
			if(closeDrawable != null)
				closeButtonImageView.setImageDrawable(closeDrawable);
			else
				Log.e("InterstitialAd", "cannot acquire the close button image!!");
		}
	}
	
	protected Drawable getDefaultCloseButtomImageDrawable(){
		Bitmap bitmap = CloseButtonImage.create(activity);
		return new BitmapDrawable(activity.getResources(), bitmap);
	}
	
	protected boolean canShow() {
		return adContainer != null && adImageView != null 
				&& closeButtonImageView != null
				&& closeButtonImageView.getDrawable() != null;
	}

	protected void setup() {
		ViewGroup adContainer = createAdContainer();
		ImageView adImageView = createAdImageView();
		ImageView closeButtonImageView = createCloseButtonImageView();
		
		// In OVERLAY, the image and close button share a wrap-content frame centered in the
		// container, so the close button's top-right gravity places it on the image's corner
		// rather than the screen's.
		switch (options.style) {
		case FULLSCREEN_FIT_XY:
			adContainer.addView(adImageView);
			adContainer.addView(closeButtonImageView);
			break;
		case OVERLAY:
			ViewGroup layoutContainer = createLayoutView();
			layoutContainer.addView(adImageView);
			layoutContainer.addView(closeButtonImageView);
			adContainer.addView(layoutContainer);
			break;
		default:
			break;
		}
		
		// The container stays GONE until the show animation starts and sets it VISIBLE.
		adContainer.setVisibility(View.GONE);
		closeButtonImageView.setVisibility(View.GONE);
		
		this.adContainer = adContainer;
		this.adImageView = adImageView;
		this.closeButtonImageView = closeButtonImageView;
	}
	
	protected void finish() {
		// This expects show to have attached the container to the dialog's content view.
		ViewGroup parent = (ViewGroup)adContainer.getParent();
		parent.removeView(adContainer);
		
		// Clearing the views makes canShow false, so each presenter shows at most once.
		adContainer = null;
		adImageView = null;
		closeButtonImageView = null;
	}
	
	protected ViewGroup createAdContainer() {
		ViewGroup adContainer = null;
		
		switch (options.style) {
		case FULLSCREEN_FIT_XY:
			adContainer = new FrameLayout(activity);
			LayoutParams layoutParams = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			adContainer.setLayoutParams(layoutParams);
			break;
			
		case OVERLAY:
			adContainer = new RelativeLayout(activity);
			LayoutParams rlayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			adContainer.setLayoutParams(rlayoutParams);
			((RelativeLayout) adContainer).setGravity(Gravity.CENTER);
			break;
		default:
			break;
		}
		
		adContainer.setBackgroundColor(Color.TRANSPARENT);
		return adContainer;
	}
	
	protected ViewGroup createLayoutView() {
		ViewGroup container = new FrameLayout(activity);
		LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(params);

		return container;
	}

	protected ImageView createAdImageView() {
		ImageView adImageView = new ImageView(activity);

		LinearLayout.LayoutParams layoutParams = null;
		ScaleType scaleType = ScaleType.CENTER;
		
		switch (options.style) {
		case FULLSCREEN_FIT_XY:
			layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			scaleType = ScaleType.FIT_XY;
			break;
		case OVERLAY:
			layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,
					Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			scaleType = ScaleType.FIT_CENTER;
			break;
		default:
			break;
		}
		adImageView.setLayoutParams(layoutParams);
		adImageView.setScaleType(scaleType);

		adImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acting only on ACTION_UP fires once per tap. Returning true consumes the whole
				// gesture, so it does not reach views behind.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					onAdvertisementTouched();
				}
				return true;
			}
		});

		return adImageView;
	}

	/**
	 * create and setup the close button view.
	 */
	protected ImageView createCloseButtonImageView() {
		ImageView closeButtonImageView = new ImageView(activity);
		LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.TOP);
		closeButtonImageView.setLayoutParams(params);
		closeButtonImageView.setVisibility(View.GONE);
		closeButtonImageView
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							onCloseButtonPressed();
						}
						return true;
					}
				});
		return closeButtonImageView;
	}

	protected void onAdvertisementTouched(){
		if(linkUri == null){
			hide();
		}
		else{
			// The listener hears about leaving the app before the viewer activity starts. The ad
			// then hides at once, with no animation.
			adListener.onLeaveApplication(ad);
			Intent intent = new Intent(Intent.ACTION_VIEW, linkUri);
			activity.startActivity(intent);
			hideWithoutAnimation();
		}
	}
	
	/** a handler of the close button touch */
	protected void onCloseButtonPressed() {
		hide();
	}

	/** bind a listener that hides the ad to the animation object */
	protected Animation setupHideAnimation(Animation hideAnimation){
		Animation.AnimationListener listener = new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				adContainer.setVisibility(View.GONE);
				onHidden();
			}
		};
		hideAnimation.setAnimationListener(listener);
		return hideAnimation;
	}

	protected void hide() {
		Animation hideAnimation = options.hideAnimation;
		// The sentinel is compared by identity: HIDE_ANIMATION_NONE means no animation, while null
		// means use the default slide.
		if(hideAnimation == InterstitialAdShowOptions.HIDE_ANIMATION_NONE){
			hide(null);
		}
		else{
			if(hideAnimation == null)
				hideAnimation = getDefaultHideAnimation();
			hide(hideAnimation);
		}
	}
	
	/** a target of {@link #hide()} */
	protected void hide(Animation hideAnimation) {
		if(hideAnimation == null){
			hideWithoutAnimation();
		}
		else{
			// The hide animation's end listener finishes the hide, so onHidden runs only after the
			// animation completes.
			adContainer.startAnimation(setupHideAnimation(hideAnimation));
		}
	}
	
	protected void hideWithoutAnimation(){
		adContainer.setVisibility(View.GONE);
		onHidden();
	}
	
	protected void onHidden(){
		if(presentingDialog != null)
			presentingDialog.dismiss();
		
		presentingDialog = null;
		// onDismissScreen is reported on every hide path, including the one taken after a link
		// tap.
		adListener.onDismissScreen(ad);
		
		finish();
	}
	
	protected Animation closeButtonAnimation(){
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(500);
		return animation;
	}

	/** bind a listener that shows the ad and the close button to the animation object */
	protected Animation setupShowAnimation(Animation showAnimation){
		Animation closeButtonAnimation = closeButtonAnimation();
		
		Animation.AnimationListener listener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				adContainer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				adListener.onPresentScreen(ad);
				// The close button stays GONE during the slide-in and fades in over 500 ms only
				// after it, so it cannot be tapped mid-animation.
				closeButtonImageView.startAnimation(closeButtonAnimation);
				closeButtonImageView.setVisibility(View.VISIBLE);
			}
		};
		showAnimation.setAnimationListener(listener);
		return showAnimation;
	}

	static Animation getDefaultHideAnimation() {
		// The default hide slides the container down by its own full height (Y from 0 to 1.0 of
		// itself) over 500 ms.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		animation.setDuration(500);
		return animation;
	}

	static Animation getDefaultShowAnimation() {
		// The default show slides the container in from one parent-height below to its place (Y
		// from 1.0 to 0 of the parent) over 700 ms.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(700);
		return animation;
	}

	/**
	 * A no-op listener that stands in when the ad has no listener.
	 */
	private static class NullAdListener implements InterstitialAdListener {

		@Override
		public void onReceiveAd(InterstitialAd ad) {}

		@Override
		public void onFailedToReceiveAd(InterstitialAd ad, InterstitialAdRequest.Error error) {}

		@Override
		public void onPresentScreen(InterstitialAd ad) {}

		@Override
		public void onDismissScreen(InterstitialAd ad) {}

		@Override
		public void onLeaveApplication(InterstitialAd ad) {}
	}
}
