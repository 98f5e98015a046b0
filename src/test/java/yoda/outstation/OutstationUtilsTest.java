/*
 * Builds the outstation date and time picker info from server JSON, parsed by Gson, and checks the
 * derived values against worked times. Slot times go in as epoch seconds, and the model's times
 * are compared in milliseconds. The first test checks the step, a day's start and return, and the
 * pickup time. The second checks that a day with no evening slot still ends at its night slot.
 */
package yoda.outstation;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.lorvinor.customer.outstation.model.DropSlotsModel;
import org.junit.Test;
import yoda.model.datetime.DateTimePickerInfo;
import yoda.rearch.models.calendar.TimingModel;

/** Outstation: from the server's day slots, the trip day runs from the first period's start to the last one's end less a step, and the pickup is the first step more than one step from now. */
public class OutstationUtilsTest {

    @Test
    public void dayRunsMorningToEveningAndPickupIsFirstSlotBeyondOneStep() {
        // Epoch seconds, because start_time and end_time in the JSON are seconds; the expected
        // values below are multiplied by 1000.
        long now = System.currentTimeMillis() / 1000;
        long start = now - 3600;
        long end = now + 6 * 3600;
        String json = "{\"drop\":{"
                + "\"morning\":{\"next_slot_diff\":30,\"timing\":[{\"start_time\":" + start + ",\"end_time\":" + (now + 3600) + "}]},"
                + "\"evening\":{\"next_slot_diff\":15,\"timing\":[{\"start_time\":" + (now + 3600) + ",\"end_time\":" + end + "}]}}}";
        DropSlotsModel slots = new Gson().fromJson(json, DropSlotsModel.class);

        DateTimePickerInfo info = OutstationUtils.buildPickerInfo(slots.dropSlots);

        // The step comes from the morning period's next_slot_diff (30), not the evening's 15.
        assertEquals(30, info.timeInterval);
        TimingModel day = info.timeInfoMap.get(info.dateDisplayValues.get(0));
        assertEquals(start * 1000, day.startTime);
        // The return time also uses the 30 minute step: it is the last period's end less 1800
        // seconds.
        assertEquals((end - 30 * 60) * 1000, day.returnTime);
        // Here now is start + 3600, and steps run from start every 1800 s. start + 5400 equals now
        // + 1800, which is not more than one step ahead, so the expected pickup is the next step,
        // start + 7200.
        assertEquals((start + 2 * 3600) * 1000, OutstationUtils.getPickupTime(info));
    }

    @Test
    public void dayWithoutEveningSlotReturnsByNightEnd() {
        long a = System.currentTimeMillis() / 1000;
        // b is exactly one day after a, so the slots fall on two dates.
        long b = a + 24 * 3600;
        String json = "{\"drop\":{"
                + "\"morning\":{\"next_slot_diff\":30,\"timing\":[" + slot(a, a + 3 * 3600) + "," + slot(b, b + 3 * 3600) + "]},"
                + "\"evening\":{\"next_slot_diff\":30,\"timing\":[" + slot(a + 4 * 3600, a + 8 * 3600) + "]},"
                + "\"night\":{\"next_slot_diff\":30,\"timing\":[" + slot(a + 9 * 3600, a + 12 * 3600) + "," + slot(b + 9 * 3600, b + 12 * 3600) + "]}}}";
        DropSlotsModel slots = new Gson().fromJson(json, DropSlotsModel.class);

        DateTimePickerInfo info = OutstationUtils.buildPickerInfo(slots.dropSlots);

        // There is one date entry per day that has slots: day a and day b.
        assertEquals(2, info.dateDisplayValues.size());
        TimingModel second = info.timeInfoMap.get(info.dateDisplayValues.get(1));
        assertEquals(b * 1000, second.startTime);
        // Day b has no evening slot, so its return is the night end, b + 43200, less 1800.
        assertEquals((b + 12 * 3600 - 30 * 60) * 1000, second.returnTime);
    }

    /**
     * Formats one timing entry with epoch-second bounds.
     */
    private static String slot(long start, long end) {
        return "{\"start_time\":" + start + ",\"end_time\":" + end + "}";
    }
}
