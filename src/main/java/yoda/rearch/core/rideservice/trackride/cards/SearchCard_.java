/*
 * Concrete Epoxy model for the ride search bar, supplying the holder and the track_ride_search_bar
 * layout that SearchCard's bind draws into. setUiModel writes the public uiModel field after
 * Epoxy's mutation check, and equals and hashCode fold in that field, so the diff rebinds when it
 * is replaced. SearchCard.UiModel overrides neither equals nor hashCode, so the match is by
 * reference: a new instance with equal values still rebinds, while edits to the same instance go
 * unseen.
 */
package yoda.rearch.core.rideservice.trackride.cards;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.lorvinor.customer.R;

public class SearchCard_ extends SearchCard implements GeneratedModel<SearchCard.ViewHolder> {
    @Override
    public void unbind(ViewHolder object) {
        super.unbind(object);
    }

    @Override
    protected ViewHolder createNewHolder(ViewParent parent) {
        // Returns an empty holder; its bindView builds the TrackSearchBarCard once Epoxy passes in
        // the inflated view.
        return new ViewHolder();
    }

    @Override
    public void handlePostBind(ViewHolder object, int position) {
        // Flags, at this position, a hash that differs from the one stored when the card was
        // added, meaning bind itself changed the model.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder holder, ViewHolder object, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public SearchCard_ id(long id) {
        super.id(id);
        return this;
    }

    public SearchCard_ stableId(CharSequence key) {
        // Hashes the key into the model id, so equal keys give equal ids.
        super.id(key);
        return this;
    }

    @Override
    public void onVisibilityChanged(float leftOffset, float topOffset, int scrolledPx, int totalPx, ViewHolder object) {
        super.onVisibilityChanged(leftOffset, topOffset, scrolledPx, totalPx, object);
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, ViewHolder object) {
        super.onVisibilityStateChanged(visibilityState, object);
    }

    public SearchCard_ setUiModel(UiModel uiModel) {
        // Only this path runs onMutation; assigning the public field directly skips the check.
        onMutation();
        this.uiModel = uiModel;
        return this;
    }

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        // Records the hash so the later bind hooks can spot changes.
        addWithDebugValidation(controller);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SearchCard_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        SearchCard_ that = (SearchCard_) o;
        that.getClass();
        // Both null counts as equal; otherwise this is a reference comparison, since UiModel
        // inherits Object.equals.
        if (this.uiModel != null) {
            if (this.uiModel.equals(that.uiModel)) {
                return true;
            }
            return false;
        } else if (that.uiModel == null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Reduces to super.hashCode() * 31^5 plus uiModel's identity hash, or 0 when it is null.
        return (((((((((super.hashCode() * 31) + 0) * 31) + 0) * 31) + 0) * 31) + 0) * 31) + (this.uiModel != null ? this.uiModel.hashCode() : 0);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.track_ride_search_bar;
    }

    @Override
    public String toString() {
        return "SearchCard_{uiModelData=" + this.uiModel + "}" + super.toString();
    }
}
