/*
 * Binds PermitDriverCard to the permit_driver_card layout as an Epoxy model, creating a new
 * ViewHolder for each view. The uiModel setter marks the mutation and then stores the model
 * through the superclass setter. equals and hashCode compare and hash that model so Epoxy's
 * diffing rebinds when it changes, and the bind hooks check it stayed the same from adding through
 * bind.
 */
package yoda.rearch.core.rideservice.trackride.cards;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.lorvinor.customer.R;

public class PermitDriverCard_ extends PermitDriverCard
        implements GeneratedModel<PermitDriverCard.ViewHolder> {

    @Override
    public void handlePreBind(EpoxyViewHolder epoxyViewHolder, ViewHolder holder, int position)
    {
        // With debug validation on, this fails the bind when the state no longer matches the state
        // recorded at add time.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }


    @Override
    public void handlePostBind(ViewHolder holder, int position)
    {
        // Repeats the check after bind, catching changes made during the bind itself.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }


    @Override
    public void unbind(ViewHolder holder)
    {
        super.unbind(holder);
    }



    @Override
    public PermitDriverCard_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        // Records the hash at add time, which the two bind checks compare against.
        addWithDebugValidation(controller);
    }




    public PermitDriverCard_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, ViewHolder holder) {
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof PermitDriverCard_)) return false;
        if (!super.equals(o)) return false;
        PermitDriverCard_ that = (PermitDriverCard_) o;
        // Delegates to the UiModel's own equals, and two null models count as equal.
        if (getUiModel() != null ? !getUiModel().equals(that.getUiModel()) : that.getUiModel() != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        // Each zero term only multiplies by 31, so the UiModel hash is the only thing added on top
        // of the scaled superclass hash.
        result = 31 * result + (getUiModel() != null ? getUiModel().hashCode() : 0);
        return result;
    }



    @Override
    public void onVisibilityStateChanged(int visibilityState, ViewHolder holder) {
        super.onVisibilityStateChanged(visibilityState, holder);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.permit_driver_card;
    }

    @Override
    protected ViewHolder createNewHolder(ViewParent parent) {
        return new ViewHolder();
    }







    public PermitDriverCard_ uiModel(PermitDriverCard.UiModel uiModel) {
        // Called before the change so that an edit to a model already in a controller is caught.
        onMutation();
        super.setUiModel(uiModel);
        return this;
    }

    @Override
    public String toString() {
        return "PermitDriverCard_{" +
                "uiModelData=" + getUiModel() +
                "}" + super.toString();
    }
}
