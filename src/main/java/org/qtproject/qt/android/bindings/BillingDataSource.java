/*
 * Connects to Google Play Billing, prices the configured products and reports purchases, ownership
 * and prices to Qt through static MyGoogleInApp calls posted on MyQtActivity's UI thread.
 * getInstance keeps one instance per set of product lists, and the constructor connects at once.
 * When setup succeeds, onBillingSetupFinished queries product details, which fills
 * productDetailsById for launchBillingFlow, and refreshes owned purchases. Purchase results arrive
 * through onPurchasesUpdated; on failure it names the sku that launchBillingFlow recorded. A setup
 * failure or disconnect ends the client and sets connectionEnded, so the next resume() builds a
 * fresh client instead of querying the ended one.
 */
package org.qtproject.qt.android.bindings;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Play Billing for MyGoogleInApp. Qt receives, on the UI thread:
 * <ul>
 * <li>setSendPrices: each product the store knows with its price, "id;;;price;;;" pairs, once both
 * the in-app products and the subscriptions have been queried (e.g. "no_ads;;;2.99 EUR;;;");</li>
 * <li>setSendPurchaseResult: the product and whether it was paid, "id;;;true;;;" or "id;;;false;;;";</li>
 * <li>setSendRestoreInfo: the products owned, ids ';'-separated (e.g. "no_ads;subscription_month"),
 * "" when none.</li>
 * </ul>
 * Paid non-consumables are acknowledged; a consumable stays owned until consumeInappPurchase.
 */
public class BillingDataSource implements PurchasesUpdatedListener, BillingClientStateListener
{
    /**
     * Shared instance returned by getInstance; it is replaced whenever any of the three lists
     * changes.
     */
    private static BillingDataSource m_instance = null;

    private final Application application;
    /**
     * Every product id to query. An id that is also in subscriptions is queried as a subscription;
     * any other id is queried as a one-time in-app product.
     */
    private final String[] products;
    private final String[] subscriptions;
    /**
     * Ids that acknowledgeIfNeeded leaves unacknowledged and that consumeInappPurchase is allowed
     * to consume.
     */
    private final String[] consumables;
    /**
     * Filled by the queryProductDetails callbacks. launchBillingFlow looks the sku up here, so a
     * product can only be bought after its details have arrived.
     */
    private final Map<String, ProductDetails> productDetailsById = new HashMap<>();
    /**
     * Replaced by each connect(); destroy() ends the current one.
     */
    private BillingClient billingClient;
    /**
     * Set by destroy() and cleared by connect(); resume() reads it to choose between reconnecting
     * and refreshing.
     */
    private boolean connectionEnded;
    /**
     * Sku of the most recently launched flow. onPurchasesUpdated gets no purchase list on failure,
     * so it uses this value to name the unpaid product; only the latest launch is remembered.
     */
    private String launchedSku;

    private BillingDataSource(Application application, String[] products, String[] subscriptions, String[] consumables)
    {
        this.application = application;
        this.products = products;
        this.subscriptions = subscriptions;
        this.consumables = consumables;
        // Because the constructor connects, the product and purchase queries start as soon as
        // getInstance creates an instance.
        connect();
    }

    /**
     * The same instance while the lists stay the same; new lists end the old instance's connection
     * and start a new one.
     */
    public static BillingDataSource getInstance(Application app, String[] products, String[] subscriptions, String[] consumables)
    {
        // Arrays.equals compares element by element in order, so the same ids in a different order
        // count as new lists and cause a reconnect.
        if( m_instance != null && Arrays.equals( m_instance.products, products )
                && Arrays.equals( m_instance.subscriptions, subscriptions ) && Arrays.equals( m_instance.consumables, consumables ) )
        {
            return m_instance;
        }
        if( m_instance != null )
        {
            m_instance.destroy();
        }
        m_instance = new BillingDataSource( app, products, subscriptions, consumables );
        return m_instance;
    }

    private void connect()
    {
        connectionEnded = false;
        // This object is the purchases listener, so every purchase update from this client reaches
        // onPurchasesUpdated. Pending purchases are enabled for one-time products; such a purchase
        // is not in the PURCHASED state, so it is reported unpaid and is not acknowledged.
        billingClient = BillingClient.newBuilder( application )
                .setListener( this )
                .enablePendingPurchases( PendingPurchasesParams.newBuilder().enableOneTimeProducts().build() )
                .build();
        // The answer arrives asynchronously through onBillingSetupFinished or
        // onBillingServiceDisconnected.
        billingClient.startConnection( this );
    }

    @Override
    public void onBillingSetupFinished( BillingResult billingResult )
    {
        Log.d(MyConstants.LOG_TAG, "BillingDataSource setup finished: " + billingResult.getResponseCode() );
        if( billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK )
        {
            // resume() tries again with a new client.
            destroy();
            return;
        }
        // Both queries run side by side. The details query fills the map and sends prices; the
        // refresh acknowledges owned non-consumables but sends no restore info.
        queryProductDetails();
        refreshPurchases( false );
    }

    @Override
    public void onBillingServiceDisconnected()
    {
        Log.d(MyConstants.LOG_TAG, "BillingDataSource service disconnected" );
        // resume() reconnects with a new client.
        destroy();
    }

    /**
     * One query per product type; the prices go to Qt once every query has answered.
     */
    private void queryProductDetails()
    {
        List<QueryProductDetailsParams.Product> inApps = new ArrayList<>();
        List<QueryProductDetailsParams.Product> subs = new ArrayList<>();
        for( String id : products )
        {
            // Membership in subscriptions decides the type. An id that is only in subscriptions,
            // and not in products, is never queried.
            boolean isSubscription = Arrays.asList( subscriptions ).contains( id );
            ( isSubscription ? subs : inApps ).add( QueryProductDetailsParams.Product.newBuilder()
                    .setProductId( id )
                    .setProductType( isSubscription ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP )
                    .build() );
        }
        // The lists are copied into an ArrayList because the fixed-size list from Arrays.asList
        // would throw when removeIf removes an element.
        List<List<QueryProductDetailsParams.Product>> queries = new ArrayList<>( Arrays.asList( inApps, subs ) );
        // An empty list is not queried.
        queries.removeIf( List::isEmpty );
        // Counts the queries still outstanding; it sits in a one-element array so the callbacks
        // can decrement it. With both types present it starts at 2, and prices go out when the
        // second answer brings it to 0. If products is empty, no query runs and setSendPrices is
        // never called.
        final int[] pending = { queries.size() };
        // Shared by both callbacks, so the string sent to Qt holds both types' entries in the
        // order the answers arrived.
        final StringBuilder prices = new StringBuilder();
        for( List<QueryProductDetailsParams.Product> query : queries )
        {
            billingClient.queryProductDetailsAsync( QueryProductDetailsParams.newBuilder().setProductList( query ).build(),
                    ( billingResult, productDetailsList ) ->
            {
                // The response code is not checked here. Every answer counts down, so prices are
                // sent once all queries have answered, whatever their result.
                for( ProductDetails details : productDetailsList )
                {
                    productDetailsById.put( details.getProductId(), details );
                    prices.append( details.getProductId() ).append( ";;;" ).append( priceOf( details ) ).append( ";;;" );
                }
                pending[0]--;
                if( pending[0] == 0 )
                {
                    final String fullInfo = prices.toString();
                    Log.d(MyConstants.LOG_TAG, "BillingDataSource prices: " + fullInfo );
                    MyQtActivity.m_instance.runOnUiThread( () -> MyGoogleInApp.setSendPrices( fullInfo ) );
                }
            } );
        }
    }

    /**
     * For a subscription, returns the formatted price of the first pricing phase of its first
     * offer; for a one-time product, returns its offer's formatted price.
     */
    private static String priceOf( ProductDetails details )
    {
        if( BillingClient.ProductType.SUBS.equals( details.getProductType() ) )
        {
            return details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
        }
        return details.getOneTimePurchaseOfferDetails().getFormattedPrice();
    }

    /**
     * Runs on the UI thread. An id the store doesn't know, or a flow that can't be launched, is
     * reported unpaid straight away; otherwise onPurchasesUpdated reports.
     */
    public void launchBillingFlow( final Activity activity, final String sku )
    {
        // The lookup, launchedSku and the launch all run on the activity's UI thread. The
        // do/while(false) lets each failure break to a single exit.
        activity.runOnUiThread( () ->
        {
            do
            {
                ProductDetails details = productDetailsById.get( sku );
                if( details == null )
                {
                    Log.d(MyConstants.LOG_TAG, "BillingDataSource unknown product: " + sku );
                    sendPurchaseResult( sku, false );
                    break;
                }
                BillingFlowParams.ProductDetailsParams.Builder itemBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails( details );
                if( BillingClient.ProductType.SUBS.equals( details.getProductType() ) )
                {
                    // A subscription needs an offer token. The first offer is used, which is the
                    // same offer priceOf priced.
                    itemBuilder.setOfferToken( details.getSubscriptionOfferDetails().get(0).getOfferToken() );
                }
                // Set before the launch so that a failure later reported through
                // onPurchasesUpdated names this sku.
                launchedSku = sku;
                BillingResult billingResult = billingClient.launchBillingFlow( activity, BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList( Collections.singletonList( itemBuilder.build() ) )
                        .build() );
                if( billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK )
                {
                    Log.d(MyConstants.LOG_TAG, "BillingDataSource launch failed: " + billingResult.getResponseCode() );
                    sendPurchaseResult( sku, false );
                }
                break;
            }
            while( false );
        } );
    }

    @Override
    public void onPurchasesUpdated( BillingResult billingResult, List<Purchase> purchases )
    {
        Log.d(MyConstants.LOG_TAG, "BillingDataSource purchases updated: " + billingResult.getResponseCode() );
        // An OK result with a null list is treated the same as a failure.
        if( billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null )
        {
            // Cancelled or failed: the flow's own product is unpaid.
            sendPurchaseResult( launchedSku, false );
            return;
        }
        for( Purchase purchase : purchases )
        {
            // Each product in a purchase gets its own result; a pending purchase is reported as
            // false.
            for( String id : purchase.getProducts() )
            {
                sendPurchaseResult( id, purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED );
            }
            // Runs after reporting. acknowledgeIfNeeded skips purchases that are unpaid, already
            // acknowledged, or made up only of consumables.
            acknowledgeIfNeeded( purchase );
        }
    }

    private void sendPurchaseResult( String sku, boolean isPaid )
    {
        // For example, a paid "no_ads" gives "no_ads;;;true;;;"; string concatenation turns a null
        // sku into "null".
        final String result = sku + ";;;" + isPaid + ";;;";
        MyQtActivity.m_instance.runOnUiThread( () -> MyGoogleInApp.setSendPurchaseResult( result ) );
    }

    private void acknowledgeIfNeeded( Purchase purchase )
    {
        // A purchase is skipped when it is unpaid, already acknowledged, or every product in it is
        // a consumable. A purchase that mixes consumables with other products is acknowledged.
        if( purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged()
                || Arrays.asList( consumables ).containsAll( purchase.getProducts() ) )
        {
            return;
        }
        // The result is only logged. Each refresh calls this method again for every owned
        // purchase, so an unacknowledged purchase gets another attempt on the next refresh.
        billingClient.acknowledgePurchase( AcknowledgePurchaseParams.newBuilder().setPurchaseToken( purchase.getPurchaseToken() ).build(),
                billingResult -> Log.d(MyConstants.LOG_TAG, "BillingDataSource acknowledged " + purchase.getProducts() + ": " + billingResult.getResponseCode() ) );
    }

    /**
     * Queries the owned purchases of both types and acknowledges paid non-consumables; with
     * sendRestoreInfo, the owned ids go to Qt when both queries have succeeded.
     */
    private void refreshPurchases( final boolean sendRestoreInfo )
    {
        // Paid product ids from both queries; whether in-app ids come before subscription ids
        // depends on which answer arrives first.
        final List<String> owned = new ArrayList<>();
        // There are always two queries, one per type, and only the second answer can send restore
        // info.
        final int[] pending = { 2 };
        // A failure in either query stops restore info from being sent, so Qt never receives a
        // partial ownership list. Purchases that did arrive are still acknowledged.
        final boolean[] failed = { false };
        for( String type : new String[] { BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS } )
        {
            billingClient.queryPurchasesAsync( QueryPurchasesParams.newBuilder().setProductType( type ).build(),
                    ( billingResult, purchases ) ->
            {
                if( billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK )
                {
                    Log.d(MyConstants.LOG_TAG, "BillingDataSource purchases query failed: " + billingResult.getResponseCode() );
                    failed[0] = true;
                }
                for( Purchase purchase : purchases )
                {
                    if( purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED )
                    {
                        owned.addAll( purchase.getProducts() );
                    }
                    acknowledgeIfNeeded( purchase );
                }
                pending[0]--;
                if( pending[0] == 0 && sendRestoreInfo && !failed[0] )
                {
                    final String restoreInfo = String.join( ";", owned );
                    Log.d(MyConstants.LOG_TAG, "BillingDataSource owned: " + restoreInfo );
                    MyQtActivity.m_instance.runOnUiThread( () -> MyGoogleInApp.setSendRestoreInfo( restoreInfo ) );
                }
            } );
        }
    }

    public void restorePurchases()
    {
        // Runs the same queries as the silent refresh, but also sends the owned ids to Qt.
        refreshPurchases( true );
    }

    /**
     * Consumes the owned purchase of a consumable, so it can be bought again. Other ids are left
     * owned.
     */
    public void consumeInappPurchase( final String sku )
    {
        do
        {
            // Ids that are not listed as consumables are ignored, so a non-consumable is never
            // consumed here.
            if( !Arrays.asList( consumables ).contains( sku ) )
            {
                break;
            }
            // Only one-time products are queried, and the query's response code is not checked.
            billingClient.queryPurchasesAsync( QueryPurchasesParams.newBuilder().setProductType( BillingClient.ProductType.INAPP ).build(),
                    ( billingResult, purchases ) ->
            {
                for( Purchase purchase : purchases )
                {
                    // Every paid purchase that contains the sku is consumed, not only the first;
                    // the result is only logged.
                    if( purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getProducts().contains( sku ) )
                    {
                        billingClient.consumeAsync( ConsumeParams.newBuilder().setPurchaseToken( purchase.getPurchaseToken() ).build(),
                                ( consumeResult, purchaseToken ) -> Log.d(MyConstants.LOG_TAG, "BillingDataSource consumed " + sku + ": " + consumeResult.getResponseCode() ) );
                    }
                }
            } );
            break;
        }
        while( false );
    }

    /**
     * Reconnects when the connection was ended or lost; otherwise refreshes the purchases.
     */
    public void resume()
    {
        // On a live connection this refreshes acknowledgements without sending restore info.
        if( connectionEnded )
        {
            // The new client's setup callback queries prices and purchases again, so Qt receives
            // setSendPrices again.
            connect();
        }
        else
        {
            refreshPurchases( false );
        }
    }

    /**
     * Ends the connection; a closed client isn't used again, so resume() builds a new one.
     */
    public void destroy()
    {
        Log.d(MyConstants.LOG_TAG, "BillingDataSource end connection" );
        // getInstance, a failed setup and a disconnect all end here, and each leaves
        // connectionEnded true until resume() reconnects.
        connectionEnded = true;
        billingClient.endConnection();
    }
}
