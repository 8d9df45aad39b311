package com.velvanor.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.velvanor.android.app.flurry.ad.FlurryAdSpaceHelper;
import com.velvanor.android.app.interstitialad.FlurryAdFactory;
import com.velvanor.android.app.interstitialad.GenericInterstitialAd;
import com.velvanor.android.app.interstitialad.GenericInterstitialAdFactory;
import com.velvanor.android.app.interstitialad.GmsAd;
import com.velvanor.android.app.interstitialad.GmsAdFactory;
import com.velvanor.android.app.mopub.MoPubInterstitialAdFactory;
import com.velvanor.android.interstitialad.InterstitialAd;
import com.velvanor.android.interstitialad.InterstitialAdListener;
import com.velvanor.android.interstitialad.InterstitialAdRequest;
import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdPresenter;
import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdRequest;
import com.velvanor.essentials.R;

/**
 * Keeps at most one pending presentation in nextPresentation. It is an app evaluation prompt, an
 * interstitial ad or a delegate-supplied item, chosen on each prepare() and used once by
 * present().
 */
public class MiddleflipUtil {

    private Delegate delegate;
    private GenericInterstitialAdFactory adFactory;
    private FlurryAdFactory flurryAdFactory;
    private TypeDelegate typeDelegate;

    public interface Delegate {
        Activity getActivity();

        void openAppEvaluationUrl();

        void onPresentationFinish();
    }

    public interface TypeDelegate extends Delegate {
        /**
         * Decides the type of next presentation.
         * The value returned will not be stored.
         * If present this method will be called every time before preparing next presentation
         * if there's no preparing or prepared presentation.
         *
         * @note Note that this method will be called also
         * if either presentation type is disabled (i.e. canPresentAppEvaludation() == false)
         * If you want to disable all type, don't use this Presentable implementation.
         * @return type of next presentation or null for use of default decision
         */
        Type getTypeOfNextPresentation();

        /**
         * This method is used to retrieve application custom presentable item.
         * This method is called if the type of next presentation is decided by the
         * method {@link #getTypeOfNextPresentation()} to ApplicationCustom.
         *
         * @return a custom presentable item, or null if there's none.
         */
        Presentable popNextPresentation();
    }

    private MiddleflipUtil() {
    }

    /**
     * Creates a new utility for given interstitial ad factory and delegate.
     *
     * @param delegate delegate for this class.
     */
    public MiddleflipUtil(GenericInterstitialAdFactory adFactory,
                          Delegate delegate) {
        init(adFactory, delegate);
    }

    /**
     * Creates a new utility for given AdMob unit id and delegate.
     *
     * @param delegate delegate for this class.
     */
    public MiddleflipUtil(String admobUnitId,
                          Delegate delegate) {
        init(new GmsAdFactory(admobUnitId), delegate);
    }

    /**
     * Creates a new utility for delegate.
     * The interstitial ad factory for this utility is the {@link GenericInterstitialAdFactory}
     * returned by {@link #createDefaultAdFactory()}.
     *
     * @param delegate delegate for this class.
     */
    public MiddleflipUtil(Delegate delegate) {
        init(createDefaultAdFactory(), delegate);
    }

    /**
     * Creates and returns a {@link GenericInterstitialAdFactory} using administered unit ids.
     * \see getActivity()
     *
     * @return a ad factory
     */
    private GenericInterstitialAdFactory createDefaultAdFactory() {
        // The constructor creates this factory before init() assigns the delegate. This works only
        // because getActivity() is first called inside newAd(), after construction.
        return new GenericInterstitialAdFactory() {
            @Override
            public GenericInterstitialAd newAd() {
                GenericInterstitialAd ad = null;

                // Sources are tried in order: the AdMob unit id resource, then the MoPub unit id
                // resource, then the cached Flurry factory, then the Flurry ad space. If none is
                // configured, the result is null.
                String admobUnitid = ResUtil.getString(getActivity(), "admob_interstitial_unit_id_midl", null);
                if (!TextUtils.isEmpty(admobUnitid)) {
                    ad = new GmsAd(admobUnitid);
                } else {
                    String mopubUnitid = ResUtil.getString(getActivity(), "mopub_interstitial_unit_id_midl", null);
                    if (!TextUtils.isEmpty(mopubUnitid)) {
                        ad = new MoPubInterstitialAdFactory(mopubUnitid).newAd();
                    } else if (flurryAdFactory != null) {
                        ad = flurryAdFactory.newAd();
                    } else {
                        String adSpace = FlurryAdSpaceHelper.getMiddleflipAdSpace(getActivity());
                        if (!TextUtils.isEmpty(adSpace)) {
                            // The Flurry factory is cached in a field, so later calls reuse it and
                            // skip the ad space lookup.
                            flurryAdFactory = new FlurryAdFactory(adSpace);
                            ad = flurryAdFactory.newAd();
                        }
                    }
                }

                return ad;
            }
        };
    }

    private void init(GenericInterstitialAdFactory afactory, Delegate adelegate) {
        adFactory = afactory;
        delegate = adelegate;
        // Only a TypeDelegate can choose the presentation type. A plain Delegate always gets the
        // random default in prepare().
        if (delegate instanceof TypeDelegate) {
            typeDelegate = (TypeDelegate) delegate;
        }
    }

    public Activity getActivity() {
        return delegate.getActivity();
    }

    public GenericInterstitialAdFactory getAdFactory() {
        return adFactory;
    }


    private AppEvaluationDictionary appEvaluationDictionary;

    /**
     * \defgroup app_evaluation App Evaluation
     *
     * About App Evaluation:
     * The function of app evalution will show a blocking alert view just before
     * the interstitial ad of middleflip.
     * The alert view has three buttons "Eval", "Never", "Later".
     * When "Eval" button is pressed, the method delegate.openAppEvaluationUrl() is called.
     * The alert view has the default strings, but you can custom the default string
     * using setAppEvaluationDictionary().
     * @{
     */

    /**
     * \return dictionary strings for the alert view shown during app evaluation.
     * If you don't want to show any dialog, set AppEvaluationDictionary.nullDictionary().
     */
    public AppEvaluationDictionary getAppEvaluationDictionary() {
        // This is built lazily from the activity's resources, so the delegate must already return
        // an activity on first use.
        if (appEvaluationDictionary == null) {
            appEvaluationDictionary = AppEvaluationDictionary.defaultDictionary(getActivity());
        }
        return appEvaluationDictionary;
    }

    /**
     * Sets dictionary strings for the alert view shown during app evaluation.
     */
    public void setAppEvaluationDictionary(AppEvaluationDictionary dict) {
        appEvaluationDictionary = dict;
    }

    public SharedPreferences getAppEvaluationPreferences() {
        return getActivity().getSharedPreferences("appevaluation", Context.MODE_PRIVATE);
    }

    static private final String PREF_KEY_DISABLED = "disabled";

    public boolean isAppEvaluationDisabled() {
        SharedPreferences prefs = getAppEvaluationPreferences();
        return prefs.getBoolean(PREF_KEY_DISABLED, false);
    }

    public boolean setAppEvaluationDisabled(boolean flag) {
        SharedPreferences prefs = getAppEvaluationPreferences();
        // commit() writes synchronously and returns false if the write fails.
        return prefs.edit().putBoolean(PREF_KEY_DISABLED, flag).commit();
    }

    /**
     * @} // defgroup app_evaluation
     */


    public interface Presentable {
        /**
         * Tells whether this presentation is still in preparation.
         *
         * @return true if the content is not prepared yet.
         */
        public boolean isInPreparation();

        /**
         * Presents prepared contents.
         *
         * @param callback This method will be called on the finish of this presentation.
         * @note You must stop using this object after calling this method.
         */
        public void present(OnPresentationFinishCallback callback);


        /**
         * Tells whether this presentation can present prepared content.
         *
         * @return true if present() method can perform
         */
        boolean canPresent();


        /**
         * Cancels this presentation.
         * This method will finish preparation operation.
         *
         * @return true if succeeded to cancel, false for otherwise.
         */
        boolean cancel();

    }

    /**
     * Callback protocol on finish presentation.
     */
    public interface OnPresentationFinishCallback {
        /**
         * Called on finish of presentation.
         * User must stop using the Presentable instance passed on calling {@link Presentable#present(com.velvanor.android.app.MiddleflipUtil.OnPresentationFinishCallback)}.
         */
        public void onPresentationFinish();
    }

    /**
     * This is handed to every Presentable. It forwards to the delegate only when the delegate is
     * non-null.
     */
    private OnPresentationFinishCallback onPresentationFinish = new OnPresentationFinishCallback() {
        @Override
        public void onPresentationFinish() {
            if (delegate != null) {
                delegate.onPresentationFinish();
            }
        }
    };

    /**
     * A presentation counts as prepared once it has a presenter. It can be presented for one hour
     * after that moment.
     */
    static private class Presentation implements Presentable {
        private long timestamp; // milli-seconds from Epoch(1970-1-1)
        private Runnable presenter;
        private Runnable canceller;
        private boolean failed;

        public static Presentation prepared(Runnable aPresenter) {
            Presentation instance = new Presentation();
            instance.timestamp = System.currentTimeMillis();
            instance.presenter = aPresenter;
            return instance;
        }

        public static Presentation preparing() {
            return new Presentation();
        }

        public void setCanceller(Runnable c) {
            canceller = c;
        }

        public void setPresenter(Runnable aPresenter) {
            // The timestamp is reset here, so the hour counts from when the ad arrived rather than
            // from when loading started.
            timestamp = System.currentTimeMillis();
            presenter = aPresenter;
        }

        public boolean isPrepared() {
            return presenter != null;
        }

        public boolean isInPreparation() {
            return !isPrepared() && !failed;
        }

        public boolean isExpired() {
            return isExpired(System.currentTimeMillis());
        }

        public boolean isExpired(long currentTimeMillis) {
            // HOUR_IN_MILLIS = 3,600,000 ms. Example: prepared at t = 1,000 ms, it expires
            // once the time passes 3,601,000 ms.
            long expiredTime = timestamp + DateUtils.HOUR_IN_MILLIS;
            return currentTimeMillis > expiredTime;
        }

        @Override
        public boolean canPresent() {
            return isPrepared() && !isExpired();
        }


        @Override
        public void present(OnPresentationFinishCallback callback) {
            // The callback argument is not used. Finish is reported through the listeners set up
            // during preparation.
            presenter.run();
        }

        public boolean cancel() {
            // This returns false when no canceller was set, as for the app evaluation prompt.
            if (canceller == null) {
                return false;
            } else {
                canceller.run();
                return true;
            }
        }

    }


    public enum Type {
        AppEvaluation,
        InterstitialAd,
        ApplicationCustom,
    }

    private Presentable nextPresentation;

    /**
     * Prepares next presentation for this utility.
     * <p/>
     * You must call this method during the running of the activity.
     * If you want prepare early, you can use {@link android.app.Activity#runOnUiThread(Runnable)}
     * <p/>
     * If the delegate is a {@link TypeDelegate} and
     * {@link TypeDelegate#getTypeOfNextPresentation()} returns {@link Type#ApplicationCustom},
     * this method will call {@link TypeDelegate#popNextPresentation()} delegate method.
     *
     * @post #present() will succeed if the preparation is succeed.
     */
    public void prepare() {
        // An item still loading, or prepared and unexpired, is kept. An expired one falls through
        // and is replaced, as is one whose load failed.
        if (nextPresentation != null) {
            if (nextPresentation.isInPreparation() || nextPresentation.canPresent()) {
                return;
            }
        }
        // An expired or failed item is cancelled, so its loaded ad is released.
        cancel();
        assert nextPresentation == null;

        Presentable next = null;

        Type type = null;
        if (typeDelegate != null) {
            type = typeDelegate.getTypeOfNextPresentation();
        }
        // When the delegate gives no type, the prompt is chosen with about a 50% chance if it may
        // be shown. Otherwise an interstitial ad is always chosen.
        if (type == null) {
            // default provider using uniformed random number generator
            if (canPresentAppEvaludation() && !(Math.random() < 0.5)) {
                type = Type.AppEvaluation;
            } else {
                type = Type.InterstitialAd;
            }
        }

        assert type != null;

        switch (type) {
            case InterstitialAd:
                next = prepareInterstitialAd();
                break;

            case AppEvaluation:
                next = prepareAppEvaluationPrompt();
                break;

            case ApplicationCustom:
                // Only a TypeDelegate can produce this type, so typeDelegate is non-null here. A
                // null result leaves nothing prepared.
                next = typeDelegate.popNextPresentation();
                break;
        }
        // The value may be null when no ad source is configured or preparation could not start.
        // present() then returns false until prepare() runs again.
        nextPresentation = next;
    }

    /**
     * \return true if the prompt of app evaluation can be present.
     * This method will return true iff user hasn't pushed the button "Never",
     * and if getAppEvaluationDictionary() != AppEvaluationDictionary.nullDictionary()
     */
    public boolean canPresentAppEvaludation() {
        // The dictionary is compared by identity with the NULL singleton. A separate dictionary
        // with all fields null still counts as showable.
        return !isAppEvaluationDisabled()
                && getAppEvaluationDictionary() != AppEvaluationDictionary.nullDictionary();
    }

    /**
     * Cancels preparation.
     * If prepared content exists, release that.
     */
    public void cancel() {
        // The cancel result is ignored. The slot is cleared either way.
        if (nextPresentation != null) {
            nextPresentation.cancel();
        }
        nextPresentation = null;
    }

    /**
     * Starts next presentation prepared before.
     * To prepare the contents, prepare method must be called previously. <br/>
     * Presets behaviors are as follows:
     * 1. the prompt of App evaluation, if user hasn't pushed "Never" button previously,
     * 2. interstitial ad, if the "prepare" method has been called before
     * (and before elapsing some time from the preparation)
     *
     * @return true if the presentation has been started
     *
     * @pre you've called method "prepare" during the activity running
     */
    public boolean present() {
        // This returns false while the item is still loading or after it has expired. The slot is
        // kept so a later prepare() can replace it.
        if (nextPresentation == null || !nextPresentation.canPresent()) {
            return false;
        }
        nextPresentation.present(onPresentationFinish);
        // The slot is cleared after presenting, so each prepared item is shown at most once.
        nextPresentation = null;
        return true;
    }


    private Presentation prepareMiddleflip() {
        // This is the fallback through the SG ad API. A null request means no ad can be requested.
        SGAdInterstitialAdRequest request = SGAdInterstitialAdRequest.newAdRequest(getActivity(), SGAdInterstitialAdRequest.AdType.Middleflip);
        if (request == null) {
            Log.d("Middleflip", "newAdRequest() returned null");
            return null;
        }

        final Presentation presentation = Presentation.preparing();
        final InterstitialAd ad = new InterstitialAd(getActivity());

        // set ad listener
        ad.setAdListener(new InterstitialAdListener() {
            @Override
            public void onReceiveAd(InterstitialAd ad) {
                // Show the ad
                presentation.setPresenter(new Runnable() {
                    @Override
                    public void run() {
                        SGAdInterstitialAdPresenter.present(SGAdInterstitialAdRequest.AdType.Middleflip, ad);
                    }
                });
            }

            @Override
            public void onFailedToReceiveAd(InterstitialAd ad, InterstitialAdRequest.Error error) {
                presentation.failed = true;
                // The slot is cleared only if this is still the current presentation, so a newer
                // one from a later prepare() is not discarded.
                if (nextPresentation == presentation) {
                    nextPresentation = null;
                }
                Log.d("Middleflip", "unable to retrieve: " + error.getDescription());
            }

            @Override
            public void onPresentScreen(InterstitialAd interstitialAd) {
                // do nothing
            }

            @Override
            public void onDismissScreen(InterstitialAd ad) {
                // A tap on the ad leaves the app and then dismisses it, so only this reports the end.
                delegate.onPresentationFinish();
            }

            @Override
            public void onLeaveApplication(InterstitialAd ad) {
            }
        });

        // load ad
        ad.loadAd(request);

        presentation.setCanceller(new Runnable() {
            @Override
            public void run() {
                ad.stopLoading();
            }
        });

        return presentation;
    }

    /**
     * Starts preparing of an interstitial ad.
     *
     * @param ad a GenericInterstitialAd instance
     * @return a Presentable instance, or null if ad cannot be prepared for some reason.
     */
    private Presentation prepareGenericInterstitial(final GenericInterstitialAd ad) {
        final Presentation presentation = Presentation.preparing();
        // A false result means loading never started. Returning null lets prepareInterstitialAd
        // fall back to prepareMiddleflip.
        boolean result = ad.prepare(getActivity(), new GenericInterstitialAd.PrepareListener() {
            @Override
            public void onReceiveAd(GenericInterstitialAd ad) {
                presentation.setPresenter(new Runnable() {
                    @Override
                    public void run() {
                        showGenericInterstitial(ad);
                    }
                });

            }

            @Override
            public void onFailedToReceiveAd(GenericInterstitialAd ad) {
                presentation.failed = true;
                if (nextPresentation == presentation) {
                    nextPresentation = null;
                    Log.d("Middleflip", "unable to retrieve interstitial");
                }
            }
        });

        if (!result) {
            return null;
        } else {
                presentation.setCanceller(new Runnable() {
                    @Override
                    public void run() {
                ad.destroy();
                    }
                });

            return presentation;
        }
    }

    private void showGenericInterstitial(final GenericInterstitialAd ad) {
        boolean result = ad.show(getActivity(), new GenericInterstitialAd.ShowListener() {
            @Override
            public void onDismiss(GenericInterstitialAd ad) {
                delegate.onPresentationFinish();
            }

            @Override
            public void onLeaveApplication(GenericInterstitialAd ad) {

            }
        });
        // If showing fails, finish is reported at once, since no listener callback will follow.
        if (!result) {
            delegate.onPresentationFinish();
        }
    }


    private Presentable prepareGenericInterstitial() {

        GenericInterstitialAd generic = null;
        if (adFactory != null) {
            generic = adFactory.newAd();
        }

        if (generic == null) {
            return null;
        }

        return prepareGenericInterstitial(generic);
    }

    private Presentable prepareInterstitialAd() {
        // The factory-made ad is tried first. The SG ad API is used only when that yields nothing.
        Presentable ad = prepareGenericInterstitial();
        if (ad == null) {
            ad = prepareMiddleflip();
        }

        return ad;
    }


    public static class AppEvaluationDictionary {
        public CharSequence dialogMessage;
        public CharSequence evaluateButtonText;
        public CharSequence neverButtonText;
        public CharSequence laterButtonText;

        public static AppEvaluationDictionary defaultDictionary(Context context) {
            AppEvaluationDictionary dict = new AppEvaluationDictionary();
            dict.dialogMessage = context.getString(R.string.appeval_message);
            dict.evaluateButtonText = context.getString(R.string.appeval_eval);
            dict.neverButtonText = context.getString(R.string.appeval_never);
            dict.laterButtonText = context.getString(R.string.appeval_later);
            return dict;
        }

        /**
         * This is the sentinel for "show no prompt". It is recognised only by identity in
         * canPresentAppEvaludation.
         */
        private static AppEvaluationDictionary NULL = new AppEvaluationDictionary();

        public static AppEvaluationDictionary nullDictionary() {
            return NULL;
        }
    }


    private Presentation prepareAppEvaluationPrompt() {

        final AppEvaluationDictionary dict = getAppEvaluationDictionary();

        // prepare alert dialog
        final AlertDialog dialog;
        {
            // The dialog cannot be cancelled, so it closes only through one of the three buttons.
            // Each button reports finish to the delegate.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setMessage(dict.dialogMessage)
                    .setPositiveButton(dict.evaluateButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            delegate.openAppEvaluationUrl();
                            delegate.onPresentationFinish();
                        }
                    })
                    .setNegativeButton(dict.neverButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // After this is persisted, canPresentAppEvaludation returns false
                            // until the flag is cleared.
                            setAppEvaluationDisabled(true);
                            delegate.onPresentationFinish();
                        }
                    })
                    .setNeutralButton(dict.laterButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            delegate.onPresentationFinish();
                        }
                    });
            // The dialog is built at prepare time and bound to the activity current at that
            // moment.
            dialog = builder.create();
        }


        // This is prepared immediately and has no canceller, so the one-hour expiry starts now.
        return Presentation.prepared(new Runnable() {
            @Override
            public void run() {
                // This is checked again so that a prompt prepared before "Never" was pressed is
                // not shown. Finish is then reported at once, since no button will report it.
                if (!isAppEvaluationDisabled()) {
                    dialog.show();
                } else {
                    delegate.onPresentationFinish();
                }
            }
        });
    }

}
