/*
 * Opens each screen that carries ads and checks that the boolean "check" in the "payment"
 * preferences decides whether the ad view and its close cross are shown. It also checks that
 * billing callbacks clear that flag on an owned item or a completed purchase, but not on a cancel.
 * The preferences outlive each screen, so the tests write the flag first and then open fresh
 * screens to see its effect.
 */
package com.MireBex.PhotoToSketchMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The banner and the "stop.ads" purchase on each screen that has ads. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndBillingTest {
    /**
     * The three screens that each show an adView and a cross; AboutUs also has a second ad view,
     * adView1.
     */
    static final List<Class<? extends Activity>> SCREENS = Arrays.asList(SelectImage.class, DownloadShare.class, AboutUs.class);
    /**
     * A "check" value of false means ads are off on every screen in SCREENS.
     */
    SharedPreferences payment = RuntimeEnvironment.getApplication().getSharedPreferences("payment", 0);

    static Activity open(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // Idling the main looper runs the work the screen posted during setup, before the
        // visibility or billing checks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A BillingResult with only a response code set, which is all the listener calls here need.
     */
    static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    @Test
    public void adArrivalShowsBannerMrecAndRemoveAdsCrossAdFreeScreensShowNone() {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = open(screen);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.cross).getVisibility());
        }
        assertEquals(View.VISIBLE, open(AboutUs.class).findViewById(R.id.adView1).getVisibility());

        // commit writes synchronously, so the screens opened right after already see ads turned
        // off.
        payment.edit().putBoolean("check", false).commit();
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = open(screen);
            assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.cross).getVisibility());
        }
        assertEquals(View.GONE, open(AboutUs.class).findViewById(R.id.adView1).getVisibility());
    }

    @Test
    public void purchaseOrOwnedItemStopsAdsCancelledPurchaseChangesNothing() throws Exception {
        // The purchase JSON has productId "stop.ads" and purchaseState 0; its signature is not
        // checked here.
        Purchase purchase = new Purchase("{\"productId\":\"stop.ads\",\"purchaseState\":0,\"purchaseToken\":\"token\"}", "signature");
        for (Class<? extends Activity> screen : SCREENS) {
            // The flag is reset to true on each loop because the previous iteration left it false.
            payment.edit().putBoolean("check", true).commit();
            PurchasesUpdatedListener listener = (PurchasesUpdatedListener) open(screen);
            // USER_CANCELED must leave the flag true, while ITEM_ALREADY_OWNED clears it even with
            // a null purchase list.
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            assertTrue(payment.getBoolean("check", true));
            listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
            assertFalse(payment.getBoolean("check", true));

            payment.edit().putBoolean("check", true).commit();
            // A fresh screen is opened for the OK purchase, which must both clear the flag and
            // finish that screen.
            Activity buyer = open(screen);
            ((PurchasesUpdatedListener) buyer).onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
            assertFalse(payment.getBoolean("check", true));
            assertTrue(buyer.isFinishing());
        }
    }
}
