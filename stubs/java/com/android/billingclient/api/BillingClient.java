// Stand-in for Play Billing's BillingClient (billing service; see README): a store whose catalogue is
// the file named by the system property billing.catalogue (lines id=type;price). It answers every
// purchase unpaid (cancelled) unless a test calls payNextPurchase(). Results come through the
// listeners, posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class BillingClient {
    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private static final int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2, CLOSED = 3;

    /** What the user owns, for the whole run. */
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean payNext;
    private static int purchaseCount;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private int state = DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /**
     * The context is ignored here.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test hook: the next billing flow is paid instead of cancelled. */
    public static void payNextPurchase() {
        // A test hook with no counterpart in Play Billing, where payment depends on what the user
        // does in the purchase screen; the flag is cleared by the next launchBillingFlow that
        // passes its connection and offer checks.
        payNext = true;
    }

    public void startConnection(BillingClientStateListener listener) {
        if (state == CLOSED) {
            main.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.SERVICE_DISCONNECTED)));
            return;
        }
        if (state == DISCONNECTED) {
            state = CONNECTING;
        }
        main.post(() -> {
            if (state == CLOSED) {
                return; // ended before the service answered
            }
            state = CONNECTED;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        state = CLOSED;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        int code = BillingResponseCode.SERVICE_DISCONNECTED;
        if (state == CONNECTED) {
            Properties catalogue = catalogue();
            for (QueryProductDetailsParams.Product product : params.productList) {
                String entry = catalogue.getProperty(product.productId);
                if (entry != null && entry.startsWith(product.productType + ";")) {
                    String price = entry.substring(product.productType.length() + 1);
                    found.add(new ProductDetails(product.productId, product.productType, price));
                }
            }
            code = found.isEmpty() ? BillingResponseCode.ITEM_UNAVAILABLE : BillingResponseCode.OK;
        }
        BillingResult result = result(code);
        main.post(() -> listener.onProductDetailsResponse(result, found));
    }

    /**
     * Ignores the activity and shows no purchase screen, unlike Play Billing; the outcome is
     * posted to the main looper at once.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (state != CONNECTED) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParamsList.get(0);
        ProductDetails details = item.productDetails;
        if (details.getSubscriptionOfferDetails() != null
                && !details.getSubscriptionOfferDetails().get(0).getOfferToken().equals(item.offerToken)) {
            return result(BillingResponseCode.DEVELOPER_ERROR);
        }
        boolean paid = payNext;
        payNext = false;
        main.post(() -> {
            if (ownedPurchase(details.getProductId()) != null) {
                purchasesListener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
            } else if (paid) {
                Purchase purchase = new Purchase(details.getProductId(), details.getProductType(),
                        "token-" + (++purchaseCount) + "-" + details.getProductId(), false);
                owned.add(purchase);
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                purchasesListener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases);
            } else {
                purchasesListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        if (state == CONNECTED) {
            for (Purchase purchase : owned) {
                if (purchase.productType.equals(params.productType)) {
                    found.add(purchase);
                }
            }
        }
        BillingResult result = result(state == CONNECTED ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        main.post(() -> listener.onQueryPurchasesResponse(result, found));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int code = BillingResponseCode.SERVICE_DISCONNECTED;
        if (state == CONNECTED) {
            code = BillingResponseCode.ITEM_NOT_OWNED;
            for (int i = 0; i < owned.size(); i++) {
                Purchase purchase = owned.get(i);
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    owned.set(i, new Purchase(purchase.getProducts().get(0), purchase.productType, purchase.getPurchaseToken(), true));
                    code = BillingResponseCode.OK;
                }
            }
        }
        BillingResult result = result(code);
        main.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        int code = BillingResponseCode.SERVICE_DISCONNECTED;
        if (state == CONNECTED) {
            boolean removed = owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
            code = removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        }
        BillingResult result = result(code);
        main.post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    private static Purchase ownedPurchase(String productId) {
        for (Purchase purchase : owned) {
            if (purchase.getProducts().contains(productId)) {
                return purchase;
            }
        }
        return null;
    }

    private static BillingResult result(int code) {
        return new BillingResult(code);
    }

    /** The store console's products: id=type;price. None when the property names no readable file. */
    private static Properties catalogue() {
        Properties catalogue = new Properties();
        String path = System.getProperty("billing.catalogue");
        if (path != null) {
            try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
                catalogue.load(reader);
            } catch (IOException e) {
                // an unreadable catalogue: the store knows no products
            }
        }
        return catalogue;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * Builds without checks, while Play Billing's build() throws when no purchases listener is
         * set or pending purchases were not enabled; enablePendingPurchases here ignores its
         * params.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
