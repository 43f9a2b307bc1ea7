/*
 * Wraps the FairBid ad SDK for a Qt Android activity, running banner, interstitial and rewarded
 * ads through static state. initAds builds the single instance once consent allows. Its
 * constructor reads screen metrics, applies consent, starts the SDK with auto-requesting off, sets
 * up interstitials and, if Qt already asked for one, the banner. Each format's listener sets or
 * clears a was...Received flag and calls MyQtActivity.updateQtAdStatus so the Qt side sees the
 * change. The banner lives in a FrameLayout attached to the window's root view; Qt passes a target
 * rectangle through showFyberBannerAd, and positionFyberBannerAd scales and translates the
 * container on the UI thread to fit it.
 */
package org.qtproject.qt.android.bindings;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.Banner;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.banner.BannerOptions;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.mediation.MediatedNetwork;
import com.fyber.fairbid.ads.mediation.MediationStartedListener;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.user.UserInfo;

/**
 * All state is static, so there is one set of ads per process. The instance itself is used only
 * for adRevenuePaid, which the listeners reach through m_instance.
 */
public class MyFyber {

    /**
     * Set by initAds and null until then; initAds and showFyberInterstitial test it to tell
     * whether the SDK has been started.
     */
    public static MyFyber m_instance = null;
    /**
     * Set at the end of the constructor; requestFyberBanner refuses to build a banner before this
     * is true.
     */
    public static boolean wasFyberInitialized = false;
    /**
     * Ready flags that the Qt side reads after updateQtAdStatus. Each is cleared before a request
     * and on failure, and set when the SDK reports an ad is ready.
     */
    public static boolean wasFyberBannerReceived = false;
    public static boolean wasFyberRewardedReceived = false;
    public static boolean wasFyberInterstitialReceived = false;

    /**
     * mInterstitialAdRetries counts load failures since the last available interstitial; once it
     * passes this limit, the timed retries stop. Each counter is reset to zero when its ad
     * arrives.
     */
    private static int allowedRetries = 3;
    private static int mRewardedAdRetries = 0;
    private static int mInterstitialAdRetries = 0;
    private static int mBannerViewRetries = 0;

    /**
     * True when the ratio of the long screen side to the short one exceeds 16:9; computed in
     * setUpMetrics.
     */
    public static boolean isDeviceWithRoundedCorners = false;
    /**
     * The window's root view group that the banner is added to. It is set in createAdBanner only
     * when the decor root is a ViewGroup, so otherwise it stays null and the banner is never
     * attached.
     */
    private static ViewGroup viewGroup = null;
    private static RewardedListener fyberRewardedAdListener = null;
    private static InterstitialListener fyberInterstitialListener = null;

    /**
     * Container that the SDK renders the banner into; null means no banner has been created yet or
     * aboutToQuit has destroyed it.
     */
    public static FrameLayout bannerView = null;
    /**
     * Makes sure the container is added to viewGroup only once, when the first banner loads.
     */
    private static boolean wasAdBannerAddedToLayout = false;
    /**
     * Last visibility and rectangle requested by Qt, in root-view pixels; positionFyberBannerAd
     * reads them on every layout pass. The negative defaults shift the container up and left by
     * its own default size until Qt sends real values.
     */
    private static boolean doShowBannerAd = false;
    private static float bannerX = -320;
    private static float bannerY = -50;
    private static float bannerHeight = 50;
    private static float bannerWidth = 320;

    /**
     * Ad volume from 0 to 1; any value below 0.01 mutes the SDK.
     */
    public static float myVolume = 0.5f;
    /**
     * Ad size in pixels, derived from the screen in setUpMetrics. The width is the shorter screen
     * side but at least 320, and the height is a fixed fraction of it but at least 50.
     */
    public static int finalAdWidth = 320;
    public static int finalAdHeight = 50;

    /**
     * Name of the rendering SDK of the last banner impression, stored in onShow.
     */
    public static  String bannerRenderingSdk = "";
    /**
     * The last choice given to setConsent. Personalized until the user revokes it.
     */
    private static boolean personalizedConsent = true;
    /**
     * initAds creates this once, guarded by m_instance.
     */
    public MyFyber()    {

        // Metrics are set before anything reads outMetrics or finalAdWidth. The user's consent is
        // applied before the SDK starts.
        setUpMetrics();
        setConsent(personalizedConsent);

        // Only logs each mediated network's start result; startup goes on either way.
        MediationStartedListener listener = new MediationStartedListener() {
            @Override
            public void onNetworkStarted(MediatedNetwork network) {
                Log.d(MyConstants.LOG_TAG, String.format("onNetworkStarted (%s,%s)", network.getName(), network.getVersion()));
            }
            @Override
            public void onNetworkFailedToStart(MediatedNetwork network, String errorMessage) {
                Log.d(MyConstants.LOG_TAG, String.format("onNetworkFailedToStart (%s,%s,%s)", network.getName(), network.getVersion(), errorMessage));
            }
        };

        // Applies the current volume before start, so the first ads already follow it.
        FairBid.Settings.setMuted(myVolume < 0.01f);

        // With auto-requesting off, ads load only through the explicit Interstitial.request and
        // Rewarded.request calls in this class.
        FairBid.configureForAppId("YOUR_FAIRBID_APP_ID")
                .enableLogs()
                .disableAutoRequesting()
                .withMediationStartedListener(listener)
                .start(MyQtActivity.m_instance);

        // Interstitials are prepared at startup, while rewarded ads wait for requestFyberRewarded.
        // The banner is built now only if Qt asked for one before initialization; otherwise it is
        // built later through requestFyberBanner.
        createInterstitial();
        if (MyQtActivity.wasBannerRequested) {
            createAdBanner();
        }
        wasFyberInitialized = true;
    }


    /**
     * Tears down the banner on the UI thread. It hides the container, detaches it from the root
     * view if attached, destroys the SDK banner and clears bannerView, so requestFyberBanner can
     * build a new one.
     */
    public static void aboutToQuit() {
        MyQtActivity.m_instance.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (bannerView != null) {
                            bannerView.setVisibility(View.INVISIBLE);
                            bannerView.invalidate();
                            if (viewGroup != null) {
                                // removeView runs only when the container really is a child,
                                // because viewGroup is set before the first banner loads and adds
                                // it.
                                if (viewGroup.indexOfChild(bannerView) >= 0) {
                                    viewGroup.removeView(bannerView);
                                    viewGroup.invalidate();
                                }
                            }
                            Banner.destroy("YOUR_BANNER_PLACEMENT_ID");
                            bannerView = null;
                            Log.d(MyConstants.LOG_TAG, "MyFyber.bannerView.destroy() - DONE ");
                        }
                    }
                }
        );
    }

    /**
     * All view work is posted to the UI thread, so the caller returns at once and the banner
     * appears later.
     */
    public static void createAdBanner()  {

        MyQtActivity.m_instance.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {

                        // Builds a new container unless an earlier call already did. The check runs
                        // here, where bannerView is set.
                        if (bannerView != null) { return; }
                        bannerView = new FrameLayout(MyQtActivity.m_instance);
                        bannerView.setClipChildren(false);
                        bannerView.setClipToPadding(false);
                        bannerView.setPaddingRelative( 0, 0,0,0);
                        bannerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                        // Portrait tablets get a fixed pixel size: the Qt rectangle scaled by
                        // density/1.75, with a floor of 1.1. At density 2.0 the factor is 1.143,
                        // so a 320x50 rectangle gives a 365x57 container; at density 1.5 the floor
                        // applies and gives 352x55. Other devices let the container wrap the ad.
                        if (isPortrait() && MyQtActivity.isTablet()) {
                            float dbw = Math.max(1.1f, outMetrics.density / 1.75f);
                            float dbh = Math.max(1.1f, outMetrics.density / 1.75f);
                            bannerView.setLayoutParams(new ViewGroup.LayoutParams((int) (bannerWidth * dbw), (int) (bannerHeight * dbh)));
                        }
                        else {
                            bannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                        // Adaptive sizing is requested only in the same portrait-tablet case that
                        // fixed the container size above.
                        Banner.show(
                                "YOUR_BANNER_PLACEMENT_ID",
                                new BannerOptions()
                                        .placeInContainer(bannerView)
                                        .setAdaptive(isPortrait() && MyQtActivity.isTablet()),
                                MyQtActivity.m_instance
                        );
                        Banner.setBannerListener(new BannerListener() {
                            /*
                             * Called when the banner has been displayed on the screen.
                             *
                             * @param placementId the Placement ID for this ad
                             * @param impressionData the [ImpressionData] for this impression
                             */
                            @Override
                            public void onShow(String placementId, ImpressionData impressionData) {
                                // Records which network rendered the impression and reports its
                                // revenue through adRevenuePaid, then fits the container to the
                                // creative's measured size.
                                bannerRenderingSdk = impressionData.getRenderingSdk();
                                Log.d(MyConstants.LOG_TAG, "onAdDisplayed -> Fyber Banner "+bannerRenderingSdk);
                                m_instance.adRevenuePaid(impressionData);
                                //Position Banner based on Status
                                positionFyberBannerAd();
                            }

                            /*
                             * Called when the banner has received an ad.
                             *
                             * @param placementId the Placement ID for this ad
                             */
                            @Override
                            public void onLoad(String placementId) {
                                MyQtActivity.m_instance.runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // Publishes the ad's height-to-width ratio to Qt;
                                                // with finalAdWidth 1080 and finalAdHeight 168 the
                                                // ratio is about 0.156.
                                                float myRatio =  (finalAdHeight*1.0f / (finalAdWidth*1.0f));
                                                MyQtActivity.setAppProperty_Float ("onlineBanner_HtoW_Ratio",myRatio);
                                                Log.d(MyConstants.LOG_TAG, String.format("Screen Size { Width: %d, Height: %d, Density: %f} AdSize { finalAdWidth: %d, finalAdHeight: %d, H/W:%f}",
                                                        outMetrics.widthPixels ,  outMetrics.heightPixels ,  outMetrics.density ,  finalAdWidth ,  finalAdHeight ,  myRatio));

                                                Log.d(MyConstants.LOG_TAG, "onAdLoaded -> Fyber Banner");
                                                // A successful load clears the retry count and tells
                                                // Qt that a banner is ready.
                                                mBannerViewRetries = 0;
                                                wasFyberBannerReceived = true;
                                                MyQtActivity.updateQtAdStatus(MyConstants.ADS_BANNER);

                                                // The first loaded banner attaches the container to
                                                // the root view, and later loads reuse it. The int
                                                // argument of addView is a child index: MATCH_PARENT
                                                // is -1, which appends the container as the last,
                                                // topmost child. The last Qt request is then applied
                                                // again, because Qt may have sent its rectangle
                                                // before the ad existed.
                                                if (!wasAdBannerAddedToLayout && viewGroup != null) {
                                                    viewGroup.addView(bannerView, FrameLayout.LayoutParams.MATCH_PARENT);
                                                    wasAdBannerAddedToLayout = true;
                                                }
                                                showFyberBannerAd(doShowBannerAd, bannerX, bannerY, bannerWidth, bannerHeight);
                                            }
                                        }
                                );
                            }

                            /*
                             * Called when the banner failed to load.
                             *
                             * @param placementId the Placement ID for this ad
                             * @param error the exception details
                             */
                            @Override
                            public void onError(String placementId, BannerError error) {
                                wasFyberBannerReceived = false;
                                // Qt is notified on failure too, so it sees the cleared flag.
                                MyQtActivity.updateQtAdStatus(MyConstants.ADS_BANNER);

                                Log.d(MyConstants.LOG_TAG, String.format("onAdDisplayFailed (%s) -> Fyber  Banner", error.getErrorMessage()));
                            }

                            /**
                             * Called when the banner has registered a click action.
                             *
                             * @param placementId the Placement ID for this ad
                             */
                            @Override
                            public void onClick(String placementId) {
                                Log.d(MyConstants.LOG_TAG, "onAdClicked -> Fyber Banner");
                                // Reports the click to the Qt side; no reload happens here.
                                MyQtActivity.setAdBannerClicked();
                            }


                            /**
                             * Called when the ad is about to make a request.
                             *
                             * @param placementId the Placement ID for this ad
                             */
                            @Override
                            public void onRequestStart(String placementId, String requestId) {
                                Log.d(MyConstants.LOG_TAG, String.format("onRequestStart (%s,%s)-> Fyber Banner", placementId, requestId));
                            }
                        });

                        // Attach to the window's root view group and reposition the banner on layout changes.
                        View rootView = MyQtActivity.m_instance.getWindow().getDecorView().getRootView();
                        // If the root is not a ViewGroup, the container is never attached and no
                        // layout listener repositions it.
                        if (rootView instanceof ViewGroup) {
                            viewGroup = (ViewGroup) rootView;
                            bannerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // Runs on every global layout pass; the null check skips
                                    // passes that come after aboutToQuit has cleared bannerView.
                                    if (bannerView != null) {
                                        Log.d(MyConstants.LOG_TAG, "-- Fyber -- BANNER SIZE ----- Height: " + finalAdHeight + " Width:" +  finalAdWidth);
                                        positionFyberBannerAd();
                                    }
                                }
                            });
                        }

                        // Marks the banner as not yet received and notifies Qt; the loading itself
                        // was started by Banner.show above.
                        loadAdBanner();
                    }
                }
        );
    }
    /**
     * Replaces any earlier interstitial listener and requests an ad at once. The constructor calls
     * this, and so does showFyberInterstitial when no listener exists.
     */
    public static void createInterstitial()  {

        fyberInterstitialListener = new InterstitialListener() {
            /*
             * Called when an interstitial is now available for display.
             * @param placementId the Placement ID for this ad
             */
            @Override
            public void onAvailable(String placementId) {
                Log.d(MyConstants.LOG_TAG, "onAvailable -> Fyber Interstitial");
                mInterstitialAdRetries = 0;
                wasFyberInterstitialReceived = true;
                MyQtActivity.updateQtAdStatus(MyConstants.ADS_INTERSTITIAL);
            }

            /*
             * Called when an interstitial could not be loaded.
             * @param placementId the Placement ID for this ad
             */
            @Override
            public void onUnavailable(String placementId) {
                Log.d(MyConstants.LOG_TAG, String.format("onUnavailable -> Fyber  Interstitial"));
                wasFyberInterstitialReceived = false;
                MyQtActivity.updateQtAdStatus(MyConstants.ADS_INTERSTITIAL);
                // Counts this failure and stops after allowedRetries. With 3 allowed, failures 1
                // to 3 schedule a retry; the fourth returns here, and no more retries happen until
                // an available ad resets the count.
                if (++mInterstitialAdRetries > allowedRetries) {
                    return;
                }

                // Retry interstitial after a delay that grows with each attempt.
                new CountDownTimer(mInterstitialAdRetries * 60000, (mInterstitialAdRetries * 60000) - 5000) {
                    // onTick does nothing; only onFinish matters. Retry n waits n minutes, so the
                    // retries come after 60, 120 and then 180 seconds.
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        loadInterstitial();
                    }
                }.start();
            }

            /*
             * Called when an interstitial has been displayed on the screen.
             * @param placementId the Placement ID for this ad
             * @param impressionData the [ImpressionData] for this impression
             */
            @Override
            public void onShow(String placementId, ImpressionData impressionData) {
                Log.d(MyConstants.LOG_TAG, "onShow -> Fyber  Interstitial");
                m_instance.adRevenuePaid(impressionData);
            }

            /*
             * Called when an interstitial failed to display.
             * @param placementId the Placement ID for this ad
             */
            @Override
            public void onShowFailure(String placementId, ImpressionData showFailure) {
                Log.d(MyConstants.LOG_TAG, String.format("onShowFailure (%s) -> Fyber  Interstitial", showFailure.getJsonString()));
                // Hands focus back to the Qt app on the UI thread, since showFyberInterstitial
                // cleared it before showing. A new interstitial is then requested at once, without
                // counting a retry.
                MyQtActivity.m_instance.runOnUiThread(new Runnable() { public void run() {
                    MyQtActivity.setAppProperty_Bool("appHasFocus", true);
                }});
                loadInterstitial();
            }

            /*
             * Called when an interstitial has registered a click action.
             * @param placementId the Placement ID for this ad
             */
            @Override
            public void onClick(String placementId) {
                Log.d(MyConstants.LOG_TAG, "onAdClicked -> Fyber  Interstitial");
            }

            /*
             * Called when an interstitial has been hidden from the screen.
             * @param placementId the Placement ID for this ad
             */
            @Override
            public void onHide(String placementId) {
                Log.d(MyConstants.LOG_TAG, "onHide -> Fyber  Interstitial");
                // Once the ad closes, focus returns to Qt and the next interstitial is requested,
                // so one can be ready for the following show.
                MyQtActivity.m_instance.runOnUiThread(new Runnable() { public void run() {
                    MyQtActivity.setAppProperty_Bool("appHasFocus", true);
                }});

                loadInterstitial();
            }

            /**
             * Called when the ad is about to make a request.
             *
             * @param placementId the Placement ID for this ad
             */
            @Override
            public void onRequestStart(String placementId, String requestId) {
                Log.d(MyConstants.LOG_TAG, String.format("onRequestStart (%s,%s)-> Fyber  Interstitial", placementId, requestId));
            }
        };
        // The listener is installed before the first request, so that request's callbacks reach
        // it.
        Interstitial.setInterstitialListener(fyberInterstitialListener);
        loadInterstitial();
    }

    /**
     * Builds the rewarded listener and requests the first ad; requestFyberRewarded calls this only
     * while no listener exists.
     */
    public static void createRewarded() {
        Log.d(MyConstants.LOG_TAG, "createRewarded -> Fyber Rewarded");

        fyberRewardedAdListener = new RewardedListener() {
            /*
             * Called when a rewarded ad is now available for display.
             * @param placementId the Placement ID for this ad
             */
            @Override
            public void onAvailable(String placementId) {
                Log.d(MyConstants.LOG_TAG, "onAvailable -> Fyber Rewarded");
                mRewardedAdRetries = 0;
                wasFyberRewardedReceived = true;
                MyQtActivity.updateQtAdStatus(MyConstants.ADS_REWARDED);
            }

            /*
             * Called when a rewarded ad could not be loaded.
             * @param placementId the Placement ID for this ad
             */
            @Override
            public void onUnavailable(String placementId) {
                Log.d(MyConstants.LOG_TAG, String.format("onUnavailable -> Fyber  Rewarded"));
                // No retry is scheduled here; a new load starts only when requestFyberRewarded is
                // called again.
                wasFyberRewardedReceived = false;
                MyQtActivity.updateQtAdStatus(MyConstants.ADS_REWARDED);
            }

            /*
             * Called when a rewarded ad failed to display.
             * @param placementId the Placement ID for this ad
             */
            @Override
            public void onShowFailure(String placementId, ImpressionData showFailure) {
                Log.d(MyConstants.LOG_TAG, String.format("onShowFailure (%s) -> Fyber  Rewarded", (showFailure.toString())));
                // A failed show clears the ready flag and tells Qt; no new request is made here.
                wasFyberRewardedReceived = false;
                MyQtActivity.updateQtAdStatus(MyConstants.ADS_REWARDED);
            }

            /*
             * Called when a rewarded ad has been displayed on the screen.
             * @param placementId the Placement ID for this ad
             * @param impressionData the [ImpressionData] for this impression
             */
            @Override
            public void onShow(String placementId, ImpressionData impressionData) {
                Log.d(MyConstants.LOG_TAG, "onShow -> Fyber Rewarded");
                m_instance.adRevenuePaid(impressionData);
            }

            /*
             * Called when a rewarded ad has registered a click action.
             * @param placementId the Placement ID for this ad
             */
            @Override
            public void onClick(String placementId) {
                // A click reports appHasFocus as false to Qt, on the UI thread.
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d(MyConstants.LOG_TAG, "onAdClicked -> Fyber Rewarded");
                        MyQtActivity.setAppProperty_Bool("appHasFocus", false);
                    }
                });

            }

            /*
             * Called when a rewarded ad has been hidden from the screen.
             * @param placementId the Placement ID for this ad
             */
            @Override
            public void onHide(String placementId) {
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d(MyConstants.LOG_TAG, "onAdHidden -> Fyber Rewarded");
                        MyQtActivity.setAppProperty_Bool("appHasFocus", true);
                        // Closing the ad marks the rewarded ad as used and tells Qt. No reload is
                        // requested here, so the next ad needs requestFyberRewarded.
                        wasFyberRewardedReceived = false;
                        MyQtActivity.updateQtAdStatus(MyConstants.ADS_REWARDED);
                    }
                });
            }

            /*
             * Called when a rewarded ad completed; the reward is granted when isComplete is true.
             * @param placementId the Placement ID for this ad
             */
            @Override
            public void onCompletion(String placementId, boolean isComplete) {
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d(MyConstants.LOG_TAG, String.format("onCompletion (%s) -> Fyber  Rewarded", isComplete));
                        // The reward is passed on only when the SDK reports the ad as completed;
                        // otherwise the event is only logged.
                        if (isComplete) {
                            MyQtActivity.setAdRewardedCompleted();
                        }
                    }
                });
            }
            /**
             * Called when the ad is about to make a request.
             *
             * @param placementId the Placement ID for this ad
             */
            @Override
            public void onRequestStart(String placementId, String requestId) {
                Log.d(MyConstants.LOG_TAG, String.format("onRequestStart (%s,%s)-> Fyber Rewarded", placementId, requestId));
            }
        };
        Rewarded.setRewardedListener(fyberRewardedAdListener);
        loadRewarded();
    }
    /**
     * When DO_CHECK_FOR_CONSENT is set and consent is missing, this first asks MyCMP. It then
     * reads doInitAds_ConsentGiven again, so the SDK starts in this call only if the flag is true
     * by then. Once m_instance is set, later calls build no other instance.
     */
    public static void initAds() {
        if (MyConstants.DO_CHECK_FOR_CONSENT == true && MyCMP.doInitAds_ConsentGiven == false) {
            MyCMP.getConsent();
        }
        if (MyConstants.DO_CHECK_FOR_CONSENT == false ||
                MyCMP.doInitAds_ConsentGiven) {
            if (m_instance == null) {
                m_instance = new MyFyber();
            }
        }
    }

    /**
     * Refreshes the metrics on every call, so it also updates finalAdWidth, finalAdHeight and
     * isDeviceWithRoundedCorners. A square screen counts as landscape because the test is strictly
     * greater.
     */
    public static boolean isPortrait() {
        setUpMetrics();
        return (outMetrics.heightPixels > outMetrics.widthPixels);
    }

    /**
     * Resets the banner flag and notifies Qt, and only once the container exists; it makes no SDK
     * request.
     */
    public static void loadAdBanner() {
        if (bannerView != null) {
            wasFyberBannerReceived = false;
            MyQtActivity.updateQtAdStatus(MyConstants.ADS_BANNER);
        }
    }


    /**
     * Clears the ready flag before the request, so Qt sees not-ready until onAvailable sets the
     * flag again. Qt is notified after the request is issued.
     */
    public static void loadInterstitial() {
        wasFyberInterstitialReceived = false;
        Interstitial.request("YOUR_INTERSTITIAL_PLACEMENT_ID");
        MyQtActivity.updateQtAdStatus(MyConstants.ADS_INTERSTITIAL);
    }

    /**
     * Same order as loadInterstitial: clear the flag, make the request, notify Qt. onAvailable or
     * onUnavailable later sets the final state.
     */
    public static void loadRewarded () {
        wasFyberRewardedReceived = false;
        Rewarded.request("YOUR_REWARDED_PLACEMENT_ID");
        MyQtActivity.updateQtAdStatus(MyConstants.ADS_REWARDED);
    }

    public static void onPause() {
    }

    public static void onResume() {
    }
    public static void onStop() {
    }

    /**
     * Fits the container into Qt's last rectangle (bannerX, bannerY, bannerWidth, bannerHeight) by
     * scaling it about its top-left corner and translating it, then shows the banner. When
     * doShowBannerAd is false, it only hides the banner. It also sends the final scale factors to
     * Qt as onlineBanner_W_Scale and onlineBanner_H_Scale.
     */
    private static void positionFyberBannerAd() {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() { public void run() {
            if (bannerView != null) {
                if (doShowBannerAd) {
                    if (isPortrait() && MyQtActivity.isTablet() ) {
                        float dbw = Math.max(1.1f, outMetrics.density / 1.75f);
                        float dbh = Math.max(1.1f, outMetrics.density / 1.75f);
                        bannerView.getLayoutParams().width = (int) (bannerWidth * dbw);
                        bannerView.getLayoutParams().height = (int) (bannerHeight * dbh);
                    }
                    else  {
                        bannerView.getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
                        bannerView.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
                    }
                    // bW_1 and bH_1 measure the SDK's first child view. They are used when the
                    // container has not been laid out yet and reports a size of zero.
                    int bW_1,bH_1,bW_4,bW_5;
                    try {
                        // getChildAt(0) returns null when the SDK has added no view yet; the
                        // exception this causes is caught and both sizes become 0.
                        bW_1 = bannerView.getChildAt(0).getWidth();
                        bH_1 = bannerView.getChildAt(0).getHeight();
                    } catch (Exception e)     {
                        Log.d(MyConstants.LOG_TAG, "positionFyberBannerAd-Exception(bW_1)");
                        bW_1=0;
                        bH_1=0;
                    }


                    bW_5=bW_4 = 0;
                    // In landscape, the widths of the views four and five levels down the chain of
                    // first children are read. If any level is missing or is not a ViewGroup, the
                    // cast or null access throws and both widths become 0, which turns off the
                    // wide-banner branch below.
                    if (!isPortrait()) {
                        try    {
                            bW_5 =  ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) bannerView.getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0).getWidth();
                            bW_4 =  ((ViewGroup) ((ViewGroup) ((ViewGroup) bannerView.getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0).getWidth();
                            Log.d(MyConstants.LOG_TAG, "getWidth - 5 " + bW_5);
                            Log.d(MyConstants.LOG_TAG, "getWidth - 4 " + bW_4);
                        } catch (Exception e)     {
                            Log.d(MyConstants.LOG_TAG, "positionFyberBannerAd-Exception(bW_4,bW_5)");
                            bW_5 = 0;
                            bW_4 = 0;
                        }
                    }

                    // The scale is the smallest of 1, target width over measured width and target
                    // height over measured height, so the ad is only ever shrunk. The target width
                    // is the smaller of bannerWidth and finalAdWidth. Example: a 1080x168
                    // container in a 320x50 rectangle gives min(320/1080, 50/168) = 0.296. With no
                    // measured size, the scale stays 1.
                    float myScale = 1;
                    if (bannerView.getWidth() > 0 && bannerView.getHeight() > 0) {

                        if (isPortrait()) {
                            myScale = Math.min(1.0f,
                                                    Math.min(Math.min(bannerWidth, finalAdWidth) / (float) bannerView.getWidth(),
                                                             bannerHeight / (float)bannerView.getHeight() ));
                        }
                        else {
                            myScale = Math.min(1.0f,
                                           Math.min( Math.min(bannerWidth, finalAdWidth) / (float) bannerView.getWidth(),
                                                    bannerHeight / (float)bannerView.getHeight()));
                        }
                    }
                    else if (bW_1 > 0 && bH_1 > 0) {
                        if (isPortrait()) {
                            myScale = Math.min(1.0f,Math.min( Math.min(bannerWidth, finalAdWidth) / (float) bW_1,
                                                              bannerHeight / (float)bH_1));
                        }
                        else {
                            myScale = Math.min(1.0f,Math.min( Math.min(bannerWidth, finalAdWidth) / (float) bW_1,
                                                              bannerHeight / (float)bH_1));
                        }

                    }

                    Log.d(MyConstants.LOG_TAG, "bannerView.getWidth():" + bannerView.getWidth() +  " bannerView.getHeight():"+ bannerView.getHeight()  +
                            " bannerView.getScaleX():" + bannerView.getScaleX()  +  " bannerView.getScaleY():" + bannerView.getScaleY());

                    Log.d(MyConstants.LOG_TAG, "MyFyber.bannerWidth:" + MyFyber.bannerWidth  +
                                                 " MyFyber.bannerHeight:" + MyFyber.bannerHeight  +
                                                 " MyFyber.finalAdHeight:" + MyFyber.finalAdHeight  +
                                                 " MyFyber.finalAdWidth:" + MyFyber.finalAdWidth);

                    // With the pivot at the top-left, scaling shrinks toward the translation
                    // origin, so the offsets below can be worked out in unscaled rectangle
                    // coordinates.
                    bannerView.setPivotX(0);
                    bannerView.setPivotY(0);
                    float ww,hh;
                    // ww and hh are the unscaled size used for centring, taken from the container
                    // or, when that is zero, from its child.
                    ww = (bannerView.getWidth()>0 ? bannerView.getWidth(): (float)bW_1);
                    hh = (bannerView.getHeight()>0 ? bannerView.getHeight(): (float)bH_1);
                    // Wide-banner case, in landscape only: the inner view (bW_5) is narrower than
                    // its parent (bW_4), and the child is more than 9.2 times as wide as it is
                    // tall. Scaling then uses the inner width, and the translation subtracts half
                    // the scaled margin, so the inner view is centred rather than its wider
                    // parent. Example: bW_5 728, bW_4 1000, hh 90 and a 320x50 rectangle give
                    // scale 0.44, a 320-pixel width, a W scale of 1 and an extra left shift of
                    // 0.44*272/2 = 60.
                    if (!isPortrait() && bW_4>0 && bW_5>0 && bW_5<bW_4 && ((float)bW_1 / (float)bH_1) > 9.2f) {
                        myScale = Math.min(
                                     1.0f,
                                     Math.min( (Math.min(bannerWidth, finalAdWidth) / (float) bW_5),
                                                 bannerHeight / hh));
                        float finalUnscaledWidth = (bW_5 * myScale);
                        float finalUnscaledHeight = (hh * myScale);
                        float bannerWidthScaling = 1.0f;
                        // Reports the scaled size as a fraction of the Qt rectangle;
                        // bannerWidthScaling is fixed at 1.
                        MyQtActivity.setAppProperty_Float("onlineBanner_W_Scale", bannerWidthScaling* finalUnscaledWidth / bannerWidth);
                        MyQtActivity.setAppProperty_Float("onlineBanner_H_Scale",bannerWidthScaling* finalUnscaledHeight / bannerHeight);

                        bannerView.setScaleX(myScale);
                        bannerView.setScaleY(myScale);
                        bannerView.setTranslationX(bannerX+ bannerWidth * (1.0f-bannerWidthScaling* finalUnscaledWidth / bannerWidth)/2.0f - (myScale*(bW_4-bW_5)/2.0f) );
                        bannerView.setTranslationY( bannerY+Math.max(0,(bannerHeight - (hh * myScale) )/2.0f));
                    }
                    else {
                        // Normal case: centres the scaled container in the rectangle, and
                        // Math.max(0, ...) stops it from moving left of or above the rectangle.
                        // With ww 1080, hh 168 and scale 0.296, the x offset is 0 and the y offset
                        // is about 0.1.
                        float bannerWidthScaling = 1.0f;
                        MyQtActivity.setAppProperty_Float("onlineBanner_W_Scale", bannerWidthScaling* myScale*ww/ bannerWidth);
                        MyQtActivity.setAppProperty_Float("onlineBanner_H_Scale",bannerWidthScaling* myScale*hh/bannerHeight );

                        bannerView.setScaleX(myScale);
                        bannerView.setScaleY(myScale);
                        bannerView.setTranslationX(bannerX+ Math.max(0,(bannerWidth - (ww*(myScale) ))/2.0f));
                        bannerView.setTranslationY( bannerY+Math.max(0,(bannerHeight - (hh*(myScale) ))/2.0f));
                    }

                    Log.d(MyConstants.LOG_TAG, "myScale:" + myScale  +  " bW_1:"+ bW_1  +  " bH_1:"+ bH_1  +
                            " bW_4:" + bW_4  +  " bW_5:" + bW_5);

                    // The container becomes visible only after its scale and translation are set;
                    // Banner.show is then called again for the same container.
                    bannerView.setVisibility(View.VISIBLE);
                    bannerView.invalidate();

                    Banner.show(
                            "YOUR_BANNER_PLACEMENT_ID",
                            new BannerOptions()
                                    .placeInContainer(bannerView)
                                    .setAdaptive(isPortrait() && MyQtActivity.isTablet()),
                            MyQtActivity.m_instance
                    );

                } else {
                    // Hides only when the container is not already invisible, so repeated hide
                    // requests do not call Banner.hide again.
                    if (bannerView.getVisibility() != View.INVISIBLE) {
                        Banner.hide("YOUR_BANNER_PLACEMENT_ID");
                        bannerView.setVisibility(View.INVISIBLE);
                        Log.d(MyConstants.LOG_TAG, "Banner.hide -> Fyber Banner");
                    }
                }
            }
                }
        });
    }
    /**
     * Builds the banner on demand, only after initialization and only while no container exists,
     * so repeated calls do not stack banners.
     */
    public static void requestFyberBanner() {
        if (bannerView == null && wasFyberInitialized) {
            createAdBanner();
        }
    }


    /**
     * The first call builds the listener and makes a request; later calls only request again.
     */
    public static void requestFyberRewarded() {
        Log.d(MyConstants.LOG_TAG, "requestFyberRewarded -> Fyber Rewarded");
        if (fyberRewardedAdListener == null) {
            createRewarded();
        }
        else {
            loadRewarded();
        }
    }


    /**
     * Both grant and revoke go through setConsent, which stores the choice, so a choice made
     * before initAds is the one the constructor applies.
     */
    public static void requestPersonalizedAdsPermission() {
        setConsent(true);
    }

    public static void revokePersonalizedAdsPermission() {
        setConsent(false);
    }

    /**
     * Sets GDPR and LGPD consent to the same value. The choice is stored first, and any Throwable
     * from the SDK calls is caught without a log, so the caller carries on.
     */
    public static void setConsent(boolean personalized) {
        personalizedConsent = personalized;
        try {
            if (personalized) {
                UserInfo.setGdprConsent(true, MyQtActivity.m_instance);
                UserInfo.setLgpdConsent(true, MyQtActivity.m_instance);
            } else {
                UserInfo.setGdprConsent(false, MyQtActivity.m_instance);
                UserInfo.setLgpdConsent(false, MyQtActivity.m_instance);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Stores the volume and mutes when it is below 0.01: 0.005 mutes, 0.01 does not. Only the
     * muted state reaches the SDK, not the level.
     */
    public static void setFyberAdVolume(float myAdVolume) {
        myVolume = myAdVolume;
        boolean setAsMuted = myVolume < 0.01f;
        try {
            FairBid.Settings.setMuted(setAsMuted);
            Log.d(MyConstants.LOG_TAG, "Fyber-> setAppVolume: "+myVolume);
        } catch (Throwable e) {
            Log.d(MyConstants.LOG_TAG, "Fyber-> Failed to setFyberAdVolume ",e);
        }
    }
    /**
     * Shared screen data refreshed by setUpMetrics; both stay null until the constructor or
     * isPortrait first calls it.
     */
    public static Display display = null;
    public static DisplayMetrics outMetrics = null;
    /**
     * Reads the default display's metrics and derives the ad size from them. Example: a 1080x2400
     * phone has a ratio of 2.22, above 1.78, so isDeviceWithRoundedCorners is true; finalAdWidth
     * is 1080 and finalAdHeight is (int)(1080*0.15625) = 168. A 1600x2560 tablet has a ratio of
     * 1.6, width 1600 and height 1600*0.125 = 200.
     */
    public static void setUpMetrics(){
        display = MyQtActivity.m_instance.getWindowManager().getDefaultDisplay();
        outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        isDeviceWithRoundedCorners = (((Math.max(outMetrics.widthPixels, outMetrics.heightPixels)*1.0f) / ((float) Math.min(outMetrics.widthPixels, outMetrics.heightPixels))) > (16.0f/9.0f));
        finalAdWidth = Math.max(320, Math.min(outMetrics.widthPixels, outMetrics.heightPixels));
        finalAdHeight = Math.max(50, (int) (finalAdWidth*1.0f*(MyQtActivity.isTablet() ?  0.125f: 0.15625f)));

    }
    /**
     * Entry point for Qt: stores the requested visibility and rectangle, then repositions the
     * banner. A call made before the container exists is dropped without storing anything, so the
     * defaults remain until a call after createAdBanner.
     */
    public static void showFyberBannerAd(boolean myDoShowBannerAd, float myBannerX,float myBannerY,float myBannerWidth,float myBannerHeight) {
        Log.d(MyConstants.LOG_TAG, "Fyber - Positioning Ad( "+myBannerX+","+myBannerY+") - ("+myBannerWidth+","+myBannerHeight+") (wasFyberBannerReceived:"+wasFyberBannerReceived+")");

        if (bannerView == null) {
            return;
        }
        doShowBannerAd = myDoShowBannerAd;
        bannerX = myBannerX;
        bannerY = myBannerY;
        bannerWidth = myBannerWidth;
        bannerHeight = myBannerHeight;

        // When showing, the container is first brought in front of the other root children on the
        // UI thread; hiding needs no reordering.
        if (myDoShowBannerAd) {
            MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                public void run() {
                    if (bannerView != null) {
                        if (viewGroup != null && viewGroup.indexOfChild(bannerView) >= 0) {
                            viewGroup.bringChildToFront(bannerView);
                        }
                        positionFyberBannerAd();
                    }
                }
            });
        }
        else {
            positionFyberBannerAd();
        }
    }



    /**
     * Shows an ad only when the SDK reports one available. appHasFocus is cleared first, and the
     * listener's onHide or onShowFailure sets it back. Without a listener, this starts the SDK or
     * builds the listener instead, so that call shows nothing and a later call can.
     */
    public static void showFyberInterstitial() {
        if (fyberInterstitialListener != null) {
            Log.d(MyConstants.LOG_TAG, "showFyberInterstitialAd");
            if (Interstitial.isAvailable("YOUR_INTERSTITIAL_PLACEMENT_ID")) {
                MyQtActivity.setAppProperty_Bool("appHasFocus", false);
                Interstitial.show("YOUR_INTERSTITIAL_PLACEMENT_ID", MyQtActivity.m_instance);
            } else {
                Log.d(MyConstants.LOG_TAG, "Interstitial ad was not ready to be shown. -> Fyber Interstitial");
            }
        }
        else {
            if (m_instance == null) {
                initAds();
            }
            else {
                createInterstitial();
            }
        }
    }

    /**
     * Depends on the SDK's availability check alone; onHide later marks the ad as used and
     * restores focus.
     */
    public static void showFyberRewarded() {
        Log.d(MyConstants.LOG_TAG, "showFyberRewarded");
        if (Rewarded.isAvailable("YOUR_REWARDED_PLACEMENT_ID")) {
            MyQtActivity.setAppProperty_Bool("appHasFocus", false);
            Rewarded.show("YOUR_REWARDED_PLACEMENT_ID", MyQtActivity.m_instance);
        } else {
            Log.d(MyConstants.LOG_TAG, "Rewarded ad was not ready to be shown. -> Fyber Rewarded");
        }
    }

    /**
     * Logs an ad_impression analytics event with the source, format, unit, net payout and
     * currency. This happens only when both the analytics instance and its Firebase client exist;
     * otherwise the impression is only written to the log.
     */
    public void adRevenuePaid(ImpressionData impressionData) {
        Log.d(MyConstants.LOG_TAG, "adRevenuePaid "+ impressionData.toString());
        if (MyAnalytics.m_instance != null && MyAnalytics.mFirebaseAnalytics != null) {
            Bundle bundle = null;
            String format = "";
            String FYBER_ADAPTERS[] = new String[]{"BANNER", "INTERSTITIAL", "REWARDED"};

            // The placement type's internal code indexes the array, so 0 maps to BANNER, 1 to
            // INTERSTITIAL and 2 to REWARDED.
            format = FYBER_ADAPTERS[impressionData.getPlacementType().getInternalCode()];
            bundle = new Bundle();
            bundle.putString("ad_platform", "Fyber_FairBid");
            bundle.putString("ad_source", impressionData.getDemandSource());
            bundle.putString("ad_format", format);
            bundle.putString("ad_unit_name", impressionData.getNetworkInstanceId());
            bundle.putDouble("value", impressionData.getNetPayout());
            bundle.putString("currency", impressionData.getCurrency());
            MyAnalytics.mFirebaseAnalytics.logEvent("ad_impression", bundle);
        }
    }
}
