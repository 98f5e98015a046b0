/*
 * Tests DateTimeBuilder's day labels and each day's startTime and returnTime, and one
 * OlaDateTimePicker view. The default zone is set to Asia/Kolkata around every test, and at()
 * builds December 2026 wall-clock times in that zone. One test moves the default zone to UTC after
 * setUp to check that labels and times still agree.
 */
package yoda.ui.datetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.widget.TimePicker;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import yoda.model.datetime.DateTimePickerInfo;
import yoda.rearch.models.calendar.TimingModel;

/** The schedule-ride picker's days and first slot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateTimeBuilderTest {
    private static final TimeZone IST = TimeZone.getTimeZone("Asia/Kolkata");
    /**
     * The default zone in force before each test, restored in tearDown so later tests see it
     * unchanged.
     */
    private TimeZone saved;

    @Before
    public void setUp() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(IST);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(saved);
    }

    private static long at(int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance(IST);
        // clear() zeroes the seconds and milliseconds, so each value lies exactly on the minute.
        cal.clear();
        cal.set(2026, Calendar.DECEMBER, day, hour, minute);
        return cal.getTimeInMillis();
    }

    @Test
    public void daysFromTheStartAndFirstSlotRoundedUp() {
        // Starting at 10:07 with a 15-minute interval, the first day starts at the next quarter,
        // 10:15. Later days start at 00:00, and each day returns at 23:45, its last 15-minute
        // slot.
        DateTimePickerInfo info = new DateTimeBuilder().setFromMillis(at(14, 10, 7)).setTillDays(3).setInterval(15)
                .build();
        assertEquals(Arrays.asList("Mon 14 Dec", "Tue 15 Dec", "Wed 16 Dec"), info.dateDisplayValues);
        assertEquals(at(14, 10, 15), info.timeInfoMap.get("Mon 14 Dec").startTime);
        assertEquals(at(15, 0, 0), info.timeInfoMap.get("Tue 15 Dec").startTime);
        assertEquals(at(15, 23, 45), info.timeInfoMap.get("Tue 15 Dec").returnTime);
    }

    @Test
    public void intervalThatDoesNotDivideAnHourIsRefused() {
        // 25 does not divide 60 (60 / 25 leaves 10), so build must throw.
        assertThrows(IllegalArgumentException.class,
                () -> new DateTimeBuilder().setFromMillis(at(14, 10, 0)).setTillDays(2).setInterval(25).build());
    }

    @Test
    public void dayTimesFollowTheirLabelsInAnotherZone() {
        // The default zone becomes UTC, while at() still gives IST times. 01:00 IST on the 15th is
        // 19:30 UTC on the 14th, yet Wed 16 Dec must still run from IST midnight to 23:45 IST on
        // the 16th.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        DateTimePickerInfo info = new DateTimeBuilder().setFromMillis(at(15, 1, 0)).setTillDays(3).setInterval(15)
                .build();
        assertEquals(at(16, 0, 0), info.timeInfoMap.get("Wed 16 Dec").startTime);
        assertEquals(at(16, 23, 45), info.timeInfoMap.get("Wed 16 Dec").returnTime);
    }

    @Test
    public void lastDayRunsToItsLastSlot() {
        // With one day, that day is both first and last: it starts at 10:15 and still ends at
        // 23:45.
        DateTimePickerInfo info = new DateTimeBuilder().setFromMillis(at(14, 10, 7)).setTillDays(1).setInterval(15)
                .build();
        assertEquals(at(14, 23, 45), info.timeInfoMap.get("Mon 14 Dec").returnTime);
    }

    @Test
    public void pickerWithoutAnIntervalShowsTheDayStart() {
        // Filled directly rather than through DateTimeBuilder: one day starting at 10:20, a minute
        // on no quarter, with no interval given.
        DateTimePickerInfo info = new DateTimePickerInfo();
        TimingModel day = new TimingModel();
        day.startTime = at(14, 10, 20);
        day.returnTime = at(14, 23, 0);
        info.dateDisplayValues.add("Mon 14 Dec");
        info.timeInfoMap.put("Mon 14 Dec", day);
        TimePicker time = new OlaDateTimePicker.Builder().setContext(ApplicationProvider.getApplicationContext())
                .setInfo(info).build().createView().findViewById(R.id.time_picker);
        // The picker shows the start's minute unchanged, 20, not a rounded slot.
        assertEquals(20, (int) time.getCurrentMinute());
    }
}
