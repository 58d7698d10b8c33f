// Stand-in for Google Play Billing's BillingClient (the library is not served here).
// It connects at once, lists every product it is asked for (with the price it is listed at, when
// the store's catalogue has one), and answers every purchase as unpaid: no purchase exists unless
// a test puts one in with setOwnedPurchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BillingClient {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_NOT_OWNED = 8;
    private static final int SERVICE_DISCONNECTED = -1;

    /** Purchases the account owns; only a test's own call fills it. */
    private static final List<Purchase> ownedPurchases = new ArrayList<>();
    /** The store's catalogue: product id to the one-time price it is listed at. */
    private static final Map<String, ProductDetails.OneTimePurchaseOfferDetails> prices = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: the purchases that queryPurchasesAsync reports and consumeAsync consumes. */
    public static void setOwnedPurchases(List<Purchase> purchases) {
        synchronized (ownedPurchases) {
            ownedPurchases.clear();
            ownedPurchases.addAll(purchases);
        }
    }

    /**
     * For tests only: lists a product at a price, as the developer sets it in the store's console.
     * A product without a price is listed without a one-time offer.
     */
    public static void setPrice(String productId, long priceAmountMicros, String priceCurrencyCode) {
        synchronized (prices) {
            prices.put(productId, new ProductDetails.OneTimePurchaseOfferDetails(priceAmountMicros, priceCurrencyCode));
        }
    }

    public boolean isReady() {
        return connected;
    }

    public void startConnection(final BillingClientStateListener listener) {
        connected = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(OK, ""));
            }
        });
    }

    public void endConnection() {
        connected = false;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final BillingResult result = checkConnected();
        final List<Purchase> purchases = new ArrayList<>();
        // Every purchase the stand-in knows is a one-time product ("inapp").
        if (result.getResponseCode() == OK && "inapp".equals(params.getProductType())) {
            synchronized (ownedPurchases) {
                purchases.addAll(ownedPurchases);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result, purchases);
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener listener) {
        final BillingResult result = checkConnected();
        List<ProductDetails> details = new ArrayList<>();
        if (result.getResponseCode() == OK) {
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                synchronized (prices) {
                    details.add(new ProductDetails(product.getProductId(), product.getProductType(),
                            prices.get(product.getProductId())));
                }
            }
        }
        final QueryProductDetailsResult detailsResult = new QueryProductDetailsResult(details,
                Collections.<QueryProductDetailsParams.Product>emptyList());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(result, detailsResult);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        BillingResult result = checkConnected();
        if (result.getResponseCode() == OK) {
            boolean owned = false;
            synchronized (ownedPurchases) {
                for (int i = ownedPurchases.size() - 1; i >= 0; i--) {
                    if (ownedPurchases.get(i).getPurchaseToken().equals(params.getPurchaseToken())) {
                        ownedPurchases.remove(i);
                        owned = true;
                    }
                }
            }
            if (!owned) {
                result = new BillingResult(ITEM_NOT_OWNED, "Item is not owned by the user.");
            }
        }
        final BillingResult consumeResult = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(consumeResult, params.getPurchaseToken());
            }
        });
    }

    /** No payment can be made here: the flow ends unpaid, as if the user had cancelled it. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = checkConnected();
        if (result.getResponseCode() != OK) {
            return result;
        }
        final BillingResult unpaid = new BillingResult(USER_CANCELED, "The purchase was not paid.");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(unpaid, null);
                }
            }
        });
        return unpaid;
    }

    private BillingResult checkConnected() {
        if (!connected) {
            return new BillingResult(SERVICE_DISCONNECTED, "Client is not connected.");
        }
        return new BillingResult(OK, "");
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

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
