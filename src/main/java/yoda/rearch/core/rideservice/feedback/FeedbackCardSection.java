/*
 * Supplies a single app-feedback card to a card feed and limits how often it appears. getModels
 * builds the card only while the session flag showAppEmptyFeedbackCardInSession is set. It asks
 * shouldShowCard, which first resets the stored shown count once the configured day threshold has
 * passed and then compares that count with the allowed maximum. Showing the card bumps the
 * persisted count once per session and records the time. cardActive then picks the card title and
 * decides whether render and visible events are tracked, while the lifecycle and container hooks
 * do nothing.
 */
package yoda.rearch.core.rideservice.feedback;

import android.os.SystemClock;

import androidx.lifecycle.LifecycleOwner;

import com.airbnb.epoxy.EpoxyModel;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.garvoro.contracts.FeedController;
import com.lorvinor.garvoro.models.ContainerData;
import com.lorvinor.garvoro.models.RenderedCardData;
import com.lorvinor.garvoro.models.VisibleCardData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import yoda.analytics.Analytics;

public class FeedbackCardSection extends FeedController {

    private List<EpoxyModel<?>> cards = new ArrayList<>();
    private FeedbackCardListener listener;
    private CustomerSession customer;
    private boolean cardActive;

    public FeedbackCardSection(LifecycleOwner lifecycleOwner, CustomerSession customer, FeedbackCardListener listener) {
        super(lifecycleOwner, null);
        this.customer = customer;
        this.listener = listener;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public List<EpoxyModel<?>> getModels() {
        // The list is rebuilt only while the session flag is set. Clearing it first stops repeated
        // calls from stacking duplicate cards.
        if (customer.showAppEmptyFeedbackCardInSession) {
            cards.clear();
            if (shouldShowCard()) {
                cardActive = true;
                markCardShown();
                // The session flag is cleared once the card is added, so later calls return the
                // same list while cardActive stays true.
                customer.showAppEmptyFeedbackCardInSession = false;
                AppFeedbackCard.UiModel uiModel = new AppFeedbackCard.UiModel();
                uiModel.title = customer.appFeedbackCardTitle;
                uiModel.listener = listener;
                AppFeedbackCard_ model = new AppFeedbackCard_()
                        .setText("FeedbackCard").setUiModel(uiModel);
                cards.add(model);
            } else if(customer.isFeedsEmpty) {
                // When no card qualifies and the feed is empty, cardActive drops to false, so the
                // title becomes the default and no render or visible events fire; with a non-empty
                // feed the earlier cardActive value is kept.
                cardActive = false;
            }
        }
        return cards;
    }

    @Override
    public void bindContainer(ContainerData containerData) {

    }

    private void markCardShown() {
        // Count the card only once per app session
        if (!customer.setAppFeedCountInThisSession) {
            int count = customer.getAppFeedbackCountFromPref();
            // The pre-increment stores the new total, e.g. a stored 2 becomes 3.
            customer.setAppFeedbackShownCountInPref(++count);
            customer.setAppFeedbackCardShownTime();
            customer.setAppFeedCountInThisSession = true;
        }
    }

    @Override
    public String getCardTitle(int index) {
        return cardActive ? "FeedbackCard" : "DefaultFeedbackCard";
    }

    @Override
    public void onCardRendered(RenderedCardData renderedCardData) {
        if (cardActive) {
            Analytics.trackEvent("app_feedback_card_rendered");
        }
    }

    @Override
    public void onCardVisible(VisibleCardData visibleCardData) {
        if (cardActive) {
            Analytics.trackEvent("app_feedback_card_visible");
        }
    }

    public void resetCountIfExpired() {
        // A negative threshold turns expiry off, so the count is never reset here.
        if (customer.appFeedbackCardThresholdDays < 0) return;
        long oldCardShownTime = customer.getFeedbackShownTimePref();
        long currentTime = SystemClock.elapsedRealtime();

        // Each value is truncated to whole days before subtracting, so 2 days 23 h minus 1 day 1 h
        // counts as 1 day, not nearly 2; currentTime is milliseconds since boot from
        // SystemClock.elapsedRealtime.
        long timeDelta = TimeUnit.MILLISECONDS.toDays(currentTime)
                - TimeUnit.MILLISECONDS.toDays(oldCardShownTime);

        if (timeDelta >= customer.appFeedbackCardThresholdDays) {
            customer.setAppFeedbackShownCountInPref(0);
        }
    }

    public boolean shouldShowCard() {
        resetCountIfExpired();
        int shownCount = customer.getAppFeedbackCountFromPref();
        // The card shows only when enabled and not yet submitted, and while under the limit, e.g.
        // with a limit of 3 a stored count of 0, 1 or 2 passes.
        return customer.isAppFeedbackEnabled && !customer.appFeedbackSubmitted()
                && shownCount < customer.appFeedbackCardShownCount;
    }

    public interface FeedbackCardListener {
        void onAccept();

        void onDismiss();
    }
}
