/*
 * Builds the self-drive date-time sheet for choosing an end time, with a default TimeConfig and a
 * listener that records the range it reports. Clicking the third child of layout_calendar must
 * report the minimum start time and the selected end time unchanged.
 */
package yoda.selfdrive.picker;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.ViewGroup;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import yoda.selfdrive.DateTimePickerValues;
import yoda.selfdrive.SelfDriveConstants;
import yoda.selfdrive.config.TimeConfig;

/** The self-drive date-time sheet: the end time it confirms. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateTimePickerDialogTest {

    @Test
    public void configWithoutLongestBookingKeepsTheChosenEnd() {
        // Times are in milliseconds. The start is at least two hours ahead, the end at least one
        // hour after it, and the selected end five hours after the start.
        long hour = 60 * 60 * 1000L;
        DateTimePickerValues values = new DateTimePickerValues();
        values.minStartTime = System.currentTimeMillis() + 2 * hour;
        values.minEndTime = values.minStartTime + hour;
        values.selectedTime = values.minStartTime + 5 * hour;
        long[] range = new long[2];
        DateTimePickerDialog dialog = new DateTimePickerDialog.BookingSheetBuilder()
                .setContext(ApplicationProvider.getApplicationContext()).setPickerValues(values)
                .setTimeConfig(new TimeConfig()).setSelectionType(SelfDriveConstants.SELECTION_END)
                .setTimeRangeListener((start, end) -> { range[0] = start; range[1] = end; }).build();
        ViewGroup calendar = dialog.getView().findViewById(R.id.layout_calendar);
        // Relies on the view order of layout_calendar: the third child is the one that confirms
        // and reports the range.
        calendar.getChildAt(2).performClick();
        assertEquals(values.minStartTime, range[0]);
        assertEquals(values.selectedTime, range[1]);
    }
}
