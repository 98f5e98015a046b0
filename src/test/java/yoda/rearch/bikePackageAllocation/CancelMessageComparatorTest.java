/*
 * Sorts cancel messages with the Kotlin comparator function and checks the order by duration.
 * Messages whose duration is empty or null sort after the others, and compare as equal to each
 * other.
 */
package yoda.rearch.bikePackageAllocation;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import yoda.rearch.models.allocation.CancelMessage;

/** Cancel messages sort by duration, and those without one go last. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CancelMessageComparatorTest {

    /**
     * The second field is just "h" plus the duration, so each message is distinct.
     */
    private static CancelMessage message(String duration) {
        return new CancelMessage(duration, "h" + duration, null, null, null);
    }

    @Test
    public void messagesWithoutDurationSortLast() {
        List<CancelMessage> list = new ArrayList<>(Arrays.asList(
                message(""), message("120"), message(null), message("30")));
        // The comparator is a Kotlin function object; a method reference to invoke adapts it to a
        // Java Comparator.
        list.sort(CancelMessageComparatorKt.getCancelMessageComparator()::invoke);
        // "30" sorts before "120", so durations are compared as numbers: as text, "120" would come
        // first.
        assertEquals("30", list.get(0).getDuration());
        assertEquals("120", list.get(1).getDuration());
        // Checked both ways: the empty and the null duration compare as 0, so neither is placed
        // ahead of the other.
        assertEquals(0, (int) CancelMessageComparatorKt.getCancelMessageComparator()
                .invoke(list.get(2), list.get(3)));
        assertEquals(0, (int) CancelMessageComparatorKt.getCancelMessageComparator()
                .invoke(list.get(3), list.get(2)));
    }
}
