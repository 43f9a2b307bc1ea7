// Stand-in for FairBid's MediatedNetwork (ad service; see README): a network the mediation started.
package com.fyber.fairbid.ads.mediation;

public interface MediatedNetwork {

    String getName();

    String getVersion();
}
