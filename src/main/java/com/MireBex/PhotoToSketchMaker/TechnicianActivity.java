package com.MireBex.PhotoToSketchMaker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Tech support screen opened from AboutUs: a short text with the support address as an email link.
 */
public class TechnicianActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The text and its email link come only from the technician layout.
        setContentView(R.layout.technician);
    }
}
