/*
 * Completes InboxTemplate1Card as a concrete Epoxy model bound to the promo_card_template layout.
 * It supplies the holder, a chainable setter that calls onMutation, and equals, hashCode and
 * toString over uiModel. Pre- and post-bind hooks call Epoxy's
 * validateStateHasNotChangedSinceAdded, so a model changed after being added to a controller, or
 * during its own bind, is reported.
 */
package yoda.rearch.core.rideservice.discovery.cards;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.lorvinor.customer.R;

public class InboxTemplate1Card_ extends InboxTemplate1Card implements GeneratedModel<InboxTemplate1Card.ViewHolder> {
    
    
    @Override
    protected InboxTemplate1Card.ViewHolder createNewHolder(ViewParent parent) {
        return new InboxTemplate1Card.ViewHolder();
    }
    
    @Override
    public void handlePostBind(InboxTemplate1Card.ViewHolder object, int index) {
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", index);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder viewHolder,
            InboxTemplate1Card.ViewHolder object, int index) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", index);
    }

    @Override
    public InboxTemplate1Card_ id(long id) {
        super.id(id);
        return this;
    }

    /**
     * Key-based id: Epoxy derives the numeric id from the CharSequence, so equal keys give equal
     * ids.
     */
    public InboxTemplate1Card_ withId(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public void unbind(InboxTemplate1Card.ViewHolder object) {
        super.unbind(object);
    }

    @Override
    public void onVisibilityChanged(float v, float v1, int i, int i1,
            InboxTemplate1Card.ViewHolder object) {
        super.onVisibilityChanged(v, v1, i, i1, object);
    }

    @Override
    public void onVisibilityStateChanged(int i, InboxTemplate1Card.ViewHolder object) {
        super.onVisibilityStateChanged(i, object);
    }

    @Override
    public void addTo(
            EpoxyController controller) {
        super.addTo(controller);
        // super.addTo registers the model; this call stores its state at add time so the bind
        // hooks above can detect later changes.
        addWithDebugValidation(controller);
    }

    public InboxTemplate1Card_ setUiModel(UiModel uiModel) {
        // Must come before the assignment: once the model has been added to a controller, this
        // call throws instead of allowing the change.
        onMutation();
        this.uiModel = uiModel;
        return this;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.promo_card_template;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof InboxTemplate1Card_)) return false;
        if (!super.equals(o)) return false;
        InboxTemplate1Card_ that = (InboxTemplate1Card_) o;
        // UiModel has no equals override, so this is an identity check: mutating fields of the
        // same UiModel instance leaves the models equal.
        if (uiModel != null ? !uiModel.equals(that.uiModel) : that.uiModel != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // four empty slots, each adding 0
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        // A null uiModel adds 0. With the zero slots each step is result*31, so the super hash is
        // scaled by 31^5 before uiModel's hash is added.
        result = 31 * result + (uiModel != null ? uiModel.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "InboxTemplate1Card_{"
                + "uiModelData=" + uiModel
                + "}" + super.toString();
    }
}
