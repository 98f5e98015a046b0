/*
 * Concrete Epoxy model for AppFeedbackCard. It creates the holder, supplies the
 * playstore_feedback_card_template layout, and adds mutation checks and equality on uiModel.
 * setUiModel calls onMutation before changing the field, and the pre-bind and post-bind hooks
 * check that the model was not changed after it was added to the controller or while it was being
 * bound. equals and hashCode drive Epoxy's diffing, which decides whether a row must be rebound.
 */
package yoda.rearch.core.rideservice.feedback;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.lorvinor.customer.R;

public class AppFeedbackCard_ extends AppFeedbackCard implements GeneratedModel<AppFeedbackCard.AppFeedbackCardHolder> {

    @Override
    protected AppFeedbackCard.AppFeedbackCardHolder createNewHolder(ViewParent parent) {
        return new AppFeedbackCard.AppFeedbackCardHolder();
    }

    @Override
    public void handlePostBind(AppFeedbackCard.AppFeedbackCardHolder object, int index) {
        // Detects changes made to the model inside bind.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", index);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder epoxyController, AppFeedbackCard.AppFeedbackCardHolder object, int index) {
        // Detects changes made between adding the model to a controller and binding it.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", index);
    }

    @Override
    public AppFeedbackCard_ id(long id) {
        super.id(id);
        return this;
    }

    /**
     * text is used as the model id, not as displayed text.
     */
    public AppFeedbackCard_ setText(CharSequence text) {
        super.id(text);
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth,
            AppFeedbackCard.AppFeedbackCardHolder object) {
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, AppFeedbackCard.AppFeedbackCardHolder object) {
        super.onVisibilityStateChanged(visibilityState, object);
    }

    public AppFeedbackCard_ setUiModel(AppFeedbackCard.UiModel uiModel) {
        // onMutation runs before the assignment, so a change to a model that is already added is
        // caught before the state changes.
        onMutation();
        this.uiModel = uiModel;
        return this;
    }

    @Override
    public void unbind(AppFeedbackCard.AppFeedbackCardHolder object) {
        super.unbind(object);
    }

    @Override
    public void addTo(EpoxyController controller) {
        // Adds the model to the controller, then registers it for debug validation.
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override
    public boolean equals(Object object) {
        if (object == this)
            return true;
        if (!(object instanceof AppFeedbackCard_)) {
            return false;
        }
        if (!super.equals(object)) {
            return false;
        }
        AppFeedbackCard_ that = (AppFeedbackCard_) object;
        // UiModel does not override equals, so two models match only when they hold the same
        // UiModel instance or both hold null. A new UiModel with identical fields therefore counts
        // as a change and triggers a rebind.
        if ((this.uiModel != null)) {
            if (!this.uiModel.equals(that.uiModel)) {
                return false;
            }
        } else if (that.uiModel != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        // Uses UiModel's identity hash, which keeps hashCode consistent with equals.
        result = 31 * result + (uiModel != null ? uiModel.hashCode() : 0);
        return result;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.playstore_feedback_card_template;
    }

    @Override
    public String toString() {
        // Includes the uiModel and the base model's string, to help in debugging.
        return "AppFeedbackCard_{"
                + "uiModelData=" + uiModel
                + "}" + super.toString();
    }
}
