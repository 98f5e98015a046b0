/*
 * Concrete Epoxy model for the shared route card, completing its abstract parent with a holder
 * factory and the shared_route_card layout. The uiModel setter passes through onMutation before
 * handing the value to the parent's setUiModel. equals and hashCode add that model to the parent's
 * result, and Epoxy's diff uses them to decide on a rebind. After addTo stores a baseline hash,
 * the bind hooks check that the model stayed unchanged.
 */
package yoda.rearch.core.rideservice.trackride.cards;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.lorvinor.customer.R;

public class SharedRouteCard_ extends SharedRouteCard implements GeneratedModel<SharedRouteCard.SharedRouteHolder> {
    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        // Saves the hash taken at add time, which handlePreBind and handlePostBind compare
        // against.
        addWithDebugValidation(controller);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SharedRouteCard_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        SharedRouteCard_ that = (SharedRouteCard_) o;
        that.getClass();
        // A null UI model equals only another null one; otherwise the decision goes to
        // UiModel.equals.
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
    protected SharedRouteHolder createNewHolder(ViewParent parent) {
        // One empty holder per created view; Epoxy binds it to the inflated shared_route_card
        // layout.
        return new SharedRouteHolder();
    }

    @Override
    public void handlePostBind(SharedRouteHolder object, int position) {
        // Catches a model whose hash changed while bind ran.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder holder, SharedRouteHolder object, int position) {
        // Catches a change made after addTo but before binding, such as calling uiModel on a card
        // already in the controller.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public int hashCode() {
        // The four zero terms leave super.hashCode() * 31^5 + uiModel hash, with null counted as
        // 0; this must stay in step with equals.
        return (((((((((super.hashCode() * 31) + 0) * 31) + 0) * 31) + 0) * 31) + 0) * 31) + (getUiModel() != null ? getUiModel().hashCode() : 0);
    }

    @Override
    public SharedRouteCard_ id(long id) {
        super.id(id);
        return this;
    }

    public SharedRouteCard_ stableId(CharSequence key) {
        // A string key becomes the long id through Epoxy's hashing, so distinct keys should be
        // used per card.
        super.id(key);
        return this;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.shared_route_card;
    }

    @Override
    public void onVisibilityChanged(float leftOffset, float topOffset, int scrolledPx, int totalPx, SharedRouteHolder object) {
        super.onVisibilityChanged(leftOffset, topOffset, scrolledPx, totalPx, object);
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, SharedRouteHolder object) {
        super.onVisibilityStateChanged(visibilityState, object);
    }

    public SharedRouteCard_ uiModel(UiModel uiModel) {
        // Checks for mutation before delegating to the parent's setter, so a card already in a
        // controller can't be changed silently.
        onMutation();
        super.setUiModel(uiModel);
        return this;
    }

    @Override
    public void unbind(SharedRouteHolder object) {
        super.unbind(object);
    }

    @Override
    public String toString() {
        return "SharedRouteCard_{uiModelData=" + getUiModel() + "}" + super.toString();
    }
}
