// Stand-in for FairBid's Interstitial (ad service; see README): fills every request once FairBid has started.
package com.fyber.fairbid.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Tracks which placements hold a fill: request marks one available once FairBid started, and show
 * uses it up, posting show then hide at once, or a show failure.
 */
public class Interstitial {

    private static InterstitialListener listener = null;
    private static final Set<String> available = new HashSet<>();

    public static void setInterstitialListener(InterstitialListener interstitialListener) {
        listener = interstitialListener;
    }

    public static void request(String placementId) {
        if (!FairBid.hasStarted()) {
            post(() -> listener.onUnavailable(placementId));
            return;
        }
        available.add(placementId);
        String requestId = UUID.randomUUID().toString();
        post(() -> listener.onRequestStart(placementId, requestId));
        post(() -> listener.onAvailable(placementId));
    }

    public static boolean isAvailable(String placementId) {
        return available.contains(placementId);
    }

    public static void show(String placementId, Activity activity) {
        ImpressionData impressionData = new ImpressionData(placementId, PlacementType.INTERSTITIAL);
        if (!available.remove(placementId)) {
            post(() -> listener.onShowFailure(placementId, impressionData));
            return;
        }
        post(() -> listener.onShow(placementId, impressionData));
        post(() -> listener.onHide(placementId));
    }

    // The listener is looked up when the callback runs, as the one set by then gets it.
    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                callback.run();
            }
        });
    }
}
