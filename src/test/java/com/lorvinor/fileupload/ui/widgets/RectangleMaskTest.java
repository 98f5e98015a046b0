/*
 * Puts a RectangleMask in FREE orientation, measures it and lays it out at 1080x1920. It then
 * switches to PORTRAIT with no new layout pass and draws the mask onto a bitmap of the same size.
 * The test has no assertion; it passes as long as draw returns without throwing.
 */
package com.lorvinor.fileupload.ui.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** File upload: after a free (selfie) step, the next step's portrait frame is drawn on the mask already laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RectangleMaskTest {

    @Test
    public void portraitStepAfterFreeStepDrawsItsFrame() {
        RectangleMask mask = new RectangleMask(ApplicationProvider.getApplicationContext());
        mask.setOrientation(RectangleMask.ORIENTATION.FREE);
        mask.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Layout runs only once, while the mask is still FREE, so the PORTRAIT frame has to be
        // drawn from the sizes of that earlier pass.
        mask.layout(0, 0, 1080, 1920);

        mask.setOrientation(RectangleMask.ORIENTATION.PORTRAIT);

        // The bitmap matches the laid-out size, so the canvas covers the whole view.
        mask.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
    }
}
