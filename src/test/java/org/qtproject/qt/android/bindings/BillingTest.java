/*
 * Drives MyGoogleInApp against the billing store stub and checks the messages it sends to Qt, as
 * recorded in Qt.received. The stub posts every store answer to the main looper, so each call is
 * followed by idle() before asserting. The stub also cancels each purchase unless
 * BillingClient.payNextPurchase() comes first.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import qtnative.Qt;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String PRODUCTS = "gold_100;no_ads;subscription_month";
    private ActivityController<MyQtActivity> controller;

    @Before
    public void startQtWithInApp() {
        controller = Robolectric.buildActivity(MyQtActivity.class).setup();
        MyGoogleInApp.initGoogleInApp();
        // Delivers the connection answer the stub posted, so the client is connected when a test
        // starts; the clear drops the startup messages.
        idle();
        Qt.received.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the newest message after a restore, which the tests read as the restore info listing
     * the owned product ids.
     */
    private static String lastRestoreInfo() {
        MyGoogleInApp.restorePurchases();
        idle();
        return Qt.received.get(Qt.received.size() - 1);
    }

    @Test
    public void pricesOfTheProductsThatTheStoreKnowsReachQt() {
        // gems_500 is unknown to the store, so only three products come back, each as
        // id;;;price;;;.
        MyGoogleInApp.requestInAppInfo(PRODUCTS + ";gems_500");
        idle();
        assertEquals("[setSendPrices(gold_100;;;0.99 EUR;;;no_ads;;;2.99 EUR;;;subscription_month;;;1.49 EUR;;;)]",
                Qt.received.toString());
    }

    @Test
    public void aPurchaseIsUnpaidUnlessPaidAndThenOwned() {
        MyGoogleInApp.requestInAppInfo(PRODUCTS);
        idle();
        assertEquals("setSendRestoreInfo()", lastRestoreInfo());

        Qt.received.clear();
        // The stub cancels this purchase, so it is reported false; after payNextPurchase the same
        // purchase is paid and reported true.
        MyGoogleInApp.purchase("no_ads");
        idle();
        BillingClient.payNextPurchase();
        MyGoogleInApp.purchase("no_ads");
        idle();
        assertEquals("[setSendPurchaseResult(no_ads;;;false;;;), setSendPurchaseResult(no_ads;;;true;;;)]",
                Qt.received.toString());
        assertEquals("setSendRestoreInfo(no_ads)", lastRestoreInfo());
    }

    @Test
    public void notifySuccessConsumesAPaidConsumable() {
        MyGoogleInApp.requestInAppInfo(PRODUCTS);
        idle();
        BillingClient.payNextPurchase();
        MyGoogleInApp.purchase("gold_100");
        idle();
        assertTrue(Qt.received.contains("setSendPurchaseResult(gold_100;;;true;;;)"));
        assertTrue(lastRestoreInfo().contains("gold_100"));

        // Consuming drops the purchase from the store's owned list, so the next restore leaves
        // gold_100 out.
        MyGoogleInApp.notifySuccess("gold_100");
        idle();
        assertTrue(!lastRestoreInfo().contains("gold_100"));
    }

    @Test
    public void aProductThatTheStoreDoesNotKnowFails() {
        MyGoogleInApp.requestInAppInfo(PRODUCTS);
        idle();
        Qt.received.clear();
        MyGoogleInApp.purchase("gems_500");
        idle();
        assertEquals("[setSendPurchaseResult(gems_500;;;false;;;)]", Qt.received.toString());
    }

    @Test
    public void onDestroyEndsTheConnectionAndOnResumeReconnects() {
        MyGoogleInApp.requestInAppInfo(PRODUCTS);
        idle();
        // Destroying ends the connection, so the purchase fails without reaching the store until a
        // new activity reconnects.
        controller.pause().stop().destroy();
        idle();
        Qt.received.clear();
        MyGoogleInApp.purchase("gold_100");
        idle();
        assertEquals("[setSendPurchaseResult(gold_100;;;false;;;)]", Qt.received.toString());

        Robolectric.buildActivity(MyQtActivity.class).setup();
        idle();
        Qt.received.clear();
        BillingClient.payNextPurchase();
        MyGoogleInApp.purchase("gold_100");
        idle();
        assertEquals("[setSendPurchaseResult(gold_100;;;true;;;)]", Qt.received.toString());
        // Consumed because the stub keeps owned purchases in a static list for the whole run; left
        // owned, a later purchase of gold_100 would be answered as already owned.
        MyGoogleInApp.notifySuccess("gold_100");
        idle();
    }
}
