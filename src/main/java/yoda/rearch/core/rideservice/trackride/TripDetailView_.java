/*
 * Epoxy model for the trip detail view: it creates the holder, names the default layout, and
 * implements GeneratedModel so Epoxy runs its pre-bind and post-bind checks. Changes to the
 * UiModel go through onMutation, which lets Epoxy's validation catch a model that is edited after
 * being added to a controller. Equality and hashing combine the superclass result with the
 * UiModel. Two instances with equal superclass state and equal UiModels therefore compare equal,
 * and Epoxy's diffing treats them as unchanged.
 */
package yoda.rearch.core.rideservice.trackride;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;

public class TripDetailView_ extends TripDetailView implements GeneratedModel<TripDetailView.TripDetailHolder> {
    @Override
    protected TripDetailView.TripDetailHolder createNewHolder(ViewParent viewParent) {
        return new TripDetailView.TripDetailHolder();
    }

    @Override
    public void handlePostBind(TripDetailView.TripDetailHolder tripDetailHolder, int position) {
        // Both checks fail if the model's state changed after it was added; the message tells
        // which window the change fell in.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder viewHolder, TripDetailView.TripDetailHolder tripDetailHolder, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public TripDetailView_ id(long tripId) {
        super.id(tripId);
        return this;
    }

    /**
     * The subtitle is passed to super.id, so this call sets the model id and stores no subtitle.
     */
    public TripDetailView_ setSubtitle(CharSequence subtitle) {
        super.id(subtitle);
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleStart, float percentVisibleEnd, int visibleHeight, int visibleWidth, TripDetailView.TripDetailHolder tripDetailHolder) {
        super.onVisibilityChanged(percentVisibleStart, percentVisibleEnd, visibleHeight, visibleWidth, tripDetailHolder);
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, TripDetailView.TripDetailHolder tripDetailHolder) {
        super.onVisibilityStateChanged(visibilityState, tripDetailHolder);
    }

    public TripDetailView_ setUiModelData(TripDetailView.UiModel uiModelData) {
        // onMutation runs before the change, so a model already added to a controller is flagged
        // instead of being silently altered.
        onMutation();
        super.setUiModel(uiModelData);
        return this;
    }

    @Override
    public void unbind(TripDetailView.TripDetailHolder tripDetailHolder) {
        super.unbind(tripDetailHolder);
    }

    @Override
    public void addTo(EpoxyController epoxyController) {
        super.addTo(epoxyController);
        // Adds the model to the controller first, then lets Epoxy's debug validation check that
        // addition.
        addWithDebugValidation(epoxyController);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TripDetailView_)) {
            return false;
        }
        // Superclass state is compared before the UiModel, and a null UiModel equals only another
        // null one.
        if (!super.equals(o)) {
            return false;
        }
        TripDetailView_ rideOptionsView_ = (TripDetailView_) o;
        rideOptionsView_.getClass();
        TripDetailView.UiModel r = getUiModel();
        TripDetailView.UiModel rideOptionsView_R = rideOptionsView_.getUiModel();
        if (r != null ? !r.equals(rideOptionsView_R) : rideOptionsView_R != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the superclass hash, runs four multiply-by-31 steps that add 0, then folds
        // in the UiModel hash. For example, a super hash of 7 and a null UiModel give 7 × 31^5 =
        // 200404057. Equal UiModels give equal hashes, which keeps this consistent with equals.
        int result = super.hashCode();
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        TripDetailView.UiModel r = getUiModel();
        result = 31 * result + (r != null ? r.hashCode() : 0);
        return result;
    }

    @Override
    protected int getDefaultLayout() {
        // Layout inflated when no other layout is set on the model.
        return com.lorvinor.customer.R.layout.trip_detail_view;
    }

    @Override
    public String toString() {
        return "TripDetailView_{" +
                "uiModelData=" + getUiModel() +
                "}" + super.toString();
    }
}
