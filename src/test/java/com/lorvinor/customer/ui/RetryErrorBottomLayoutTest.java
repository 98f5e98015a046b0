/*
 * Two checks on RetryErrorBottomLayout. The first is that getTotalMeasuredHeight agrees with the
 * height the sheet is laid out at when its title wraps at a width of 300 pixels. The second is
 * that a list of two retry buttons makes the secondary_container view visible.
 */
package com.lorvinor.customer.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import androidx.fragment.app.FragmentActivity;
import com.lorvinor.customer.R;
import com.lorvinor.customer.confirmation.model.RetryErrorData;
import com.lorvinor.customer.model.RetryButton;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The retry sheet: its measured height is the height it takes on the screen; a second button shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class RetryErrorBottomLayoutTest {

    @Test
    public void measuredHeightCountsAWrappedTitle() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        RetryErrorBottomLayout sheet = new RetryErrorBottomLayout(activity);
        // The sheet sits in a FrameLayout, so it is measured and laid out by a parent as on a
        // screen.
        parent.addView(sheet);
        sheet.setErrorData(new RetryErrorData.Builder()
                .setTitle("All our cabs near you are busy right now, please try again in a few minutes").build());
        // Width is fixed at 300 so that the long title has to wrap; height is UNSPECIFIED so that
        // the sheet gets all the height it asks for, wrapped lines included.
        parent.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Layout is what gives the sheet its actual height; without it getHeight stays 0.
        parent.layout(0, 0, 300, parent.getMeasuredHeight());
        assertEquals(sheet.getHeight(), sheet.getTotalMeasuredHeight());
    }

    @Test
    public void tryAgainAndChooseAnotherRideBothShow() {
        // This check needs no parent, measuring or layout; it only reads visibility after
        // setErrorData.
        RetryErrorBottomLayout sheet = new RetryErrorBottomLayout(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        // Two buttons with ids 1 and 2, each with its other fields null, form the list the sheet
        // is given.
        sheet.setErrorData(new RetryErrorData.Builder().setRetryButtonList(new ArrayList<>(Arrays.asList(
                new RetryButton(1, "Try again", null, null, null), new RetryButton(2, "Choose another ride", null, null, null)))).build());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.secondary_container).getVisibility());
    }
}
