/*
 * Shows the finished sketch whose file path arrives in the "photopath" extra. From there the user
 * can save it to the shared pictures area, share it, share the app, open a video channel, or buy a
 * one-time item that removes the banner ad. onCreate wires the buttons and reads two preference
 * files: "MyPref" holds the rating-prompt state under "key" and the channel flag under
 * "subscribed", and "payment" holds the ad flag under "check". It then starts billing and, while
 * "check" is true, the banner. Saving ends in a dialog whose OK button shares. Cancelling that
 * dialog, or returning from a share, shows the rating dialog unless the stored state is 2 or 3.
 * Billing then queries the product, attaches purchase launchers, and clears "check" once a
 * purchase is reported.
 */
package com.MireBex.PhotoToSketchMaker;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DownloadShare extends AppCompatActivity implements OnClickListener, PurchasesUpdatedListener {
    Banner adBanner;
    BillingClient billingClient;
    File imageFile;
    String photoPath;
    SharedPreferences prefs;
    SharedPreferences paymentPrefs;
    Button shareButton, saveButton, nextButton, aboutUsButton, billingButton;
    Bitmap photoBitmap;
    String appName, playStoreUrl = "https://play.google.com/store/apps/details?id=com.MireBex.PhotoToSketchMaker";
    /**
     * Boxed flags that are unboxed in conditions; checkPayment is loaded in onCreate before
     * setupAds reads it, and subscribed is re-read on each channel-button tap.
     */
    Boolean checkPayment, subscribed;
    LinearLayout crossLayout;
    LinearLayout imageLayout;
    /**
     * fileIndex is appended to saved file names and restarts at 0 for each activity instance;
     * rateState mirrors the stored "key" value read in onCreate.
     */
    int fileIndex = 0, rateState = 0;
    private static String saveFolder;

    /**
     * Builds the post-save dialog; setContentView comes after show() because AlertDialog installs
     * its own layout when first shown, which would otherwise replace the custom one.
     */
    private void showDownloadDialog()
    {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setContentView(R.layout.download);
        dialog.setCancelable(false);
        dialog.setTitle("");

        Button okButton = dialog.findViewById(R.id.OkButton);
        Button cancelButton = dialog.findViewById(R.id.CancelButton);

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Sharing uses photoBitmap, the decoded source photo, not the captured layout.
                shareImage();
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Only records state 1 and prompts for a rating when the user has not already
                // reached state 2 or 3; rateState itself is not changed here, so each cancel in
                // the same instance prompts again.
                if (rateState != 2 && rateState != 3) {
                    prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
                    Editor editor = prefs.edit();
                    editor.putInt("key", 1);
                    editor.apply();
                    showRateDialog();
                }
                dialog.dismiss();
            }
        });

    }
    /**
     * Asks the media scanner to index the app's folder under the external storage root; onClick
     * calls this after every save attempt, whether or not the save succeeded.
     */
    private void scanGallery()
    {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/"+appName+"/")));
        sendBroadcast(intent);

    }
    private void initBanner() {
        adBanner = findViewById(R.id.adView);
    }

    /**
     * On Android Q and later a MediaStore row is inserted under Pictures/appName and the bitmap is
     * written through the resolver's stream. Older versions instead create that folder directly
     * and write a file named with fileIndex. Both paths compress as PNG at quality 100, a setting
     * PNG ignores because it is lossless. IOException propagates to onClick.
     */
    private void saveBitmap(Bitmap bmp, String appName) throws IOException {
        OutputStream imageOutStream;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.Images.Media.DISPLAY_NAME, "Card");
            cv.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            cv.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + appName);
            ContentResolver resolver = getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
            imageOutStream = resolver.openOutputStream(uri);
        } else {
            String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + File.separator + appName;

            File storageDir = new File(imagesDir);
            if (!storageDir.exists()) {
                // mkdir creates only the last folder level, so this relies on the public Pictures
                // directory already existing.
                storageDir.mkdir();
            }
            File image = new File(imagesDir, "Card" + fileIndex + ".jpeg");
            // Advances the counter so the next save in this instance gets a new name, e.g. Card0
            // then Card1; unlike saveImage, it does not check for files that already exist.
            fileIndex++;
            imageOutStream = new FileOutputStream(image);
        }

        bmp.compress(Bitmap.CompressFormat.PNG, 100, imageOutStream);
        showDownloadDialog();

        imageOutStream.flush();
        imageOutStream.close();
    }
    /**
     * Connects the billing client with this activity as the purchase listener.
     * enablePendingPurchases must be called before build() in this billing library. The product
     * query runs only after a successful setup; nothing retries after a disconnect, so the buttons
     * keep their empty handlers from onCreate.
     */
    private void setupBilling() {
        BillingClient.Builder params = BillingClient.newBuilder(this);
        params.enablePendingPurchases();
        params.setListener(this);
        billingClient = params.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    loadProductDetails();
                }
            }
        });
    }

    /**
     * Runs only while the ad flag is still set. The banner and the close-ad area (crossLayout,
     * hidden in onCreate) become visible together when an ad is received and are both hidden again
     * on failure.
     */
    private void setupAds() {
        if (checkPayment) {
            adBanner = findViewById(R.id.adView);
            adBanner.setBannerListener(new BannerListener() {
                @Override
                public void onReceiveAd(View view) {
                    adBanner.loadAd();
                    adBanner.setVisibility(View.VISIBLE);
                    crossLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailedToReceiveAd(View view) {
                    adBanner.setVisibility(View.GONE);
                    crossLayout.setVisibility(View.GONE);
                }

                @Override
                public void onImpression(View view) {

                }

                @Override
                public void onClick(View view) {

                }
            });
        }
    }
    /**
     * Offers the channel; the window animation is set before show() so it applies to the opening
     * transition.
     */
    private void showSubscribeDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.show();
        dialog.setContentView(R.layout.youtube_share_dialog);
        dialog.setCancelable(false);
        dialog.setTitle("");

        Button notNowButton = dialog.findViewById(R.id.notNow);
        Button subscribeButton = dialog.findViewById(R.id.subscribeNow);

        notNowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        subscribeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openYoutubeChannel();
            }
        });

    }
    /**
     * Pre-Q save path. It renders imageLayout, whose background is the photo, through the drawing
     * cache into a bitmap, then turns the cache off again. Any exception is printed and swallowed,
     * and in that case no download dialog appears.
     */
    public void saveImage() {
        try {
            saveFolder = Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.app_name)+"/";
            File filedir = new File(saveFolder);
            if (!filedir.exists())
                filedir.mkdirs();
            imageLayout.setDrawingCacheEnabled(true);
            imageLayout.buildDrawingCache();
            Bitmap bm = Bitmap.createBitmap(imageLayout.getDrawingCache());

            imageLayout.setDrawingCacheEnabled(false);

            // Probes names until one is free, e.g. with Image0.png and Image1.png present and
            // fileIndex 0 it tries 0, 1 and 2, writes Image2.png and leaves fileIndex at 3.
            do {
                imageFile = new File(filedir, "Image" + fileIndex + ".png");
                fileIndex++;

            } while (imageFile.exists());
            FileOutputStream out = new FileOutputStream(imageFile);
            bm.compress(CompressFormat.PNG, 80, out);
            out.flush();
            out.close();
            showDownloadDialog();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Consumes each completed purchase so the one-time product can be bought again. Pending
     * purchases are skipped. A successful consume also clears the stored ad flag.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
            consumeParams.setPurchaseToken(purchase.getPurchaseToken());
            ConsumeParams consumeParams1 = consumeParams.build();
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult result, String purchaseToken) {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (checkPayment) {
                            Editor edit = paymentPrefs.edit();
                            edit.putBoolean("check", false);
                            edit.apply();
                            checkPayment = false;
                        }
                    }
                }
            };

            billingClient.consumeAsync(consumeParams1,listener);
        }
    }
    /**
     * Looks up the single in-app product id; once details arrive, the placeholder listeners set in
     * onCreate on the close-ad area and the billing button are replaced with ones that launch the
     * purchase flow.
     */
    public void loadProductDetails()
    {
        List<String> skuList = new ArrayList<>();
        skuList.add("stop.ads");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType(BillingClient.SkuType.INAPP);

        final SkuDetailsParams.Builder params1 = params;
        billingClient.querySkuDetailsAsync(params1.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> details) {
                final List<SkuDetails> details1 = details;
                // Response code 0 is BillingResponseCode.OK. An empty details list passes this
                // check, but then get(0) throws inside the click handlers, the catch swallows it,
                // and the click does nothing.
                if (billingResult.getResponseCode() == 0 && details != null) {
                    crossLayout.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            try {
                                BillingFlowParams.Builder purchase = BillingFlowParams.newBuilder();
                                purchase.setSkuDetails(details1.get(0));
                                BillingFlowParams complequest = purchase.build();
                                billingClient.launchBillingFlow(DownloadShare.this, complequest).getResponseCode();
                            } catch (Exception e) {
                            }
                        }
                    });
                    billingButton.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            try {
                                BillingFlowParams.Builder purchase = BillingFlowParams.newBuilder();
                                purchase.setSkuDetails(details1.get(0));
                                BillingFlowParams complequest = purchase.build();
                                billingClient.launchBillingFlow(DownloadShare.this, complequest).getResponseCode();
                            } catch (Exception e) {
                            }
                        }
                    });

                }
            }
        });
    }
    /**
     * Both the rate and feedback buttons store state 2, which suppresses every later prompt from
     * onActivityResult and the download dialog. "Later" only dismisses, leaving the stored value
     * unchanged, e.g. 1 when it came from a cancel. Failures while building the dialog are printed
     * and ignored.
     */
    public void showRateDialog() {


        try {
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.show();
            dialog.setContentView(R.layout.rateus);
            dialog.setCancelable(false);
            Button awesome = dialog.findViewById(R.id.bawesome);
            Button reason = dialog.findViewById(R.id.breason);
            Button later = dialog.findViewById(R.id.blater);

            awesome.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    rateState = 2;
                    prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
                    Editor editor = prefs.edit();
                    editor.putInt("key", rateState);
                    editor.apply();
                    Uri uri = Uri.parse(playStoreUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                }
            });

            reason.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    rateState = 2;
                    prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
                    Editor editor = prefs.edit();
                    editor.putInt("key", rateState);
                    editor.apply();
                    // ACTION_SENDTO with a mailto: URI limits the chooser to mail apps; the catch
                    // covers a device with none installed.
                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                    mailIntent.setData(Uri.parse("mailto:"));
                    mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mailhost.example"});
                    String sub = "I did not like your App : " + getResources().getString(R.string.app_name);
                    mailIntent.putExtra(Intent.EXTRA_SUBJECT, sub);
                    mailIntent.putExtra(Intent.EXTRA_TEXT, "Hey There! \nI downloaded your App " + getResources().getString(R.string.app_name) + " and it doesn’t merit a 5 star rating from me due to following reasons. Please help:");
                    try {
                        startActivity(Intent.createChooser(mailIntent, "Send mail..."));
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(DownloadShare.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            later.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Writes photoBitmap to my_images/Card.png in the app-specific pictures folder, overwriting
     * the previous copy each time. It then shares that file through a content URI with read
     * permission granted to the receiver. If the write fails, the error is printed and the share
     * still goes ahead with whatever file exists.
     */
    public void shareImage() {
        File imagePath = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES),"my_images");
        imagePath.mkdirs();
        File file = new File(imagePath, "Card.png");
        FileOutputStream fOut;
        try {
            fOut = new FileOutputStream(file);
            photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The authority must match a FileProvider declared in the manifest as the package name
        // plus ".provider", or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(DownloadShare.this, this.getApplicationContext().getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/png");

        // Request code 10 is what onActivityResult matches to offer the rating dialog after
        // sharing.
        startActivityForResult(intent, 10);

    }
    /**
     * Marks the user as subscribed before opening the channel, so later taps on the channel button
     * skip the subscribe dialog.
     */
    void openYoutubeChannel() {
        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean("subscribed", true);
        editor.apply();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/examplechannel"));
        startActivity(intent);
    }
    /**
     * Called by the billing client after a purchase flow. On OK it clears the ad flag if any
     * purchase completed, then restarts the activity with the same intent. The new instance
     * rereads the flag in onCreate and skips setupAds. Each purchase is then consumed. A cancelled
     * flow does nothing. ITEM_ALREADY_OWNED clears the flag without a restart, so the banner stays
     * until the next creation.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        final List<Purchase> purchases1 = purchases;
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (checkPayment && hasCompletedPurchase(purchases1)) {
                Editor edit = paymentPrefs.edit();
                edit.putBoolean("check", false);
                edit.apply();
                checkPayment = false;
            }
            finish();
            startActivity(getIntent());

            if (purchases1 != null) {
                for (Purchase purchase : purchases1) {
                    handlePurchase(purchase);
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // the user cancelled the purchase flow; nothing to do
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            if (checkPayment) {
                Editor edit = paymentPrefs.edit();
                edit.putBoolean("check", false);
                edit.apply();
                checkPayment = false;
            }
        }
    }
    /**
     * Returns true when at least one purchase is in the PURCHASED state; null, an empty list or
     * only pending purchases give false.
     */
    private static boolean hasCompletedPurchase(List<Purchase> purchases) {
        if (purchases == null) {
            return false;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                return true;
            }
        }
        return false;
    }
    /**
     * Only the share request (code 10) leads here to the rating prompt; the result code is
     * ignored, so a cancelled share also prompts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            if (rateState != 2 && rateState != 3) {
                prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
                Editor editor = prefs.edit();
                editor.putInt("key", 1);
                editor.apply();
                showRateDialog();
            }

        }

    }
    /**
     * Dispatches the four buttons registered in onCreate. Save writes photoBitmap through
     * MediaStore on Q and later, and on older versions captures the layout via saveImage.
     */
    @Override
    public void onClick(View v)
    {

        switch (v.getId()) {
            case R.id.save:
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        saveBitmap(photoBitmap, appName);
                    } else {
                        saveImage();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                scanGallery();
                break;

            case R.id.share:
                shareImage();
                break;

            case R.id.next:
                Intent intent = new Intent(this, SelectImage.class);
                startActivity(intent);
                break;

            case R.id.aboutus:
                intent = new Intent(this, AboutUs.class);
                startActivity(intent);
                break;
        }

    }

    /**
     * Initialises the ad SDK with return ads, splash and automatic interstitials turned off before
     * the layout is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        StartAppSDK.enableReturnAds(false);
        StartAppAd.disableSplash();
        StartAppAd.disableAutoInterstitial();
        setContentView(R.layout.download_share);
        setupBilling();
        // The close-ad area starts hidden; only a received banner ad makes it visible.
        crossLayout = findViewById(R.id.cross);
        crossLayout.setVisibility(View.GONE);
        initBanner();
        appName = getString(R.string.app_name);
        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        rateState = prefs.getInt("key", 0);
        paymentPrefs = getSharedPreferences("payment", MODE_PRIVATE);
        // Defaults to true, so ads are shown until a purchase clears the flag.
        checkPayment = paymentPrefs.getBoolean("check", true);
        billingButton = findViewById(R.id.billing);
        ImageView imageView = findViewById(R.id.imageViewShare);
        imageLayout = findViewById(R.id.linearLayoutImage);
        shareButton = findViewById(R.id.share);
        saveButton = findViewById(R.id.save);
        nextButton = findViewById(R.id.next);
        aboutUsButton = findViewById(R.id.aboutus);
        shareButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        aboutUsButton.setOnClickListener(this);
        // The same path feeds two images: photoBitmap is used for Q-and-later saves and for
        // sharing, while the drawable becomes the layout background that saveImage captures.
        photoPath = getIntent().getStringExtra("photopath");
        photoBitmap = BitmapFactory.decodeFile(photoPath);

        Drawable photoDrawable = new BitmapDrawable(Resources.getSystem(),photoPath);
        imageLayout.setBackground(photoDrawable);
        Animation zoomAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom);
        imageLayout.setAnimation(zoomAnimation);
        // Placeholder handlers; loadProductDetails replaces both once product details arrive.
        billingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        crossLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Shares a plain-text recommendation of the app with its store link.
        findViewById(R.id.share_app).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "Hey, I found this cool app \"" + getResources().getString(R.string.app_name) + "\" on play store.\nDownload this FREE app here:\n\n " + playStoreUrl);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }

        });

        // Reads the subscribed flag on each tap so a subscription made earlier in this session is
        // honoured.
        findViewById(R.id.youtube).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribed = prefs.getBoolean("subscribed", false);
                if (!subscribed) {
                    showSubscribeDialog();
                } else {
                    openYoutubeChannel();
                }
            }
        });

        // Called last because it needs checkPayment and crossLayout, which are set above.
        setupAds();
    }
}
