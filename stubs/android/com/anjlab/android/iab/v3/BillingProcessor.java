// Stand-in for the in-app billing library (Google Play billing can't be had here). It answers
// unpaid: a purchase fails and nothing is owned. Only a test's own call to grant() makes a product
// owned; then a purchase of it succeeds and the owned queries report it.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class BillingProcessor {
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private final IBillingHandler handler;
    private final List<String> owned = new ArrayList<>();

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    public void grant(String productId) {
        owned.add(productId);
    }

    public boolean purchase(Activity activity, String productId) {
        if (!owned.contains(productId)) {
            handler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
            return false;
        }
        handler.onProductPurchased(productId, new TransactionDetails());
        return true;
    }

    public boolean isPurchased(String productId) {
        return owned.contains(productId);
    }

    public boolean loadOwnedPurchasesFromGoogle() {
        return !owned.isEmpty();
    }

    public List<String> listOwnedProducts() {
        return new ArrayList<>(owned);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
    }
}
