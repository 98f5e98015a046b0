/*
 * Extends HelpAndCancelView into an Epoxy model: it creates the view holder, picks the
 * help_and_cancel_view layout and stores the UiModel through uiModelData. Epoxy's checks before
 * and after binding compare the model with the state recorded when it was added to a controller.
 * equals and hashCode both include the UiModel, so Epoxy's diffing rebinds the row when the
 * UiModel changes.
 */
package yoda.rearch.core.rideservice.trackride;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;

public class HelpAndCancelView_ extends HelpAndCancelView implements GeneratedModel<HelpAndCancelView.Holder> {
  @Override
  protected HelpAndCancelView.Holder createNewHolder(ViewParent p) {
    return new HelpAndCancelView.Holder();
  }

  @Override
  public void handlePostBind(HelpAndCancelView.Holder holder, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder builder, HelpAndCancelView.Holder holder, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public HelpAndCancelView_ id(long id) {
    super.id(id);
    return this;
  }

  public HelpAndCancelView_ setTitle(CharSequence title) {
    super.id(title);
    return this;
  }

  @Override
  public void onVisibilityChanged(float modelVisibilityStartPercent, float modelVisibilityFinishPercent,
      int viewVisibilityStartPercent, int viewVisibilityFinishPercent,
      HelpAndCancelView.Holder object) {
    super.onVisibilityChanged(modelVisibilityStartPercent, modelVisibilityFinishPercent, viewVisibilityStartPercent, viewVisibilityFinishPercent, object);
  }

  @Override
  public void onVisibilityStateChanged(int viewVisibilityStartPercent, HelpAndCancelView.Holder object) {
    super.onVisibilityStateChanged(viewVisibilityStartPercent, object);
  }

  public HelpAndCancelView_ uiModelData(HelpAndCancelView.UiModel uiModelData) {
    // onMutation lets Epoxy check that the model may still be changed before the UiModel is
    // replaced.
    onMutation();
    super.setUiModel(uiModelData);
    return this;
  }

  @Override
  public void unbind(HelpAndCancelView.Holder holder) {
    super.unbind(holder);
  }

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Registers the model with the controller's debug validation after the base class adds it, so
    // the pre-bind and post-bind checks have a recorded state to compare against.
    addWithDebugValidation(controller);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof HelpAndCancelView_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    HelpAndCancelView_ that = (HelpAndCancelView_) o;
    // Two null UiModels count as equal; otherwise the comparison uses UiModel.equals.
    if (getUiModel() != null ? !getUiModel().equals(that.getUiModel()) : that.getUiModel() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // The constant zero terms only multiply the running hash by 31 each time, so the result
    // depends only on the base hash and the UiModel hash.
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + (getUiModel() != null ? getUiModel().hashCode() : 0);
    return result;
  }

  @Override
  protected int getDefaultLayout() {
    return com.lorvinor.customer.R.layout.help_and_cancel_view;
  }

  @Override
  public String toString() {
    return "HelpAndCancelView_{"
        + "uiModelData=" + getUiModel()
        + "}"
        + super.toString();
  }
}
