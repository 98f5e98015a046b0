/*
 * Supplies an Epoxy model list for a feed container holding at most one app-feedback card, and
 * logs its render and visibility events. getModels rebuilds the list only while a session flag is
 * set. The rebuild asks shouldShowFeedback, which first resets the stored shown count once enough
 * days have passed and then checks the enabled, submitted and count limits. Adding the card bumps
 * the persisted count once per session, stores the shown time and clears the session flag. The
 * feedbackCardShown field then drives the impression key and analytics. The lifecycle hooks are
 * empty.
 */
package yoda.rearch.core.rideservice.feedback;

import android.os.SystemClock;

import androidx.lifecycle.LifecycleOwner;

import com.airbnb.epoxy.EpoxyModel;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.garvoro.contracts.ContainerWithImpression;
import com.lorvinor.garvoro.models.ContainerData;
import com.lorvinor.garvoro.models.ContainerItem;
import com.lorvinor.garvoro.models.ImpressionData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import yoda.analytics.Analytics;

public class AppFeedBackContainer extends ContainerWithImpression {
    /**
     * The same list instance is returned on every call; it is cleared and refilled only during a
     * rebuild.
     */
    private List<EpoxyModel<?>> models = new ArrayList<>();
    private CustomerSession userPrefs;
    private AppFeedbackCallback callback;
    /**
     * Set true when the card is added and false when feeds are empty and the card is not shown;
     * otherwise it keeps its previous value.
     */
    private boolean feedbackCardShown;

    public AppFeedBackContainer(final LifecycleOwner lifecycleOwner,
                                CustomerSession userPrefs,
                                AppFeedbackCallback callback) {
        super(lifecycleOwner, null);
        this.userPrefs = userPrefs;
        this.callback = callback;
    }

    private void markFeedbackShown() {
        // Guarded by the session flag, so a stored count of 2 becomes 3 at most once per session.
        if (!userPrefs.setAppFeedCountInThisSession) {
            userPrefs.setAppFeedbackShownCountInPref(userPrefs.getAppFeedbackCountFromPref() + 1);
            userPrefs.setAppFeedbackCardShownTime();
            userPrefs.setAppFeedCountInThisSession = true;
        }
    }

    @Override
    public List<EpoxyModel<?>> getModels() {
        // The list is rebuilt only while the session flag is set. The flag is cleared when the card
        // is added, so later calls return the same list.
        if(userPrefs.showAppEmptyFeedbackCardInSession) {
            // Cleared first, so when the card is not shown the returned list is empty.
            models.clear();
            // If this fails while feeds are not empty, the session flag stays set and the next
            // call re-evaluates.
            if(shouldShowFeedback()){
                feedbackCardShown = true;
               markFeedbackShown();
                userPrefs.showAppEmptyFeedbackCardInSession = false;

                AppFeedbackCard.UiModel appFeedbackCardModel = new AppFeedbackCard.UiModel();
                appFeedbackCardModel.title = userPrefs.appFeedbackCardTitle;
                appFeedbackCardModel.appFeedbackCallback = callback;
                AppFeedbackCard_ appFeedBackCard = new AppFeedbackCard_();
                // The fixed id matches the impression key that getImpressionKey returns while the
                // card is shown.
                appFeedBackCard.id("FeedbackCard");
                appFeedBackCard.setUiModel(appFeedbackCardModel);
                models.add(appFeedBackCard);
            }else if (userPrefs.isFeedsEmpty){
                //app feedbackCard is empty in favour of no feeds as well
                feedbackCardShown = false;
            }
        }
        return models;
    }

    @Override
    public String getImpressionKey(int position) {
        // The position is ignored; the key depends only on whether the card was added.
        return feedbackCardShown ? "FeedbackCard" : "DefaultFeedbackCard";
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void bindData(ContainerData data) {

    }

    @Override
    public void bindItem(ContainerItem item) {
        if (feedbackCardShown){
            Analytics.trackEvent("app_feedback_card_rendered");
        }
    }

    @Override
    public void bindImpression(ImpressionData impressionData) {
        if (feedbackCardShown){
            Analytics.trackEvent("app_feedback_card_visible");
        }
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    public interface AppFeedbackCallback{
        void onSubmit();
        void onSkip();
    }

    public void resetCountIfExpired(){

        // A negative threshold turns off the reset entirely.
        if(userPrefs.appFeedbackCardThresholdDays < 0){
            return;
        }

        long shownTime = userPrefs.getFeedbackShownTimePref();
        final long currentTime = SystemClock.elapsedRealtime();

        boolean isResetCount = false;
        // Holds the threshold as a day count, which is compared with a day difference.
        long thresholdMillis = userPrefs.appFeedbackCardThresholdDays;

        // Whole days are compared. For example, current 259,200,000 ms (3 days) and shown
        // 129,600,000 ms (1 day after truncation) give 2, which resets the count when the
        // threshold is 2.
        long differenceDays = TimeUnit.MILLISECONDS.toDays(currentTime) - TimeUnit.MILLISECONDS.toDays(shownTime);

        if(differenceDays >= thresholdMillis)
            isResetCount = true;

        if(isResetCount){
            userPrefs.setAppFeedbackShownCountInPref(0);
        }
    }

    public boolean shouldShowFeedback(){
        // The reset runs first so that an expired count does not block the card. For example, a
        // limit of 3 with a stored count of 3 returns false unless the reset sets it to 0.
        resetCountIfExpired();
        int shownCount = userPrefs.getAppFeedbackCountFromPref();
        return (userPrefs.isAppFeedbackEnabled
                && !userPrefs.appFeedbackSubmitted()
                && shownCount < userPrefs.appFeedbackCardShownCount);
    }
}
