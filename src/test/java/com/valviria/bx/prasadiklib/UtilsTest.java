/*
 * Checks that Utils.ScaleBitmap truncates rather than rounds: 1001x751 at 0.5 gives 500x375, not
 * 501x376.
 */
package com.valviria.bx.prasadiklib;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void scaleBitmapTruncatesBothSides() {
        Bitmap source = Bitmap.createBitmap(1001, 751, Bitmap.Config.ARGB_8888);
        Bitmap scaled = Utils.ScaleBitmap(source, 0.5f);
        assertEquals(500, scaled.getWidth());
        assertEquals(375, scaled.getHeight());
    }
}
