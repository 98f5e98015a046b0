/*
 * Concrete Epoxy model for the track merchandising card, using the track_amenities_card layout and
 * its MerchandiseHolder. Its uiModel setter runs onMutation and then the parent's setUiModel,
 * which keeps models that are already in a controller from changing unnoticed. equals and hashCode
 * extend the parent's with the UI model, and Epoxy's diff uses them to decide whether to rebind.
 * addTo saves a hash that the pre- and post-bind hooks check against.
 */
package yoda.rearch.core.rideservice.trackride.cards;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.lorvinor.customer.R;

public class TrackMerchandisingCard_ extends TrackMerchandisingCard implements GeneratedModel<TrackMerchandisingCard.MerchandiseHolder> {
    @Override
    protected MerchandiseHolder createNewHolder(ViewParent parent) {
        // Empty holder per view; Epoxy attaches it to the inflated layout.
        return new MerchandiseHolder();
    }

    @Override
    public void handlePostBind(MerchandiseHolder object, int position) {
        // Reports a model whose hash moved while bind was running.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder holder, MerchandiseHolder object, int position) {
        // Reports a model changed after being added but before it was bound.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public TrackMerchandisingCard_ id(long id) {
        super.id(id);
        return this;
    }

    public TrackMerchandisingCard_ stableId(CharSequence key) {
        // The key is hashed into the long id, so reusing one key for two cards gives both the same
        // id.
        super.id(key);
        return this;
    }

    @Override
    public void onVisibilityChanged(float leftOffset, float topOffset, int scrolledPx, int totalPx, MerchandiseHolder object) {
        super.onVisibilityChanged(leftOffset, topOffset, scrolledPx, totalPx, object);
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, MerchandiseHolder object) {
        super.onVisibilityStateChanged(visibilityState, object);
    }

    public TrackMerchandisingCard_ uiModel(UiModel uiModel) {
        // The mutation check must come before the parent's setter, or a change to a card already
        // in a controller would be written first.
        onMutation();
        super.setUiModel(uiModel);
        return this;
    }

    @Override
    public void unbind(MerchandiseHolder object) {
        super.unbind(object);
    }

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        // Baseline hash for the bind-time checks.
        addWithDebugValidation(controller);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TrackMerchandisingCard_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        TrackMerchandisingCard_ that = (TrackMerchandisingCard_) o;
        that.getClass();
        // Both null is equal, one null is unequal, and otherwise UiModel.equals decides.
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
        // Works out to super.hashCode() * 31^5 plus the UI model's hash (0 for null), so it shifts
        // whenever that model's hash does.
        return (((((((((super.hashCode() * 31) + 0) * 31) + 0) * 31) + 0) * 31) + 0) * 31) + (getUiModel() != null ? getUiModel().hashCode() : 0);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.track_amenities_card;
    }

    @Override
    public String toString() {
        return "TrackMerchandisingCard_{uiModelData=" + getUiModel() + "}" + super.toString();
    }
}
