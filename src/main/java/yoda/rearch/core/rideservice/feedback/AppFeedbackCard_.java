package yoda.rearch.core.rideservice.feedback;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.m_2;
import com.airbnb.epoxy.o;
import com.lorvinor.customer.R;

/**
 * Concrete model that adds setters, equality and the layout for AppFeedbackCard.
 */
public class AppFeedbackCard_ extends AppFeedbackCard implements o<AppFeedbackCard.AppFeedbackCardHolder> {

    @Override
    protected AppFeedbackCard.AppFeedbackCardHolder J(ViewParent parent) {
        return new AppFeedbackCard.AppFeedbackCardHolder();
    }

    @Override
    public void a(AppFeedbackCard.AppFeedbackCardHolder object, int index) {
        F("The model was changed during the bind call.", index);
    }

    @Override
    public void b(m_2 epoxyController, AppFeedbackCard.AppFeedbackCardHolder object, int index) {
        F("The model was changed between being added to the controller and being bound.", index);
    }

    @Override
    public AppFeedbackCard_ r(long id) {
        super.r(id);
        return this;
    }

    public AppFeedbackCard_ setText(CharSequence text) {
        super.s(text);
        return this;
    }

    @Override
    public void z(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth,
            AppFeedbackCard.AppFeedbackCardHolder object) {
        super.z(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public void A(int visibilityState, AppFeedbackCard.AppFeedbackCardHolder object) {
        super.A(visibilityState, object);
    }

    /**
     * equals depends on uiModel, so replacing it changes how this model compares when the
     * controller diffs models.
     */
    public AppFeedbackCard_ setUiModel(AppFeedbackCard.UiModel uiModel) {
        w();
        this.uiModel = uiModel;
        return this;
    }

    @Override
    public void E(AppFeedbackCard.AppFeedbackCardHolder object) {
        super.E(object);
    }

    @Override
    public void e(EpoxyController controller) {
        super.e(controller);
        f(controller);
    }

    /**
     * Models are equal when the superclass fields match and uiModel is equal, with two nulls
     * counting as equal. UiModel declares no equals, so this is a reference comparison: a new
     * UiModel with the same title counts as a change.
     */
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
        // Only the superclass hash and uiModel change the result, which keeps hashCode consistent
        // with equals.
        int result = super.hashCode();
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + (uiModel != null ? uiModel.hashCode() : 0);
        return result;
    }

    @Override
    protected int k() {
        return R.layout.playstore_feedback_card_template;
    }

    @Override
    public String toString() {
        return "AppFeedbackCard_{"
                + "uiModelData=" + uiModel
                + "}" + super.toString();
    }
}
