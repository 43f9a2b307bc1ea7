/*
 * Connects a Qt app to the FairBid ad SDK for interstitial, rewarded and banner ads, keeping all
 * state in static fields that both the public entry points and the SDK listeners read and write.
 * initAds creates the single instance once consent allows it. Its constructor, on the UI thread,
 * starts the SDK, requests an interstitial and, if MyQtActivity.wasBannerRequested is set, builds
 * a banner. Each format runs the same cycle: create a listener, request, wait for onAvailable or
 * onLoad, then show, and each change to a received flag is reported through
 * MyQtActivity.updateQtAdStatus. Banner placement arrives as a pixel rectangle through
 * showFyberBannerAd and is applied by positionFyberBannerAd with scale and translation, with
 * nearly every step posted through runOnUiThread.
 */
package org.qtproject.qt5.android.bindings;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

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

public class MyFyber {

    /**
     * Single instance created by initAds; a non-null value stops a second SDK start.
     */
    public static MyFyber m_instance = null;
    /**
     * Container the SDK renders the banner into, added to the window root; it is null before
     * createAdBanner and after aboutToQuit, and most banner methods do nothing while it is null.
     */
    public static FrameLayout bannerView;

    /**
     * Last placement passed to showFyberBannerAd, in pixels; the starting values are the same ones
     * the hide call in the banner onLoad handler passes.
     */
    private static float bannerX = -320.0F;
    private static float bannerY = -50.0F;
    private static float bannerWidth = 320.0F;
    private static float bannerHeight = 50.0F;
    /**
     * Pixel size derived by setUpMetrics from the short side of the screen; it is recomputed on
     * every isPortrait call.
     */
    public static int finalAdWidth = 320;
    public static int  finalAdHeight = 50;
    /**
     * Failure counters; only the interstitial one is incremented, by its onUnavailable handler,
     * and each is reset to 0 when its ad becomes available or loads.
     */
    private static int mBannerViewRetries = 0;
    private static int mInterstitialAdRetries = 0;
    private static int mRewardedAdRetries = 0;
    private static int allowedRetries = 3; // Maximum number of delayed interstitial reload attempts
    /**
     * Whether the banner should currently be visible, as last set through showFyberBannerAd.
     */
    private static boolean doShowBannerAd = false;
    /**
     * Window root view captured by createAdBanner; the banner container is added to and removed
     * from it.
     */
    private static ViewGroup viewGroup = null;
    /**
     * Set at the end of the UI-thread start sequence; requestFyberBanner will not build a banner
     * until it is true.
     */
    public static boolean wasFyberInitialized = false;
    /**
     * Received flags are cleared by each load method and set by the listeners once an ad is ready.
     */
    public static boolean wasFyberInterstitialReceived = false;
    public static boolean wasFyberRewardedReceived = false;
    public static boolean wasFyberBannerReceived = false;
    /**
     * Rendering SDK name taken from the most recent banner onShow impression.
     */
    public static String bannerRenderingSdk = "";
    /**
     * False until the first banner onLoad; later loads take the hide-and-restore path instead of
     * adding the view again.
     */
    private static boolean wasAdBannerAddedToLayout = false;
    /**
     * A non-null listener marks that a format's setup has run; showFyberInterstitial and
     * requestFyberRewarded check them to choose between setup and a plain request.
     */
    private static InterstitialListener fyberInterstitialListener;
    private static RewardedListener fyberRewardedAdListener;
    public static DisplayMetrics outMetrics;
    /**
     * True when the long side of the screen is more than 16/9 of the short side, for example 2340
     * over 1080 gives about 2.17.
     */
    public static boolean isDeviceWithRoundedCorners = false;
    /**
     * Ad audio is muted when this is below 0.01; it is read at SDK start and by setFyberAdVolume.
     */
    public static float myVolume = 0.5F;
    public static Display display;

    /**
     * Refreshes all screen metrics as a side effect, so callers also use it to update finalAdWidth
     * and finalAdHeight; a square screen counts as landscape.
     */
    public static boolean isPortrait(){
        setUpMetrics();
        return (outMetrics.heightPixels > outMetrics.widthPixels);
    }

    public static void setUpMetrics(){
        // Metrics are read fresh on every call, so a rotation is picked up the next time any
        // banner method asks for the orientation.
        display = MyQtActivity.m_instance.getWindowManager().getDefaultDisplay();
        outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int hPx = Math.min(outMetrics.widthPixels,outMetrics.heightPixels);
        int minAd_hPx = 320;
        int minAd_vPx = 50;

        float maxRatio = ( (Math.max(outMetrics.widthPixels,outMetrics.heightPixels) * 1.0f) / Math.min(outMetrics.widthPixels,outMetrics.heightPixels)  );
        isDeviceWithRoundedCorners = (maxRatio > (16.0f/9.0f) );

        // Example for a 1080 by 2340 phone: hPx is 1080, finalAdWidth is max(320, 1080) = 1080 and
        // finalAdHeight is 1080 × 0.15625 = 168.75, truncated to 168; on a tablet the 0.125 factor
        // gives 135. The 320 and 50 floors matter only on very small screens.
        finalAdWidth = Math.max(minAd_hPx, hPx);
        finalAdHeight = Math.max( minAd_vPx,(int)(finalAdWidth * 1.0f * (MyQtActivity.isTablet() ? 0.125f : 0.15625f)));
    }

    /**
     * Has no effect; consent reaches the SDK only through setConsent.
     */
    public static void requestPersonalizedAdsPermission() {}

    /**
     * The second check re-reads MyCMP.doInitAds_ConsentGiven after getConsent, so ads start in the
     * same call only if consent is recorded by then; otherwise a later call is needed, and once
     * m_instance is set further calls do nothing.
     */
    public static void initAds(){
        if(MyConstants.DO_CHECK_FOR_CONSENT && !MyCMP.doInitAds_ConsentGiven ) {
            MyCMP.getConsent();
        }

        if((!MyConstants.DO_CHECK_FOR_CONSENT || MyCMP.doInitAds_ConsentGiven) && m_instance == null){
            m_instance = new MyFyber();
        }
    }

    /**
     * All SDK setup is posted to the UI thread, so the constructor returns before the SDK has
     * started and wasFyberInitialized is still false at that point.
     */
    public MyFyber(){
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                setUpMetrics();
                setConsent(true);

                MediationStartedListener mediationListener = new MediationStartedListener() {
                    @Override
                    public void onNetworkStarted(@NonNull MediatedNetwork network) {
                        Log.d(MyConstants.LOG_TAG,
                        String.format("onNetworkStarted (%s,%s)", network.getName(), network.getVersion()));
                    }

                    @Override
                    public void onNetworkFailedToStart(@NonNull MediatedNetwork network, @NonNull String reason) {
                        Log.d(MyConstants.LOG_TAG,
                                String.format("onNetworkFailedToStart (%s,%s,%s)",
                                        network.getName(), network.getVersion(), reason));
                    }
                };
                // Mute state is applied before start so a volume set earlier through
                // setFyberAdVolume takes effect from the first ad.
                FairBid.Settings.setMuted(myVolume < 0.01F);
                // With auto requesting disabled, interstitial and rewarded ads load only through
                // the explicit request calls in loadInterstitial and loadRewarded.
                FairBid.configureForAppId("YOUR_FAIRBID_APP_ID")
                        .enableLogs()
                        .disableAutoRequesting()
                        .withMediationStartedListener(mediationListener)
                        .start(MyQtActivity.m_instance);
                // The interstitial is prepared at every start; rewarded ads are set up only on the
                // first requestFyberRewarded.
                createInterstitial();
                // A banner asked for before the SDK was ready is built here, because
                // requestFyberBanner returns early while wasFyberInitialized is false.
                if( MyQtActivity.wasBannerRequested){
                    createAdBanner();
                }
                // Set last, after the listeners and first requests have been issued.
                wasFyberInitialized = true;
            }
        });
    }

    /**
     * Withdraws both GDPR and LGPD consent through setConsent; ads and listeners already created
     * stay as they are.
     */
    public static void revokePersonalizedAdsPermission() {
        setConsent(false);
    }

    /**
     * Writes GDPR and LGPD consent together on the UI thread; any exception from the SDK is
     * swallowed, so the caller gets no sign of failure.
     */
    public static void setConsent(final boolean allowConsent) {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if(allowConsent) {
                        UserInfo.setGdprConsent(true, MyQtActivity.m_instance);
                        UserInfo.setLgpdConsent(true, MyQtActivity.m_instance);
                    }
                    else{
                        UserInfo.setGdprConsent(false,MyQtActivity.m_instance);
                        UserInfo.setLgpdConsent(false,MyQtActivity.m_instance);
                    }
                }
                catch (Throwable e){}
            }
        });
    }


    /**
     * Builds an ad_impression analytics event from a FairBid impression; it always logs the
     * impression first, and sends nothing while MyAnalytics.m_instance or its analytics object is
     * null.
     */
    public void adRevenuePaid(ImpressionData impressionData) {
        Log.d(MyConstants.LOG_TAG, "adRevenuePaid " + impressionData.toString());

        if( MyAnalytics.m_instance == null ){
            return ;
        }

        if (MyAnalytics.mFirebaseAnalytics == null) {
            return ;
        }

        //Set up the bundle
        Bundle bundle = new Bundle();
        bundle.putString("ad_platform", "Fyber_FairBid");
        bundle.putString("ad_source", impressionData.getDemandSource() );

        //Find what type of ad was this
        String[] adTypes = {"BANNER", "INTERSTITIAL", "REWARDED"};

        // The placement type's internal code is used directly as the array index, so 0 selects
        // BANNER, 1 INTERSTITIAL and 2 REWARDED.
        bundle.putString("ad_format", adTypes[impressionData.getPlacementType().getInternalCode()]);
        bundle.putString("ad_unit_name", impressionData.getNetworkInstanceId());

        bundle.putDouble("value", impressionData.getNetPayout() ); // Net revenue for the impression
        bundle.putString("currency", impressionData.getCurrency()); // Currency of the original transaction, e.g. USD, BRL, EUR

        MyAnalytics.mFirebaseAnalytics.logEvent("ad_impression", bundle);
    }

    //Fyber - Interstitial
    public static void createInterstitial() {
        // Listener creation and the first request run together on the UI thread, and the listener
        // is registered before loadInterstitial so the first availability callback reaches it.
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                // Create a Listener Instance
                fyberInterstitialListener = new InterstitialListener() {
                    @Override
                    public void onAvailable(@NonNull String placementId) {
                        Log.d(MyConstants.LOG_TAG, "onAvailable" + " -> " + "Fyber Interstitial");
                        // A success resets the retry budget, so the next run of failures again
                        // gets up to three delayed reloads.
                        mInterstitialAdRetries = 0;
                        wasFyberInterstitialReceived = true;
                        MyQtActivity.updateQtAdStatus(MyConstants.ADS_INTERSTITIAL);
                    }

                    @Override
                    public void onUnavailable(@NonNull String placementId) {
                        Log.d(MyConstants.LOG_TAG, String.format("onUnavailable" + " -> " + "Fyber " + " Interstitial"));
                        // The status is reported before the retry decision, so the failure is
                        // announced even when retries are exhausted.
                        wasFyberInterstitialReceived = false;
                        MyQtActivity.updateQtAdStatus(MyConstants.ADS_INTERSTITIAL);
                        // The count rises before the check, so the fourth consecutive failure ends
                        // retrying until an onAvailable resets it. Example: failures 1, 2 and 3
                        // schedule reloads after 60000, 120000 and 180000 ms; onTick is empty, so
                        // only onFinish matters.
                        mInterstitialAdRetries++;
                        if (mInterstitialAdRetries > allowedRetries) {
                            return;
                        }
                        // Retry with a delay that grows by one minute per attempt
                        CountDownTimer countDownTimer = new CountDownTimer(mInterstitialAdRetries * 60000, (mInterstitialAdRetries * 60000) - 5000) {
                            @Override
                            public void onTick(long l) {
                            }

                            @Override
                            public void onFinish() {
                                loadInterstitial();
                            }
                        };
                        countDownTimer.start();
                    }

                    @Override
                    public void onRequestStart(@NonNull String placementId) {
                        Log.d(MyConstants.LOG_TAG, String.format("onRequestStart" + " -> " + "Fyber " + " Interstitial"));
                    }

                    @Override
                    public void onShowFailure(@NonNull String placementId, @NonNull ImpressionData impressionData) {
                        Log.d(MyConstants.LOG_TAG, String.format("onShowFailure (%s)", impressionData.getJsonString()) + " -> " + "Fyber " + " Interstitial");
                        // Focus is handed back to the app when showing fails, and a new ad is
                        // requested in place of the one that could not be shown.
                        MyQtActivity.setAppProperty_Bool("appHasFocus", true);
                        loadInterstitial();
                    }

                    @Override
                    public void onShow(@NonNull String placementId, @NonNull ImpressionData impressionData) {
                        Log.d(MyConstants.LOG_TAG, "onShow" + " -> " + "Fyber " + " Interstitial");
                    }

                    @Override
                    public void onClick(@NonNull String placementId) {
                        Log.d(MyConstants.LOG_TAG, "onAdClicked" + " -> " + "Fyber " + " Interstitial");
                    }

                    @Override
                    public void onHide(@NonNull String placementId) {
                        // Hiding is the normal end of a shown interstitial: focus returns to the
                        // app and the next interstitial is requested at once, so one can be ready
                        // for the following show.
                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                            public void run() {
                                Log.d(MyConstants.LOG_TAG, "onHide" + " -> " + "Fyber " + " Interstitial");
                                MyQtActivity.setAppProperty_Bool("appHasFocus", true);
                                loadInterstitial();
                            }
                        });
                    }
                };

                Interstitial.setInterstitialListener(fyberInterstitialListener);
                loadInterstitial();
            }
        });
    }

    public static void loadInterstitial(){
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                // Cleared before the request, so the status sent after it reports not ready until
                // onAvailable sets the flag again.
                wasFyberInterstitialReceived = false;
                // The same placement string is used for the request, the availability check and
                // the show of the interstitial.
                Interstitial.request("803012"); //Calling this automatically start loading it.
                MyQtActivity.updateQtAdStatus(MyConstants.ADS_INTERSTITIAL);

            }
        });
    }

    /**
     * Shows only when the listener exists and the SDK reports the placement available; otherwise
     * it triggers setup and this call shows nothing, so the caller must ask again after the ad
     * becomes available.
     */
    public static void showFyberInterstitial() {
        if(fyberInterstitialListener!= null){
            MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                public void run() {
                    Log.d(MyConstants.LOG_TAG, "showFyberInterstitialAd");
                    if (Interstitial.isAvailable("803012")) {
                        // Focus is marked lost before the show; the onHide and onShowFailure
                        // handlers set it back to true.
                        MyQtActivity.setAppProperty_Bool("appHasFocus", false);
                        Interstitial.show("803012", MyQtActivity.m_instance);
                    } else {
                        Log.d(MyConstants.LOG_TAG, "Interstitial ad was not ready to be shown." + " -> " + "Fyber Interstitial");
                    }
                }
            });
        }
        else{
            // Without an instance the whole SDK start runs, which itself creates the interstitial;
            // with one, only the interstitial setup runs.
            if (m_instance == null) {
                initAds();
            }
            else {
                createInterstitial();
            }
        }
    }
    //-----------------------------------------------------------------------------

    //Fyber - Rewarded
    public static void requestFyberRewarded(){
        // The first request builds and registers the listener, which also loads; later requests
        // only load, reusing that listener.
        Log.d(MyConstants.LOG_TAG, "requestFyberRewarded" + " -> " + "Fyber Rewarded");
        if(fyberRewardedAdListener == null ){
            createRewarded();
        }
        else{
            loadRewarded();
        }
    }

    public static void createRewarded(){
        Log.d(MyConstants.LOG_TAG, "createRewarded" + " -> " + "Fyber Rewarded");
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                // Create a Listener Instance
                fyberRewardedAdListener = new RewardedListener() {
                    @Override
                    public void onAvailable(@NonNull String placementId) {
                        Log.d(MyConstants.LOG_TAG, "onAvailable" + " -> " + "Fyber Rewarded");
                        mRewardedAdRetries = 0;
                        wasFyberRewardedReceived = true;
                        MyQtActivity.updateQtAdStatus(MyConstants.ADS_REWARDED);

                    }

                    @Override
                    public void onUnavailable(@NonNull String placementId) {
                        Log.d(MyConstants.LOG_TAG, String.format("onUnavailable" + " -> " + "Fyber " + " Rewarded"));
                        wasFyberRewardedReceived = false;
                        MyQtActivity.updateQtAdStatus(MyConstants.ADS_REWARDED);
                    }

                    @Override
                    public void onShowFailure(@NonNull String placementId, @NonNull ImpressionData impressionData) {
                        Log.d(MyConstants.LOG_TAG, String.format("onShowFailure (%s)", impressionData.toString()) + " -> " + "Fyber " + " Rewarded");
                        wasFyberRewardedReceived = false;
                        MyQtActivity.updateQtAdStatus(MyConstants.ADS_REWARDED);
                    }

                    @Override
                    public void onShow(@NonNull String placementId, @NonNull ImpressionData impressionData) {
                        Log.d(MyConstants.LOG_TAG, "onShow" + " -> " + "Fyber Rewarded");
                    }

                    @Override
                    public void onClick(@NonNull String placementId) {
                        // A click marks the app as not focused; focus is restored by onHide.
                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                            public void run() {
                                Log.d(MyConstants.LOG_TAG, "onAdClicked" + " -> " + "Fyber Rewarded");
                                MyQtActivity.setAppProperty_Bool("appHasFocus", false);
                            }
                        });
                    }

                    @Override
                    public void onHide(@NonNull String placementId) {
                        // After hiding, the ad counts as used: the flag is cleared but no new ad
                        // is requested here, unlike the interstitial.
                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                            public void run() {
                                Log.d(MyConstants.LOG_TAG, "onAdHidden" + " -> " + "Fyber Rewarded");

                                MyQtActivity.setAppProperty_Bool("appHasFocus", true);
                                wasFyberRewardedReceived = false;
                                MyQtActivity.updateQtAdStatus(MyConstants.ADS_REWARDED);
                            }
                        });
                    }


                    @Override
                    public void onRequestStart(@NonNull String placementId) {
                        Log.d(MyConstants.LOG_TAG, "onRequestStart" + " -> " + "Fyber Rewarded");
                    }

                    @Override
                    public void onCompletion(@NonNull String placementId, boolean userRewarded) {
                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                            public void run() {
                                Log.d(MyConstants.LOG_TAG, String.format("onCompletion (%s)", userRewarded) + " -> " + "Fyber " + " Rewarded");
                                // The reward is granted only when the SDK reports userRewarded; a
                                // completion without it is only logged.
                                if (userRewarded) {
                                    MyQtActivity.setAdRewardedCompleted();
                                }
                            }
                        });
                    }
                };

                Rewarded.setRewardedListener(fyberRewardedAdListener);
                loadRewarded();
            }
        });
    }

    public static void loadRewarded(){
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                Rewarded.request("803011"); //Calling this automatically start loading it.
                // The flag is cleared and reported right after the request, so the ad reads as not
                // ready until onAvailable.
                wasFyberRewardedReceived = false;
                MyQtActivity.updateQtAdStatus(MyConstants.ADS_REWARDED);
            }
        });
    }

    public static void showFyberRewarded() {
        // There is no listener or instance check here; when the SDK reports nothing available the
        // call only logs.
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                Log.d(MyConstants.LOG_TAG, "showFyberRewarded");
                if (Rewarded.isAvailable("803011")) {
                    MyQtActivity.setAppProperty_Bool("appHasFocus", false);
                    Rewarded.show("803011", MyQtActivity.m_instance);
                } else {
                    Log.d(MyConstants.LOG_TAG, "Rewarded ad was not ready to be shown." + " -> " + "Fyber Rewarded");
                }
            }
        });
    }
    //-----------------------------------------------------------------------------

    public static void setFyberAdVolume(final float _newVolume){
        // The value is stored before posting, so the constructor, which also reads myVolume, picks
        // it up if the SDK starts later; for example 0.005 mutes and 0.5 unmutes. Failures are
        // logged, not rethrown.
        myVolume = _newVolume;
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    FairBid.Settings.setMuted(myVolume < 0.01F);
                    Log.d(MyConstants.LOG_TAG,"Fyber-> setAppVolume: " + myVolume);
                }
                catch (Throwable e){
                    Log.d(MyConstants.LOG_TAG,"Fyber-> Failed to setFyberAdVolume ", e);
                }
            }
        });
    }


    //Fyber - Banner
    public static void requestFyberBanner(){
        // Does nothing when a banner already exists or the SDK has not finished starting; in the
        // second case the constructor builds the banner if MyQtActivity.wasBannerRequested is set.
        if(bannerView == null && wasFyberInitialized){
            createAdBanner();
        }
    }

    public static void createAdBanner(){
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {

                    bannerView = new FrameLayout(MyQtActivity.m_instance);

                    bannerView.setClipChildren(false);
                    bannerView.setClipToPadding(false);
                    bannerView.setPaddingRelative(0, 0, 0, 0);
                    bannerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    // Portrait tablets get a fixed size scaled by max(1.1, density / 1.75): with
                    // density 2.0 the factor is about 1.143, giving 365 by 57 for the default 320
                    // by 50, and with density 1.5 the floor of 1.1 gives 352 by 55; other devices
                    // wrap the ad content.
                    if(isPortrait() && MyQtActivity.isTablet()){
                        bannerView.setLayoutParams(new ViewGroup.LayoutParams((int)(bannerWidth*Math.max(1.1f,outMetrics.density/1.75f) ), (int)(bannerHeight*Math.max(1.1f,outMetrics.density/1.75f)) ));
                    }
                    else{
                        bannerView.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }

                // Showing into the container starts the banner; adaptive sizing is used only on
                // portrait tablets, the same case that got a fixed layout size above.
                Banner.show("803013",
                        new BannerOptions()
                                .placeInContainer(
                                        bannerView)
                                .setAdaptive((isPortrait() && MyQtActivity.isTablet())),MyQtActivity.m_instance
                        );

                Banner.setBannerListener(new BannerListener() {
                    @Override
                    public void onLoad(@NonNull String placementId) {

                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                            public void run() {
                                //Store adsize Ratio
                                float HtoW_Ratio = finalAdHeight *1.0f / (finalAdWidth * 1.0f);

                                MyQtActivity.setAppProperty_Float("onlineBanner_HtoW_Ratio", HtoW_Ratio);

                                Log.d(MyConstants.LOG_TAG, String.format(
                                        "Screen Size { Width: %d, Height: %d, Density: %f} AdSize { finalAdWidth: %d, finalAdHeight: %d, Width: %d, Height: %d, H/W:%f}",
                                        outMetrics.widthPixels,outMetrics.heightPixels, outMetrics.density, finalAdWidth, finalAdHeight, finalAdWidth, finalAdHeight, HtoW_Ratio));

                                Log.d(MyConstants.LOG_TAG, "onAdLoaded" + " -> " + "Fyber Banner");
                                mBannerViewRetries = 0;
                                wasFyberBannerReceived = true;
                                MyQtActivity.updateQtAdStatus(MyConstants.ADS_BANNER);

                                if(wasAdBannerAddedToLayout){
                                    // On a later load the container is already in the layout, so
                                    // the current placement is copied first: the hide call after
                                    // 10 ms overwrites the static placement with the starting
                                    // default values, and the copy is restored after 105 ms.
                                    boolean auxSBA = doShowBannerAd;
                                    float auxBX = bannerX;
                                    float auxBY = bannerY;
                                    float auxBW = bannerWidth;
                                    float auxBH = bannerHeight;

                                    // Hide the banner briefly, then restore the previous placement
                                    CountDownTimer countDownTimer = new CountDownTimer(10, 5) {
                                        @Override
                                        public void onTick(long l) { }

                                        @Override
                                        public void onFinish() {
                                            showFyberBannerAd(false, -320.0F, -50.0F, 320.0F, 50.0F);
                                        }
                                    };
                                    countDownTimer.start();

                                    CountDownTimer countDownTimer2 = new CountDownTimer(105, 95) {
                                        @Override
                                        public void onTick(long l) { }

                                        @Override
                                        public void onFinish() {
                                            showFyberBannerAd(auxSBA, auxBX, auxBY, auxBW,auxBH );
                                        }
                                    };
                                    countDownTimer2.start();
                                }
                                else{
                                    // The flag is set before adding the view so later loads take
                                    // the other branch; the view is added only if createAdBanner
                                    // found a ViewGroup root.
                                    wasAdBannerAddedToLayout = true;

                                    if(viewGroup != null){
                                        viewGroup.addView(bannerView);
                                    }
                                    showFyberBannerAd(doShowBannerAd, bannerX, bannerY, bannerWidth,bannerHeight);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(@NonNull String placementId, @NonNull BannerError error) {
                        // A failure only clears the flag and reports it; no retry is scheduled
                        // here.
                        wasFyberBannerReceived = false;
                        MyQtActivity.updateQtAdStatus(MyConstants.ADS_BANNER);
                        Log.d(MyConstants.LOG_TAG, String.format("onAdDisplayFailed (%s)", error.getErrorMessage()) + " -> " + "Fyber " + " Banner");
                    }

                    @Override
                    public void onShow(@NonNull String placementId, @NonNull ImpressionData impressionData) {
                        // Kept in a public field; each display also re-applies the current
                        // placement.
                        bannerRenderingSdk = impressionData.getRenderingSdk();
                        Log.d(MyConstants.LOG_TAG, "onAdDisplayed" + " -> " + "Fyber Banner" + " " + impressionData.getRenderingSdk());
                        positionFyberBannerAd();
                    }

                    @Override
                    public void onClick(@NonNull String placementId) {
                        Log.d(MyConstants.LOG_TAG, "onAdClicked" + " -> " + "Fyber Banner");
                    }

                    @Override
                    public void onRequestStart(@NonNull String placementId) {
                    }
                });

                // The root of the decor view is used as the parent; if it is not a ViewGroup,
                // viewGroup keeps its earlier value and no layout listener is added.
                View rootView = MyQtActivity.m_instance.getWindow().getDecorView().getRootView();
                if(rootView instanceof ViewGroup) {
                    viewGroup = (ViewGroup)rootView;
                    // Any layout pass of the container re-applies scale and position, so size
                    // changes after the ad renders are corrected; the null check covers passes
                    // after aboutToQuit.
                    bannerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if(bannerView != null){
                                Log.d(MyConstants.LOG_TAG,"-- Fyber -- BANNER SIZE ----- Height: "+finalAdHeight + " Width:" +  finalAdWidth);
                                positionFyberBannerAd();
                            }
                        }
                    });
                }
                // Only clears the received flag and reports it; the load itself was started by
                // Banner.show above.
                loadAdBanner();
            }
        });


    }

    /**
     * Does nothing without a container; otherwise marks the banner as not received until the next
     * onLoad.
     */
    public static void loadAdBanner() {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                if (bannerView == null) {
                    return;
                }
                wasFyberBannerReceived = false;
                MyQtActivity.updateQtAdStatus(MyConstants.ADS_BANNER);
            }
        });
    }

    /**
     * Placement values are kept only while a container exists; before that they are logged and
     * dropped, so the first onLoad uses whatever was stored earlier.
     */
    public static void showFyberBannerAd(final boolean _doShowBannerAd, final float _bannerX, final float _bannerY, final float _bannerWidth, final float _bannerHeight) {
        Log.d(MyConstants.LOG_TAG, "Fyber - Positioning Ad( "+_bannerX+","+_bannerY+") - ("+_bannerWidth+","+_bannerHeight+")");
        if (bannerView != null) {
            doShowBannerAd = _doShowBannerAd;
            bannerX = _bannerX;
            bannerY = _bannerY;
            bannerWidth = _bannerWidth;
            bannerHeight = _bannerHeight;
            if(doShowBannerAd){
                            // Re-attach the banner so it sits on top of the current layout
                            MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                public void run() {
                                    // The two posted tasks run in posting order on the UI thread,
                                    // so the view is removed, then added back as the last child of
                                    // the root, then positioned.
                                    if(bannerView != null ) {
                                        if(viewGroup != null && viewGroup.indexOfChild(bannerView) >= 0 ){
                                            viewGroup.removeView(bannerView);
                                        }
                                    }
                                }
                            });

                            MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                public void run() {
                                    if(bannerView != null) {
                                        if (viewGroup != null && viewGroup.indexOfChild(bannerView) < 0) {
                                            viewGroup.addView(bannerView);
                                        }
                                        positionFyberBannerAd();

                                    }
                                }
                            });
            }
            else{
                positionFyberBannerAd();
            }
        }
    }

    /**
     * Runs on the UI thread and reads the static placement when it runs, so the result reflects
     * the most recent showFyberBannerAd values.
     */
    private static void positionFyberBannerAd(){
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                if(bannerView != null) {
                    // With the pivot at the top-left corner, scaling keeps that corner fixed, so
                    // translation alone decides where the ad starts.
                    bannerView.setPivotX(0);
                    bannerView.setPivotY(0);
                }
                if(bannerView != null) {
                    if (doShowBannerAd) {
                        //For Tablets - Set up a bigger size for the Banner
                        if (isPortrait() && MyQtActivity.isTablet()) {
                            bannerView.getLayoutParams().width = (int) (bannerWidth * Math.max(1.1f, outMetrics.density / 1.75f));
                            bannerView.getLayoutParams().height = (int) (bannerHeight * Math.max(1.1f, outMetrics.density / 1.75f));
                        } else {
                            //For Phones
                            bannerView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            bannerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }

                        // Example: requested 640 by 100, finalAdWidth 1080, container 1080 by 168:
                        // min(640, 1080) / 1080 ≈ 0.593 and 100 / 168 ≈ 0.595, so myScale ≈ 0.593.
                        // Before the first layout the container measures 0 by 0, the float
                        // divisions give infinity for positive requested sizes, and myScale stays
                        // 1.
                        float myScale = 1;

                        // Refreshes the screen metrics
                        isPortrait();
                        // Shrink the banner to fit the area requested by Qt, never enlarge it
                        myScale = Math.min(myScale,Math.min(Math.min(bannerWidth, finalAdWidth) / bannerView.getWidth(), bannerHeight / bannerView.getHeight()));

                        Log.d(MyConstants.LOG_TAG, "bannerView.getWidth():" + bannerView.getWidth() + " bannerView.getHeight():" + bannerView.getHeight());
                        Log.d(MyConstants.LOG_TAG, "MyFyber.bannerWidth:" + MyFyber.bannerWidth + " MyFyber.bannerHeight:" + MyFyber.bannerHeight);
                        Log.d(MyConstants.LOG_TAG, "myScale:" + myScale);

                        // These ratios compare the scaled ad with the requested area; in the
                        // example above the width ratio is 0.593 × 1080 / 640 ≈ 1.0 and the height
                        // ratio 0.593 × 168 / 100 ≈ 0.996.
                        float WQtToOnlineBannerScale = (myScale * 1.0f) * bannerView.getWidth() / MyFyber.bannerWidth;
                        float HQtToOnlineBannerScale = (myScale * 1.0f) * bannerView.getHeight() / MyFyber.bannerHeight;
                        MyQtActivity.setAppProperty_Float("onlineBanner_W_Scale", WQtToOnlineBannerScale);
                        MyQtActivity.setAppProperty_Float("onlineBanner_H_Scale", HQtToOnlineBannerScale);
                        bannerView.setScaleX(myScale);
                        bannerView.setScaleY(myScale);

                        // Leftover space is split equally so the ad is centred in the requested
                        // area; in the example the x offset is 0 and the y offset is (100 − 99.6)
                        // / 2 ≈ 0.2 pixels. A negative leftover is clamped to 0, so an oversize ad
                        // starts at the requested corner.
                        float translationX = bannerX + Math.max(0, (bannerWidth - (bannerView.getWidth() * myScale)) / 2);
                        float translationY = bannerY + Math.max(0, (bannerHeight - (bannerView.getHeight() * myScale)) / 2);
                        bannerView.setTranslationX(translationX);
                        bannerView.setTranslationY(translationY);
                        int visible = bannerView.getVisibility();
                        if (visible != View.VISIBLE) {
                            bannerView.setVisibility(View.VISIBLE);

                        }
                        bannerView.invalidate();

                        // Show is issued again on every visible pass, so the SDK renders into the
                        // container again after an earlier Banner.hide.
                        Banner.show("803013",
                                new BannerOptions()
                                        .placeInContainer(
                                                bannerView)
                                        .setAdaptive((isPortrait() && MyQtActivity.isTablet())),MyQtActivity.m_instance
                                );

                    } else {
                        int visible = bannerView.getVisibility();
                        // Hide only acts when the container is not yet invisible, so repeated hide
                        // requests do not call Banner.hide again.
                        if (visible != View.INVISIBLE) {
                            Banner.hide("803013");
                            bannerView.setVisibility(View.INVISIBLE);
                            Log.d(MyConstants.LOG_TAG, "Banner.hide" + " -> " + "Fyber Banner");
                        }
                    }
                }
            }
        });
    }

    //-----------------------------------------------------------------------------

    public static void onPause() {}
    /**
     * Lifecycle hooks have empty bodies; the banner is released only by aboutToQuit.
     */
    public static void onResume() {}
    public static void onStop() {}
    public static void aboutToQuit(){
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                // Tears the banner down in order: hide, detach from the root, destroy the SDK
                // banner, then clear the field so later banner calls do nothing and
                // requestFyberBanner can build a new one.
                if(bannerView != null) {

                    bannerView.setVisibility(View.INVISIBLE);
                    bannerView.invalidate();

                    if (viewGroup != null && viewGroup.indexOfChild(bannerView) >= 0) {
                        viewGroup.removeView(bannerView);
                        viewGroup.invalidate();
                    }
                    Banner.destroy("803013");
                    bannerView = null;
                    Log.d(MyConstants.LOG_TAG, "MyFyber.bannerView.destroy() - DONE ");
                }
            }
        });
    }
    //-----------------------------------------------------------------------------
}
