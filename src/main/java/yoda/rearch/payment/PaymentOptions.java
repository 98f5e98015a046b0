package yoda.rearch.payment;

/**
 * Both flags are fixed at construction; there are no setters.
 */
public class PaymentOptions {
  private boolean dismissable;
  private boolean cancelable;

  public PaymentOptions(boolean dismissable, boolean cancelable) {
    this.dismissable = dismissable;
    this.cancelable = cancelable;
  }

  public boolean isDismissable() {
    return cancelable;
  }

  /**
   * Whether the corporate profile was chosen: the second flag, which the corp reasons screen sets
   * when reasons are present (the outstation screen reads it as isDismissable).
   */
  public boolean isCorporate() {
    return cancelable;
  }

  public boolean isCancelable() {
    return dismissable;
  }

  // ---- The instruments a payment sheet offers (PaymentOptions.builder()) ----

  private com.lorvinor.customer.payments.models.PaymentFlowType flowType;
  private boolean allowCards = true;
  private String category;
  private String currencyCode;

  public static PaymentOptionsBuilder builder() {
    return new PaymentOptionsBuilder();
  }

  public com.lorvinor.customer.payments.models.PaymentFlowType getFlowType() {
    return flowType;
  }

  /** Whether cards are offered (true unless set otherwise). */
  public boolean isAllowCards() {
    return allowCards;
  }

  public String getCategory() {
    return category;
  }

  public String getCurrencyCode() {
    return currencyCode;
  }

  public static class PaymentOptionsBuilder {
    private final PaymentOptions options = new PaymentOptions(true, true);

    public PaymentOptionsBuilder setFlowType(com.lorvinor.customer.payments.models.PaymentFlowType flowType) {
      options.flowType = flowType;
      return this;
    }

    public PaymentOptionsBuilder setAllowCards(boolean allowCards) {
      options.allowCards = allowCards;
      return this;
    }

    public PaymentOptionsBuilder setCategory(String category) {
      options.category = category;
      return this;
    }

    public PaymentOptionsBuilder setCurrencyCode(String currencyCode) {
      options.currencyCode = currencyCode;
      return this;
    }

    public PaymentOptions build() {
      return options;
    }
  }
}
