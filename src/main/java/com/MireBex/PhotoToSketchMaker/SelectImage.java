/*
 * Lets the user take or choose a photo, position it by touch, and pass a rendered snapshot to the
 * Customize screen, while managing ads and a one-time purchase that removes them. Camera and
 * gallery results arrive in onActivityResult, which decodes the image, corrects its EXIF rotation,
 * shrinks it and shows it in selectedImageView, then reveals the flip and crop controls. onTouch
 * edits a shared drawMatrix for drag, pinch-zoom and two-finger rotation. The Next button saves
 * the container view as a PNG in private storage and passes its path to Customize. The stored
 * "check" flag, read into adsRequired in onCreate, decides whether the banner and exit
 * interstitial are used, and purchase callbacks clear it.
 */
package com.MireBex.PhotoToSketchMaker;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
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
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity is the touch listener for selectedImageView, the click listener for most buttons
 * and the purchase listener for the billing client, so all of those callbacks land on methods
 * below.
 */
public class SelectImage extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener, PurchasesUpdatedListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to choose
     * camera or gallery handling.
     */
    private static final int TAKE_PHOTO_REQUEST = 1;
    private static final int CHOOSE_PHOTO_REQUEST = 2;
    /**
     * Static, so each onCreate replaces it with a newly connected client; the purchase buttons use
     * whichever client is current.
     */
    public static BillingClient billingClient;
    /**
     * Which tap started a permission request: 1 camera, 2 gallery, 3 source dialog.
     * onRequestPermissionsResult replays it once access is granted.
     */
    static int pendingAction;
    /**
     * Static, so once the exit interstitial has been offered it stays 1 for the life of the
     * process, and later back presses go straight to the exit dialog.
     */
    static int exitAdShown;
    /**
     * Order matters: onRequestPermissionsResult inspects only grantResults[0], which is the read
     * permission.
     */
    private static String[] storagePermissions = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    /**
     * Camera output path set by createImageFile and read back in onActivityResult;
     * saveCardAndOpenCustomize later overwrites it with the saved card's path.
     */
    String photoPath;
    Button billingButton;
    Button cameraButton;
    Button galleryButton;
    Button flipButton;
    Button nextButton;
    Button aboutUsButton;
    LinearLayout cropLayout;
    LinearLayout flipLayout;
    LinearLayout selectImageLayout;
    LinearLayout crossLayout;
    ImageView selectedImageView;
    ProgressDialog progressDialog;
    ImageView selectImageView;
    LinearLayout selectImageContainer;
    private StartAppAd startAppAd;
    Banner adBanner;
    SharedPreferences appPrefs ;
    SharedPreferences paymentPrefs ;
    SharedPreferences permissionPrefs ;
    /**
     * Display size in pixels, filled in only on the pre-N gallery path and used there as the fit
     * bounds.
     */
    int screenHeight;
    int screenWidth;

    /**
     * Draws bmp into a new dw by dh bitmap. The source is placed centred on the pivot and then
     * scaled about that pivot by the per-axis ratios, so its edges land on the target's edges.
     * Example: 4000x3000 into 800x600 gives scale 0.2 and pivot (400,300); the source is drawn at
     * (-1600,-1200), and scaling about the pivot maps x -1600 to 0 and x 2400 to 800. The aspect
     * ratio changes whenever dw/dh differs from the source ratio.
     */
    private Bitmap scaleBitmapTo(Bitmap bmp, int dw, int dh) {
        Bitmap scaledBmp = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);

        float scaleX = ((float) dw) / bmp.getWidth();
        float scaleY = ((float) dh) / bmp.getHeight();
        float pivotX = dw / 2f;
        float pivotY = dh / 2f;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotX, pivotY);

        // Render
        Canvas canvas = new Canvas(scaledBmp);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(bmp, pivotX - bmp.getWidth() / 2, pivotY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBmp;
    }

    /**
     * Shrinks an image by an integer factor chosen from its shorter side, so both sides shrink
     * equally and the aspect ratio holds up to integer truncation. Example: 4000x3000 has base
     * 3000, which is above 2500, so factor 3 gives 1333x1000. Sides of 1500 or less keep factor 1,
     * which still returns a new bitmap of the same size.
     */
    public Bitmap downscaleBitmap(Bitmap original){
        Bitmap scaledBitmap = null;

        int imageWidth = original.getWidth();
        int imageHeight = original.getHeight();

        // Shorter of width and height; the thresholds below are checked from largest to smallest,
        // so the first match wins.
        int imageBaseSize = (imageWidth < imageHeight) ? imageWidth : imageHeight;
        int factor = 1;

        if (imageBaseSize > 5500){
            factor = 9;
            scaledBitmap = scaleBitmapTo(original, original.getWidth()/factor, original.getHeight()/factor);
        }
        else if(imageBaseSize > 4500){
            factor = 7;
            scaledBitmap = scaleBitmapTo(original, original.getWidth()/factor, original.getHeight()/factor);
        }
        else if(imageBaseSize > 3500){
            factor = 5;
            scaledBitmap = scaleBitmapTo(original, original.getWidth()/factor, original.getHeight()/factor);
        }

        else if(imageBaseSize > 2500){
            factor = 3;
            scaledBitmap = scaleBitmapTo(original, original.getWidth()/factor, original.getHeight()/factor);
        }

        else if(imageBaseSize > 1500){
            factor = 2;
            scaledBitmap = scaleBitmapTo(original, original.getWidth()/factor, original.getHeight()/factor);
        }

        else {
            scaledBitmap = scaleBitmapTo(original, original.getWidth()/factor, original.getHeight()/factor);
        }

        return scaledBitmap;
    }


    /**
     * Creates an empty JPEG file in the app's external Pictures directory and records its path in
     * photoPath before returning it. createTempFile adds a random suffix, so two photos taken in
     * the same second still get different names.
     */
    private File createImageFile() throws IOException {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File image  = File.createTempFile("JPEG_" + timeStamp + "_", ".jpeg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));

        photoPath = image.getAbsolutePath();
        return image;
    }




    /**
     * Starts the camera app only when some activity can handle the capture intent and the output
     * file could be created; otherwise the tap does nothing. The camera writes into that file, and
     * onActivityResult reads it back through photoPath.
     */
    private void dispatchTakePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            }
            catch (IOException ex) {

            }
            if (photoFile != null) {
                // The authority must match the FileProvider declared in the manifest, or
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.MireBex.PhotoToSketchMaker.provider",
                        photoFile);
                // With EXTRA_OUTPUT the camera writes the full-size image to the file instead of
                // returning it in the result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, TAKE_PHOTO_REQUEST);
            }
        }
    }

    /**
     * Asks for confirmation before leaving. "yes" calls finishAffinity, which finishes this
     * activity and those below it in the same task; "No" only closes the dialog.
     */
    private void showExitDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(SelectImage.this);
        builder.setMessage("You really want to Exit?");
        builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                finishAffinity();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.create().show();
    }

    /**
     * Converts a file's EXIF orientation tag to clockwise degrees: 90, 180 or 270. Normal,
     * missing, mirrored and transposed orientations all give 0, as does a file that cannot be
     * read.
     */
    public static int getExifRotation(String imgPath){
        try {
            File file = new File(imgPath);
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0;
    }

    private void initAdView() {

        adBanner = findViewById(R.id.adView);
    }

    /**
     * Finger angles in degrees: startRotation is taken when the second finger goes down,
     * currentRotation on each move, and their difference is the rotation onTouch applies.
     */
    float startRotation = 0;
    float currentRotation = 0;

    /**
     * Stores the average of pointers 0 and 1 in point, so the event must carry at least two
     * pointers. Example: fingers at (100,200) and (300,400) give (200,300).
     */
    private void computeMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x /2, y/2);
    }

    /**
     * Renders the view's current drawing into a new ARGB bitmap of the given size. A zero width or
     * height makes Bitmap.createBitmap throw, so the view must already be laid out.
     */
    private static Bitmap createBitmapFromView(View view, int width, int height) {
        // Create a bitmap which will be composed
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Create the canvas that we'll compose
        Canvas canvas = new Canvas(bm);

        // Draw the view
        view.draw(canvas);

        return bm;
    }

    /**
     * Scales the bitmap to the largest size that fits maxWidth by maxHeight while keeping its
     * aspect ratio, and enlarges small images too. Example: 4000x3000 (ratio 1.333) into
     * 1080x1920: 1080/1920 is 0.5625, not above the ratio, so height becomes 1080/1.333 = 810 and
     * the result is 1080x810. Non-positive bounds return the input unchanged.
     */
    private static Bitmap fitBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        int width = maxWidth;
        int height = maxHeight;

        if (width > 0 && height > 0) {
            // Calculate current aspect ratio
            float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();

            // Set new aspect ratio
            if ((float) width / height > aspectRatio) {
                width = (int) (height * aspectRatio);
            } else {
                height = (int) (width / aspectRatio);
            }
            // Scale the image
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }

    /**
     * Angle in degrees, from -180 to 180, of the line from pointer 1 to pointer 0, found with
     * atan2; only the change between two readings is used.
     */
    private float getRotationAngle(MotionEvent event) {
        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(y, x));
    }

    /**
     * Set when the second finger goes down; onTouch uses it only as a non-null check before
     * applying rotation.
     */
    float[] pointerCoords = null;

    /**
     * Opened from the central select view. The chosen action is found by comparing item labels, so
     * renaming an entry in items means changing the matching comparison too.
     */
    private void showImageSourceDialog() {
        // Display options to select image source of either camera or gallery

        final CharSequence[] items = {"Take Photo", "Choose from Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(SelectImage.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (items[item].equals("Take Photo")) {
                    dispatchTakePhoto();

                }
                else if (items[item].equals("Choose from Gallery")) {

                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    startActivityForResult(intent, CHOOSE_PHOTO_REQUEST);

                }
                else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Builds a billing client that reports purchases to onPurchasesUpdated, then connects it.
     * Response code 0 means the connection succeeded, and only then are the purchase buttons
     * wired; on any other code or a disconnect they keep the empty listeners set in onCreate.
     */
    private void initBilling() {
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.enablePendingPurchases();
        builder.setListener(this);
        billingClient = builder.build();
        billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                // Billing client connected; set up the purchase buttons.
                if (billingResult.getResponseCode() == 0) {
                    setupPurchaseButtons();

                }

            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Attaches the listener only while ads are required, so adsRequired must be read before this
     * runs. The banner and the cross control that buys ad removal are shown together when an ad
     * arrives and hidden together when it fails.
     */
    private void setupBannerListener(){
        if (adsRequired) {
            adBanner.setBannerListener(new BannerListener() {
                @Override
                public void onFailedToReceiveAd(View view) {
                    adBanner.setVisibility(View.GONE);
                    crossLayout.setVisibility(View.GONE);
                }

                @Override
                public void onReceiveAd(View view) {
                    adBanner.loadAd();
                    adBanner.setVisibility(View.VISIBLE);
                    crossLayout.setVisibility(View.VISIBLE);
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
     * Shows the loaded interstitial. Whether it is closed or could not be shown, the exit dialog
     * follows, so a back press always ends at the exit prompt.
     */
    private void showStartAppAd () {
        startAppAd.showAd(new AdDisplayListener() {

            @Override
            public void adHidden (Ad arg0) {
                showExitDialog();
            }

            @Override
            public void adDisplayed (Ad arg0) {
            }

            @Override
            public void adClicked (Ad arg0) {

            }

            @Override
            public void adNotDisplayed (Ad ad) {
                showExitDialog();
            }
        });
    }

    /**
     * Gesture state: startDistance is the finger gap when the pinch began, startMatrix the image
     * matrix at gesture start, and drawMatrix the matrix being built. touchMode is 0 for none, 1
     * for one-finger drag and 2 for pinch.
     */
    float startDistance = 1;
    private Matrix drawMatrix = new Matrix();
    private Matrix startMatrix = new Matrix();
    private String tag = SelectImage.class.getSimpleName();
    private int touchMode = 0;
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();


    /**
     * Euclidean distance between pointers 0 and 1. Example: (0,0) and (30,40) give 50.
     */
    private float getPointerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((x * x) + (y * y));
    }

    /**
     * Consumes a purchase whose state is 1 (purchased). Consuming, rather than only acknowledging,
     * makes the item buyable again. On response 0 the stored "check" flag and adsRequired are set
     * to false, so ads stay off on later launches.
     */
    void acknowledgePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == 1) {
            ConsumeParams.Builder params;
            params = ConsumeParams.newBuilder();
            params.setPurchaseToken(purchase.getPurchaseToken());
            ConsumeParams acknowledgePurchaseParams = params.build();
            ConsumeResponseListener acknowledgePurchaseResponseListener = new ConsumeResponseListener() {

                @Override
                public void onConsumeResponse(BillingResult billingResult, String message) {
                    int i = billingResult.getResponseCode();
                    if (i == 0) {

                        if (adsRequired) {
                            SharedPreferences.Editor editor = paymentPrefs.edit();
                            editor.putBoolean("check", false);
                            editor.apply();
                            adsRequired = false;
                        }


                    }

                }
            };
            billingClient.consumeAsync(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        }
    }

    /**
     * Requests details of the one-time product "stop.ads". On success it replaces the empty click
     * listeners on the cross layout and the billing button with ones that launch the purchase flow
     * for the first returned item. Any exception while launching, such as an empty details list,
     * is caught, and the tap then has no effect.
     */
    public void setupPurchaseButtons() {
        List<String> skuList = new ArrayList<>();
        skuList.add("stop.ads");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {

                            crossLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        BillingFlowParams.Builder sku = BillingFlowParams.newBuilder();
                                        sku.setSkuDetails(skuDetailsList.get(0));
                                        BillingFlowParams skuParams = sku.build();
                                        // The response code is read and dropped; the outcome of
                                        // the purchase arrives only in onPurchasesUpdated.
                                        billingClient.launchBillingFlow(SelectImage.this, skuParams).getResponseCode();
                                    } catch (Exception e) {

                                    }
                                }

                            });

                            billingButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        BillingFlowParams.Builder sku = BillingFlowParams.newBuilder();
                                        sku.setSkuDetails(skuDetailsList.get(0));
                                        BillingFlowParams skuParams = sku.build();
                                        billingClient.launchBillingFlow(SelectImage.this, skuParams).getResponseCode();
                                    } catch (Exception e) {

                                    }
                                }
                            });
                        }
                    }
                }
        );
    }

    /**
     * Captures the image container as currently drawn into Card.png inside the app's private
     * "imageDir" directory, replacing any earlier card. It then opens Customize with that path in
     * the "photopath1" extra. Because it draws a view, it must run on the main thread after the
     * container has a size.
     */
    public void saveCardAndOpenCustomize() {

        ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
        File directory = contextWrapper.getDir("imageDir", MODE_PRIVATE);

        File myPath = new File(directory, "Card.png");
        FileOutputStream fos = null;
        Bitmap bit = createBitmapFromView(selectImageContainer, selectImageContainer.getWidth(), selectImageContainer.getHeight());
        try {
            fos = new FileOutputStream(myPath);
            bit.compress(Bitmap.CompressFormat.PNG, 100, fos);

        } catch (Exception e) {
            e.printStackTrace();

        }
        finally {
            try {
                fos.close();
            }  catch (IOException e) {
                e.printStackTrace();
            }
        }

        // From here on, photoPath points at the card, not the camera file.
        photoPath = myPath.getAbsolutePath();
        Intent intent = new Intent(SelectImage.this, Customize.class);
        intent.putExtra("photopath1", photoPath);
        startActivity(intent);
    }



    /**
     * Custom-layout dialog that explains storage access and opens this app's system settings page,
     * where the permission can be granted by hand.
     */
    public void showPermissionDeniedDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        // Set after show(), because the alert dialog installs its own layout when it is first
        // shown and would replace a view set earlier.
        dialog.setContentView(R.layout.permissiondialog);
        TextView textView = dialog.findViewById(R.id.permissiontextview);
        Button button = dialog.findViewById(R.id.permissionButton);

        textView.setText(Html.fromHtml(getString(R.string.msg)));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:com.MireBex.PhotoToSketchMaker"));
                startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    /**
     * Whether ads are shown. onCreate reads it from the "payment" preferences key "check", which
     * defaults to true and is set to false once a purchase is confirmed.
     */
    Boolean adsRequired;

    /**
     * Handles purchase-flow results. Code 0 (success) clears the ad flag, restarts the activity so
     * onCreate reads the new flag and skips ad setup, then consumes each purchase. Code 1 (user
     * cancelled) does nothing. Code 7 (item already owned) clears the flag without a restart.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchases) {
        if (billingResult.getResponseCode() == 0) {
            if (adsRequired) {
                SharedPreferences.Editor editor = paymentPrefs.edit();
                editor.putBoolean("check", false);
                editor.apply();
                adsRequired = false;
            }

            // finish() does not end this method, so the loop below still runs after the restart is
            // requested.
            finish();
            startActivity(getIntent());


            for (Purchase purchase : purchases) {
                acknowledgePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == 1) {

        } else if (billingResult.getResponseCode() == 7) {
            if (adsRequired) {
                SharedPreferences.Editor editor = paymentPrefs.edit();
                editor.putBoolean("check", false);
                editor.apply();
                adsRequired = false;
            }
        }
    }

    /**
     * Loads the chosen image, corrects its rotation, shrinks it and shows it, then swaps the
     * picker layout for the flip and crop controls. A cancelled result, or an exception caught
     * below, leaves the screen as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            if (requestCode == TAKE_PHOTO_REQUEST) {

                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at half width and height to save memory. Example: a 4000x3000 photo
                    // decodes as 2000x1500; a 90 degree EXIF tag turns it into 1500x2000, whose
                    // shorter side of 1500 keeps downscale factor 1.
                    options.inSampleSize = 2;

                    Bitmap selectedImage = BitmapFactory.decodeFile(photoPath, options);

                    Matrix matrix = new Matrix();
                    matrix.postRotate(getExifRotation(photoPath));

                    // The rotation matrix produces a rotated copy; at 90 or 270 degrees the width
                    // and height swap.
                    selectedImage = Bitmap.createBitmap(selectedImage, 0, 0, selectedImage.getWidth(), selectedImage.getHeight(), matrix, true);
                    selectedImageView.setImageBitmap(downscaleBitmap(selectedImage));

                    cropLayout.setVisibility(View.VISIBLE);
                    flipLayout.setVisibility(View.VISIBLE);
                    selectImageLayout.setVisibility(View.GONE);
                }catch (Exception e){

                }

            } else if (requestCode == CHOOSE_PHOTO_REQUEST) {

                Uri selectedImage = data.getData();


                // The stream-based ExifInterface constructor used in the else branch needs API 24.
                // Older versions look up the file path through the DATA column and read EXIF from
                // the file instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

                    try {

                        String[] columns = {MediaStore.Images.Media.DATA};

                        // Asks the content provider for the file path behind the picked URI; the
                        // first row holds it.
                        Cursor cursor = getContentResolver().query(selectedImage, columns, null, null, null);
                        cursor.moveToFirst();
                        String path = cursor.getString(cursor.getColumnIndex(columns[0]));
                        cursor.close();

                        // Decoded at full size here, then fitted to the screen instead of being
                        // shrunk by a factor.
                        Bitmap bitmap = BitmapFactory.decodeFile(path);

                        Matrix matrix = new Matrix();
                        matrix.postRotate(getExifRotation(path));

                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                        DisplayMetrics metrics = new DisplayMetrics();
                        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                            screenWidth = metrics.widthPixels;
                            screenHeight = metrics.heightPixels;

                            selectedImageView.setImageBitmap(fitBitmap(bitmap, screenWidth, screenHeight));

                        flipLayout.setVisibility(View.VISIBLE);
                        cropLayout.setVisibility(View.VISIBLE);
                        selectImageLayout.setVisibility(View.GONE);
                    } catch (Exception e) {

                    }

                } else {
                    InputStream input = null;
                    try {
                        input = this.getContentResolver().openInputStream(selectedImage);

                        // Reading EXIF consumes the stream, so it is closed and reopened before
                        // the pixels are decoded.
                        ExifInterface ei = new ExifInterface(input);
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        int angle = 0;

                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                angle = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                angle = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                angle = 270;
                                break;
                            default:
                                break;
                        }

                        input.close();
                        input = this.getContentResolver().openInputStream(selectedImage);

                        Bitmap bitmap = BitmapFactory.decodeStream(input);

                        Matrix matrix = new Matrix();
                        matrix.postRotate(angle);

                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        // Unlike the pre-N branch, this path shrinks by the size-based factor
                        // instead of fitting to the screen.
                        bitmap = downscaleBitmap(bitmap);
                        selectedImageView.setImageBitmap(bitmap);

                        cropLayout.setVisibility(View.VISIBLE);
                        flipLayout.setVisibility(View.VISIBLE);
                        selectImageLayout.setVisibility(View.GONE);

                    } catch (IOException e) {

                    }
                    finally {
                        // Closes the second stream whether decoding succeeded or threw.
                        try {
                            if (input != null)
                                input.close();
                        } catch (IOException e) {

                        }
                    }
                }
            }
        }
    }


    /**
     * With ads on, the first back press in the process shows the interstitial, whose listener then
     * opens the exit dialog. Later presses, and users without ads, get the dialog at once.
     */
    @Override
    public void onBackPressed() {

        if (adsRequired) {
            if (exitAdShown == 0) {
                showStartAppAd();
                exitAdShown = 1;
            } else {
                showExitDialog();
            }
        } else {
            showExitDialog();
        }
    }


    /**
     * Dispatches taps by view id. Each picker action first records pendingAction. On API 28 and
     * below it requests storage access if reading is not yet granted; on newer versions it goes
     * ahead without asking.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.select_image_camera: {
                pendingAction = 1;
                if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(this, storagePermissions, 1);
                } else {
                    dispatchTakePhoto();
                }
                break;
            }
            case R.id.select_image_gallery: {
                pendingAction = 2;
                if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(this, storagePermissions, 1);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, CHOOSE_PHOTO_REQUEST);
                }
                break;
            }
            case R.id.flip: {
                // Toggles a horizontal mirror by switching rotationY between 0 and -180 on each
                // tap.
                selectedImageView.setRotationY(selectedImageView.getRotationY() == -180 ? 0 : -180);
                selectedImageView.invalidate();
                break;
            }

            case R.id.buttonNext: {

                //Dialogue Box if image is not selected
                if (selectedImageView.getDrawable() == null) {
                    // No drawable means no image has been loaded yet, so a non-cancelable notice
                    // is shown instead of going on.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setMessage("Please select the Image First.");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                } else {

                    //Progress dialog for Processing
                    progressDialog.setMessage("Processing...");
                    progressDialog.show();

                    // The save runs on the main thread after 1000 ms, which gives the progress
                    // dialog time to appear before drawing and file writing block the UI. The
                    // dialog is dismissed after Customize has been started.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            saveCardAndOpenCustomize();
                            progressDialog.dismiss();
                        }
                    }, 1000);


                }
                break;
            }

            case R.id.aboutus: {
                Intent intent = new Intent(SelectImage.this, AboutUs.class);
                startActivity(intent);

                break;
            }
            case R.id.SelectImageView:{
                // Uses the same permission gate as the camera and gallery buttons, but opens the
                // chooser dialog offering both sources.
                pendingAction = 3;
                if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(SelectImage.this, storagePermissions, 1);
                } else {
                    showImageSourceDialog();
                    break;
                }
            }

            default:
                break;
        }
    }

    /**
     * Order of setup: ad SDK options, layout, billing connection, view lookup, then listeners.
     * Billing callbacks arrive asynchronously and use views that are looked up later here.
     * adsRequired is read before the interstitial loads and before setupBannerListener, which
     * depends on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        // Turns off the SDK's automatic return, splash and interstitial ads, so the only
        // interstitial is the one shown on back press.
        StartAppSDK.enableReturnAds(false);
        StartAppAd.disableSplash();
        StartAppAd.disableAutoInterstitial();


        setContentView(R.layout.select_image);

        permissionPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        permissionPrefs.getBoolean("deny", false);

        initBilling();

        crossLayout = findViewById(R.id.cross);
        // Hidden until a banner arrives, so the remove-ads control appears only next to an ad.
        crossLayout.setVisibility(View.GONE);

        initAdView();

        appPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        appPrefs.getInt("key", 0);
        paymentPrefs = getSharedPreferences("payment", MODE_PRIVATE);

        // Defaults to true, so ads stay on until a purchase stores false.
        adsRequired = paymentPrefs.getBoolean("check", true);
        if (adsRequired) {
            startAppAd = new StartAppAd(this);
            startAppAd.loadAd(new AdEventListener() {
                @Override
                public void onReceiveAd(Ad arg0) {
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                }
            });
        }

        billingButton = findViewById(R.id.billing);
        aboutUsButton = findViewById(R.id.aboutus);
        cameraButton = findViewById(R.id.select_image_camera);
        galleryButton = findViewById(R.id.select_image_gallery);
        flipButton = findViewById(R.id.flip);
        nextButton = findViewById(R.id.buttonNext);
        selectedImageView = findViewById(R.id.imageSelected);
        selectImageContainer = findViewById(R.id.linearSelectImage);
        RelativeLayout relativeLayout = findViewById(R.id.relative);
        flipLayout = findViewById(R.id.FlipLayout);
        selectImageLayout = findViewById(R.id.SelectImageLayout);
        cropLayout = findViewById(R.id.CropLayout);
        selectImageView = findViewById(R.id.SelectImageView);


        // Flip and crop controls stay hidden until onActivityResult shows an image.
        flipLayout.setVisibility(View.GONE);
        cropLayout.setVisibility(View.GONE);

        // Created once and reused by every Next tap.
        progressDialog = new ProgressDialog(this);


        selectedImageView.setOnTouchListener(this);
        aboutUsButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        selectImageView.setOnClickListener(this);

        // Empty placeholders; setupPurchaseButtons replaces both listeners once product details
        // arrive.
        billingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        crossLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });
        setupBannerListener();

    }

    /**
     * Checks only the first result, which is the read permission, and replays the action recorded
     * in pendingAction; the request code is not checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestcode, String[] permissions, int[] grantResults) {
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            if (pendingAction == 1) {
                dispatchTakePhoto();
            } else if (pendingAction == 2) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, CHOOSE_PHOTO_REQUEST);
            }
            else if (pendingAction == 3) {
                showImageSourceDialog();
            }
        } else {
           // After a denial, shouldShowRequestPermissionRationale returns false when the user has
           // chosen not to be asked again, so the settings dialog is offered instead.
           if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDeniedDialog();
            }

        }
    }


    /**
     * Moves, zooms and rotates the image through drawMatrix. Each gesture begins from a snapshot
     * in startMatrix, and every move rebuilds drawMatrix from that snapshot, so changes are
     * measured from the gesture's start and don't pile up per event. Returning true keeps the view
     * receiving the rest of the gesture.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        ImageView imageView = (ImageView) view;
        //Set image view scale type to image matrix
        imageView.setScaleType(ImageView.ScaleType.MATRIX);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: // first touch event
                startMatrix.set(drawMatrix);
                startPoint.set(event.getX(), event.getY());

                Log.d(tag, "mode=DRAG");
                touchMode = 1;
                break;

            case MotionEvent.ACTION_POINTER_DOWN: // second touch event
                startDistance = getPointerDistance(event);

                // Fingers closer than 10 px start no pinch; touchMode stays 1, so the drag goes
                // on.
                if (startDistance > 10f) {
                    startMatrix.set(drawMatrix);
                    computeMidPoint(midPoint, event);
                    touchMode = 2;
                }

                pointerCoords = new float[4];

                //x coord of pointer 1
                pointerCoords[0] = event.getX(0);
                //x coord of pointer 2
                pointerCoords[1] = event.getX(1);
                //y coord of pointer 1
                pointerCoords[2] = event.getY(0);
                //y coord of pointer 2
                pointerCoords[3] = event.getY(1);

                startRotation = getRotationAngle(event);

                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the gesture, and the remaining finger won't drag
                // until a new down event.
                touchMode = 0;
                Log.d(tag, "mode=NONE");
                break;
            case MotionEvent.ACTION_UP:
                touchMode = 0;
                Log.d(tag, "mode=NONE");
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    drawMatrix.set(startMatrix);
                    // event.getX() reads pointer 0, so the image follows the first finger from the
                    // point where it went down.
                    drawMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);

                } else if (touchMode == 2) {
                    if (event.getPointerCount() == 2) {
                        float endDistance = getPointerDistance(event);
                        drawMatrix.set(startMatrix);
                        if (endDistance > 10f) {
                            // Example: fingers 200 px apart at the start and 300 px apart now give
                            // scale 1.5 about the starting midpoint; angles of 30 and then 45
                            // degrees add a 15 degree rotation about the view centre.
                            float scale = endDistance / startDistance;
                            drawMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        }
                        if (pointerCoords != null) {
                            currentRotation = getRotationAngle(event);
                            float degrees = currentRotation - startRotation;
                            drawMatrix.postRotate(degrees, (imageView.getMeasuredWidth() / 2), (imageView.getMeasuredHeight() / 2));

                        }
                    }
                }
                break;

        }
        // Applied on every event, including down and up, which reapply the current matrix
        // unchanged.
        imageView.setImageMatrix(drawMatrix);
        return true;
    }

}
