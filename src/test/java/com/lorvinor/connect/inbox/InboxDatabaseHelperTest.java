/*
 * Checks how InboxDatabaseHelper prunes its table. It writes rows only through saveEntry, then
 * counts the rows of inbox_table with raw SQL on the helper's own database field.
 */
package com.lorvinor.connect.inbox;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import androidx.test.core.app.ApplicationProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The notification inbox keeps the ten newest campaigns that have not expired. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InboxDatabaseHelperTest {

    /**
     * Appends the condition to the SQL as given, so "1" counts every row. moveToFirst must run
     * before column 0 can be read, and try-with-resources closes the cursor.
     */
    private static long count(InboxDatabaseHelper inbox, String where) {
        try (Cursor c = inbox.database.rawQuery("select count(*) from inbox_table where " + where, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Test
    public void eleventhEntryDropsTheOldestAndExpiredOnesGo() throws Exception {
        InboxDatabaseHelper inbox = new InboxDatabaseHelper(ApplicationProvider.getApplicationContext());
        inbox.open();
        long now = System.currentTimeMillis();
        // This entry's expiry, now - 1000 ms, is already past when it is saved.
        inbox.saveEntry("card", "old", now - 10_000, now - 1_000, "{}");
        for (int i = 0; i < 11; i++) {
            inbox.saveEntry("card", "c" + i, now, now + 60_000, "{}");
            // All eleven entries carry the same now value, so the sleep keeps consecutive saves
            // from landing in the same millisecond.
            Thread.sleep(2);
        }
        // Twelve entries were saved and ten remain: the expired "old" one and the first-saved c0
        // are both gone, as the next line confirms.
        assertEquals(10, count(inbox, "1"));
        assertEquals(0, count(inbox, "entity_id in ('old', 'c0')"));
    }
}
