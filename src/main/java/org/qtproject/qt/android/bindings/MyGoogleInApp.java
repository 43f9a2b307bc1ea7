/*
 * Static bridge between native code and in-app billing through BillingDataSource. requestInAppInfo
 * receives a ';'-separated product list, sorts the IDs into consumables and subscriptions by
 * substring, then rebuilds the billing source; purchase, restorePurchases and notifySuccess each
 * rebuild it first and then act on it. The rebuild runs on the UI thread. The three native methods
 * are JNI entry points for prices, purchase results and restore info.
 */
package org.qtproject.qt.android.bindings;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MyGoogleInApp
{
    /**
     * Created by initGoogleInApp; requestInAppInfo does nothing while it is null.
     */
    public  static MyGoogleInApp    m_instance = null;
    /**
     * Reassigned on every refresh and read by purchase, restorePurchases and notifySuccess.
     */
    public  static BillingDataSource billingDataSource = null;
    /**
     * These arrays start empty, so a refresh before requestInAppInfo passes empty lists.
     */
    public  static String[]         allProducts = {};
    public  static String[]         consumables = {};
    public  static String[]         subscriptions = {};

    public MyGoogleInApp()
    {
    }

    public static void initGoogleInApp()
    {
        if( m_instance == null )
        {
            m_instance = new MyGoogleInApp();
        }
        // Logged on every call, including repeats that create nothing.
        Log.i(MyConstants.LOG_TAG, "onInitGoogleInApp" );
    }

    public static native
    void setSendPrices(String fullInfo);

    public static native
    void setSendPurchaseResult(String result);

    public static native
    void setSendRestoreInfo(String restoreInfo);

    public static void purchase( String sku )
    {
        // Off the UI thread the new source is assigned later, so the null check below sees the one
        // from an earlier refresh; on the UI thread runOnUiThread runs it at once.
        refreshBillingDataSource();
        if( billingDataSource == null)
        {
            // Returns silently when no source exists yet, without reporting any purchase result.
            return;
        }
        billingDataSource.launchBillingFlow( MyQtActivity.m_instance, sku );
    }

    public static void refreshBillingDataSource()
    {
        MyQtActivity.m_instance.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.i(MyConstants.LOG_TAG, "refreshBillingDataSource!!!" );
                // Built from the current arrays, so it reflects the last requestInAppInfo call.
                billingDataSource = BillingDataSource.getInstance( MyQtActivity.m_instance.getApplication(), allProducts, subscriptions, consumables );
            }
        });
    }

    public static void requestInAppInfo(String fullInfo)
    {
        Log.i(MyConstants.LOG_TAG, "requestInAppInfo: " + fullInfo );
        do
        {
            if( m_instance == null )
            {
                break;
            }
            // split drops trailing empty strings, so "a;b;" gives two IDs, while an empty input
            // gives one empty ID.
            allProducts = fullInfo.split(";");

            List< String > consumablesList = new ArrayList<String>();
            for( String id : allProducts )
            {
                // "coins_gold_100;premium_subscription;remove_ads" yields consumables
                // [coins_gold_100] and subscriptions [premium_subscription]; remove_ads joins
                // neither list, and an ID holding both words would join both.
                if( id.indexOf("gold") >= 0 )
                {
                    consumablesList.add(id);
                }
            }
            consumables = consumablesList.toArray(new String[0]);
            Log.i(MyConstants.LOG_TAG, "GBPL7 requestInAppInfo(consumables): " + String.join( ",", consumables) );

            List< String > subscriptionsList = new ArrayList<String>();
            for( String id : allProducts )
            {
                if( id.indexOf("subscription") >= 0 )
                {
                    subscriptionsList.add(id);
                }
            }
            subscriptions = subscriptionsList.toArray(new String[0]);
            Log.i(MyConstants.LOG_TAG, "GBPL7 requestInAppInfo(subscriptions): " + String.join( ",", subscriptions) );

            refreshBillingDataSource();
            break;
        }
        while( false );
    }

    public static void restorePurchases()
    {
        Log.i(MyConstants.LOG_TAG, "restorePurchases!!!" );
        refreshBillingDataSource();
        if( billingDataSource == null)
        {
            return;
        }
        billingDataSource.restorePurchases();
    }

    public static void notifySuccess(String sku)
    {
        refreshBillingDataSource();
        if( billingDataSource == null)
        {
            return;
        }
        Log.i(MyConstants.LOG_TAG, "notifySuccess "+sku );
        // Consumes the purchase for this sku through the billing source, which only happens when a
        // source already exists.
        billingDataSource.consumeInappPurchase(sku);
    }

}
