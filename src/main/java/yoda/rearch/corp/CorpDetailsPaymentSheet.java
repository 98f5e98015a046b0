/*
 * Subclass of Instrument that adds no fields or behaviour.
 */
package yoda.rearch.corp;

import yoda.payment.model.Instrument;

public class CorpDetailsPaymentSheet extends Instrument {


}
