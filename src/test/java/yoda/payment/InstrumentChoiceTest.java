/*
 * Checks which of four parsed instruments InstrumentFilter keeps for a given entry point and car
 * category. The fixture has cash with empty availability, a card limited to prime, a card for all
 * categories, and a VPA limited to the booking context. The filter is built through its builder.
 */
package yoda.payment;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.HashMap;
import java.util.TreeSet;
import org.junit.Test;
import com.lorvinor.customer.payments.models.EntryPoint;
import yoda.payment.model.Instrument;

/** Ride payments: which of the user's instruments a screen may offer, by each instrument's availability. */
public class InstrumentChoiceTest {

    private static final String INSTRUMENTS = "{"
            + "\"cash\":{\"attributes\":{\"type\":\"CASH\"},\"availability\":{}},"
            + "\"prime_card\":{\"attributes\":{\"type\":\"CARD\"},\"availability\":{\"car_category\":[\"prime\"]}},"
            + "\"any_card\":{\"attributes\":{\"type\":\"CARD\"},\"availability\":{\"car_category\":[\"all\"]}},"
            + "\"ride_only\":{\"attributes\":{\"type\":\"VPA\"},\"availability\":{\"context\":[\"booking\"]}}}";

    /**
     * Parses a new map for each call, so each filter sees all four instruments.
     */
    private static HashMap<String, Instrument> instruments() {
        return new Gson().fromJson(INSTRUMENTS, new TypeToken<HashMap<String, Instrument>>() { }.getType());
    }

    @Test
    public void categoryAndContextRulesDecideTheChoice() {
        InstrumentFilter forMini = InstrumentFilter.builder().withContext(EntryPoint.booking).withCarCategory("mini").build();
        // A TreeSet sorts the kept keys, so the expected string does not depend on HashMap order.
        // For mini, prime_card is dropped and the "all" card stays.
        assertEquals("[any_card, cash, ride_only]", new TreeSet<>(forMini.filterMatching(instruments()).keySet()).toString());

        InstrumentFilter forPrime = InstrumentFilter.builder().withContext(EntryPoint.booking).withCarCategory("prime").build();
        assertEquals("[any_card, cash, prime_card, ride_only]", new TreeSet<>(forPrime.filterMatching(instruments()).keySet()).toString());

        InstrumentFilter profile = InstrumentFilter.builder().withContext(EntryPoint.profile).build();
        // No car category is set, so prime_card is kept; the profile context drops ride_only,
        // which is limited to booking.
        assertEquals("[any_card, cash, prime_card]", new TreeSet<>(profile.filterMatching(instruments()).keySet()).toString());
    }
}
