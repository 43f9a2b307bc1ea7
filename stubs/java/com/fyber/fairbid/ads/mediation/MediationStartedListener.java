// Stand-in for FairBid's MediationStartedListener (ad service; see README): told of each network's start.
package com.fyber.fairbid.ads.mediation;

public interface MediationStartedListener {

    void onNetworkStarted(MediatedNetwork network);

    void onNetworkFailedToStart(MediatedNetwork network, String errorMessage);
}
