/*
 * Each test starts its own DownloadShare from a 30x20 grey Sketch.png and drives its buttons under
 * Robolectric. The tests check the intents it fires, the files and MediaStore rows it writes, and
 * its rating and subscribe dialogs. The "MyPref" preferences carry state the screen reads and
 * writes: the int "key", under which the rating dialog is not shown once it is 2 or 3, and the
 * boolean "subscribed", which skips the subscribe dialog. latest() returns the newest dialog, so
 * each check depends on the click just before it having opened the right one.
 */
package com.MireBex.PhotoToSketchMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DownloadShareTest {
    /**
     * The channel address the YouTube button must open, both after subscribing and once
     * subscribed.
     */
    static final String CHANNEL = "https://www.youtube.com/examplechannel";
    SharedPreferences myPref = RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0);
    /**
     * JUnit makes a new test instance per test method, so every test begins with a freshly started
     * screen.
     */
    DownloadShare activity = start();

    // Starts the screen as Customize does, with a 30x20 grey sketch.
    static DownloadShare start() {
        // FileProvider keeps the roots it found first; each test here has its own folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Only the "photopath" extra matters to the screen, so the files directory stands in for
        // where Customize saves.
        File sketch = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Sketch.png");
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(sketch)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // This is the same intent shape Customize builds: the DownloadShare component plus the
        // sketch path under "photopath".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadShare.class).putExtra("photopath", sketch.getAbsolutePath());
        return Robolectric.buildActivity(DownloadShare.class, intent).setup().get();
    }

    Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    static boolean ratingShown() {
        // A dialog counts as the rating dialog only when it is showing and has the bawesome
        // button.
        return latest() != null && latest().isShowing() && latest().findViewById(R.id.bawesome) != null;
    }

    @Test
    public void saveWritesSketchToPicturesThenOkShares() {
        // The screen sets the decoded sketch as imageLayout's background; a width of 30 shows it
        // was decoded at full size.
        assertEquals(30, ((BitmapDrawable) activity.imageLayout.getBackground()).getBitmap().getWidth());
        activity.findViewById(R.id.save).performClick();
        // On the default SDK the save goes through a MediaStore insert whose RELATIVE_PATH is
        // under Pictures.
        assertEquals("Pictures/Photo To Sketch Maker", shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        row.moveToFirst();
        // The written image is read back through the path in the row's DATA column; it must keep
        // the width and the grey of the sketch.
        Bitmap written = BitmapFactory.decodeFile(row.getString(row.getColumnIndex(MediaStore.Images.Media.DATA)));
        assertEquals(30, written.getWidth());
        assertEquals(Color.GRAY, written.getPixel(3, 3));

        // After a save, a dialog with Ok and Cancel buttons appears, and Ok starts a SEND intent.
        latest().findViewById(R.id.OkButton).performClick();
        assertEquals(Intent.ACTION_SEND, next().getAction());
    }

    @Test
    public void saveBeforeAndroid10WritesAFileThenOffersToShare() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 28 to take the pre-Android 10 save branch. The finally block
        // restores it even if the click throws, since the field is static.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            activity.findViewById(R.id.save).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // That branch writes straight under external storage, and the first save is named
        // Image0.png.
        File saved = new File(Environment.getExternalStorageDirectory(), "Photo To Sketch Maker/Image0.png");
        // The saved height must equal imageLayout's height, not a fixed pixel count.
        assertEquals(activity.imageLayout.getHeight(), BitmapFactory.decodeFile(saved.getPath()).getHeight());
        assertNotNull(latest().findViewById(R.id.OkButton));
    }

    @Test
    public void shareSendsPngThroughFileProviderAndComingBackAsksForRating() {
        activity.findViewById(R.id.share).performClick();
        // The share intent is started for a result, so coming back from the share target can be
        // handled by the screen.
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        assertEquals("image/png", sent.intent.getType());
        Uri uri = sent.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.MireBex.PhotoToSketchMaker.provider", uri.getAuthority());
        // The shared copy is Card.png under my_images in the external Pictures directory, served
        // through the provider authority; its height of 20 matches the sketch.
        File shared = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "my_images/Card.png");
        assertEquals(20, BitmapFactory.decodeFile(shared.getPath()).getHeight());

        // Returning RESULT_OK with key at 0 shows the rating dialog and raises key to 1.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, null);
        assertTrue(ratingShown());
        assertEquals(1, myPref.getInt("key", 0));
    }

    @Test
    public void ratingIsAskedAfterDownloadCancelOrShareOnlyWhileKeyIsNeitherTwoNorThree() {
        // With key at its default of 0, cancelling the post-save dialog shows the rating dialog.
        activity.findViewById(R.id.save).performClick();
        latest().findViewById(R.id.CancelButton).performClick();
        assertTrue(ratingShown());

        for (int key : new int[] {2, 3}) {
            myPref.edit().putInt("key", key).commit();
            // Restarting gives a screen with no dialog open. next() and the share result now go to
            // the new activity.
            activity = start();
            activity.findViewById(R.id.save).performClick();
            latest().findViewById(R.id.CancelButton).performClick();
            assertFalse(ratingShown());
            activity.findViewById(R.id.share).performClick();
            shadowOf(activity).receiveResult(next(), Activity.RESULT_OK, null);
            assertFalse(ratingShown());
            // Neither path may change key while it is 2 or 3.
            assertEquals(key, myPref.getInt("key", 0));
        }
    }

    @Test
    public void ratingChoicesOpenStoreOrMailOrCloseAndAreRemembered() {
        // showRateDialog is called directly so that each choice can be tested alone.
        activity.showRateDialog();
        latest().findViewById(R.id.bawesome).performClick();
        assertEquals(activity.playStoreUrl, next().getDataString());
        // The awesome choice opens the store page and stores key 2.
        assertEquals(2, myPref.getInt("key", 0));

        // key is put back to 0 so that the 2 checked next can only come from the breason click.
        myPref.edit().putInt("key", 0).commit();
        activity.showRateDialog();
        latest().findViewById(R.id.breason).performClick();
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(2, myPref.getInt("key", 0));

        activity.showRateDialog();
        // Later only closes the dialog: it starts no intent.
        latest().findViewById(R.id.blater).performClick();
        assertFalse(latest().isShowing());
        assertNull(next());
    }

    @Test
    public void shareAppSendsStoreLink() {
        activity.findViewById(R.id.share_app).performClick();
        Intent send = next();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must end with the store link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.playStoreUrl));
    }

    @Test
    public void youtubeAsksToSubscribeUntilSubscribedThenOpensChannelAtOnce() {
        // Not now closes the subscribe dialog without opening anything. Subscribe now opens the
        // channel and stores subscribed as true.
        activity.findViewById(R.id.youtube).performClick();
        latest().findViewById(R.id.notNow).performClick();
        assertNull(next());
        activity.findViewById(R.id.youtube).performClick();
        latest().findViewById(R.id.subscribeNow).performClick();
        assertEquals(CHANNEL, next().getDataString());
        assertTrue(myPref.getBoolean("subscribed", false));

        // Clearing the recorded dialogs lets the null check prove that a subscribed user gets no
        // dialog.
        ShadowDialog.reset();
        activity.findViewById(R.id.youtube).performClick();
        assertNull(latest());
        assertEquals(CHANNEL, next().getDataString());
    }

    @Test
    public void nextOpensSelectImageAboutOpensAboutUs() {
        activity.findViewById(R.id.next).performClick();
        assertEquals(SelectImage.class.getName(), next().getComponent().getClassName());
        activity.findViewById(R.id.aboutus).performClick();
        assertEquals(AboutUs.class.getName(), next().getComponent().getClassName());
    }
}
