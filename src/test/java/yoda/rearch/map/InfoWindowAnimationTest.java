/*
 * Places a 300 by 200 info window at x 900 on a marker padded 1080 on the right, then runs the
 * placement and lets the main looper play for 100 ms. The window's anchor must then be bottom
 * left.
 */
package yoda.rearch.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import androidx.test.core.app.ApplicationProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An info window past the right padding moves to a left corner. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InfoWindowAnimationTest {

    @Test
    public void windowPastTheRightPaddingMovesLeft() {
        android.content.Context context = ApplicationProvider.getApplicationContext();
        MapMarkerView marker = new MapMarkerView(new View(context));
        marker.setKeepVisible(true);
        marker.setPadding(0, 0, 1080, 1600);
        View window = new View(context);
        window.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        // The window's right edge lands at 900 + 300 = 1200, past the 1080 right padding, which is
        // the case that should move it to a left corner.
        window.setX(900);
        window.setY(500);
        marker.createViewHolder(window);

        new InfoWindowAnimation().placeInfoWindow(marker, marker.getViewHolder());
        // Placement can finish after a delay, so the looper advances 100 ms before the position is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));

        assertEquals(AnchorPosition.BOTTOM_LEFT, marker.getViewHolder().getPosition());
    }
}
