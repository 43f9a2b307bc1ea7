// Stand-in for FairBid's ImpressionData (ad service; see README): what one shown ad was and paid.
package com.fyber.fairbid.ads;

import org.json.JSONObject;

public class ImpressionData {

    // The stand-in serves its own ads: it renders them, is their demand source and pays nothing.
    private static final String NETWORK = "FairBid";

    private final String placementId;
    private final PlacementType placementType;

    ImpressionData(String placementId, PlacementType placementType) {
        this.placementId = placementId;
        this.placementType = placementType;
    }

    public String getRenderingSdk() {
        return NETWORK;
    }

    public PlacementType getPlacementType() {
        return placementType;
    }

    public String getDemandSource() {
        return NETWORK;
    }

    public String getNetworkInstanceId() {
        return placementId;
    }

    public double getNetPayout() {
        return 0.0;
    }

    public String getCurrency() {
        return "USD";
    }

    public String getJsonString() {
        return "{\"placement_id\":" + JSONObject.quote(placementId)
                + ",\"placement_type\":" + JSONObject.quote(placementType.name())
                + ",\"rendering_sdk\":" + JSONObject.quote(getRenderingSdk())
                + ",\"demand_source\":" + JSONObject.quote(getDemandSource())
                + ",\"net_payout\":" + getNetPayout()
                + ",\"currency\":" + JSONObject.quote(getCurrency()) + "}";
    }

    @Override
    public String toString() {
        return getJsonString();
    }
}
