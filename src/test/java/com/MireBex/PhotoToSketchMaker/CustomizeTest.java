/*
 * Saves a 60x40 card PNG with a light left half and a dark right half, starts Customize with its
 * path under "photopath1", and checks the sketch it shows. The flat half must become near-white
 * and the first dark column must stay dark. Clicking Next must start DownloadShare with a
 * "photopath" PNG whose pixels equal the shown sketch.
 */
package com.MireBex.PhotoToSketchMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CustomizeTest {

    @Test
    public void cardBecomesPencilSketchWithWhiteFlatsAndDarkEdgeThenGoesOnToDownloadShare() throws Exception {
        // A card with a flat light half and a sharp edge to a dark half, as SelectImage saves it.
        Bitmap card = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        card.eraseColor(Color.rgb(180, 200, 220));
        // Columns 30..59 are dark, so x = 30 is the first column past the edge.
        for (int x = 30; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                card.setPixel(x, y, Color.rgb(40, 40, 40));
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Card.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            card.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Customize reads only the "photopath1" extra, so the card can live anywhere the app can
        // read.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Customize.class).putExtra("photopath1", file.getAbsolutePath());
        Customize activity = Robolectric.buildActivity(Customize.class, intent).setup().get();

        Bitmap sketch = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageSketch)).getDrawable()).getBitmap();
        // x = 5 is more than four columns from the edge, so both blur passes see only light
        // pixels: grey 196, inverse 59, and dodge 196 * 255 / 196 = 255.
        int flat = sketch.getPixel(5, 20);
        assertTrue(Color.red(flat) >= 250 && Color.green(flat) >= 250 && Color.blue(flat) >= 250);
        // At x = 30 the horizontal pass averages four light inverses (59) and five dark ones
        // (215): 1311 / 9 = 145. The dodge then gives 40 * 255 / 110 = 92, below 128.
        assertTrue(Color.red(sketch.getPixel(30, 20)) < 128);

        activity.findViewById(R.id.buttonNext).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadShare.class.getName(), next.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(next.getStringExtra("photopath"));
        // PNG is lossless, so the saved file must equal the shown bitmap pixel for pixel.
        assertEquals(sketch.getPixel(30, 20), saved.getPixel(30, 20));
        assertEquals(flat, saved.getPixel(5, 20));
    }
}
