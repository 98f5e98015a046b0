/*
 * Concrete Epoxy model for the ride engagement feed card. It fills in the holder and layout that
 * the abstract parent leaves open, and it routes the UI model setter through Epoxy's mutation
 * check. Equality and hashing combine the parent's result with the UI model, so Epoxy's diff
 * rebinds the card only when that model differs. Callers set the id and UI model, then add the
 * card to a controller; the pre- and post-bind hooks check that neither changed afterwards.
 */
package yoda.rearch.core.rideservice.trackride.cards;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;

public class RideEngagementFeedCard_ extends RideEngagementFeedCard implements GeneratedModel<RideEngagementFeedCard.RideEngagementFeedHolder> {
    @Override
    protected RideEngagementFeedHolder createNewHolder(ViewParent parent) {
        // Each call yields an empty holder, and Epoxy then gives it the view inflated from
        // getDefaultLayout.
        return new RideEngagementFeedHolder();
    }

    @Override
    public void handlePostBind(RideEngagementFeedHolder object, int position) {
        // Compares the model's current hash with the one stored by addWithDebugValidation, so a
        // change made inside bind is reported with this position.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder holder, RideEngagementFeedHolder object, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public RideEngagementFeedCard_ id(long id) {
        super.id(id);
        return this;
    }

    /**
     * Takes a string key in place of a numeric id; Epoxy hashes it to a long, so two cards given
     * the same key get the same id.
     */
    public RideEngagementFeedCard_ stableId(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public void onVisibilityChanged(float leftOffset, float topOffset, int scrolledPx, int totalPx, RideEngagementFeedHolder object) {
        super.onVisibilityChanged(leftOffset, topOffset, scrolledPx, totalPx, object);
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, RideEngagementFeedHolder object) {
        super.onVisibilityStateChanged(visibilityState, object);
    }

    public RideEngagementFeedCard_ uiModel(UiModel uiModel) {
        // onMutation runs before the write, so changing a model that is already in a controller is
        // caught instead of silently altering what the diff compared.
        onMutation();
        super.setUiModel(uiModel);
        return this;
    }

    @Override
    public void unbind(RideEngagementFeedHolder object) {
        super.unbind(object);
    }

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        // Stores the hash at add time; the pre- and post-bind checks compare against it.
        addWithDebugValidation(controller);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RideEngagementFeedCard_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        RideEngagementFeedCard_ that = (RideEngagementFeedCard_) o;
        that.getClass();
        // Null-safe match: two null UI models are equal, exactly one null is unequal, and
        // otherwise UiModel.equals decides.
        if (getUiModel() != null) {
            if (getUiModel().equals(that.getUiModel())) {
                return true;
            }
            return false;
        } else if (that.getUiModel() == null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The zero terms add nothing, so the result is super.hashCode() * 31^5 plus the UI model's
        // hash, with null counted as 0. It must change whenever equals would, or the diff misses
        // updates.
        return (((((((((super.hashCode() * 31) + 0) * 31) + 0) * 31) + 0) * 31) + 0) * 31) + (getUiModel() != null ? getUiModel().hashCode() : 0);
    }

    @Override
    protected int getDefaultLayout() {
        return com.lorvinor.customer.R.layout.ride_engagement_feed_card;
    }

    @Override
    public String toString() {
        return "RideEngagementFeedCard_{uiModelData=" + getUiModel() + "}" + super.toString();
    }
}
