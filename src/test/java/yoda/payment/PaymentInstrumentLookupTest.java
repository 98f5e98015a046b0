/*
 * Parses a payments response and looks up a linked UPI account and a single instrument by type,
 * through PaymentInstrumentLookup's static methods. The response has cash, an upper-case
 * UPI_ACCOUNT entry with no instruments, and a lower-case upi_account entry listing u7 then u8.
 */
package yoda.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import org.junit.Test;
import yoda.payment.model.OlaUpiAccount;
import yoda.payment.model.PaymentResponse;

/** Ride payments: the linked UPI account shown from the server's payments response. */
public class PaymentInstrumentLookupTest {

    private static final String RESPONSE = "{\"payment_info\":["
            + "{\"type\":\"cash\",\"type_detail\":[{\"instruments\":[\"c1\"]}]},"
            + "{\"type\":\"UPI_ACCOUNT\",\"type_detail\":[{\"instruments\":[]}]},"
            + "{\"type\":\"upi_account\",\"type_detail\":[{\"instruments\":[\"u7\",\"u8\"]}]}],"
            + "\"instrument_list\":{\"c1\":{\"attributes\":{\"title\":\"Cash\"}},"
            + "\"u7\":{\"attributes\":{\"title\":\"Axis Bank\",\"sub_title\":\"xx1234\",\"ifsc\":\"UTIB0001\"}},"
            + "\"u8\":{\"attributes\":{\"title\":\"Other\"}}}}";

    @Test
    public void linkedUpiAccountIsTheFirstInstrumentOfTheFirstMatchingTypeWithOne() {
        PaymentResponse response = new Gson().fromJson(RESPONSE, PaymentResponse.class);

        // Because "CASH" finds the "cash" entry, type matching ignores case. So UPI_ACCOUNT
        // matches first but has no instrument, and the lookup goes on to the next match, whose
        // first id is u7.
        OlaUpiAccount account = PaymentInstrumentLookup.getInstrumentDetails(response, "upi_account");
        assertEquals("Axis Bank", account.getBankName());
        assertEquals("xx1234", account.getAccountNumber());
        assertEquals("UTIB0001", account.getIfscCode());
        assertEquals("Cash", PaymentInstrumentLookup.findInstrument(response, "CASH").attributes.title);
        // No card type is present, so the result is null, and a null response also gives null
        // instead of throwing.
        assertNull(PaymentInstrumentLookup.getInstrumentDetails(response, "card"));
        assertNull(PaymentInstrumentLookup.getInstrumentDetails(null, "upi_account"));
    }
}
