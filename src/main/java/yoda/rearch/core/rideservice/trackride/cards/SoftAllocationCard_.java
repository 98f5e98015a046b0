/*
 * Concrete Epoxy model for the soft-allocation card, adding the holder factory and the
 * soft_allocation_card layout to SoftAllocationCard. setUiModel sets the public field after
 * onMutation, and equals and hashCode include that field, so replacing it triggers a rebind.
 * SoftAllocationCard.UiModel inherits Object's equals and hashCode, so a fresh instance with the
 * same title and OTP still counts as a change, and edits to the shared instance are not detected.
 */
package yoda.rearch.core.rideservice.trackride.cards;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.lorvinor.customer.R;

public class SoftAllocationCard_ extends SoftAllocationCard implements GeneratedModel<SoftAllocationCard.ViewHolder> {
    @Override
    public void unbind(ViewHolder object) {
        super.unbind(object);
    }

    @Override
    protected ViewHolder createNewHolder(ViewParent parent) {
        // Creates an empty holder that finds the title and OTP views in its own bindView.
        return new ViewHolder();
    }

    @Override
    public void handlePostBind(ViewHolder object, int position) {
        // Flags a hash that changed during bind, relative to the one saved in addTo.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder holder, ViewHolder object, int position) {
        // Flags a change made between addTo and binding.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public SoftAllocationCard_ id(long id) {
        super.id(id);
        return this;
    }

    public SoftAllocationCard_ stableId(CharSequence key) {
        // Lets a string key stand in for the id; Epoxy hashes it to a long.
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

    public SoftAllocationCard_ setUiModel(UiModel uiModel) {
        onMutation();
        // Assigning the public field directly skips onMutation, so this setter is the checked
        // path.
        this.uiModel = uiModel;
        return this;
    }

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        // Keeps the add-time hash that the bind hooks compare against.
        addWithDebugValidation(controller);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SoftAllocationCard_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        SoftAllocationCard_ that = (SoftAllocationCard_) o;
        that.getClass();
        // Reference comparison unless both are null, since UiModel does not override equals.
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
        // Equals super.hashCode() * 31^5 plus uiModel's identity hash, or plus 0 when it is null.
        return (((((((((super.hashCode() * 31) + 0) * 31) + 0) * 31) + 0) * 31) + 0) * 31) + (this.uiModel != null ? this.uiModel.hashCode() : 0);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.soft_allocation_card;
    }

    @Override
    public String toString() {
        // Without a toString on UiModel, this prints the model's class name and identity hash, not
        // its texts.
        return "SoftAllocationCard_{uiModel=" + this.uiModel + "}" + super.toString();
    }
}
