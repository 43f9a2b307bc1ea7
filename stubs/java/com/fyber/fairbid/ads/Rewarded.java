// Stand-in for FairBid's Rewarded (ad service; see README): fills every request once FairBid has started.
package com.fyber.fairbid.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.rewarded.RewardedListener;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class Rewarded {

    private static RewardedListener listener = null;
    private static final Set<String> available = new HashSet<>();

    public static void setRewardedListener(RewardedListener rewardedListener) {
        listener = rewardedListener;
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

    // A shown rewarded ad is watched to its end, so the user is rewarded.
    public static void show(String placementId, Activity activity) {
        ImpressionData impressionData = new ImpressionData(placementId, PlacementType.REWARDED);
        if (!available.remove(placementId)) {
            post(() -> listener.onShowFailure(placementId, impressionData));
            return;
        }
        post(() -> listener.onShow(placementId, impressionData));
        post(() -> listener.onCompletion(placementId, true));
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
