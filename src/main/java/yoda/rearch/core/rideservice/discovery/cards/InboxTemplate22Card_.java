/*
 * Completes InboxTemplate22Card as a concrete Epoxy model on the inbox_template_22 layout with a
 * RideDetailHolder. Unlike the other card models here, it reaches the model through the parent's
 * setUiModel and getUiModel accessors. Its equals, hashCode and toString read the model only
 * through getUiModel. The bind hooks report changes made after the model was added to a
 * controller.
 */
package yoda.rearch.core.rideservice.discovery.cards;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.lorvinor.customer.R;

public class InboxTemplate22Card_ extends InboxTemplate22Card implements GeneratedModel<InboxTemplate22Card.RideDetailHolder> {
    
    
    @Override
    protected InboxTemplate22Card.RideDetailHolder createNewHolder(ViewParent parent) {
        // Returns a new empty holder; Epoxy later hands it the inflated view through bindView.
        return new InboxTemplate22Card.RideDetailHolder();
    }
    
    @Override
    public void handlePostBind(InboxTemplate22Card.RideDetailHolder object, int index) {
        // Runs right after bind and fails if bind itself changed the model's state.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", index);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder viewHolder,
            InboxTemplate22Card.RideDetailHolder object, int index) {
        // Runs before bind and catches changes made between addTo and this bind.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", index);
    }

    @Override
    public InboxTemplate22Card_ id(long id) {
        // Returns this subclass type so id calls can be chained with withUiModel.
        super.id(id);
        return this;
    }

    public InboxTemplate22Card_ withId(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public void unbind(InboxTemplate22Card.RideDetailHolder object) {
        super.unbind(object);
    }

    @Override
    public void onVisibilityChanged(float v, float v1, int i, int i1,
            InboxTemplate22Card.RideDetailHolder object) {
        super.onVisibilityChanged(v, v1, i, i1, object);
    }

    @Override
    public void onVisibilityStateChanged(int i, InboxTemplate22Card.RideDetailHolder object) {
        super.onVisibilityStateChanged(i, object);
    }

    @Override
    public void addTo(
            EpoxyController controller) {
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    public InboxTemplate22Card_ withUiModel(UiModel uiModel) {
        // Checked before delegating, so on a model already added to a controller the new value is
        // rejected before the parent's setter sees it.
        onMutation();
        super.setUiModel(uiModel);
        return this;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.inbox_template_22;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof InboxTemplate22Card_)) return false;
        if (!super.equals(o)) return false;
        InboxTemplate22Card_ that = (InboxTemplate22Card_) o;
        // Null-safe comparison: two null models are equal, and a null and a non-null model are
        // not; otherwise the UiModel's own equals decides.
        if ((getUiModel() != null ? !getUiModel().equals(that.getUiModel()) : that.getUiModel() != null)) {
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
        // The four zero slots have already scaled the super hash by 31^4; this step multiplies by
        // 31 once more and adds the model's hash, or 0 for null.
        result = 31 * result + (getUiModel() != null ? getUiModel().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "InboxTemplate22Card_{"
                + "uiModel=" + getUiModel()
                + "}" + super.toString();
    }
}
