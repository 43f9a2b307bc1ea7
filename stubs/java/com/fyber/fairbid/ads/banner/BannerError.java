// Stand-in for FairBid's BannerError (ad service; see README): why a banner failed.
package com.fyber.fairbid.ads.banner;

public class BannerError {

    private final String errorMessage;

    public BannerError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
