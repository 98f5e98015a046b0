/*
 * Builds three instrument rows and two segments, runs buildInstrumentList, and checks the flat
 * list of row titles. Each segment's title appears as a row ahead of its instruments.
 */
package yoda.payment;

import static org.junit.Assert.assertEquals;

import com.lorvinor.customer.payments.models.InstrumentItem;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import yoda.payment.model.Instrument;
import yoda.payment.model.InstrumentAttributes;
import yoda.payment.model.InstrumentPaymentItem;
import yoda.payment.model.SegmentType;

/** Ride payments: the segmented list of instruments, with a segment's primary account on top. */
public class InstrumentListBuilderTest {

    /**
     * Builds a payment row from a type and a title; the id is assigned on the field, after build.
     */
    private static InstrumentItem item(String id, String type, String title) {
        Instrument instrument = new Instrument.Builder()
                .attribute(new InstrumentAttributes.Builder().type(type).title(title).build()).build();
        instrument.instrumentId = id;
        return new InstrumentPaymentItem(instrument);
    }

    @Test
    public void primaryAccountGoesToTheTopOfItsOwnSegment() {
        List<InstrumentItem> all = Arrays.asList(item("1", "CASH", "Cash"),
                item("2", "VPA", "Upi"), item("3", "CARD", "Card"));
        ArrayList<SegmentType> segments = new ArrayList<>(Arrays.asList(
                new SegmentType(null, null, Arrays.asList("1"), "Pay later", null, null),
                new SegmentType(null, "CARD", Arrays.asList("2", "3"), "Pay now", null, null)));

        List<String> titles = new ArrayList<>();
        // row.title goes through String.valueOf, so a null title would show as "null" instead of
        // throwing.
        for (InstrumentItem row : InstrumentListBuilder.buildInstrumentList(segments, all, null, false, null)) {
            titles.add(String.valueOf(row.title));
        }
        assertEquals("[Pay later, Cash, Pay now, Card, Upi]", titles.toString());
    }
}
