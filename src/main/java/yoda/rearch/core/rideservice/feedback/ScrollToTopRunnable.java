/*
 * Scrolls the feedback fragment's scroll view to its top when run, reaching it through
 * FeedbackFragment.getScrollView.
 */
package yoda.rearch.core.rideservice.feedback;

class ScrollToTopRunnable implements Runnable {
    final FeedbackFragment fragment;
    ScrollToTopRunnable(FeedbackFragment feedbackfragment)
    {
        fragment = feedbackfragment;
    }

    @Override
    public void run()
    {
        FeedbackFragment.getScrollView(fragment).fullScroll(android.view.View.FOCUS_UP);
    }
}
