package yoda.rearch.models;

/**
 * The coupon applied on the category screen, as the payment section shows it.
 */
public class CouponApplyModel {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
