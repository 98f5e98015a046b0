package yoda.rearch.payment;

/**
 * State of the corporate ride reasons when their screen closes: whether they were submitted and
 * whether they are new.
 */
public class ReasonsState {

    public final boolean isSubmitted;
    public final boolean isNew;

    public ReasonsState(boolean isSubmitted, boolean isNew) {
        this.isSubmitted = isSubmitted;
        this.isNew = isNew;
    }
}
