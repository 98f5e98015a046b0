/*
 * Wraps FoodWidgetTemplate as an Epoxy model bound to the food_card layout: it creates
 * FoodWidgetHolder instances, routes UI model updates through onMutation, and defines equality and
 * hash as the base model plus the UI model. After addTo records the hash, handlePreBind and
 * handlePostBind check it again, so the UI model must not change after the model is added.
 */
package yoda.rearch.core.discoverycards;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.lorvinor.customer.R;

public class FoodWidgetTemplate_ extends FoodWidgetTemplate implements GeneratedModel<FoodWidgetTemplate.FoodWidgetHolder> {
    @Override
    protected FoodWidgetTemplate.FoodWidgetHolder createNewHolder(ViewParent viewParent) {
        return new FoodWidgetTemplate.FoodWidgetHolder();
    }

    @Override
    public void handlePostBind(FoodWidgetTemplate.FoodWidgetHolder foodWidgetHolder, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override // com.airbnb.epoxy.GeneratedModel
    public void handlePreBind(EpoxyViewHolder holder, FoodWidgetTemplate.FoodWidgetHolder foodWidgetHolder, int position) {
        // Detects edits made between adding the model and binding it by comparing the current hash
        // with the recorded one.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public FoodWidgetTemplate_ id(long id) {
        super.id(id);
        return this;
    }

    public FoodWidgetTemplate_ setIdString(CharSequence charSequence) {
        super.id(charSequence);
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, FoodWidgetTemplate.FoodWidgetHolder foodWidgetHolder) {
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, foodWidgetHolder);
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, FoodWidgetTemplate.FoodWidgetHolder foodWidgetHolder) {
        super.onVisibilityStateChanged(visibilityState, foodWidgetHolder);
    }

    /**
     * The mutation check must come before setUiModel, or an illegal change would already be stored
     * when the exception is raised.
     */
    public FoodWidgetTemplate_ setUiModelData(FoodWidgetTemplate.UiModel uiModel) {
        onMutation();
        super.setUiModel(uiModel);
        return this;
    }

    @Override
    public void unbind(FoodWidgetTemplate.FoodWidgetHolder foodWidgetHolder) {
        super.unbind(foodWidgetHolder);
    }

    @Override
    public void addTo(EpoxyController epoxyController) {
        super.addTo(epoxyController);
        // Runs after super.addTo and stores the controller and the hash that the bind hooks
        // compare against.
        addWithDebugValidation(epoxyController);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof FoodWidgetTemplate_)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        FoodWidgetTemplate_ foodWidgetTemplate_ = (FoodWidgetTemplate_) obj;
        // Compares UI models null-safely: null matches only null.
        if (getUiModel() != null) {
            if (!getUiModel().equals(foodWidgetTemplate_.getUiModel())) {
                return false;
            }
            return true;
        }
        if (foodWidgetTemplate_.getUiModel() != null) {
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
        // Example: with a base hash of 0 and a UI model whose hash is 5, the result is 0 × 31^5 +
        // 5 = 5.
        return (((((((((hashCode * 31) + 0) * 31) + 0) * 31) + 0) * 31) + 0) * 31) + uiModelHash;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.food_card;
    }

    @Override
    public String toString() {
        return "FoodWidgetTemplate_{uiModelData=" + getUiModel() + "}" + super.toString();
    }
}
