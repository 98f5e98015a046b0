package com.lorvinor.olamoneyrest.models.request;

/***
 * Feedback Request Model.
 *
 * Contains things like:
 * <ul>
 * <li> Rating value      - {@link #rating}</li>
 * <li> ImprovementOption - {@link #improvementOptions}, set only for a non-negative option.</li>
 * <li> uiEvents array    - {@link #uiEvents}</li>
 * </ul>
 */

public class FeedbackRequest {

    private int[] improvementOptions;
    private String[] uiEvents;
    private int rating;

    public FeedbackRequest(int rating, int improvementOption, String event) {
        this.rating = rating;
        // A negative option leaves improvementOptions null; zero counts as a real option.
        if (improvementOption >= 0) {
            improvementOptions = new int[1];
            improvementOptions[0] = improvementOption;
        }
        // Always exactly one event, even when event is null.
        uiEvents = new String[1];
        uiEvents[0] = event;
    }
}
