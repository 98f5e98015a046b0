/*
 * Makes BannedUserCardTemplate usable in an Epoxy list: it creates a fresh holder, supplies the
 * banned_user_card layout, sends UI model updates through Epoxy's mutation check, and bases
 * equality and hash on the base model plus the UI model. A controller calls addTo, which records
 * the model's hash when debug validation is on. The pre- and post-bind hooks compare against that
 * recorded hash, so the UI model must be set before the model is added.
 */
package yoda.rearch.core.discoverycards;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.lorvinor.customer.R;

public class BannedUserCardTemplate_ extends BannedUserCardTemplate implements GeneratedModel<BannedUserCardTemplate.BannedUserCardHolder> {
    @Override
    protected BannedUserCardTemplate.BannedUserCardHolder createNewHolder(ViewParent viewParent) {
        return new BannedUserCardTemplate.BannedUserCardHolder();
    }

    @Override
    public void handlePostBind(BannedUserCardTemplate.BannedUserCardHolder bannedUserCardHolder, int position) {
        // Runs after bind and fails through Epoxy's validation if binding changed anything that
        // feeds hashCode, such as the UI model.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override // com.airbnb.epoxy.GeneratedModel
    public void handlePreBind(EpoxyViewHolder holder, BannedUserCardTemplate.BannedUserCardHolder bannedUserCardHolder, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public BannedUserCardTemplate_ id(long id) {
        super.id(id);
        return this;
    }

    public BannedUserCardTemplate_ setIdString(CharSequence charSequence) {
        super.id(charSequence);
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, BannedUserCardTemplate.BannedUserCardHolder bannedUserCardHolder) {
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, bannedUserCardHolder);
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, BannedUserCardTemplate.BannedUserCardHolder bannedUserCardHolder) {
        super.onVisibilityStateChanged(visibilityState, bannedUserCardHolder);
    }

    /**
     * onMutation comes before the write so that Epoxy can reject a change to a model that is
     * already in a controller. A null UI model is accepted, and equals and hashCode treat it as
     * absent.
     */
    public BannedUserCardTemplate_ setUiModelData(BannedUserCardTemplate.UiModel uiModel) {
        onMutation();
        super.setUiModel(uiModel);
        return this;
    }

    @Override
    public void unbind(BannedUserCardTemplate.BannedUserCardHolder bannedUserCardHolder) {
        super.unbind(bannedUserCardHolder);
    }

    @Override
    public void addTo(EpoxyController epoxyController) {
        super.addTo(epoxyController);
        // Must follow super.addTo; it records the controller and the current hash that
        // handlePreBind and handlePostBind check against.
        addWithDebugValidation(epoxyController);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BannedUserCardTemplate_)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        BannedUserCardTemplate_ bannedUserCardTemplate_ = (BannedUserCardTemplate_) obj;
        // Two null UI models count as equal and null versus non-null does not; otherwise
        // UiModel.equals decides.
        if (getUiModel() != null) {
            if (!getUiModel().equals(bannedUserCardTemplate_.getUiModel())) {
                return false;
            }
            return true;
        }
        if (bannedUserCardTemplate_.getUiModel() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hashCode = super.hashCode();
        int uiModelHash = 0;
        if (getUiModel() != null) {
            uiModelHash = getUiModel().hashCode();
        }
        // The four zero terms only scale the base hash by 31^5 = 28,629,151, with int wraparound.
        // Because the UI model's hash is included, bind validation can detect a change to it.
        return (((((((((hashCode * 31) + 0) * 31) + 0) * 31) + 0) * 31) + 0) * 31) + uiModelHash;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.banned_user_card;
    }

    @Override
    public String toString() {
        return "BannedUserCardTemplate_{uiModelData=" + getUiModel() + "}" + super.toString();
    }
}
