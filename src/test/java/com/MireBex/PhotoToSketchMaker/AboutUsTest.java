/*
 * Opens the AboutUs screen under Robolectric, clicks its website, mail and tech-support views, and
 * checks the intent each one starts. The mail click yields an intent that wraps a SENDTO intent in
 * EXTRA_INTENT. The tech-support intent is then used to start TechnicianActivity, whose text must
 * carry a mailto link.
 */
package com.MireBex.PhotoToSketchMaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    @Test
    public void websiteMailAndTechSupportOpenTheirPages() {
        AboutUs activity = Robolectric.buildActivity(AboutUs.class).setup().get();
        activity.findViewById(R.id.website).performClick();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.appmaker.example", site.getDataString());

        activity.findViewById(R.id.mail).performClick();
        // The started intent only wraps the mail intent, so the SENDTO intent and its recipient
        // are read from EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[] {"support@appmaker.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        activity.findViewById(R.id.techSupport).performClick();
        Intent tech = shadowOf(activity).getNextStartedActivity();
        // Starting TechnicianActivity with the exact intent that AboutUs fired shows that this
        // intent opens that screen.
        TechnicianActivity support = Robolectric.buildActivity(TechnicianActivity.class, tech).setup().get();
        // The first child of the content root is taken to be the layout's TextView. Its text must
        // be Spanned with at least one URLSpan, or links[0] fails.
        TextView text = (TextView) ((ViewGroup) support.findViewById(android.R.id.content)).getChildAt(0);
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals("mailto:support@appmaker.example", links[0].getURL());
    }
}
