/*
 * Decodes the image whose path comes in the "photopath1" extra, turns it into a pencil sketch in
 * onCreate and shows it. On the Next click it writes that sketch as a PNG named Sketch.png in the
 * private "imageDir" directory and starts DownloadShare with the file's absolute path under
 * "photopath". The sketch is built from an integer luminance grey and a two-pass box blur of its
 * inverse. sketchBitmap is set in onCreate and read in onClick, so the click relies on onCreate
 * having run first.
 */
package com.MireBex.PhotoToSketchMaker;

import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Sketch screen: turns the card that SelectImage saved into a pencil sketch, shows it, and on Next
 * saves it beside the card and opens DownloadShare with it.
 */
public class Customize extends AppCompatActivity implements View.OnClickListener {
    /**
     * Each blur pass averages 2 * 4 + 1 = 9 values, so the two passes together cover a 9x9 square
     * around each pixel.
     */
    private static final int BLUR_RADIUS = 4;
    Bitmap sketchBitmap;
    ImageView sketchView;
    Button nextButton;

    // Pencil sketch: grey from the luminance, its inverse blurred, then the grey colour-dodged by
    // the blurred inverse, so flat areas turn white and edges stay as dark lines.
    static Bitmap pencilSketch(Bitmap photo) {
        int width = photo.getWidth();
        int height = photo.getHeight();
        int[] pixels = new int[width * height];
        photo.getPixels(pixels, 0, width, 0, 0, width, height);

        int[] grey = new int[pixels.length];
        int[] inverse = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // The weights 299, 587 and 114 sum to 1000, so grey stays in 0..255; for example
            // rgb(180, 200, 220) gives 196300 / 1000 = 196.
            grey[i] = (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000;
            inverse[i] = 255 - grey[i];
        }
        // A horizontal pass followed by a vertical pass gives the same 9x9 box average as one
        // square pass, with 18 reads per pixel instead of 81.
        int[] blurred = boxBlur(boxBlur(inverse, width, height, 1, 0), width, height, 0, 1);

        for (int i = 0; i < pixels.length; i++) {
            // A blurred value of 255 would make the divisor zero, so that case is set to white.
            // Otherwise, with grey 196 and blurred 59 the result is 196 * 255 / 196 = 255.
            int value = blurred[i] >= 255 ? 255 : Math.min(255, grey[i] * 255 / (255 - blurred[i]));
            pixels[i] = Color.rgb(value, value, value);
        }
        Bitmap sketch = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        sketch.setPixels(pixels, 0, width, 0, 0, width, height);
        return sketch;
    }

    // Averages each value with its BLUR_RADIUS neighbours along (dx, dy), holding the edge values.
    private static int[] boxBlur(int[] values, int width, int height, int dx, int dy) {
        int[] out = new int[values.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int sum = 0;
                for (int d = -BLUR_RADIUS; d <= BLUR_RADIUS; d++) {
                    // Clamping repeats the border pixel for neighbours outside the image; with (1,
                    // 0) only x moves and with (0, 1) only y moves.
                    int nx = Math.min(width - 1, Math.max(0, x + d * dx));
                    int ny = Math.min(height - 1, Math.max(0, y + d * dy));
                    sum += values[ny * width + nx];
                }
                // Integer division truncates, so the average never exceeds the largest input.
                out[y * width + x] = sum / (2 * BLUR_RADIUS + 1);
            }
        }
        return out;
    }

    @Override
    public void onClick(View view) {
        ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
        File myPath = new File(contextWrapper.getDir("imageDir", MODE_PRIVATE), "Sketch.png");
        // try-with-resources closes the stream. An IOException is only printed, and DownloadShare
        // is still started with this path.
        try (FileOutputStream fos = new FileOutputStream(myPath)) {
            sketchBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Customize.this, DownloadShare.class);
        intent.putExtra("photopath", myPath.getAbsolutePath());
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customize);
        // pencilSketch calls getWidth on the decoded bitmap, so the extra must name a file
        // BitmapFactory can decode.
        sketchBitmap = pencilSketch(BitmapFactory.decodeFile(getIntent().getStringExtra("photopath1")));
        sketchView = findViewById(R.id.imageSketch);
        sketchView.setImageBitmap(sketchBitmap);
        nextButton = findViewById(R.id.buttonNext);
        nextButton.setOnClickListener(this);
    }
}
