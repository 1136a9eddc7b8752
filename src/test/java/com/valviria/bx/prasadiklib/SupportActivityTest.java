/*
 * Starts SupportActivity, clicks three buttons and a text view in turn, and checks that each click
 * starts a chooser wrapping an ACTION_VIEW intent for the matching page.
 */
package com.valviria.bx.prasadiklib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {
    @Test
    public void eachLinkOpensABrowserChooserOnAPageOfTheServer() throws Exception {
        CommonUtils.AppFolderName = "Prasadik";
        SupportActivity myActivity = Robolectric.setupActivity(SupportActivity.class);
        // myViews and myUrls are paired by index, so the two arrays must keep the same length and
        // order.
        int[] myViews = {R.id.buttonSupportAboutUs, R.id.buttonSupportContactUs, R.id.buttonSupportOurProducts, R.id.textViewUrl};
        String[] myUrls = {"http://localhost:8642/support/aboutus.html", "http://localhost:8642/support/contactus.html",
                "http://localhost:8642/support/products.html", "http://localhost:8642/support/index.html"};
        for (int i = 0; i < myViews.length; i++) {
            myActivity.findViewById(myViews[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent started by its own click.
            Intent myChooser = shadowOf(myActivity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, myChooser.getAction());
            // The chooser carries the browser intent in EXTRA_INTENT.
            Intent myBrowser = myChooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_VIEW, myBrowser.getAction());
            assertEquals(Uri.parse(myUrls[i]), myBrowser.getData());
        }
    }
}
