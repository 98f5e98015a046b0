/*
 * Completes InboxTemplate2Card as a concrete Epoxy model on the promo_big_card_template layout.
 * Two chainable setters guard uiModel and appScreens with onMutation. Those two fields also drive
 * equals, hashCode and toString, while the carousel reference takes no part in them. The bind
 * hooks report any change made after the model was added to a controller or during its bind.
 */
package yoda.rearch.core.rideservice.discovery.cards;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.lorvinor.customer.R;

public class InboxTemplate2Card_ extends InboxTemplate2Card implements GeneratedModel<InboxTemplate2Card.BigCardViewHolder> {
    
    
    @Override
    protected InboxTemplate2Card.BigCardViewHolder createNewHolder(ViewParent parent) {
        // The holder's bindView later builds the card and applies the size chosen from this
        // model's appScreens.
        return new InboxTemplate2Card.BigCardViewHolder();
    }
    
    @Override
    public void handlePostBind(InboxTemplate2Card.BigCardViewHolder object, int index) {
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", index);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder viewHolder,
            InboxTemplate2Card.BigCardViewHolder object, int index) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", index);
    }

    @Override
    public InboxTemplate2Card_ id(long id) {
        super.id(id);
        return this;
    }

    public InboxTemplate2Card_ withId(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public void unbind(InboxTemplate2Card.BigCardViewHolder object) {
        super.unbind(object);
    }

    @Override
    public void onVisibilityChanged(float v, float v1, int i, int i1,
            InboxTemplate2Card.BigCardViewHolder object) {
        super.onVisibilityChanged(v, v1, i, i1, object);
    }

    @Override
    public void onVisibilityStateChanged(int i, InboxTemplate2Card.BigCardViewHolder object) {
        super.onVisibilityStateChanged(i, object);
    }

    @Override
    public void addTo(
            EpoxyController controller) {
        super.addTo(controller);
        // super.addTo registers the model; this call snapshots its state for the validation the
        // bind hooks run.
        addWithDebugValidation(controller);
    }

    public InboxTemplate2Card_ setUiModel(UiModel uiModel) {
        onMutation();
        this.uiModel = uiModel;
        return this;
    }

    public InboxTemplate2Card_ setAppScreens(String appScreens) {
        // Guarded like setUiModel. appScreens must be set before the holder is created, because
        // the size is chosen only then.
        onMutation();
        this.appScreens = appScreens;
        return this;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.promo_big_card_template;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof InboxTemplate2Card_)) return false;
        if (!super.equals(o)) return false;
        InboxTemplate2Card_ that = (InboxTemplate2Card_) o;
        // Identity comparison of UiModel, which has no equals override; appScreens below is
        // compared by string content.
        if (uiModel != null ? !uiModel.equals(that.uiModel) : that.uiModel != null) {
            return false;
        }
        if (appScreens != null ? !appScreens.equals(that.appScreens) : that.appScreens != null) {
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
        result = 31 * result + (uiModel != null ? uiModel.hashCode() : 0);
        // Order of the hash: the zero slots multiply the super hash by 31^4, then come times 31
        // plus the uiModel hash and times 31 plus the appScreens hash; nulls add 0.
        result = 31 * result + (appScreens != null ? appScreens.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "InboxTemplate2Card_{"
                + "uiModelData=" + uiModel
                + ", appScreens=" + appScreens
                + "}" + super.toString();
    }
}
