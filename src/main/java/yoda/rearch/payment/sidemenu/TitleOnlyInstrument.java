/*
 * Item that shows only a title: it is built with no instrument and uses visual type 5.
 */
package yoda.rearch.payment.sidemenu;

import com.lorvinor.customer.payments.models.InstrumentItem;

public class TitleOnlyInstrument extends InstrumentItem {
    public TitleOnlyInstrument(String s) {
        super(null);
        title = s;
        setVisualType(5);
    }
}
