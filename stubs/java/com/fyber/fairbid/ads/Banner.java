// Stand-in for FairBid's Banner (ad service; see README): once FairBid started, loads a placement's ad view into its container and tells when it shows.
package com.fyber.fairbid.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.banner.BannerOptions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Banner {

    private static BannerListener listener = null;
    private static final Map<String, View> adViews = new HashMap<>();
    private static final Set<String> showing = new HashSet<>();

    public static void setBannerListener(BannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void show(String placementId, BannerOptions options, Activity activity) {
        if (!FairBid.hasStarted()) {
            post(() -> listener.onError(placementId, new BannerError("FairBid has not been started")));
            return;
        }
        View adView = adViews.get(placementId);
        if (adView == null) {
            // First show of the placement: request, place the ad view in the container, then load.
            View newAdView = new View(activity);
            newAdView.setOnClickListener(v -> post(() -> listener.onClick(placementId)));
            adViews.put(placementId, newAdView);
            String requestId = UUID.randomUUID().toString();
            post(() -> listener.onRequestStart(placementId, requestId));
            new Handler(Looper.getMainLooper()).post(() -> {
                if (adViews.get(placementId) == newAdView) {
                    int width = options.isAdaptive() ? ViewGroup.LayoutParams.MATCH_PARENT : 320;
                    options.getContainer().addView(newAdView, new ViewGroup.LayoutParams(width, 50));
                }
            });
            post(() -> listener.onLoad(placementId));
            adView = newAdView;
        }
        if (showing.add(placementId)) {
            adView.setVisibility(View.VISIBLE);
            ImpressionData impressionData = new ImpressionData(placementId, PlacementType.BANNER);
            post(() -> listener.onShow(placementId, impressionData));
        }
    }

    public static void hide(String placementId) {
        if (showing.remove(placementId)) {
            adViews.get(placementId).setVisibility(View.INVISIBLE);
        }
    }

    public static void destroy(String placementId) {
        showing.remove(placementId);
        View adView = adViews.remove(placementId);
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }

    // Test hook: a user's click on the shown banner of the placement; false if it is not showing.
    public static boolean clickForTest(String placementId) {
        return showing.contains(placementId) && adViews.get(placementId).performClick();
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
