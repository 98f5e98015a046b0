/*
 * An Epoxy model for the setup-payment card. It extends SetupPaymentCard and implements Epoxy's
 * GeneratedModel so the controller can validate it. It binds with the setup_payment_card layout,
 * uses the UiModel as its only own state in equals and hashCode, and checks before and after each
 * bind that the model has not changed since it was added. uiModel() records a mutation before it
 * stores the value.
 */
package yoda.rearch.payment;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.lorvinor.customer.R;

public class SetupPaymentCard_ extends SetupPaymentCard implements GeneratedModel<SetupPaymentCard.SetupPaymentCardHolder> {

    @Override
    public void unbind(SetupPaymentCardHolder _carouselSetupPaymentCardHolder) {
        super.unbind(_carouselSetupPaymentCardHolder);
    }

    @Override
    protected SetupPaymentCardHolder createNewHolder(ViewParent parent) {
        return new SetupPaymentCardHolder();
    }

    @Override
    public void handlePostBind(SetupPaymentCardHolder _carouselSetupPaymentCardHolder, int position) {
        // Compares the model's current state with the state recorded when it was added, and fails
        // with this message if it changed while binding.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder v, SetupPaymentCardHolder _carouselSetupPaymentCardHolder, int position) {
        // This is the same check run before binding, which catches changes made between adding the
        // model to the controller and binding it.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public SetupPaymentCard_ id(long id) {
        super.id(id);
        return this;
    }

    public SetupPaymentCard_ setTitle(CharSequence title) {
        // The title is passed to id(CharSequence), so it becomes the model's identity, and two
        // cards with the same title end up with the same id.
        super.id(title);
        return this;
    }

    @Override
    public void onVisibilityChanged(float carouselItemWidth, float carouselHeight, int scrollPosition, int scrollX, SetupPaymentCardHolder _carouselSetupPaymentCardHolder) {
        super.onVisibilityChanged(carouselItemWidth, carouselHeight, scrollPosition, scrollX, _carouselSetupPaymentCardHolder);
    }

    @Override
    public void onVisibilityStateChanged(int offsetPx, SetupPaymentCardHolder _carouselSetupPaymentCardHolder) {
        super.onVisibilityStateChanged(offsetPx, _carouselSetupPaymentCardHolder);
    }

    public SetupPaymentCard_ uiModel(SetupPaymentCard.UiModel uiModel) {
        // onMutation runs first so Epoxy can reject a change to a model already added to a
        // controller before the new value is stored.
        onMutation();
        super.setUiModel(uiModel);
        return this;
    }

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        // Adds through the parent first, then registers with debug validation so that later
        // mutations can be detected.
        addWithDebugValidation(controller);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SetupPaymentCard_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        SetupPaymentCard_ that = (SetupPaymentCard_) o;
        // UiModel equality decides the result: two null models are equal, and otherwise
        // UiModel.equals is used.
        if (getUiModel() != null ? !getUiModel().equals(that.getUiModel()) : that.getUiModel() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // These four steps only multiply by 31, so a base hash h becomes h·31^4 before the UiModel
        // hash is added. For h = 1 and a null UiModel the result is 31^5 = 28629151, and larger
        // values wrap on int overflow.
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + (getUiModel() != null ? getUiModel().hashCode() : 0);
        return result;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.setup_payment_card;
    }

    @Override
    public String toString() {
        return "SetupPaymentCard_{" + "uiModelData=" + getUiModel() + "}" + super.toString();
    }
}
