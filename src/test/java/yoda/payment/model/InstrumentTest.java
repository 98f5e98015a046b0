/*
 * Two distinct Instrument objects given the same text instrumentId collapse to one HashSet entry,
 * so their equals and hashCode depend on that id even when it is not numeric.
 */
package yoda.payment.model;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

/** Ride payments: instruments with server ids that are not numbers. */
public class InstrumentTest {

    @Test
    public void instrumentsWithTextIdsGoIntoSetsByTheirId() {
        Instrument first = new Instrument();
        first.instrumentId = "card_9f2c";
        Instrument again = new Instrument();
        again.instrumentId = "card_9f2c";

        Set<Instrument> instruments = new HashSet<>();
        instruments.add(first);
        instruments.add(again);
        assertEquals(1, instruments.size());
    }
}
