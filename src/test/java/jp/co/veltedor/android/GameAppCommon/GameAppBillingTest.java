/*
 * Checks that when the product-details query fails with a network error, GameAppBilling reports
 * the purchase status it saved earlier. The test calls the billing object's product-details
 * listener directly with a NETWORK_ERROR result and null details. It sets the private purchased
 * flag by reflection around save and remove, and records every payment callback in order.
 */
package jp.co.veltedor.android.GameAppCommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The remove-ads purchase's error path: without the store, the saved purchase status decides. */
@RunWith(RobolectricTestRunner.class)
public class GameAppBillingTest {
    /**
     * Holds each isPaied value given to the payment callback, in call order, for the final check.
     */
    private final List<Boolean> payments = new ArrayList<>();

    private final GameAppBilling billing = new GameAppBilling(Robolectric.buildActivity(Activity.class).setup().get(),
            new Handler(Looper.getMainLooper()), "key", "remove_ads", new GameAppBilling.GameAppBillingCallbackIF() {
                public void BillingCallbackPayment(String productID, boolean isPaied) {
                    payments.add(isPaied);
                }

                public void BillingCallbackProcessFaild(String productID, String error) {
                }
            });

    private void storeUnreachable() {
        BillingResult networkError = BillingResult.newBuilder().setResponseCode(BillingResponseCode.NETWORK_ERROR).build();
        // Feeds the failure straight into the listener, so no store connection is needed.
        billing.mProductDetailsResponseListener.onProductDetailsResponse(networkError, null);
    }

    @Test
    public void networkErrorFallsBackToTheSavedStatus() throws Exception {
        storeUnreachable();
        assertFalse(billing.isPurchasedProduct());

        Field purchased = GameAppBilling.class.getDeclaredField("mIsPurchasedProduct");
        purchased.setAccessible(true);
        purchased.set(billing, true);
        billing.saveInAppBillingData();
        // Cleared again, so the next check passes only if true comes back from the saved data.
        purchased.set(billing, false);
        storeUnreachable();
        assertTrue(billing.isPurchasedProduct());

        billing.removeInAppBillingData();
        storeUnreachable();
        assertFalse(billing.isPurchasedProduct());
        // One callback per failed query: nothing saved, then saved as purchased, then removed.
        assertEquals(List.of(false, true, false), payments);
    }
}
