/*
 * Concrete Epoxy model for the vehicle stat card, pairing VehicleStatCard with VehicleStatHolder
 * and the track_vehicle_stat_card layout. Setting the UI model goes through onMutation and the
 * parent's setUiModel. Equality and hashing combine the parent's values with that model, and this
 * is how Epoxy's diff tells whether the card needs rebinding. The bind hooks compare the current
 * hash with the one saved in addTo.
 */
package yoda.rearch.core.rideservice.trackride.cards;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.lorvinor.customer.R;

public class VehicleStatCard_ extends VehicleStatCard implements GeneratedModel<VehicleStatCard.VehicleStatHolder> {
    @Override
    protected VehicleStatHolder createNewHolder(ViewParent parent) {
        // Fresh holder per created view, bound by Epoxy to the inflated layout.
        return new VehicleStatHolder();
    }

    @Override
    public void handlePostBind(VehicleStatHolder object, int position) {
        // Raises a report at this position if bind changed the model's hash.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder holder, VehicleStatHolder object, int position) {
        // Raises a report if the model changed after addTo and before this bind.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public VehicleStatCard_ id(long id) {
        super.id(id);
        return this;
    }

    public VehicleStatCard_ stableId(CharSequence key) {
        // Derives the long id from a string key through Epoxy's hash.
        super.id(key);
        return this;
    }

    @Override
    public void onVisibilityChanged(float leftOffset, float topOffset, int scrolledPx, int totalPx, VehicleStatHolder object) {
        super.onVisibilityChanged(leftOffset, topOffset, scrolledPx, totalPx, object);
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, VehicleStatHolder object) {
        super.onVisibilityStateChanged(visibilityState, object);
    }

    public VehicleStatCard_ uiModel(UiModel uiModel) {
        // onMutation first, so changing a card that is already in a controller is detected before
        // the value changes.
        onMutation();
        super.setUiModel(uiModel);
        return this;
    }

    @Override
    public void unbind(VehicleStatHolder object) {
        super.unbind(object);
    }

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        // Saves the add-time hash for the two validation hooks.
        addWithDebugValidation(controller);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VehicleStatCard_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        VehicleStatCard_ that = (VehicleStatCard_) o;
        that.getClass();
        // Null-safe: two nulls match, a single null doesn't, and otherwise UiModel.equals is used.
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
        // Only super.hashCode() * 31^5 and the UI model's hash (0 when null) contribute.
        return (((((((((super.hashCode() * 31) + 0) * 31) + 0) * 31) + 0) * 31) + 0) * 31) + (getUiModel() != null ? getUiModel().hashCode() : 0);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.track_vehicle_stat_card;
    }

    @Override
    public String toString() {
        return "VehicleStatCard_{uiModelData=" + getUiModel() + "}" + super.toString();
    }
}
