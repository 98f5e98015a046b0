package yoda.rearch.core.rideservice.feedback;

/**
 * Holds the feedback of a ride while ServicesViewModel keeps it; cleared with
 * ServicesViewModel.clearFeedbackHolder.
 */
public class FeedbackHolder {
}
