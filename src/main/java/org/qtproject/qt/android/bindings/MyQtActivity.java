/*
 * Extends QtActivity with static entry points that reach Android services: review prompts,
 * connectivity and haptic checks, screen insets, screen-size tests, sharing, orientation,
 * vibration, and ad requests handed to MyFyber. Results go back to native code through the
 * setAppProperty_* native methods as named values, often after moving to the UI thread with
 * runOnUiThread. Every static method goes through m_instance, which the constructor sets, so they
 * need this activity to exist first. Lifecycle callbacks forward pause, resume and stop to MyFyber
 * and the billing source, and quitting ends with the process being killed.
 */
package org.qtproject.qt.android.bindings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.List;

public class MyQtActivity extends QtActivity {
    /**
     * Set by the constructor and read by every static method here, so they act on the most
     * recently built activity.
     */
    public static MyQtActivity m_instance;
    /**
     * Holds the bundle passed to the latest onCreate; it is null on a fresh start.
     */
    public static Bundle mySavedInstanceState;
    /**
     * Bound to the main looper, so delayed work posted here runs on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Last volume given to setAdVolume; it stays 0.5 until that is called.
     */
    public static float myVolume = 0.5f;
    public static boolean wasBannerRequested = false;
    /**
     * Declared native, so the body comes from a JNI library rather than from Java.
     */
    public static native void setShowOkDialogFor(String title, String body, String text);
    public static ViewGroup viewGroup = null;
    public static boolean isFullyDrawn = false;
    public static boolean isAboutToQuit = false;

    /**
     * Filling the handle here makes it usable from construction onward, before onCreate runs.
     */
    public MyQtActivity() {
        m_instance = this;
    }

    /**
     * Only raises the flag and tells MyFyber; the actual exit happens in onPause, which finishes
     * the task and kills the process once isAboutToQuit is true.
     */
    public static void aboutToQuit() {
        isAboutToQuit = true;
        Log.d(MyConstants.LOG_TAG, "............................ aboutToQuit");

        MyFyber.aboutToQuit();
    }

    public static void askReview() {
        // The review request is asynchronous: its listener moves to the UI thread and launches the
        // review flow only if the request succeeded, and a failed request does nothing.
        ReviewManager manager = ReviewManagerFactory.create(m_instance);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener( task -> {
            m_instance.runOnUiThread(new Runnable() {
                public void run() {
                    if (task.isSuccessful()) {
                        // We can get the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();

                        Task<Void> flow = manager.launchReviewFlow(m_instance, reviewInfo);
                        flow.addOnCompleteListener(flowTask -> {
                            // Nothing to do once the review flow has finished.
                        });
                    }
                }
            });
        });
    }

    public static native void setAdBannerClicked();
    public static native void setAdRewardedCompleted();

    /**
     * Each setter passes one named value to native code; names used in this class, such as
     * InternetOn or insetTop, are the keys that side reads.
     */
    public static native void setAppProperty_Bool(String x, boolean y);
    public static native void setAppProperty_Float(String x, float y);
    public static native void setAppProperty_Int(String x, int y);

    public static void checkCapabilities() {
        m_instance.runOnUiThread(new Runnable() {
            public void run() {
                setAppProperty_Int("Android_SDK_INT", Build.VERSION.SDK_INT);
                MyQtActivity.mVibrator = (Vibrator)m_instance.getSystemService(VIBRATOR_SERVICE);
                // hasHaptic is only ever set to true here, so on a device without a vibrator the
                // property keeps whatever value native code started with.
                if(MyQtActivity.mVibrator != null && MyQtActivity.mVibrator.hasVibrator()) {
                    setAppProperty_Bool("hasHaptic", true);
                }
            }
        });
    }

    public static void checkInternetConnection() {
        m_instance.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Any throwable in this block ends in the catch below.
                    ConnectivityManager conman = (ConnectivityManager) m_instance.getSystemService(CONNECTIVITY_SERVICE);
                    Network network = conman.getActiveNetwork();
                    if (network == null) {
                        setAppProperty_Bool("InternetOn", false);
                    } else {
                        NetworkCapabilities cap = conman.getNetworkCapabilities(network);
                        setAppProperty_Bool("InternetOn", cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));
                    }
                } catch (Throwable t) {
                    // On failure, assume the connection is available.
                    setAppProperty_Bool("InternetOn", true);
                    Log.d(MyConstants.LOG_TAG, "- Failed to checkInternetConnection ", t);
                }
                // Cleared on both the success path and the failure path, so the pending flag
                // always drops after one check.
                setAppProperty_Bool("checkIC_Pending", false);
            }
        });
    }

    /**
     * Runs on the calling thread. Below API 28 both insets stay 0. API 28 and 29 read the display
     * cutout's safe insets. API 30 and up read navigation-bar and cutout insets from the current
     * window metrics, whether or not the bars are visible.
     */
    public static void computeInsets() {
        WindowManager w = m_instance.getWindowManager();
        int insetTop = 0;
        int insetLeft = 0;
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.P) {
            if (sdkInt < Build.VERSION_CODES.R) {
                try {
                    DisplayCutout cutout = w.getDefaultDisplay().getCutout();
                    if(cutout != null) {
                        List<Rect> rect = cutout.getBoundingRects();
                        // A cutout with no bounding rectangles leaves both insets at 0.
                        if (rect.size() > 0) {
                            insetLeft = cutout.getSafeInsetLeft();
                            insetTop = cutout.getSafeInsetTop();
                        }
                    }
                } catch(Throwable t) {
                    Log.d(MyConstants.LOG_TAG, "- Failed to getCutout");
                }
            } else {
                // The two type masks are ORed, so each side gets the union of both inset kinds.
                Insets insets = w.getCurrentWindowMetrics().getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
                insetLeft = insets.left;
                insetTop = insets.top;
            }
        }
        // Both values are in pixels and are sent even when they are 0.
        setAppProperty_Int("insetLeft", insetLeft);
        setAppProperty_Int("insetTop", insetTop);
    }

    /**
     * Only logs the SDK level; nothing on screen changes.
     */
    public static void hideAndroidSplashScreen() {
        Log.d(MyConstants.LOG_TAG, "............................ hideAndroidSplashScreen " + Build.VERSION.SDK_INT);
    }

    /**
     * Returns true when the physical diagonal is at least 6.8 inches; any failure returns false.
     */
    public static boolean isTablet() {
        boolean isT = false;
        try {
            Context context = m_instance;
            // Screen diagonal in inches
            double screenSize;
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Pixels divided by dots per inch gives inches on each axis. For example, 1080 x 2400
            // px at 400 dpi is 2.7 x 6.0 in, a diagonal near 6.58, so false. A 1600 x 2560 screen
            // at 320 dpi is 5 x 8 in, about 9.43, so true.
            float x = dm.widthPixels/dm.xdpi;
            float y = dm.heightPixels/dm.ydpi;
            screenSize = Math.sqrt(Math.pow(x,2) + Math.pow(y,2));
            Log.d(MyConstants.LOG_TAG, "{ screenSize:" + screenSize + " }");
            isT = (screenSize >= 6.8);
        } catch (Throwable t) {
            Log.d(MyConstants.LOG_TAG, "- Failed to compute screen size ", t);
        }
        return isT;
    }

    public static void openSettingsForTTS() {
        m_instance.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Intent intent = new Intent();
                    // Opens the text-to-speech settings screen by its action string. If no
                    // activity handles it, startActivity throws and the failure is only logged.
                    intent.setAction("com.android.settings.TTS_SETTINGS");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    m_instance.startActivity(intent);
                } catch (Throwable t) {
                    Log.d(MyConstants.LOG_TAG, "- Failed to openSettingsForTTS");
                }
            }
        });
    }

    /**
     * Shared by checkCapabilities, prepareForVibrate and vibrate; each of them assigns it again
     * from the system service.
     */
    static Vibrator mVibrator = null;
    private static boolean isPreparedForVibrate = false;
    /**
     * Called at the start of every vibrate; isPreparedForVibrate is only ever set to true, never
     * back to false.
     */
    public static void prepareForVibrate() {
        mVibrator = (Vibrator)m_instance.getSystemService(VIBRATOR_SERVICE);
        if(mVibrator.hasVibrator()) { isPreparedForVibrate = true; }
    }

    public static void reportFullyDrawnFunc() {
        m_instance.runOnUiThread(new Runnable() {
            public void run() {
                // The check and the set both run on the UI thread, so only the first call reports
                // fully drawn, even if several calls are queued.
                if(isFullyDrawn == false) {
                    Log.d(MyConstants.LOG_TAG, "............................ reportFullyDrawnFunc");
                    m_instance.reportFullyDrawn();
                    isFullyDrawn = true;
                }
            }
        });
    }

    public static void requestBanner() {
        // Only the first call asks MyFyber for a banner; the flag is set either way, so later
        // calls do nothing.
        if (wasBannerRequested == false) {
            MyFyber.requestFyberBanner();
        }
        wasBannerRequested = true;
    }
    public static void requestPersonalizedAdsPermission() {
        MyFyber.requestPersonalizedAdsPermission();
        // Consent is sought only when consent checks are enabled in MyConstants and MyCMP has not
        // yet recorded consent.
        if(MyConstants.DO_CHECK_FOR_CONSENT && (MyCMP.doInitAds_ConsentGiven == false)) {
            MyCMP.getConsent();
        }
    }
    public static void requestRewarded() {
        // Skips the request when a rewarded ad has already been received.
        if (MyFyber.wasFyberRewardedReceived == false) {
            MyFyber.requestFyberRewarded();
        }
    }
    public static void revokePersonalizedAdsPermission() {
        MyFyber.revokePersonalizedAdsPermission();
        // With consent checks off, only MyFyber is told. With them on, MyCMP also revokes consent
        // and the cached flag is cleared, so a later requestPersonalizedAdsPermission asks again.
        if(MyConstants.DO_CHECK_FOR_CONSENT) {
            MyCMP.revokeConsent();
            MyCMP.doInitAds_ConsentGiven = false;
        }
    }

    public static void setAdVolume(float volume) {
        myVolume = volume;
        MyFyber.setFyberAdVolume(volume);
    }

    public static void setScreenOrientation(final int requestedOrientation) {
        Log.d(MyConstants.LOG_TAG, "............................ setScreenOrientation");
        m_instance.runOnUiThread(new Runnable() {
            public void run() {
                // The value goes straight to setRequestedOrientation, so it must be one of the
                // ActivityInfo screen-orientation constants.
                m_instance.setRequestedOrientation(requestedOrientation);
            }
        });
    }

    public static void shareApp(final String category, final String subject, final String content) {
        m_instance.runOnUiThread(new Runnable() {
            public void run() {
                // Builds a plain-text send intent with the subject and text as extras and opens it
                // through the system chooser, which has no title here.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                sendIntent.putExtra(Intent.EXTRA_TEXT, content);
                sendIntent.setType("text/plain");

                Intent chooser = Intent.createChooser(sendIntent, null);
                m_instance.startActivity(chooser);
            }
        });
    }

    public static void showBannerAd(boolean doShowBannerAd, float bannerX, float bannerY, float bannerWidth, float bannerHeight) {
        // Position and size are passed to MyFyber unchanged.
        MyFyber.showFyberBannerAd(doShowBannerAd, bannerX, bannerY, bannerWidth, bannerHeight);
    }
    public static void showInterstitial() {
        // Shows nothing unless MyFyber has already received an interstitial; showRewarded below
        // follows the same rule for rewarded ads.
        if (MyFyber.wasFyberInterstitialReceived == true) {
            MyFyber.showFyberInterstitial();
        }
    }
    public static void showRewarded() {
        if (MyFyber.wasFyberRewardedReceived == true) {
            MyFyber.showFyberRewarded();
        }
    }

    // 0 = all, 1 = banner, 2 = interstitial, 3 = rewarded
    public static void updateQtAdStatus(final int adToSkip) {
        m_instance.runOnUiThread(new Runnable() {
            public void run() {
                // Either instance may be null; in that case nothing is reported.
                if((MyFyber.m_instance != null) && (m_instance != null)) {
                    // For each ad kind that adToSkip selects, the matching availability property
                    // is set from MyFyber's received flag. For example, ADS_REWARDED reports only
                    // adRewardedAvailable, while ADS_ALL reports all three.
                    if ((adToSkip == MyConstants.ADS_BANNER) || (adToSkip == MyConstants.ADS_ALL))  { setAppProperty_Bool("adBannerAvailable",       MyFyber.wasFyberBannerReceived); }
                    if ((adToSkip == MyConstants.ADS_INTERSTITIAL) || (adToSkip == MyConstants.ADS_ALL))  { setAppProperty_Bool("adInterstitialAvailable", MyFyber.wasFyberInterstitialReceived); }
                    if ((adToSkip == MyConstants.ADS_REWARDED) || (adToSkip == MyConstants.ADS_ALL))  { setAppProperty_Bool("adRewardedAvailable",     MyFyber.wasFyberRewardedReceived); }
                }
            }
        });
    }

    /**
     * Returns quietly when the device has no vibrator. Each known type name plays a fixed pattern;
     * unknown names, and basic intensities other than 1 to 3, play nothing.
     */
    public static void vibrate(String strVibrationType, int nIntensity) {
        prepareForVibrate();
        if(isPreparedForVibrate == false) { return; }
        try {
            if(strVibrationType.compareTo("basic") == 0) {
                // Intensities 1, 2 and 3 map to 40 ms at amplitude 6, 70 ms at amplitude 8 and 150
                // ms at amplitude 10. A repeat index of -1 plays the waveform once.
                int[] vibrationStrengths = { 6, 8, 10 };
                int d =   0;
                if(nIntensity == 1) {     d =  40; mVibrator.vibrate(VibrationEffect.createWaveform(new long[]{d}                                 , new int[]{vibrationStrengths[0]}                                 , -1)); }
                if(nIntensity == 2) {     d =  70; mVibrator.vibrate(VibrationEffect.createWaveform(new long[]{d}                                 , new int[]{vibrationStrengths[1]}                                 , -1)); }
                if(nIntensity == 3) {     d = 150; mVibrator.vibrate(VibrationEffect.createWaveform(new long[]{d}                                 , new int[]{vibrationStrengths[2]}                                 , -1)); }
            }
            if(strVibrationType.compareTo("select") == 0) {
                // A 50 ms one-shot at amplitude -1, which is VibrationEffect.DEFAULT_AMPLITUDE,
                // the device's default strength.
                mVibrator.vibrate(VibrationEffect.createOneShot(                                                                               50                                                                                  , -1));
            }
            if(strVibrationType.compareTo("success") == 0) {
                // An amplitude of 0 is a pause, so success plays 50 ms at 10, a 100 ms gap, then
                // 150 ms at 6. Error below reverses the order, and warning uses three equal 100 ms
                // steps.
                long[] vibrationDurations = { 50, 100, 150 };
                int[] vibrationStrengths = { 10, 0, 6 };
                mVibrator.vibrate(VibrationEffect.createWaveform(vibrationDurations                                                                            , vibrationStrengths                                                                , -1));
            }
            if(strVibrationType.compareTo("error") == 0) {
                long[] vibrationDurations = { 150, 100, 50 };
                int[] vibrationStrengths = { 6, 0, 10 };
                mVibrator.vibrate(VibrationEffect.createWaveform(vibrationDurations                                                                            , vibrationStrengths                                                                , -1));
            }
            if(strVibrationType.compareTo("warning") == 0) {
                long[] vibrationDurations = { 100, 100, 100 };
                int[] vibrationStrengths = { 10, 0, 6 };
                mVibrator.vibrate(VibrationEffect.createWaveform(vibrationDurations                                                                            , vibrationStrengths                                                                , -1));
            }
        } catch (Exception e) {
            // A null type name throws on compareTo and lands here, as do failures from the
            // vibrator.
            Log.d(MyConstants.LOG_TAG, "............................ vibrate FAILED ");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.d(MyConstants.LOG_TAG, "............................ ActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(MyConstants.LOG_TAG, "............................ onConfigurationChanged");
        // Applies the splash drawable as the background again, since the portrait or landscape
        // choice is made anew on each call.
        setMyBackgroundTheme();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(MyConstants.LOG_TAG, "............................ onCreate");
        // Stored before setMyBackgroundTheme, which runs at once because runOnUiThread runs its
        // action immediately when already on the UI thread.
        mySavedInstanceState = savedInstanceState;
        setMyBackgroundTheme();
    }

    @Override
    public View onCreateView(String name, Context context, final AttributeSet attrs) {
        View view = super.onCreateView(name, context, attrs);
        // addFlags ORs the flag into the window, so setting it for every inflated view leaves the
        // same state.
        if(MyConstants.DO_REQUIRE_KEEP_SCREEN_ON) {
            m_instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        Log.d(MyConstants.LOG_TAG, "............................ Destroy " + Build.VERSION.SDK_INT);
        // Each helper is shut down only if its instance exists, and all of this happens before the
        // process ends.
        if(MyGooglePlayGameServices.m_instance != null) { MyGooglePlayGameServices.onStop(); }
        if(MyFyber.m_instance != null) { MyFyber.aboutToQuit(); }
        if(MyGoogleInApp.m_instance != null) {
            MyGoogleInApp.billingDataSource.destroy();
        }
        // onDestroy runs on the UI thread, where runOnUiThread runs its action at once, so the
        // process is killed here, before super.onDestroy is reached.
        m_instance.runOnUiThread(new Runnable() {
            public void run() {
                Log.d(MyConstants.LOG_TAG, "MyQtActivity.onDestroy() - DONE ");
                Process.killProcess(Process.myPid());
            }
        });
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.d(MyConstants.LOG_TAG, "............................ Pause");
        super.onPause();
        MyFyber.onPause();
        // Set by aboutToQuit. The task is finished and removed from recents, then the process is
        // killed 4000 ms later on the main looper.
        if(isAboutToQuit) {
            Log.d(MyConstants.LOG_TAG, "............................ Pause(isAboutToQuit)");
            finishAndRemoveTask();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Process.killProcess(Process.myPid());
                }
            }, 4000);//last number is in  millisec
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(MyConstants.LOG_TAG, "............................ Resume");
        // The billing source is refreshed first and then resumed; both steps are skipped until
        // MyGoogleInApp has an instance.
        if(MyGoogleInApp.m_instance != null) {
            MyGoogleInApp.refreshBillingDataSource();
            MyGoogleInApp.billingDataSource.resume();
        }
        MyFyber.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Log.d(MyConstants.LOG_TAG, "............................ OnSaveInstanceState");
    }

    @Override
    public void onStop() {
        Log.d(MyConstants.LOG_TAG, "............................ Stop");
        super.onStop();
        // Pause, resume and stop are each forwarded to MyFyber after the superclass call.
        MyFyber.onStop();
    }

    // Uses the splash screen drawable as the window background
    public void setMyBackgroundTheme(){
        // Picks the portrait or landscape splash meta-data key from MyFyber.isPortrait() and sets
        // that drawable as the root view's background. Bundle.getInt returns 0 for a missing key,
        // and a resource id of 0 clears the background. Any exception, such as missing meta-data,
        // is printed and the background is left unchanged.
        m_instance.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    PackageManager pm = m_instance.getPackageManager();
                    ActivityInfo myActivityInfo = pm.getActivityInfo(MyQtActivity.this.getComponentName(), PackageManager.GET_META_DATA);
                    String resourceString = MyFyber.isPortrait() ? "android.app.splash_screen_drawable_portrait" : "android.app.splash_screen_drawable_landscape";
                    int idBackground = myActivityInfo.metaData.getInt(resourceString);
                    View rootview = m_instance.getWindow().getDecorView().getRootView();
                    if (rootview instanceof ViewGroup) {
                        // The root view is kept in the static viewGroup field.
                        viewGroup = (ViewGroup) rootview;
                        viewGroup.setBackgroundResource(idBackground);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
