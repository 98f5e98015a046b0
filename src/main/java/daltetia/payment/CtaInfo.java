/*
 * Pairs the text of a CTA with the payment flow it serves.
 */
package daltetia.payment;

public class CtaInfo {
    public String text;
    public PaymentFlow flow;
}
