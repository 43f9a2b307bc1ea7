/*
 * Robolectric tests of the ad bindings. Each test starts MyQtActivity, resets the static consent
 * and ad state held by MyCMP, MyFyber and MyQtActivity, and clears Qt.received, the list of calls
 * the Qt side recorded. Consent requested through MyQtActivity starts the ads once the main looper
 * runs. The tests then drive the static MyQtActivity entry points and check the recorded Qt calls,
 * the banner view in the window and the consent flags. Many steps call idle() first, because the
 * bindings post their work to the main looper.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.Banner;
import com.fyber.fairbid.user.UserInfo;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qtnative.Qt;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private MyQtActivity activity;

    /**
     * These statics outlive each test's activity, so they are reset here. idle() runs whatever
     * setup posted, and received is cleared afterwards so setup calls don't appear in the
     * assertions.
     */
    @Before
    public void startWithoutConsent() {
        activity = Robolectric.buildActivity(MyQtActivity.class).setup().get();
        MyCMP.consentInformation = null;
        MyCMP.consentFormRequested = false;
        MyCMP.doInitAds_ConsentGiven = false;
        MyFyber.m_instance = null;
        MyFyber.wasFyberInitialized = false;
        MyFyber.wasFyberInterstitialReceived = false;
        MyFyber.wasFyberRewardedReceived = false;
        MyFyber.wasFyberBannerReceived = false;
        MyFyber.bannerView = null;
        MyQtActivity.wasBannerRequested = false;
        idle();
        Qt.received.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Grants consent, runs the looper so the ads start, then drops the calls made during start-up.
     */
    private static void consentAndAds() {
        MyQtActivity.requestPersonalizedAdsPermission();
        idle();
        Qt.received.clear();
    }

    /**
     * Scans from the end, so it returns the most recent setAppProperty_Bool entry for the
     * property, or null if there is none.
     */
    private static String last(String property) {
        for (int i = Qt.received.size() - 1; i >= 0; i--) {
            if (Qt.received.get(i).startsWith("setAppProperty_Bool(" + property + ",")) {
                return Qt.received.get(i);
            }
        }
        return null;
    }

    @Test
    public void consentStartsTheAdsAndAnInterstitialIsFilled() {
        MyQtActivity.requestPersonalizedAdsPermission();
        // Nothing has started before the looper runs, which shows that the consent path is
        // asynchronous.
        assertNull(MyFyber.m_instance);
        idle();
        assertTrue(MyCMP.doInitAds_ConsentGiven);
        assertTrue(MyCMP.consentInformation.canRequestAds());
        assertNotNull(MyFyber.m_instance);
        assertTrue(UserInfo.getGdprConsent() && UserInfo.getLgpdConsent());
        assertEquals("setAppProperty_Bool(adInterstitialAvailable, true)", last("adInterstitialAvailable"));
    }

    @Test
    public void interstitialShowsOnlyWhenAvailableAndIsRequestedAgain() {
        MyQtActivity.showInterstitial();
        idle();
        // Without consent no ads are set up, so showing an interstitial sends nothing to Qt.
        assertTrue(Qt.received.isEmpty());

        consentAndAds();
        MyQtActivity.showInterstitial();
        // appHasFocus false is sent immediately, before idle; focus returns and a new interstitial
        // becomes available once the looper runs.
        assertEquals("[setAppProperty_Bool(appHasFocus, false)]", Qt.received.toString());
        idle();
        assertTrue(Qt.received.contains("setAppProperty_Bool(appHasFocus, true)"));
        assertEquals("setAppProperty_Bool(adInterstitialAvailable, true)", last("adInterstitialAvailable"));
    }

    @Test
    public void rewardedViewReachesQt() {
        consentAndAds();
        MyQtActivity.requestRewarded();
        idle();
        assertEquals("setAppProperty_Bool(adRewardedAvailable, true)", last("adRewardedAvailable"));

        MyQtActivity.showRewarded();
        idle();
        assertTrue(Qt.received.contains("setAdRewardedCompleted()"));
        // Once completed, the rewarded ad is used up, so its availability goes false.
        assertEquals("setAppProperty_Bool(adRewardedAvailable, false)", last("adRewardedAvailable"));
    }

    @Test
    public void bannerLoadsIntoTheWindowIsPlacedClickedAndRemoved() {
        consentAndAds();
        MyQtActivity.requestBanner();
        idle();
        ViewGroup window = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        View banner = MyFyber.bannerView;
        assertTrue(window.indexOfChild(banner) >= 0);
        assertTrue(Qt.received.contains("setAppProperty_Float(onlineBanner_HtoW_Ratio, 0.15625)"));
        assertEquals("setAppProperty_Bool(adBannerAvailable, true)", last("adBannerAvailable"));

        Qt.received.clear();
        // The x and y values 10 and 400 become the banner's translations, as the asserts below
        // check.
        MyQtActivity.showBannerAd(true, 10, 400, 160, 25);
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(Qt.received.toString(), Qt.received.contains("setAppProperty_Float(onlineBanner_W_Scale, 1.0)"));
        assertTrue(Qt.received.contains("setAppProperty_Float(onlineBanner_H_Scale, 1.0)"));
        assertEquals(0.5f, banner.getScaleX(), 0.001f);
        assertEquals(10f, banner.getTranslationX(), 0.001f);
        assertEquals(400f, banner.getTranslationY(), 0.001f);

        // A simulated click on the banner placement must reach Qt as setAdBannerClicked.
        assertTrue(Banner.clickForTest("YOUR_BANNER_PLACEMENT_ID"));
        idle();
        assertTrue(Qt.received.contains("setAdBannerClicked()"));

        MyQtActivity.showBannerAd(false, 10, 400, 160, 25);
        idle();
        assertEquals(View.INVISIBLE, banner.getVisibility());

        // aboutToQuit removes the banner from the window. The static isAboutToQuit flag is reset
        // straight away so it does not carry over to later tests.
        MyQtActivity.aboutToQuit();
        MyQtActivity.isAboutToQuit = false;
        idle();
        assertNull(MyFyber.bannerView);
        assertTrue(window.indexOfChild(banner) < 0);
    }

    @Test
    public void adVolumeMutesBelowOnePercent() {
        consentAndAds();
        // 0.005 is below one percent and mutes the ads; 0.5 unmutes them.
        MyQtActivity.setAdVolume(0.005f);
        assertTrue(FairBid.Settings.isMuted());
        MyQtActivity.setAdVolume(0.5f);
        assertFalse(FairBid.Settings.isMuted());
    }

    @Test
    public void revokingWithdrawsConsent() {
        consentAndAds();
        MyQtActivity.revokePersonalizedAdsPermission();
        idle();
        // Revoking clears the consent information and both the GDPR and LGPD flags.
        assertFalse(MyCMP.consentInformation.canRequestAds());
        assertFalse(MyCMP.doInitAds_ConsentGiven);
        assertFalse(UserInfo.getGdprConsent() || UserInfo.getLgpdConsent());
    }

    @Test
    public void aRefusalGivenBeforeTheAdsStartIsKept() {
        MyQtActivity.revokePersonalizedAdsPermission();
        // Starting the ads after a refusal still creates MyFyber but keeps consent false.
        MyFyber.initAds();
        idle();
        assertNotNull(MyFyber.m_instance);
        assertFalse(UserInfo.getGdprConsent() || UserInfo.getLgpdConsent());
    }

    @Test
    public void updateQtAdStatusReportsAllOrOne() {
        consentAndAds();
        // Index 0 reports all three formats in banner, interstitial, rewarded order; index 3
        // reports only rewarded.
        MyQtActivity.updateQtAdStatus(0);
        idle();
        assertEquals("[setAppProperty_Bool(adBannerAvailable, false), setAppProperty_Bool(adInterstitialAvailable, true), "
                + "setAppProperty_Bool(adRewardedAvailable, false)]", Qt.received.toString());
        Qt.received.clear();
        MyQtActivity.updateQtAdStatus(3);
        idle();
        assertEquals("[setAppProperty_Bool(adRewardedAvailable, false)]", Qt.received.toString());
    }

    @Test
    public void anImpressionIsLoggedWithItsFormatWhenAnalyticsIsOn() {
        // Analytics is reset and started first so the impression is recorded; the loop keeps the
        // last ad_impression event.
        MyAnalytics.m_instance = null;
        MyAnalytics.initAnalytics();
        FirebaseAnalytics.getInstance(activity).resetAnalyticsData();
        consentAndAds();
        MyQtActivity.showInterstitial();
        idle();
        Bundle impression = null;
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(activity).getEvents()) {
            impression = event.first.equals("ad_impression") ? event.second : impression;
        }
        assertEquals("INTERSTITIAL", impression.getString("ad_format"));
        assertEquals("Fyber_FairBid", impression.getString("ad_platform"));
    }
}
