/*
 * Supplies one driver-story card to the track-ride card list and logs its shown, interacted and
 * exit events. setData stores the latest TrackRideData, getCards rebuilds the card from it, and
 * the card's click listener feeds story positions back into a set of seen indices. onCardVisible
 * marks the user as having interacted and logs that, and onPause then logs an exit with the seen
 * indices. All of these read the same trackData, so nothing is logged or built until setData has
 * accepted data.
 */
package yoda.rearch.core.rideservice.trackride.cardcontainers;

import androidx.lifecycle.LifecycleOwner;

import com.airbnb.epoxy.EpoxyModel;

import garvoro.contracts.ContainerWithImpression;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import com.lorvinor.garvoro.models.VisibleCardData;
import cardfeed.core.ContainerData;
import com.lorvinor.garvoro.models.RenderedCardData;

import yoda.rearch.core.rideservice.trackride.cards.DriverStoryCard;
import yoda.rearch.core.rideservice.trackride.cards.story.StoryCardData;
import yoda.rearch.core.rideservice.trackride.StoryTracker;
import yoda.rearch.core.rideservice.trackride.containerdata.TrackRideData;
import yoda.utils.StringUtils;

public class DriverStoryContainer extends ContainerWithImpression {

    /**
     * Null until setData receives a TrackRideData; every logging path checks it and its nested
     * fields before use.
     */
    private TrackRideData trackData;
    /**
     * Filled by recordStoryShown; the set drops repeated positions, so its size counts distinct
     * stories opened.
     */
    private Set<Integer> shownStoryIndices = new HashSet<>();
    private boolean logPending = true;
    /**
     * Set by onCardVisible and never cleared, so every onPause after the first visible event logs
     * an exit with the indices gathered so far.
     */
    private boolean interacted = false;
    /**
     * One list reused across calls: getCards clears it, refills it and returns this same instance.
     */
    private List<EpoxyModel<?>> cardModels = new ArrayList<>();
    private StoryTracker tracker = new StoryTracker();

    public DriverStoryContainer(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner, null);
    }

    /**
     * Rendered-card events are ignored; only visibility and pause drive logging here.
     */
    @Override
    public void onTrackEvent(RenderedCardData trackEvent) {

    }

    @Override
    public void onCardVisible(VisibleCardData event) {
        // Set before the null checks, so interaction counts even when the data needed for the log
        // line is missing.
        interacted = true;
        if (trackData != null && trackData.bookingInfo != null && trackData.details != null
                && trackData.details.driverStoriesUrl != null && trackData.details.storyCards != null && trackData.details.storyCards.storyList != null) {
            tracker.logStoryCardInteracted(trackData.bookingInfo.getCrn(),
                    trackData.bookingInfo.getBookingId(),
                    trackData.details.driverStoriesUrl,
                    trackData.details.storyCards.storyList.size());
        }
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
        if (trackData != null && trackData.bookingInfo != null && trackData.details != null
                && trackData.details.driverStoriesUrl != null) {
            if (trackData.details.storyCards != null && trackData.details.storyCards.storyList != null && interacted) {
                // Compares distinct opened positions to the story count, e.g. three stories and
                // indices {0, 1, 2} give "true", while {0, 2} gives "false".
                boolean allFetched = shownStoryIndices.size() == trackData.details.storyCards.storyList.size();
                tracker.logStoryCardExit(trackData.bookingInfo.getCrn(), trackData.bookingInfo.getBookingId(),
                        trackData.details.driverStoriesUrl, trackData.details.storyCards.storyList.size(),
                        shownStoryIndices.toString(), Boolean.toString(allFetched));
            }
        }
    }

    @Override
    public void setData(ContainerData data) {
        // Rejected data returns early, leaving any earlier trackData in place.
        if (!StringUtils.isValid(data) || !(data instanceof TrackRideData)) {
            return;
        }
        this.trackData = (TrackRideData) data;
    }

    @Override
    public List<EpoxyModel<?>> getCards() {
        // Measured before the clear, so it is true on every call that follows one which added the
        // card.
        boolean hasExistingCards = cardModels.size() > 0;
        cardModels.clear();
        if (trackData != null && StringUtils.isValid(trackData.details) && StringUtils.isValid(trackData.details.storyCards)) {
            StoryCardData storyCardData = new StoryCardData();
            storyCardData.setTitle(Objects.requireNonNull(trackData.details.storyCards).title);
            storyCardData.setStoryList(trackData.details.storyCards.storyList);
            storyCardData.setHasExistingCards(hasExistingCards);
            // The "shown" event is logged only once per container
            if (logPending && trackData.details.storyCards.storyList != null && trackData.details.driverStoriesUrl != null) {
                tracker.logStoryCardShown(Objects.requireNonNull(trackData.bookingInfo).getCrn(), trackData.bookingInfo.getBookingId(),
                        Objects.requireNonNull(trackData.details.driverStoriesUrl), trackData.details.storyCards.storyList.size());
                logPending = false;
            }
            storyCardData.setTrackInfo(trackData.info);
            storyCardData.setStoriesUrl(trackData.details.driverStoriesUrl);
            // extractCrn and extractBookingId return null when bookingInfo fails the validity
            // check.
            storyCardData.setCrn(extractCrn(trackData));
            storyCardData.setBookingId(extractBookingId(trackData));
            storyCardData.setClickListener(this::recordStoryShown);
            DriverStoryCard driverStoryCard = new DriverStoryCard();
            // A fixed id lets Epoxy treat each rebuilt card as the same model across getCards
            // calls.
            driverStoryCard.setId("driverStory");
            driverStoryCard.setData(storyCardData);
            cardModels.add(driverStoryCard);
        }
        return cardModels;
    }

    private String extractCrn(TrackRideData data) {
        if (StringUtils.isValid(data.bookingInfo)) {
            return data.bookingInfo.getCrn();
        }
        return null;
    }

    private String extractBookingId(TrackRideData data) {
        if (StringUtils.isValid(data.bookingInfo)) {
            return data.bookingInfo.getBookingId();
        }
        return null;
    }

    @Override
    public String getCardType(int position) {
        // Returns the same type for any position, since this container holds at most one card.
        return "driver_stories_card";
    }

    private void recordStoryShown(int position) {
        shownStoryIndices.add(position);
    }

}
