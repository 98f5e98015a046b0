/*
 * Builds, validates and compares a single disclaimer model for Epoxy. A controller sets an id,
 * optionally through setText, and a UiModel through uiModelData, then calls addTo, which snapshots
 * the model's state. handlePreBind and handlePostBind compare against that snapshot around each
 * bind, so any change after addTo fails validation. toString lists the UiModel ahead of the
 * superclass description.
 */
package yoda.rearch.core.rideservice.trackride.cards;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.lorvinor.customer.R;

/**
 * Epoxy model that binds a UiModel into R.layout.info_item; equals and hashCode decide
 * whether Epoxy rebinds it after a diff.
 */
public class DisclaimerCard_ extends DisclaimerCard implements GeneratedModel<DisclaimerCard.DisclaimerHolder> {
    /**
     * Epoxy calls this when no recycled holder is available; viewParent is ignored.
     */
    @Override
    protected DisclaimerHolder createNewHolder(ViewParent viewParent) {
        return new DisclaimerHolder();
    }

    /**
     * Fails if the bind call at position i changed the model's state.
     */
    @Override
    public void handlePostBind(DisclaimerHolder disclaimerHolder, int i) {
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", i);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder epoxyViewHolder, DisclaimerHolder disclaimerHolder, int i) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", i);
    }

    @Override
    public DisclaimerCard_ id(long j) {
        super.id(j);
        return this;
    }

    /**
     * Turns the CharSequence into the model id via Epoxy's hashing; no text is set by this call.
     */
    public DisclaimerCard_ setText(CharSequence title) {
        super.id(title);
        return this;
    }

    @Override
    public void onVisibilityChanged(float x, float y, int viewWidth, int viewHeight, DisclaimerHolder disclaimerHolder) {
        super.onVisibilityChanged(x, y, viewWidth, viewHeight, disclaimerHolder);
    }

    @Override
    public void onVisibilityStateChanged(int i, DisclaimerHolder disclaimerHolder) {
        super.onVisibilityStateChanged(i, disclaimerHolder);
    }

    public DisclaimerCard_ uiModelData(UiModel uiModel) {
        // onMutation must precede the change so Epoxy can flag edits to an already added model.
        onMutation();
        super.setUiModel(uiModel);
        return this;
    }

    @Override
    public void unbind(DisclaimerHolder disclaimerHolder) {
        super.unbind(disclaimerHolder);
    }

    @Override
    public void addTo(EpoxyController modelCollector) {
        super.addTo(modelCollector);
        addWithDebugValidation(modelCollector);
    }

    /**
     * The UiModel matters only after superclass equality; null UiModels on both sides compare
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof DisclaimerCard_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        DisclaimerCard_ that = (DisclaimerCard_) o;
        if (getUiModel() != null) {
            return getUiModel().equals(that.getUiModel());
        } else if (that.getUiModel() == null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // four slots that always hash as zero
        result = result * 31 + 0;
        result = result * 31 + 0;
        result = result * 31 + 0;
        result = result * 31 + 0;
        // For super.hashCode() 0 and a UiModel hashing to 5, the result is just 5.
        return result * 31 + (getUiModel() != null ? getUiModel().hashCode() : 0);
    }

    @Override
    public String toString() {
        // A null UiModel prints as "null" through string concatenation.
        return "DisclaimerCard_{uiModelData=" + getUiModel() + "}" + super.toString();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.info_item;
    }
}
