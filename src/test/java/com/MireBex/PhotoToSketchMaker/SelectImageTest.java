/*
 * Tests the photo picking screen under Robolectric. The tests cover gallery and camera input with
 * EXIF rotation and downscaling, the source-choice dialog, the storage permission path on older
 * Android, flip and touch gestures, and the Next step that saves a card and opens Customize. They
 * also cover the back-press exit ad and the size bands of downscaleBitmap. Each test gets a fresh
 * SelectImage, but the static state it touches (SelectImage.exitAdShown, StartAppAd.fill,
 * Build.VERSION.SDK_INT and FileProvider's path cache) outlives the test. The tests therefore set
 * that state before use and restore it where they change it.
 */
package com.MireBex.PhotoToSketchMaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.startapp.sdk.adsbase.StartAppAd;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SelectImageTest {
    SelectImage activity = Robolectric.buildActivity(SelectImage.class).setup().get();

    // A JPEG as a camera or gallery app leaves it, with its EXIF orientation.
    static File photo(File file, int width, int height, int orientation) throws Exception {
        // A solid blue image lets a later pixel check tell it apart, whatever the rotation or
        // scaling.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // The EXIF tag is written after the JPEG, and ExifInterface takes the orientation value as
        // a string.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    Bitmap shown() {
        // The screen must have set a BitmapDrawable on selectedImageView, or the cast fails.
        return ((BitmapDrawable) activity.selectedImageView.getDrawable()).getBitmap();
    }

    static MotionEvent touch(int action, float... xy) {
        // xy holds one x, y pair per pointer, so its length must be even; a lone trailing value is
        // ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their indices, so pointer 0 stays the first finger across the
            // events of one gesture.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0, precisions are 1, and meta state, buttons, device, edge
        // flags, source and flags are all 0; only action and coordinates matter here.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static String exitQuestion() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void galleryPhotoIsRotatedDownscaledAndShownWithControls() throws Exception {
        activity.findViewById(R.id.select_image_gallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A quarter-turn tag makes the 1800x1600 photo 1600x1800 after rotation, and the screen
        // then shows it at half that size, 800x900.
        File file = photo(new File(activity.getCacheDir(), "picked.jpg"), 1800, 1600, ExifInterface.ORIENTATION_ROTATE_90);
        // The gallery result carries the picked photo as a file URI in the result data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(800, shown().getWidth());
        assertEquals(900, shown().getHeight());
        assertEquals(View.VISIBLE, activity.flipLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.cropLayout.getVisibility());
        assertEquals(View.GONE, activity.selectImageLayout.getVisibility());
    }

    @Test
    public void cameraWritesToFileProviderUriAndItsPhotoIsRotatedAndShown() throws Exception {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Capture";
        // Registering an app for ACTION_IMAGE_CAPTURE lets the capture intent resolve in the
        // shadow package manager.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        activity.findViewById(R.id.select_image_camera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.MireBex.PhotoToSketchMaker.provider", output.getAuthority());
        // The photo is written to photoPath, the file behind the provider URI, as a camera app
        // would. The 400x200 image with a 270-degree tag must show as 100x200.
        photo(new File(activity.photoPath), 400, 200, ExifInterface.ORIENTATION_ROTATE_270);
        // The camera result has no data, so the screen has to read the photo from photoPath.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(100, shown().getWidth());
        assertEquals(200, shown().getHeight());
        assertEquals(View.GONE, activity.selectImageLayout.getVisibility());
    }

    @Test
    public void placeholderOffersPhotoSources() {
        activity.findViewById(R.id.SelectImageView).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Add Photo!", shadowOf(dialog).getTitle());
        assertArrayEquals(new CharSequence[] {"Take Photo", "Choose from Gallery", "Cancel"}, shadowOf(dialog).getItems());
        // Item 1 is "Choose from Gallery", which must start a pick intent.
        shadowOf(dialog).clickOnItem(1);
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void storagePermissionOnOldAndroidRunsPendingActionOrLeadsToSettings() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK 28 makes the gallery click ask for READ_EXTERNAL_STORAGE. The finally block restores
        // the static SDK_INT for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            activity.findViewById(R.id.select_image_gallery).performClick();
            // Robolectric records a permission request as a started activity with
            // ACTION_REQUEST_PERMISSIONS.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
            String[] storage = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            assertEquals("android.permission.READ_EXTERNAL_STORAGE", storage[0]);
            // Granting request code 1 must run the gallery pick that was waiting on the
            // permission.
            activity.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_GRANTED});
            assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());

            // Denial shows the custom permission dialog, whose button opens this package's
            // app-details settings.
            activity.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_DENIED});
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(((TextView) dialog.findViewById(R.id.permissiontextview)).getText().toString().contains("settings"));
            dialog.findViewById(R.id.permissionButton).performClick();
            Intent settings = shadowOf(activity).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            assertEquals("package:com.MireBex.PhotoToSketchMaker", settings.getDataString());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void flipMirrorsOneFingerDragsTwoFingersScaleAndRotate() {
        ImageView image = activity.selectedImageView;
        image.setImageBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        activity.findViewById(R.id.flip).performClick();
        // Each flip toggles rotationY between -180 and 0.
        assertEquals(-180f, image.getRotationY(), 0f);
        activity.findViewById(R.id.flip).performClick();
        assertEquals(0f, image.getRotationY(), 0f);

        float[] values = new float[9];
        // A one-finger drag from (10, 10) to (30, 25) must move the image matrix by (20, 15).
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 25));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 25));
        image.getImageMatrix().getValues(values);
        assertEquals(20f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(15f, values[Matrix.MTRANS_Y], 0.01f);

        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        // The second finger goes down at pointer index 1, so the two pointers at (0, 0) and (100,
        // 0) start 100 apart on a horizontal line.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 100, 0));
        // Moving them to (0, 0) and (0, 200) doubles the distance and turns the line a quarter
        // turn. The matrix scale is then hypot(MSCALE_X, MSKEW_Y) = 2, and MSCALE_X = 2 * cos 90
        // degrees = 0.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 0, 200));
        image.getImageMatrix().getValues(values);
        assertEquals(2f, (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]), 0.01f);
        assertEquals(0f, values[Matrix.MSCALE_X], 0.01f);
    }

    @Test
    public void nextAsksForPhotoFirstThenSavesCardAndOpensCustomize() {
        activity.findViewById(R.id.buttonNext).performClick();
        // With no bitmap in selectedImageView, Next only shows this alert and starts nothing.
        assertEquals("Please select the Image First.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        activity.selectedImageView.setImageBitmap(photo);
        activity.findViewById(R.id.buttonNext).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Processing...", shadowOf(progress).getMessage());
        // Advancing the main looper clock by a second lets the work behind the "Processing..."
        // dialog finish and start Customize.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent customize = shadowOf(activity).getNextStartedActivity();
        assertEquals(Customize.class.getName(), customize.getComponent().getClassName());
        Bitmap card = BitmapFactory.decodeFile(customize.getStringExtra("photopath1"));
        View frame = activity.findViewById(R.id.linearSelectImage);
        // The card has the size of the linearSelectImage frame, and its centre holds the blue
        // photo.
        assertEquals(frame.getWidth(), card.getWidth());
        assertEquals(frame.getHeight(), card.getHeight());
        assertEquals(Color.BLUE, card.getPixel(card.getWidth() / 2, card.getHeight() / 2));
    }

    @Test
    public void backShowsExitAdOnceThenAsksAndYesEndsAppAdFreeAsksAtOnce() {
        // The counter is static, so it is set to 0 here in case another test left it at 1.
        SelectImage.exitAdShown = 0;
        // With ads on, the first back press shows the exit ad, sets the counter to 1 and asks the
        // exit question; Yes finishes the screen.
        activity.onBackPressed();
        assertEquals(1, SelectImage.exitAdShown);
        assertEquals("You really want to Exit?", exitQuestion());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // With "check" false the screen is ad-free, so back asks at once and leaves the counter at
        // 0.
        activity.getSharedPreferences("payment", 0).edit().putBoolean("check", false).commit();
        SelectImage adFree = Robolectric.buildActivity(SelectImage.class).setup().get();
        SelectImage.exitAdShown = 0;
        // Clearing recorded dialogs makes exitQuestion read the dialog of adFree, not the first
        // screen's.
        ShadowDialog.reset();
        adFree.onBackPressed();
        assertEquals(0, SelectImage.exitAdShown);
        assertEquals("You really want to Exit?", exitQuestion());
    }

    @Test
    public void exitAdThatFailsToLoadAsksNothingUntilBack() {
        // With fill false the exit ad does not load. It is reset in finally because it is static.
        StartAppAd.fill = false;
        try {
            ShadowDialog.reset();
            SelectImage noAd = Robolectric.buildActivity(SelectImage.class).setup().get();
            // An ad that fails to load must not open any dialog during setup.
            assertNull(ShadowDialog.getLatestDialog());
            SelectImage.exitAdShown = 0;
            noAd.onBackPressed();
            assertEquals("You really want to Exit?", exitQuestion());
        } finally {
            StartAppAd.fill = true;
        }
    }

    @Test
    public void downscaleBitmapDividesBySizeBand() {
        // Each pair is {side, divisor}, and the result's width must be side / divisor in integer
        // division: 2501 / 3 = 833, 3501 / 5 = 700, 4501 / 7 = 643 and 5501 / 9 = 611. ALPHA_8
        // keeps these large test bitmaps to one byte per pixel.
        int[][] bands = {{1500, 1}, {2501, 3}, {3501, 5}, {4501, 7}, {5501, 9}};
        for (int[] band : bands) {
            Bitmap original = Bitmap.createBitmap(band[0], band[0], Bitmap.Config.ALPHA_8);
            assertEquals(band[0] / band[1], activity.downscaleBitmap(original).getWidth());
        }
    }
}
