/*
 * Decides, on app launch, whether a pending feedback inbox item should be opened or shown to the
 * rider, and tells a listener which. The constructor snapshots the user profile, customer session
 * and feed-card config from BookingRepository's live values, and every later check reads those
 * snapshots. handleLaunch either opens the item directly, or logs analytics and then follows the
 * deep-link landing page, falling back to the time-window checks in shouldShowFeed. On the
 * non-direct path with prompting allowed, the session's launch state is cleared after the
 * decision.
 */
package yoda.rearch.core.rideservice.feedback;

import android.content.Context;

import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.UserProfile;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import yoda.rearch.core.BookingRepository;
import yoda.rearch.models.inboxcards.FeedbackInbox;
import yoda.utils.ObjectsUtils;

public class FeedbackLauncher {

    private boolean directOpen;
    private boolean shouldPromptUser;
    private FeedbackLaunchListener listener;
    private Context context;
    private FeedbackInbox feedbackInbox;
    private final UserProfile userDetails;
    private final CustomerSession customer;
    private ConfigurationResponse.FeedCardConfig feedCardConfig;

    public FeedbackLauncher(Context context, FeedbackInbox feedbackInbox, boolean directOpen,
                            boolean shouldPromptUser, FeedbackLaunchListener listener) {
        this.context = context;
        this.feedbackInbox = feedbackInbox;
        this.directOpen = directOpen;
        this.shouldPromptUser = shouldPromptUser;
        this.listener = listener;
        // LiveData.getValue() returns null when nothing has been posted yet, so later methods
        // check userDetails and customer for null; feedCardConfig stays null without a loaded
        // configuration.
        userDetails = BookingRepository.getInstance().getStateLive().getValue();
        customer = BookingRepository.getInstance().getDetailsLive().getValue();
        ConfigurationResponse configurationResponse =
                BookingRepository.getInstance().getConfigurationLive().getValue();
        if (configurationResponse != null) {
            feedCardConfig = configurationResponse.feedCardConfig;
        }
    }

    private boolean isWithinLoadWindow() {
        // Without customer session data, this window is closed.
        if (customer == null) {
            return false;
        }
        boolean isRideEnded = customer.rearchSessionData.getAppLaunchState();
        long rideEndTimeInMs = System.currentTimeMillis() - customer.rearchSessionData.getAppLaunchTime();
        long rideEndTimeInSecs = TimeUnit.MILLISECONDS.toSeconds(rideEndTimeInMs);

        // A missing config or a load time of 0 becomes -1, which the loadTime > 0 check below
        // treats as a closed window.
        long loadTime = feedCardConfig != null && feedCardConfig.feedCardLoadTime != 0 ?
                feedCardConfig.feedCardLoadTime : -1L;

        // Opens only while the session's launch state is set and within feedCardLoadTime seconds
        // of the recorded launch time, e.g. a 300 s limit passes at 120 s and fails at 301 s.
        return isRideEnded && loadTime > 0 && rideEndTimeInSecs <= loadTime;
    }

    private boolean hasAlreadyInteracted() {
        if (userDetails != null) {
            HashMap<String, Object> lastInteractionMap = userDetails.getFeedbackInteraction();
            if (lastInteractionMap != null && feedbackInbox != null
                    && lastInteractionMap.containsValue(feedbackInbox.bookingId)) {
                // The map qualifies when any of its values equals this booking id; its
                // feedback_interaction entry is then cast to boolean.
                return (boolean) lastInteractionMap.get("feedback_interaction");
            }
        }
        return false;
    }

    private boolean isWithinAppLaunchWindow() {
        // -1 marks an unknown ride end, which fails the >= 0 check below.
        long rideEndtime = -1L;
        if (feedbackInbox != null && feedbackInbox.rideEndtime != 0) {
            long rideEndTimeInMs = System.currentTimeMillis() - feedbackInbox.rideEndtime;
            rideEndtime = TimeUnit.MILLISECONDS.toMinutes(rideEndTimeInMs);
        }
        // appLaunchTime is in seconds and is truncated to whole minutes, e.g. 150 s gives 2, so
        // only ride-end ages of 0 and 1 minute pass; with no config the limit is 0 and this window
        // is always closed.
        int loadTime = feedCardConfig != null ?
                (int) TimeUnit.SECONDS.toMinutes(feedCardConfig.appLaunchTime) : 0;

        return rideEndtime >= 0 && rideEndtime < loadTime;
    }

    private boolean shouldShowFeed() {
        // The rider must not have interacted with this booking's feedback already, and either time
        // window may qualify.
        return !hasAlreadyInteracted() && (isWithinAppLaunchWindow() || isWithinLoadWindow());
    }

    private void trackFeedbackEvent(String landingPageSource) {
        // Recomputes the same window inputs as the checks above, using -1 for unknown values, so
        // the analytics event records why a prompt did or did not appear.
        long rideEndtime = -1L;
        long rideEndMinutes = -1L;
        if (feedbackInbox != null && feedbackInbox.rideEndtime != 0) {
            rideEndtime = feedbackInbox.rideEndtime;
            long rideEndTimeInMs = System.currentTimeMillis() - feedbackInbox.rideEndtime;
            rideEndMinutes = TimeUnit.MILLISECONDS.toMinutes(rideEndTimeInMs);
        }
        int loadWindowTime = feedCardConfig != null ?
                (int) TimeUnit.SECONDS.toMinutes(feedCardConfig.appLaunchTime) : 0;

        boolean isRideEnded = false;
        long pushLaunchTime = -1L;
        if (customer != null && customer.rearchSessionData != null) {
            isRideEnded = customer.rearchSessionData.getAppLaunchState();
            pushLaunchTime =
                    System.currentTimeMillis() - customer.rearchSessionData.getAppLaunchTime();
        }

        long appLaunchTime = TimeUnit.MILLISECONDS.toSeconds(pushLaunchTime);
        long feedCardLoadTime = feedCardConfig != null &&
                feedCardConfig.feedCardLoadTime != 0 ? feedCardConfig.feedCardLoadTime : -1L;

        FeedbackAnalytics.trackFeedDialogShown(shouldPromptUser, hasAlreadyInteracted(), rideEndtime,
                rideEndMinutes, loadWindowTime, isRideEnded, feedCardLoadTime, appLaunchTime, landingPageSource);
    }

    public void handleLaunch() {
        if (feedbackInbox != null) {
            if (directOpen) {
                // direct open no verification needed here.
                listener.onOpenFeedback(feedbackInbox);
            } else {
                // The landing page of the stored deep link picks the path; the event is tracked
                // before branching, so every non-direct launch is logged.
                DeepLinkInfo deepLinkInfo =
                        DataManager.getInstance(context).getDeepLinkInfo();
                String landingPage = deepLinkInfo.getLandingPage();
                trackFeedbackEvent(landingPage);
                // A non-empty landing page other than bk means a deep-linked launch: only a
                // feedback landing page shows the item, after marking the link handled via
                // setHandlingCompleted.
                if (ObjectsUtils.isNotEmpty(landingPage) && !"bk".equals(landingPage)) {
                    if (shouldPromptUser) {
                        if ("feedback".equalsIgnoreCase(landingPage)) {
                            deepLinkInfo.setHandlingCompleted();
                            listener.onShowFeedback(feedbackInbox);
                        }
                        // Clearing the launch state makes isWithinLoadWindow return false until it
                        // is set again.
                        if (customer != null) {
                            customer.rearchSessionData.setAppLaunchState(false);
                        }
                    }
                } else {
                    // With no landing page, or bk, the ride-end and load windows decide whether to
                    // show the item.
                    if (shouldPromptUser) {
                        if (shouldShowFeed()) {
                            listener.onShowFeedback(feedbackInbox);
                        }
                        if (customer != null) {
                            customer.rearchSessionData.setAppLaunchState(false);
                        }
                    }
                }
            }
        }
    }

    public interface FeedbackLaunchListener {

        void onShowFeedback(FeedbackInbox feedbackInbox);

        void onOpenFeedback(FeedbackInbox feedbackInbox);
    }
}
