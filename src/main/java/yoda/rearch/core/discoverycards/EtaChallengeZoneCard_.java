/*
 * Lets EtaChallengeZoneCard live in an Epoxy list: it supplies a new ChallengeZoneHolder and the
 * card_tm_volume_incentive layout, and wraps the UI model setter with Epoxy's mutation check.
 * Equality and hash combine the base model's result with the challenge-zone UI model. Once addTo
 * has recorded the hash, the two bind hooks verify it is unchanged, so the UI model has to be in
 * place before the model is added.
 */
package yoda.rearch.core.discoverycards;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.lorvinor.customer.R;

public class EtaChallengeZoneCard_ extends EtaChallengeZoneCard implements GeneratedModel<EtaChallengeZoneCard.ChallengeZoneHolder> {
    @Override
    protected EtaChallengeZoneCard.ChallengeZoneHolder createNewHolder(ViewParent viewParent) {
        return new EtaChallengeZoneCard.ChallengeZoneHolder();
    }

    @Override
    public void handlePostBind(EtaChallengeZoneCard.ChallengeZoneHolder challengeZoneHolder, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override // com.airbnb.epoxy.GeneratedModel
    public void handlePreBind(EpoxyViewHolder holder, EtaChallengeZoneCard.ChallengeZoneHolder challengeZoneHolder, int position) {
        // Fails through Epoxy's validation if the hash differs from the one recorded when the
        // model was added, which happens when the model is edited after adding.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public EtaChallengeZoneCard_ id(long id) {
        super.id(id);
        return this;
    }

    public EtaChallengeZoneCard_ setIdString(CharSequence charSequence) {
        super.id(charSequence);
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, EtaChallengeZoneCard.ChallengeZoneHolder challengeZoneHolder) {
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, challengeZoneHolder);
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, EtaChallengeZoneCard.ChallengeZoneHolder challengeZoneHolder) {
        super.onVisibilityStateChanged(visibilityState, challengeZoneHolder);
    }

    /**
     * Calls onMutation first so that Epoxy can refuse a change to a model already added to a
     * controller; setUiModel in the base class then stores the value.
     */
    public EtaChallengeZoneCard_ setUiModelData(EtaChallengeZoneCard.ChallengeZoneUiModel challengeZoneUiModel) {
        onMutation();
        super.setUiModel(challengeZoneUiModel);
        return this;
    }

    @Override
    public void unbind(EtaChallengeZoneCard.ChallengeZoneHolder challengeZoneHolder) {
        super.unbind(challengeZoneHolder);
    }

    @Override
    public void addTo(EpoxyController epoxyController) {
        super.addTo(epoxyController);
        // Order matters: the base add happens first, and then the current hash is recorded for the
        // bind-time checks.
        addWithDebugValidation(epoxyController);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof EtaChallengeZoneCard_)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        EtaChallengeZoneCard_ etaChallengeZoneCard_ = (EtaChallengeZoneCard_) obj;
        // Both null is equal and one null is unequal; otherwise the UI model's own equals decides.
        if (getUiModel() != null) {
            if (!getUiModel().equals(etaChallengeZoneCard_.getUiModel())) {
                return false;
            }
            return true;
        }
        if (etaChallengeZoneCard_.getUiModel() != null) {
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
        // Example: with a base hash of 2 and a null UI model the zero terms give 2 × 28,629,151 =
        // 57,258,302. A non-null UI model adds its own hash at the end.
        return (((((((((hashCode * 31) + 0) * 31) + 0) * 31) + 0) * 31) + 0) * 31) + uiModelHash;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.card_tm_volume_incentive;
    }

    @Override
    public String toString() {
        return "EtaChallengeZoneCard_{uiModelData=" + getUiModel() + "}" + super.toString();
    }
}
