package yoda.rearch.analytics.branch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Branch events: all sent while the filter is off, held back once the app turns them off (the filter on). */
public class BranchEventFilterTest {

    @After
    public void reset() {
        BranchEventFilter.INSTANCE.setEnabled(false);
    }

    @Test
    public void eventsPassUnlessBranchEventsAreDisabled() {
        BranchEventFilter.INSTANCE.setEnabled(false);
        assertTrue(BranchEventFilter.INSTANCE.isAllowed("daily_confirm_clicked_"));

        BranchEventFilter.INSTANCE.setEnabled(true);
        assertFalse(BranchEventFilter.INSTANCE.isAllowed("daily_confirm_clicked_"));
    }
}
