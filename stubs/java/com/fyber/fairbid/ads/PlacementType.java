// Stand-in for FairBid's PlacementType (ad service; see README): the kind of ad an impression came from.
package com.fyber.fairbid.ads;

public enum PlacementType {
    BANNER(0),
    INTERSTITIAL(1),
    REWARDED(2);

    private final int internalCode;

    PlacementType(int internalCode) {
        this.internalCode = internalCode;
    }

    public int getInternalCode() {
        return internalCode;
    }
}
