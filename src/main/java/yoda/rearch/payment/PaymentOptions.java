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
}
