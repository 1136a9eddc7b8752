/*
 * Checks under Robolectric that the how-to-start tutorial pages through its ViewPager. Reaching
 * the last page or pressing skip must finish the activity with RESULT_OK and a "done" extra of
 * false. setUp fills the CommonUtils statics before the activity is built, and both tests share
 * assertDoneFalse for the finishing check.
 */
package com.valviria.bx.prasadiklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HowtostartTutorialActivityTest {
    private HowtostartTutorialActivity myActivity;

    @Before
    public void setUp() {
        // Set before setupActivity, so any use of these statics while the activity is created sees
        // these values.
        CommonUtils.AppFolderName = "Prasadik";
        CommonUtils.PreferenceFileName = "prefs.xml";
        myActivity = Robolectric.setupActivity(HowtostartTutorialActivity.class);
    }

    private void assertDoneFalse() {
        assertTrue(myActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(myActivity).getResultCode());
        // The default of true means a missing extra fails this check, so the extra has to be
        // present and false.
        assertFalse(shadowOf(myActivity).getResultIntent().getBooleanExtra("done", true));
    }

    @Test
    public void thePagesPageThroughAndTheLastEndsTheTutorial() {
        ViewPager myPager = (ViewPager) myActivity.findViewById(R.id.viewPagertutorial);
        // four pages from Data/howtostartimagelist.txt, a dot for each but the last
        assertEquals(4, myPager.getAdapter().getCount());
        assertEquals(3, ((LinearLayout) myActivity.findViewById(R.id.linearLayoutDots)).getChildCount());
        myPager.setCurrentItem(1);
        myPager.setCurrentItem(2);
        // Pages 1 and 2 must not finish the activity; only page 3, the last of the four, ends the
        // tutorial.
        assertFalse(myActivity.isFinishing());
        myPager.setCurrentItem(3);
        assertDoneFalse();
    }

    @Test
    public void skipReturnsDoneFalse() {
        myActivity.findViewById(R.id.buttonSkip).performClick();
        assertDoneFalse();
    }
}
