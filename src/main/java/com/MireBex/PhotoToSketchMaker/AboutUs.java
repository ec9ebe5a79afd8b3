/*
 * An About screen that opens a website, an email draft, a video channel and a support screen, and
 * sells one in-app product that turns ads off. onCreate loads the "check" flag from the "payment"
 * preferences into checkPayment, starts the billing connection, wires the click handlers and, only
 * while checkPayment is true, attaches listeners to the two ad views. After billing setup
 * succeeds, queryProductDetails binds crossLayout to the purchase flow, and onPurchasesUpdated and
 * handlePurchase store false under "check" so later launches skip the ads.
 */
package com.MireBex.PhotoToSketchMaker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.util.ArrayList;
import java.util.List;

public class AboutUs extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Built in initBillingClient and shared by queryProductDetails, handlePurchase and the
     * purchase-flow click handler.
     */
    BillingClient billingClient;
    TextView websiteView;
    TextView mailView;
    LinearLayout crossLayout;
    Button techSupportButton;
    Button youTubeButton;
    Banner bannerAd;
    Mrec mrecAd;
    Intent intent;
    SharedPreferences myPrefs;
    /**
     * In-memory copy of the "check" preference: true means ads are still shown. It is a boxed
     * Boolean that is unboxed in every if that tests it.
     */
    Boolean checkPayment;

    SharedPreferences paymentPrefs;

    /**
     * Registers this activity as the PurchasesUpdatedListener, so every purchase result arrives in
     * onPurchasesUpdated. The connection is asynchronous, so product details are requested only
     * from the setup callback.
     */
    private void initBillingClient() {
        BillingClient.Builder billingClientBuilder = BillingClient.newBuilder(this);
        // The billing library requires pending purchases to be enabled before build() is called.
        billingClientBuilder.enablePendingPurchases();
        billingClientBuilder.setListener(this);
        billingClient = billingClientBuilder.build();


        BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // This method may be called if the client encounters an issue such as losing a
                // connection to Play Store.

            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any other setup result leaves crossLayout with the empty click listener from
                // onCreate. A disconnect is ignored and no reconnect is attempted.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProductDetails();
                }
            }
        };
        billingClient.startConnection(billingClientStateListener);
    }

    /**
     * Does nothing once the ad-free flag is cleared, so the ad views and crossLayout keep their
     * state from the layout and onCreate.
     */
    private void setupAds() {

        if (checkPayment){

            bannerAd = findViewById(R.id.adView);
            mrecAd = findViewById(R.id.adView1);
            BannerListener bannerAdListener = new BannerListener() {

                @Override
                public void onReceiveAd(View view) {

                    bannerAd.loadAd();
                    bannerAd.setVisibility(View.VISIBLE);
                    // crossLayout, which carries the buy action, becomes visible only next to a
                    // banner that loaded. When the banner fails, both are hidden again.
                    crossLayout.setVisibility(View.VISIBLE);

                }

                @Override
                public void onFailedToReceiveAd(View arg0) {

                    bannerAd.setVisibility(View.GONE);
                    crossLayout.setVisibility(View.GONE);
                }

                @Override
                public void onImpression(View view) {

                }

                @Override
                public void onClick(View view) {

                }

            };
            BannerListener mrecAdListener = new BannerListener() {

                @Override
                public void onReceiveAd(View view) {
                    mrecAd.loadAd();
                    mrecAd.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailedToReceiveAd(View arg0) {
                    mrecAd.setVisibility(View.GONE);
                }

                @Override
                public void onImpression(View view) {

                }

                @Override
                public void onClick(View view) {

                }

            };


            bannerAd.setBannerListener(bannerAdListener);
            mrecAd.setBannerListener(mrecAdListener);


        }

    }
    /**
     * Only PURCHASED purchases are consumed; a PENDING one is skipped here. Consuming a product
     * lets the same product be bought again, while the stored "check" flag keeps the ads off.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            ConsumeParams.Builder billingFlowParamsBuilder = ConsumeParams.newBuilder();
            billingFlowParamsBuilder.setPurchaseToken(purchase.getPurchaseToken());
            ConsumeParams billingFlowParams = billingFlowParamsBuilder.build();
            ConsumeResponseListener ackPurchaseResponseListener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    // Clears the stored flag only after the consume succeeds. A failed consume
                    // leaves the preference as it was.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                        if (checkPayment){
                            SharedPreferences.Editor prefEditor = paymentPrefs.edit();
                            prefEditor.putBoolean("check", false );
                            prefEditor.apply();
                            checkPayment = false;
                        }
                    }
                }
            };
            billingClient.consumeAsync(billingFlowParams,ackPurchaseResponseListener);

        }

    }
    /**
     * Asks for one product, "stop.ads", of type "inapp". On an OK result it replaces crossLayout's
     * empty click listener with one that launches the purchase flow.
     */
    public void queryProductDetails(){

        List<String> productList = new ArrayList<>();
        productList.add("stop.ads");



        SkuDetailsParams.Builder productDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        productDetailsParamsBuilder.setSkusList(productList);
        productDetailsParamsBuilder.setType("inapp");

        billingClient.querySkuDetailsAsync(productDetailsParamsBuilder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> productDetailsList) {
                // check billingResult
                // process returned productDetailsList
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    // A null list keeps the empty listener. An empty list still binds the handler,
                    // but get(0) then throws, and the catch swallows it, so a tap does nothing.
                    if (productDetailsList == null) {
                        return;
                    }
                    crossLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            try {
                                BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();
                                billingFlowParamsBuilder.setSkuDetails(productDetailsList.get(0));
                                BillingFlowParams billingFlowParams = billingFlowParamsBuilder.build();
                                // The response code is discarded. The purchase outcome arrives
                                // later through onPurchasesUpdated.
                                billingClient.launchBillingFlow(AboutUs.this, billingFlowParams)
                                        .getResponseCode();
                            }catch (Exception e){


                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * There are three outcomes. OK with a list clears the flag and restarts the screen, a user
     * cancel changes nothing, and ITEM_ALREADY_OWNED clears the flag without a restart.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null){
            // Set if any purchase is PURCHASED. For example, a list holding only one PENDING
            // purchase leaves it false, so "check" stays true.
            boolean purchased = false;
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    purchased = true;
                }
            }
            if (purchased && checkPayment){
                SharedPreferences.Editor prefEditor = paymentPrefs.edit();
                prefEditor.putBoolean("check", false );
                prefEditor.apply();
                checkPayment = false;
            }

            // Restarts the activity so onCreate reads the stored flag again and setupAds skips the
            // ads. The restart happens on every OK result, even when nothing was purchased.
            finish();
            startActivity(getIntent());
            // This runs after finish() on the same instance, so the consume callbacks can still
            // update the preferences.
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }


        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // The user cancelled the purchase flow; nothing to do.
        } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
            // The flag is cleared, but the screen is not restarted, so the current ads stay until
            // the activity is next created.
            if (checkPayment){
                SharedPreferences.Editor prefEditor = paymentPrefs.edit();
                prefEditor.putBoolean("check", false );
                prefEditor.apply();
                checkPayment = false;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);

        // Return ads, the splash ad and automatic interstitials are switched off, so this screen
        // shows only the banner and rectangle ads.
        StartAppSDK.enableReturnAds(false);
        StartAppAd.disableSplash();
        StartAppAd.disableAutoInterstitial();
        setContentView(R.layout.about_us);

        // The connection starts here, but its callbacks arrive asynchronously, after onCreate has
        // read the payment flag.
        initBillingClient();
        crossLayout = findViewById(R.id.cross);

        // Hidden until a banner loads in setupAds.
        crossLayout.setVisibility(View.GONE);
        myPrefs = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        myPrefs.getInt("key", 0);

        // "check" stays true (ads shown) until the ad-free purchase has gone through
        paymentPrefs = getSharedPreferences("payment", MODE_PRIVATE);
        // With no stored value the default is true, so a fresh install shows ads.
        checkPayment = paymentPrefs.getBoolean("check", true );

        TextView textViewOk = findViewById(R.id.textViewOk);
        websiteView = findViewById(R.id.website);
        mailView = findViewById(R.id.mail);
        youTubeButton = findViewById(R.id.youTube);
        techSupportButton = findViewById(R.id.techSupport);
        // The channel button starts hidden, so its listener runs only if the button is made
        // visible elsewhere.
        youTubeButton.setVisibility(View.GONE);
        websiteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri link = Uri.parse("https://www.appmaker.example");
                intent = new Intent(Intent.ACTION_VIEW,link);

                startActivity(intent);
            }
        });

        mailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@appmaker.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "User Enquiry from App "+getResources().getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT,"Dear appmaker.example Technical Support"+"\n"+"I downloaded your App " + getResources().getString(R.string.app_name)+" and have following Query:");

                try {
                    // A chooser is shown even when one email app would match. With no matching
                    // app, a toast is shown instead of crashing.
                    startActivity(Intent.createChooser(intent, "Perform action using..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(AboutUs.this,
                            "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        youTubeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // Stores "subscribed" as true in the same "MyPref" file read above, before the
               // channel is opened.
               SharedPreferences sharedPref = getSharedPreferences("MyPref",Context.MODE_PRIVATE);
               SharedPreferences.Editor myEdit = sharedPref.edit();
               myEdit.putBoolean("subscribed", true );
               myEdit.apply();
                         intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.youtube.com/examplechannel"));

              startActivity(intent);

            }
        });

        techSupportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the support screen inside the app, not an external app.
                startActivity(new Intent(AboutUs.this,TechnicianActivity.class));
            }
        });

        // This no-op is the listener until queryProductDetails replaces it with the purchase-flow
        // handler.
        crossLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {


            }
        });

        // Runs last, after checkPayment and crossLayout have been set, because setupAds reads
        // both.
        setupAds();
    }
}
