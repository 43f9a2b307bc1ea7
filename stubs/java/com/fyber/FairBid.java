// Stand-in for FairBid's entry point (ad service; see README): configures and starts the ad network.
package com.fyber;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fyber.fairbid.ads.mediation.MediatedNetwork;
import com.fyber.fairbid.ads.mediation.MediationStartedListener;

/**
 * Records the app id and options; start() sets the process-wide flag that the stub's ad classes
 * check and, if a listener is set, posts it one started network on the main thread.
 */
public class FairBid {

    private static boolean started = false;

    private final String appId;
    private boolean logs = false;
    private MediationStartedListener mediationStartedListener = null;

    private FairBid(String appId) {
        this.appId = appId;
    }

    public static FairBid configureForAppId(String appId) {
        return new FairBid(appId);
    }

    public FairBid enableLogs() {
        logs = true;
        return this;
    }

    // The stand-in never requests on its own, so turning auto requesting off leaves nothing to do.
    public FairBid disableAutoRequesting() {
        return this;
    }

    public FairBid withMediationStartedListener(MediationStartedListener listener) {
        mediationStartedListener = listener;
        return this;
    }

    public void start(Activity activity) {
        started = true;
        if (logs) {
            Log.d("FairBid", "started for app " + appId);
        }
        final MediationStartedListener listener = mediationStartedListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onNetworkStarted(new MediatedNetwork() {
                @Override
                public String getName() {
                    return "FairBid";
                }

                @Override
                public String getVersion() {
                    return "stand-in";
                }
            }));
        }
    }

    public static boolean hasStarted() {
        return started;
    }

    public static class Settings {

        private static boolean muted = false;

        public static void setMuted(boolean isMuted) {
            muted = isMuted;
        }

        // Test hook: the muting last set.
        public static boolean isMuted() {
            return muted;
        }
    }
}
