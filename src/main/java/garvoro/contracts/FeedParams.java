package garvoro.contracts;

/**
 * The parameters a feed container hands to its cards and to the play SDK: the screen's observer
 * of card events. Callers only pass it on.
 */
public interface FeedParams {
}
