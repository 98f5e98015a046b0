/*
 * Builds a single DriverTippingCard model for Epoxy, using DriverTippingCardHolder as its holder.
 * A controller assigns an id, either directly or from a CharSequence, supplies a UiModel, and
 * calls addTo, which snapshots the model's state. Epoxy revalidates that snapshot before and after
 * every bind at the given adapter position. The UiModel is the only field this class adds to
 * equals, hashCode and toString.
 */
package yoda.rearch.core.rideservice.trackride.cards;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.lorvinor.customer.R;

/**
 * Epoxy model that binds a UiModel into R.layout.layout_tipping; equals and hashCode decide
 * whether Epoxy rebinds it after a diff.
 */
public class DriverTippingCard_ extends DriverTippingCard implements GeneratedModel<DriverTippingCard.DriverTippingCardHolder> {
    /**
     * Creates an unbound holder when Epoxy has none to recycle; the ViewParent is ignored.
     */
    @Override
    protected DriverTippingCardHolder createNewHolder(ViewParent viewParent) {
        return new DriverTippingCardHolder();
    }

    @Override
    public void handlePostBind(DriverTippingCardHolder driverTippingCardHolder, int i) {
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", i);
    }

    /**
     * Fails before binding if the model changed after addTo, for example a late uiModelData call.
     */
    @Override
    public void handlePreBind(EpoxyViewHolder epoxyViewHolder, DriverTippingCardHolder driverTippingCardHolder, int i) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", i);
    }

    @Override
    public DriverTippingCard_ id(long j) {
        super.id(j);
        return this;
    }

    /**
     * The CharSequence only feeds the model id through Epoxy's hashing; no view text changes.
     */
    public DriverTippingCard_ setText(CharSequence title) {
        super.id(title);
        return this;
    }

    @Override
    public void onVisibilityChanged(float x, float y, int viewWidth, int viewHeight, DriverTippingCardHolder driverTippingCardHolder) {
        super.onVisibilityChanged(x, y, viewWidth, viewHeight, driverTippingCardHolder);
    }

    @Override
    public void onVisibilityStateChanged(int i, DriverTippingCardHolder driverTippingCardHolder) {
        super.onVisibilityStateChanged(i, driverTippingCardHolder);
    }

    /**
     * Must be called before addTo; afterwards onMutation lets Epoxy report the edit.
     */
    public DriverTippingCard_ uiModelData(UiModel uiModel) {
        onMutation();
        super.setUiModel(uiModel);
        return this;
    }

    @Override
    public void unbind(DriverTippingCardHolder driverTippingCardHolder) {
        super.unbind(driverTippingCardHolder);
    }

    /**
     * super.addTo comes first, then addWithDebugValidation stores the hash checked by the bind
     * hooks.
     */
    @Override
    public void addTo(EpoxyController modelCollector) {
        super.addTo(modelCollector);
        addWithDebugValidation(modelCollector);
    }

    /**
     * Identity returns early; otherwise type, then superclass state, then a null-safe UiModel
     * check must all pass.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof DriverTippingCard_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        DriverTippingCard_ that = (DriverTippingCard_) o;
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
        // Example: super.hashCode() 2 and UiModel hash 3 give 57258302 + 3 = 57258305.
        return result * 31 + (getUiModel() != null ? getUiModel().hashCode() : 0);
    }

    @Override
    public String toString() {
        return "DriverTippingCard_{uiModelData=" + getUiModel() + "}" + super.toString();
    }

    /**
     * Layout inflated for this model unless the caller sets another one.
     */
    @Override
    protected int getDefaultLayout() {
        return R.layout.layout_tipping;
    }
}
