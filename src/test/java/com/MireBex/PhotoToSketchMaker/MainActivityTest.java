/*
 * Drives the home screen under Robolectric: the styled title, the privacy link, the start and
 * about buttons, and the exit confirmation dialog. The field initialiser builds a new MainActivity
 * for every test. The start test also checks that the static SelectImage.exitAdShown, which
 * SelectImage reads on back-press, is set back to 0.
 */
package com.MireBex.PhotoToSketchMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void homeShowsStyledTitleAndPrivacyText() {
        TextView title = activity.findViewById(R.id.wel_title);
        assertNotNull(title.getTypeface());
        // The title's gradient must come from a LinearGradient shader on its paint, not from a
        // plain text colour.
        assertTrue(title.getPaint().getShader() instanceof LinearGradient);
        assertTrue(((TextView) activity.findViewById(R.id.privacy)).getText().toString().contains("Privacy Policy"));
    }

    @Test
    public void startResetsExitAdAndOpensSelectImageAboutOpensAboutUs() {
        // The counter is set to 1 first, so a 0 afterwards can only come from the start click.
        SelectImage.exitAdShown = 1;
        activity.findViewById(R.id.start).performClick();
        assertEquals(0, SelectImage.exitAdShown);
        assertEquals(SelectImage.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.aboutus).performClick();
        assertEquals(AboutUs.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyTextOpensPolicyPage() {
        activity.findViewById(R.id.privacy).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the end of the policy address is checked.
        assertTrue(intent.getDataString().endsWith("privacy-policy.html"));
    }

    @Test
    public void exitAsksThenYesSendsTaskBackAndNoCloses() {
        activity.findViewById(R.id.exit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Want to close the app?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs any work the button click posted before the dialog and task state are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // No only closes the dialog. Yes moves the task to the back instead of finishing the
        // activity.
        assertFalse(shadowOf(activity).isTaskMovedToBack());

        activity.findViewById(R.id.exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
