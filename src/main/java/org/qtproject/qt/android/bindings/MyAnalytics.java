/*
 * Static bridge that forwards game analytics calls to Firebase Analytics and fetches Firebase
 * Remote Config values for native code. initAnalytics must run first, after
 * MyQtActivity.m_instance is set, because the constructor takes the analytics handle from that
 * activity; until then every guarded logging method returns without doing anything. Each logging
 * method builds a Bundle of parameters, logs one or two events and writes a debug line.
 * fetchRemoteConfig fetches and activates the remote values, then on the UI thread flattens them
 * into one string and hands it to the native setFetchRemoteConfigReady.
 */
package org.qtproject.qt.android.bindings;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.Map;
import java.util.Set;

public class MyAnalytics
{
    /**
     * Created lazily by the first fetchRemoteConfig call and reused by every later one.
     */
    private static FirebaseRemoteConfig  mFirebaseRemoteConfig;
    /**
     * Set only by the constructor, so it stays null until initAnalytics has run.
     */
    public  static FirebaseAnalytics     mFirebaseAnalytics;
    /**
     * Non-null once initAnalytics has run; each guarded method checks it before touching Firebase.
     */
    public  static MyAnalytics           m_instance     = null;

    public MyAnalytics()
    {
        // Reads MyQtActivity.m_instance, so the activity must exist before the first initAnalytics
        // call.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyQtActivity.m_instance);
    }

    public static void initAnalytics()
    {
        // Repeated calls do nothing, so collection is switched on only by the first call.
        if( m_instance == null )
        {
            m_instance = new MyAnalytics();
            // Must follow the assignment above, otherwise the m_instance guard in
            // setAnalyticsCollectionEnabled would skip it.
            setAnalyticsCollectionEnabled(true);
        }
    }

    public static void resetAnalyticsData()
    {
        // The do/while(false) block lets each guard leave early with break; the body never
        // repeats.
        do
        {
            if (m_instance == null)
                break;
            if (mFirebaseAnalytics == null)
                break;
            mFirebaseAnalytics.resetAnalyticsData();
            Log.d(MyConstants.LOG_TAG, String.format("FIREBASE=>resetAnalyticsData ()"));
            break;
        }
        while (false);
    }

    /**
     * Unlike the other methods it needs no initAnalytics call, because it asks FirebaseAnalytics
     * for the instance directly instead of using the static field.
     */
    public static void disableDataCollection()
    {
        do
        {
            try
            {
                FirebaseAnalytics.getInstance(MyQtActivity.m_instance).resetAnalyticsData();
                // Collection stays off until setAnalyticsCollectionEnabled(true) runs, and a first
                // initAnalytics after this call does exactly that.
                FirebaseAnalytics.getInstance(MyQtActivity.m_instance).setAnalyticsCollectionEnabled(false);
                Log.d(MyConstants.LOG_TAG, "FIREBASE=>Data Collection Disabled! Waiting for Consent from the User!");
            }
            catch (Exception e)
            {
                // Any exception from either call is swallowed here and only logged.
                Log.d(MyConstants.LOG_TAG, String.format("FIREBASE=>MyAnalytics disableDataCollection FAILED "));
            }
            break;
        }
        while (false);
    }

    public static void setAnalyticsCollectionEnabled(boolean enabled)
    {
        do
        {
            if (m_instance == null)
                break;
            if (mFirebaseAnalytics == null)
                break;
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(enabled);
            Log.d(MyConstants.LOG_TAG, String.format("FIREBASE=>setAnalyticsCollectionEnabled (%b)", enabled));
            break;
        }
        while (false);
    }

    public static void setUserData(String user_id, String user_name)
    {
        do
        {
            if (m_instance == null)
                break;
            if (mFirebaseAnalytics == null)
                break;
            // user_id is passed as the property name and user_name as its value, so
            // setUserData("tier", "gold") sets property tier to gold.
            mFirebaseAnalytics.setUserProperty(user_id, user_name);
            Log.d(MyConstants.LOG_TAG, String.format("FIREBASE=>setUserData (%s,%s)", user_id, user_name));
            break;
        }
        while (false);
    }

    public static void spendCurrency(String item_name, long value, String virtual_currency_name)
    {
        do
        {
            if (m_instance == null)
                break;
            if (mFirebaseAnalytics == null)
                break;
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item_name);
            bundle.putLong(FirebaseAnalytics.Param.VALUE, value);
            bundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, virtual_currency_name);
            // Logged as SPEND_VIRTUAL_CURRENCY carrying the item name, amount and currency name.
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, bundle);
            Log.d(MyConstants.LOG_TAG, String.format("FIREBASE=>spendCurrency (%s,%d,%s)", item_name, value, virtual_currency_name));
            break;
        }
        while (false);
    }

    public static void postEvent(String event_name)
    {
        do
        {
            if (m_instance == null)
                break;
            if (mFirebaseAnalytics == null)
                break;
            // The bundle stays empty, so the event carries only its name.
            Bundle bundle = new Bundle();
            mFirebaseAnalytics.logEvent(event_name, bundle);
            Log.d(MyConstants.LOG_TAG, String.format("FIREBASE=>postEvent (%s)", event_name));
            break;
        }
        while (false);
    }

    public static void postScore(long score)
    {
        do
        {
            if (m_instance == null)
                break;
            if( mFirebaseAnalytics == null )
                break;
            Bundle bundle = new Bundle();
            bundle.putLong(FirebaseAnalytics.Param.SCORE, score);
            // POST_SCORE here carries the score alone, unlike postScoreLevel.
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.POST_SCORE, bundle);
            Log.d(MyConstants.LOG_TAG, String.format("FIREBASE=>postScore (%d)", score));
            break;
        }
        while (false);
    }

    public static void postScoreLevel(long score, long level)
    {
        do
        {
            if (m_instance == null)
                break;
            if( mFirebaseAnalytics == null )
                break;
            Bundle bundle = new Bundle();
            bundle.putLong(FirebaseAnalytics.Param.SCORE, score);
            bundle.putLong(FirebaseAnalytics.Param.LEVEL, level 	);
            // Each call logs two events: POST_SCORE with score and level, then LEVEL_UP with level
            // only; (1200, 5) logs score 1200 at level 5 and a level-up to 5.
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.POST_SCORE, bundle);
            Bundle acBundle = new Bundle();
            acBundle.putLong(FirebaseAnalytics.Param.LEVEL, level);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, acBundle);
            Log.d(MyConstants.LOG_TAG, String.format("FIREBASE=>postScoreLevel (%d,%d)", score, level));
            break;
        }
        while (false);
    }

    /**
     * Native method reached through JNI; receives the flattened key/value string built in
     * fetchRemoteConfig.
     */
    public static native
    void setFetchRemoteConfigReady(String messages);

    public static void fetchRemoteConfig()
    {
        do
        {
            // Logged before the guard, so it appears even when initAnalytics has not run.
            Log.d(MyConstants.LOG_TAG,"FIREBASE=>MyAnalytics fetchRemoteConfig");
            if (m_instance == null)
                break;
            if( mFirebaseRemoteConfig == null )
            {
                mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            }
            // A fetch within 3600 seconds of the previous one is served from cached values instead
            // of the network.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600)
                    .build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            // The listener is bound to the activity, so Tasks drops it when the activity stops and
            // the result is then not delivered.
            mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(
                    MyQtActivity.m_instance,
                    new OnCompleteListener<Boolean>()
                    {
                        @Override
                        public void onComplete( @NonNull Task<Boolean> task )
                        {
                            // Moves the work to the UI thread before reading the config and
                            // calling into native code.
                            MyQtActivity.m_instance.runOnUiThread( new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (task.isSuccessful())
                                    {
                                        // Flatten all key/value pairs as "key;;;value;;;" for the native side
                                        String messages = "";
                                        Set<Map.Entry<String, FirebaseRemoteConfigValue>> pairs = mFirebaseRemoteConfig.getAll().entrySet();
                                        for (Map.Entry<String, FirebaseRemoteConfigValue> entry : pairs)
                                        {
                                            // Each pair ends with the separator: keys a=1 and b=x
                                            // give "a;;;1;;;b;;;x;;;" in map iteration order, and
                                            // an empty config sends "".
                                            messages += entry.getKey() + ";;;" + entry.getValue().asString() + ";;;";
                                        }
                                        Log.d(MyConstants.LOG_TAG, String.format("FIREBASE(RemoteConfig)=>Fetch and activate succeeded: (%s)", messages));
                                        // Reached only on success; a failed fetch is just logged
                                        // and native code gets no callback.
                                        setFetchRemoteConfigReady(messages);
                                    }
                                    else
                                    {
                                        Log.d(MyConstants.LOG_TAG, "FIREBASE(RemoteConfig)=>Fetch failed");
                                    }
                                }
                            } );
                        }
                    });
            break;
        }
        while (false);
    }

}
