// Stand-in for FairBid's BannerOptions (ad service; see README): where and how a banner is placed.
package com.fyber.fairbid.ads.banner;

import android.view.ViewGroup;

public class BannerOptions {

    private ViewGroup container = null;
    private boolean adaptive = false;

    public BannerOptions placeInContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public BannerOptions setAdaptive(boolean adaptive) {
        this.adaptive = adaptive;
        return this;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public boolean isAdaptive() {
        return adaptive;
    }
}
