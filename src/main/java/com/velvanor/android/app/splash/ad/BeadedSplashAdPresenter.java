/*
 * Splash ad presenter that can show either a generic interstitial ad or a bead ad, looked up by
 * instance id through EasyBead's OptionalManager; isBeadPrioritized decides which one is tried
 * first. It forwards readiness, failure, presentation and dismissal to the SplashActivityScheduler
 * given in prepareAd. prepareAd must be called before the other methods, since it sets the
 * scheduler and the handler. When the bead refuses to show, it retries every second while the bead
 * stays available, until an ad is presented or presentInterstitialAdRightNow stops the retries for
 * good.
 */
package com.velvanor.android.app.splash.ad;

import android.app.Activity;
import android.os.Handler;

import com.velvanor.android.app.bead.EasyBead;
import com.velvanor.android.app.bead.OptionalManager;
import com.velvanor.android.app.interstitialad.GenericInterstitialAd;

public class BeadedSplashAdPresenter implements SplashAdPresenter,
GenericInterstitialAd.PrepareListener, GenericInterstitialAd.ShowListener
{
  private boolean isBeadPrioritized;
  private String beadInstanceId;

  private Activity activity;
  private StartMainActivity startMainActivity;
  private GenericInterstitialAd ad;
  private SplashActivityScheduler scheduler;
  private Handler handler;
  /**
   * One-way latch: once unscheduleBeadShowTimer sets it, it stays true and blocks both new and
   * already posted bead retries.
   */
  private boolean timerStopped;
  
  @SuppressWarnings("unused")
  private BeadedSplashAdPresenter()
  {    
  }
  
  public BeadedSplashAdPresenter(Activity activity, 
                                 GenericInterstitialAd ad, 
                                 String beadInstanceId, boolean isBeadPrioritized,
                                 StartMainActivity startMainActivity) 
  {
    this.activity           = activity;
    this.ad                 = ad;
    this.beadInstanceId     = beadInstanceId;
    this.isBeadPrioritized  = isBeadPrioritized;
    this.startMainActivity  = startMainActivity;
  }

  @Override
  public void prepareAd(SplashActivityScheduler scheduler) 
  {
    this.scheduler = scheduler;
    this.handler = new Handler();
    
    // The ad counts as present if the generic ad accepted the prepare request or a bead is already
    // on hand.
    boolean isAbsent = true;
    if (this.ad != null && ad.prepare(activity, this)) {
      isAbsent = false;
    }
    
    // A bead already on hand is reported as prepared at once; onInterstitialAdRequested below then
    // sets the state to Requested and posts the right-now timer.
    if (this.isBeadAvailable())
    {
      scheduler.onInterstitialAdProbablyPrepared();
      isAbsent = false;
    }
    
    if (isAbsent) {
      scheduler.onInterstitialAdAbsent();
    } else {
      scheduler.onInterstitialAdRequested();
    }
  }
  
  private OptionalManager getBeadOptionalManager()
  {
    return EasyBead.getOptionalManager();
  }
  
  private boolean isBeadAvailable()
  {
    return (getBeadOptionalManager().getBead(beadInstanceId) != null);
  }
  
  private boolean showBead()
  {
    // Back may have left the splash already; no ad over the main activity.
    if (activity.isFinishing()) return false;
    boolean result = false;
    if (this.isBeadAvailable() && this.scheduler != null)
    {
      // The Runnable handed to showAd reports dismissal to the scheduler when it runs.
      result = getBeadOptionalManager().showAd(beadInstanceId, activity, new Runnable() {
        @Override
        public void run() {
          scheduler.onInterstitialAdDismissed();
        }
      });
      
      if (result) {
        this.onInterstitialAdPresented();
      } else {
        // A refused bead show is retried after 1000 ms. When this is called from
        // presentInterstitialAdRightNow the timer is already stopped, so there is no retry and the
        // caller falls back to the other ad.
        this.scheduleBeadShowTimer();
      }
    }
    return result;
  }
  
  private boolean showGenericAd()
  {
    if (activity.isFinishing()) return false;
    boolean shown = false;
    if (this.ad != null && this.ad.isReadyToShow() 
        && this.ad.show(activity, this))
    {
      this.onInterstitialAdPresented();
      shown = true;
    }
    return shown;
  }

  @Override
  public void onReceiveAd(GenericInterstitialAd ad) {
    // While the bead is prioritized and on hand, the generic ad's arrival is not reported, since
    // the bead is what will be shown.
    if (!this.isBeadPrioritized || !this.isBeadAvailable())
    {
      scheduler.onInterstitialAdProbablyPrepared();
    }
  }

  @Override
  public void onFailedToReceiveAd(GenericInterstitialAd ad) {
    // A failed generic load is reported as Absent only when no bead can stand in for it.
    if (!this.isBeadAvailable())
    {
      scheduler.onInterstitialAdAbsent();
    }
  }

  @Override
  public void presentInterstitialAdIfAvailable() {
    // Only the prioritized kind is tried here; the other kind waits for
    // presentInterstitialAdRightNow.
    if (this.isBeadPrioritized)
    {
      this.showBead();
    }
    else
    {
      this.showGenericAd();
    }
  }

  @Override
  public void presentInterstitialAdRightNow() 
  {
    // Stopped first so that a pending retry cannot show a bead after this final attempt.
    this.unscheduleBeadShowTimer();

    boolean failed = false;
    if (this.isBeadPrioritized)
    {
      // Example: with the bead prioritized and the bead refused, the generic ad is tried next.
      // Only if both fail does the scheduler hear Absent, which in this phase starts the main
      // activity.
      failed = !this.showBead() && !this.showGenericAd();
    } else
    {
      failed = !this.showGenericAd() && !this.showBead();
    }
    if (failed) {
      scheduler.onInterstitialAdAbsent();
    }
  }

  @Override
  public void startMainActivity() 
  {
    if (this.ad != null) {
      // The generic ad is destroyed before handing off; no bead clean-up happens here.
      this.ad.destroy();
    }
    startMainActivity.startMainActivity();
    
  }

  @Override
  public void onDismiss(GenericInterstitialAd ad) {
    scheduler.onInterstitialAdDismissed();
  }

  @Override
  public void onLeaveApplication(GenericInterstitialAd ad) {
    
  }

  private void onInterstitialAdPresented()
  {
    this.unscheduleBeadShowTimer();
    scheduler.onInterstitialAdPresented();
  }
  
  private void scheduleBeadShowTimer()
  {
    if (!timerStopped) {
      // Posted on the handler created in prepareAd. The flag is checked again at run time because
      // it may have been set after posting.
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (!timerStopped) {
            showBead();
          }
        }
      }, 1000);
    }
  }
  
  private void unscheduleBeadShowTimer()
  {
    this.timerStopped = true;
  }
}
