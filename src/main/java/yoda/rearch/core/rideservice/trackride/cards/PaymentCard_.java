/*
 * Binds PaymentCard to the payment_card layout as an Epoxy model, with a new
 * PaymentCard.ViewHolder for each view. setUiModel marks the mutation before storing the model.
 * equals and hashCode include uiModel so Epoxy's diffing notices a changed model, and the pre- and
 * post-bind hooks check that this state did not change after the model was added or during bind.
 */
package yoda.rearch.core.rideservice.trackride.cards;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.lorvinor.customer.R;

public class PaymentCard_ extends PaymentCard
        implements GeneratedModel<PaymentCard.ViewHolder> {

    @Override
    public void handlePreBind(EpoxyViewHolder epoxyViewHolder, PaymentCard.ViewHolder holder, int position)
    {
        // When debug validation is on, this compares the current state with the state recorded at
        // add time, so a uiModel swapped in between is reported.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }


    @Override
    public void handlePostBind(PaymentCard.ViewHolder holder, int position)
    {
        // The same check after bind, catching changes made by the bind itself.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }


    @Override
    public void unbind(PaymentCard.ViewHolder holder)
    {
        super.unbind(holder);
    }



    @Override
    public PaymentCard_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        // Records the model's state at add time for the later bind checks.
        addWithDebugValidation(controller);
    }




    public PaymentCard_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, PaymentCard.ViewHolder holder) {
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof PaymentCard_)) return false;
        if (!super.equals(o)) return false;
        PaymentCard_ that = (PaymentCard_) o;
        // PaymentCard.UiModel does not override equals, so this matches only when both cards hold
        // the same UiModel object.
        if (uiModel != null ? !uiModel.equals(that.uiModel) : that.uiModel != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        // With no uiModel the result is the superclass hash times 31^5; for a superclass hash of 1
        // that is 28629151.
        result = 31 * result + (uiModel != null ? uiModel.hashCode() : 0);
        return result;
    }



    @Override
    public void onVisibilityStateChanged(int visibilityState, PaymentCard.ViewHolder holder) {
        super.onVisibilityStateChanged(visibilityState, holder);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.payment_card;
    }

    @Override
    protected PaymentCard.ViewHolder createNewHolder(ViewParent parent) {
        return new PaymentCard.ViewHolder();
    }





    public PaymentCard_ setUiModel(PaymentCard.UiModel uiModel) {
        // onMutation runs before the field changes, so a change to a model already added to a
        // controller is caught.
        onMutation();
        this.uiModel = uiModel;
        return this;
    }


    @Override
    public String toString() {
        return "PaymentCard_{" +
                "uiModelData=" + uiModel +
                "}" + super.toString();
    }
}
