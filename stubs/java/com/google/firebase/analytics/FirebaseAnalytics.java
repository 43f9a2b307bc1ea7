// Stand-in for Firebase Analytics (its servers can't be had here): one instance for the app,
// keeping the events and user properties that it is given while collection is enabled.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> events = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();
    private boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            events.add(new Pair<>(name, new Bundle(params)));
        }
    }

    public void setUserProperty(String name, String value) {
        if (collectionEnabled) {
            // A null value stays here as a key mapped to null, while Firebase Analytics treats
            // null as removing the property.
            userProperties.put(name, value);
        }
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void resetAnalyticsData() {
        events.clear();
        userProperties.clear();
    }

    /** What was kept, in order: the event names with their parameters. */
    public List<Pair<String, Bundle>> getEvents() {
        return events;
    }

    /**
     * Read-backs like this one and getEvents exist only in this stub, since Firebase Analytics
     * gives no way to read logged data back.
     */
    public Map<String, String> getUserProperties() {
        return userProperties;
    }

    public static class Param {
        public static final String ITEM_NAME = "item_name";
        public static final String LEVEL = "level";
        public static final String SCORE = "score";
        public static final String VALUE = "value";
        public static final String VIRTUAL_CURRENCY_NAME = "virtual_currency_name";
    }

    public static class Event {
        public static final String LEVEL_UP = "level_up";
        public static final String POST_SCORE = "post_score";
        public static final String SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";
    }
}
