// Stand-in for Google Play billing (com.android.billingclient): there is no Play Store here, so a purchase answers unpaid (billing unavailable) unless a test called setPaidForTest(true).
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class BillingClient {
    /** The real library's BillingResponseCode.BILLING_UNAVAILABLE. */
    public static final int BILLING_UNAVAILABLE = 3;

    public interface PurchaseListener {
        void onPurchased(String purchaseToken);

        void onPurchaseFailed(int responseCode, String debugMessage);
    }

    private static volatile boolean sPaid = false;

    /** Only tests call this: true makes every later purchase succeed with a new purchase token. */
    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    /** Answers later on the main thread, as the real billing flow does. */
    public static void launchPurchase(final String productId, final PurchaseListener listener) {
        final boolean paid = sPaid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    listener.onPurchased("standin." + UUID.randomUUID());
                } else {
                    listener.onPurchaseFailed(BILLING_UNAVAILABLE, "Google Play billing is unavailable on this device, " + productId + " was not bought");
                }
            }
        });
    }
}
