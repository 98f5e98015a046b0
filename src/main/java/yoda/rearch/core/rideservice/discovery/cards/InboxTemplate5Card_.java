/*
 * Completes InboxTemplate5Card as a concrete Epoxy model on the promo_big_card_template_1 layout.
 * It supplies the holder, a setUiModel guarded by onMutation, and equals, hashCode and toString
 * over uiModel. The bind hooks report a model that changed after being added to a controller or
 * while it was being bound.
 */
package yoda.rearch.core.rideservice.discovery.cards;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.lorvinor.customer.R;

public class InboxTemplate5Card_ extends InboxTemplate5Card implements GeneratedModel<InboxTemplate5Card.ViewHolder> {
    
    
    @Override
    protected InboxTemplate5Card.ViewHolder createNewHolder(ViewParent parent) {
        // Returns an empty holder; its bindView wraps the inflated view in a PromoBigCard.
        return new InboxTemplate5Card.ViewHolder();
    }
    
    @Override
    public void handlePostBind(InboxTemplate5Card.ViewHolder object, int index) {
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", index);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder viewHolder,
            InboxTemplate5Card.ViewHolder object, int index) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", index);
    }

    @Override
    public InboxTemplate5Card_ id(long id) {
        super.id(id);
        return this;
    }

    public InboxTemplate5Card_ withId(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public void unbind(InboxTemplate5Card.ViewHolder object) {
        super.unbind(object);
    }

    @Override
    public void onVisibilityChanged(float v, float v1, int i, int i1,
            InboxTemplate5Card.ViewHolder object) {
        super.onVisibilityChanged(v, v1, i, i1, object);
    }

    @Override
    public void onVisibilityStateChanged(int i, InboxTemplate5Card.ViewHolder object) {
        super.onVisibilityStateChanged(i, object);
    }

    public InboxTemplate5Card_ setUiModel(UiModel uiModel) {
        // Must come before the assignment: on a model already added to a controller it throws, and
        // the field stays unchanged.
        onMutation();
        this.uiModel = uiModel;
        return this;
    }

    @Override
    public void addTo(
            EpoxyController controller) {
        super.addTo(controller);
        // super.addTo registers the model; this second call stores its hash for later validation.
        addWithDebugValidation(controller);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.promo_big_card_template_1;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof InboxTemplate5Card_)) return false;
        if (!super.equals(o)) return false;
        InboxTemplate5Card_ that = (InboxTemplate5Card_) o;
        // The same UiModel instance, or null on both sides, counts as equal; separate instances
        // with identical fields do not.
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
        // Example: a super hash of 1 becomes 31^4 = 923521 after the zero slots, then 923521*31
        // plus the uiModel hash, which is 28629151 when uiModel is null.
        result = 31 * result + (uiModel != null ? uiModel.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "InboxTemplate5Card_{"
                + "uiModelData=" + uiModel
                + "}" + super.toString();
    }
}
