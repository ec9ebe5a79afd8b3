/*
 * Main launcher screen of the sketch maker. It first sets up the StartApp ad SDK, then styles the
 * title with an asset font, a vertical gradient and a zoom animation. The start and about buttons
 * share the activity's onClick, which opens SelectImage or AboutUs. The privacy text opens a
 * policy page in a browser. The exit view asks for confirmation before sending the app to the
 * background.
 */
package com.MireBex.PhotoToSketchMaker;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

/**
 * The activity acts as the click listener for start and aboutus only; the privacy and exit views
 * get their own anonymous listeners.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

	Button start;
	public static boolean paymentDone;
	SharedPreferences paymentPrefs;
    TextView welcome, policy;
	Button aboutus;
	@Override
	public void onClick(View v) {
		Intent i;
		// Dispatches on the clicked view's id; any id other than start or aboutus falls to default
		// and does nothing.
		switch (v.getId()) {
		case R.id.start:
            // Resets SelectImage.exitAdShown before each new run, so the exit ad is shown once
            // again in the next SelectImage screen.
            SelectImage.exitAdShown=0;
			i = new Intent(MainActivity.this, SelectImage.class);
			startActivity(i);
			break;

		case R.id.aboutus:
			startActivity(new Intent(MainActivity.this, AboutUs.class));
			break;

		default:
			break;
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The SDK is initialized before return ads, the splash and automatic interstitials are
        // turned off, so this screen shows none of those ads by itself.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        StartAppSDK.enableReturnAds(false);
        StartAppAd.disableSplash();
        StartAppAd.disableAutoInterstitial();

		// The layout must be set before the findViewById calls below, or they would find no views.
		setContentView(R.layout.activity_main);
		paymentPrefs = getSharedPreferences("payment", 0);
		paymentPrefs.getBoolean("check", true);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		start = findViewById(R.id.start);
		aboutus=findViewById(R.id.aboutus);
		welcome = findViewById(R.id.wel_title);

		Typeface custom_font = Typeface.createFromAsset(getAssets(),
				"fonts/welcome_title.ttf");
		welcome.setTypeface(custom_font);

		// The gradient runs downward from y=0 to the text size in pixels. With a 48px text size,
		// the top is red and black is reached at 48px; CLAMP keeps anything lower black.
		Shader myShader = new LinearGradient(0, 0, 0, welcome.getTextSize(),
				getResources().getColor(R.color.red), getResources().getColor(
						R.color.black), Shader.TileMode.CLAMP);

		welcome.getPaint().setShader(myShader);

		Animation zoom_anim = AnimationUtils.loadAnimation(this, R.anim.zoom);
		// setAnimation attaches the zoom so it runs when the view is next drawn, rather than
		// forcing an immediate start.
		welcome.setAnimation(zoom_anim);

		start.setOnClickListener(this);
		aboutus.setOnClickListener( this);


        policy=findViewById(R.id.privacy);
        String msg=getResources().getString(R.string.privacypolicy);
        // fromHtml turns the resource's markup into styled text, and LinkMovementMethod makes any
        // embedded links respond to taps.
        policy.setText( Html.fromHtml(msg));
        policy.setMovementMethod(LinkMovementMethod.getInstance());

        policy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    Uri uri = Uri.parse("https://www.app-maker.example/bulk-sms/privacy-policy.html");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
            }
        });


        View v_close= findViewById(R.id.exit);
        v_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Ask for confirmation, then send the app to the background
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        MainActivity.this);
                alertDialogBuilder
                        .setMessage("Want to close the app?");
                alertDialogBuilder
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                        // moveTaskToBack(true) hides the whole task without
                                        // finishing this activity, so reopening the app returns to
                                        // this screen.
                                        moveTaskToBack(true);

                                    }
                                });

                // With a null listener, "No" only dismisses the dialog.
                alertDialogBuilder
                        .setNegativeButton("No",
                                null);

                alertDialogBuilder.show();
            }
        });



	}



}
