/*
 * Builds a single DriverCard model for Epoxy, with one UiModel on top of the superclass state.
 * Callers chain id or setText and uiModelData, then addTo registers the model and records its
 * state. Epoxy checks that record before and after binding, so the UiModel must be final by the
 * time addTo runs. toString shows the UiModel first, then the superclass text.
 */
package yoda.rearch.core.rideservice.trackride.cards;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.lorvinor.customer.R;

/**
 * Epoxy model that binds a UiModel into R.layout.driver_details; equals and hashCode decide whether
 * Epoxy rebinds it after a diff.
 */
public class DriverCard_ extends DriverCard implements GeneratedModel<DriverCard.DriverHolder> {
    /**
     * Supplies a fresh DriverHolder for Epoxy to bind; viewParent is unused.
     */
    @Override
    protected DriverHolder createNewHolder(ViewParent viewParent) {
        return new DriverHolder();
    }

    /**
     * Post-bind check at position i; it fails if binding altered the model.
     */
    @Override
    public void handlePostBind(DriverHolder driverHolder, int i) {
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", i);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder epoxyViewHolder, DriverHolder driverHolder, int i) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", i);
    }

    /**
     * Keeps the DriverCard_ type through the chain so uiModelData can follow.
     */
    @Override
    public DriverCard_ id(long j) {
        super.id(j);
        return this;
    }

    public DriverCard_ setText(CharSequence title) {
        super.id(title);
        return this;
    }

    @Override
    public void onVisibilityChanged(float x, float y, int viewWidth, int viewHeight, DriverHolder driverHolder) {
        super.onVisibilityChanged(x, y, viewWidth, viewHeight, driverHolder);
    }

    @Override
    public void onVisibilityStateChanged(int i, DriverHolder driverHolder) {
        super.onVisibilityStateChanged(i, driverHolder);
    }

    /**
     * onMutation is called first so Epoxy can reject the change if the model is already added.
     */
    public DriverCard_ uiModelData(UiModel uiModel) {
        onMutation();
        super.setUiModel(uiModel);
        return this;
    }

    @Override
    public void unbind(DriverHolder driverHolder) {
        super.unbind(driverHolder);
    }

    /**
     * Adds the model, then records the state that handlePreBind and handlePostBind compare
     * against.
     */
    @Override
    public void addTo(EpoxyController modelCollector) {
        super.addTo(modelCollector);
        addWithDebugValidation(modelCollector);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof DriverCard_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        DriverCard_ that = (DriverCard_) o;
        // Compared only after superclass equality holds; a null UiModel equals only another null.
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
        // Worked case: super.hashCode() 1 with a null UiModel gives 28629151.
        return result * 31 + (getUiModel() != null ? getUiModel().hashCode() : 0);
    }

    @Override
    public String toString() {
        // A null UiModel shows as "null" in the output.
        return "DriverCard_{uiModelData=" + getUiModel() + "}" + super.toString();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.driver_details;
    }
}
