/*
 * Builds a list item that has a title but no instrument, with visual type 2.
 */
package yoda.payment.model;

import com.lorvinor.customer.payments.models.InstrumentItem;

public class TitledPaymentItem extends InstrumentItem {
    public TitledPaymentItem(String title) {
        super(null);
        this.title = title;
        setVisualType(2);
    }
}
