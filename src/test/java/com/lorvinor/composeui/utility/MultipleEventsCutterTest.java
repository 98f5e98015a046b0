package com.lorvinor.composeui.utility;

import static org.junit.Assert.assertEquals;

import kotlin.Unit;
import org.junit.Test;

/** UI kit: a double tap on a guarded click runs its action once; a tap after the pause runs it again. */
public class MultipleEventsCutterTest {

    private int runs;

    @Test
    public void quickSecondTapDroppedLaterTapRuns() throws Exception {
        // As the single-click modifier (ClickModifiersKt) gets it.
        MultipleEventsCutter cutter = MultipleEventsCutterKt.get(MultipleEventsCutter.Companion);
        cutter.submit(() -> { runs++; return Unit.INSTANCE; });
        cutter.submit(() -> { runs++; return Unit.INSTANCE; });
        assertEquals(1, runs);

        Thread.sleep(550);
        cutter.submit(() -> { runs++; return Unit.INSTANCE; });
        assertEquals(2, runs);
    }
}
