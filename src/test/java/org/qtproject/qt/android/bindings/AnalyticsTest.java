/*
 * Robolectric tests of MyAnalytics and the review request, run against the FirebaseAnalytics and
 * review classes on the test classpath, whose recorded events and user properties the tests read
 * back. Each test resets the analytics data and MyAnalytics.m_instance, so initAnalytics starts
 * from scratch.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import qtnative.Qt;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private MyQtActivity activity;
    private FirebaseAnalytics firebase;

    @Before
    public void startQt() {
        activity = Robolectric.buildActivity(MyQtActivity.class).setup().get();
        firebase = FirebaseAnalytics.getInstance(activity);
        firebase.resetAnalyticsData();
        MyAnalytics.m_instance = null;
        Qt.received.clear();
    }

    /**
     * Formats each event as its name followed by its params sorted by key, e.g.
     * post_score[level=4, score=300], so the assertions don't depend on bundle order.
     */
    private List<String> logged() {
        List<String> events = new ArrayList<>();
        for (Pair<String, Bundle> event : firebase.getEvents()) {
            List<String> params = new ArrayList<>();
            for (String key : new java.util.TreeSet<>(event.second.keySet())) {
                params.add(key + "=" + event.second.get(key));
            }
            events.add(event.first + params);
        }
        return events;
    }

    @Test
    public void eventsAreLoggedOnlyAfterInit() {
        // Before initAnalytics, postEvent logs nothing.
        MyAnalytics.postEvent("too_early");
        assertTrue(logged().isEmpty());

        MyAnalytics.initAnalytics();
        MyAnalytics.postEvent("level_done");
        MyAnalytics.postScore(120);
        // A single postScoreLevel call logs both post_score and level_up.
        MyAnalytics.postScoreLevel(300, 4);
        MyAnalytics.spendCurrency("hint", 5, "coins");
        MyAnalytics.setUserData("skill", "high");
        assertEquals("[level_done[], post_score[score=120], post_score[level=4, score=300], level_up[level=4], "
                + "spend_virtual_currency[item_name=hint, value=5, virtual_currency_name=coins]]", logged().toString());
        assertEquals("high", firebase.getUserProperties().get("skill"));
    }

    @Test
    public void collectionCanBeStoppedAndDataCleared() {
        // Called before init, disableDataCollection makes even a direct logEvent call drop.
        MyAnalytics.disableDataCollection();
        firebase.logEvent("before_init", new Bundle());
        assertTrue(logged().isEmpty());

        MyAnalytics.initAnalytics();
        MyAnalytics.postEvent("kept");
        MyAnalytics.setAnalyticsCollectionEnabled(false);
        MyAnalytics.postEvent("dropped");
        assertEquals("[kept[]]", logged().toString());

        // The reset also clears the event "kept" that was already recorded.
        MyAnalytics.resetAnalyticsData();
        assertTrue(logged().isEmpty());

        MyAnalytics.setAnalyticsCollectionEnabled(true);
        MyAnalytics.postEvent("kept");
        MyAnalytics.disableDataCollection();
        MyAnalytics.postEvent("dropped");
        // disableDataCollection also clears what was already logged, so even the second "kept" is
        // gone.
        assertTrue(logged().isEmpty());
    }

    @Test
    public void remoteConfigReachesQtOnlyWhenSomethingIsPublished() {
        MyAnalytics.initAnalytics();
        String published = System.getProperty("remoteconfig.published");
        // Pointing the property at a name that doesn't exist means nothing is published, so Qt
        // receives no call.
        System.setProperty("remoteconfig.published", published + ".missing");
        MyAnalytics.fetchRemoteConfig();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Qt.received.isEmpty());

        System.setProperty("remoteconfig.published", published);
        MyAnalytics.fetchRemoteConfig();
        shadowOf(Looper.getMainLooper()).idle();
        // Published values arrive in Qt as key;;;value;;; pairs.
        assertEquals("[setFetchRemoteConfigReady(a;;;1;;;b;;;x;;;)]", Qt.received.toString());
    }

    @Test
    public void askReviewLaunchesTheReviewScreen() {
        MyQtActivity.askReview();
        shadowOf(Looper.getMainLooper()).idle();
        Intent review = shadowOf(activity).getNextStartedActivity();
        // The review flow starts an activity with the show-review action for this package.
        assertEquals(ReviewManager.ACTION_SHOW_REVIEW, review.getAction());
        assertEquals("com.gsoftteam.wordblocks", review.getStringExtra(Intent.EXTRA_PACKAGE_NAME));
    }
}
