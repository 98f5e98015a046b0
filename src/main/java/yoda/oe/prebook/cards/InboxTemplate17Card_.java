/*
 * Epoxy model for one inbox card that adds Epoxy's change checks to its parent model. addTo
 * records the model's state, handlePreBind and handlePostBind compare against that record, and
 * setUiModelData calls onMutation before it changes the data. equals and hashCode rest on the
 * parent's result plus the ui model, which Epoxy uses to diff list updates. The card inflates
 * inbox_template_17.
 */
package yoda.oe.prebook.cards;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.lorvinor.customer.R;

public class InboxTemplate17Card_ extends InboxTemplate17Card
    implements GeneratedModel<InboxTemplate17Card.CardHolder> {
  @Override
  protected CardHolder createNewHolder(ViewParent parent) {
    return new CardHolder();
  }

  @Override
  public void handlePostBind(CardHolder object, int position) {
    // When debug validation is on, throws if the bind code changed this model.
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }


  @Override
  public void handlePreBind(EpoxyViewHolder holder, CardHolder object, int position) {
    // When debug validation is on, throws if the model changed after addTo recorded its state.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }


  @Override
  public InboxTemplate17Card_ id(long id) {
    super.id(id);
    return this;
  }


  public InboxTemplate17Card_ setText(CharSequence text) {
    // Passes the text to id(CharSequence), so the text sets the model id.
    super.id(text);
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int extraTopBottomHeight,
      int extraLeftRightWidth, InboxTemplate17Card.CardHolder object) {
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, extraTopBottomHeight, extraLeftRightWidth, object);
  }

  @Override
  public void onVisibilityStateChanged(int orientation, InboxTemplate17Card.CardHolder object) {
    super.onVisibilityStateChanged(orientation, object);
  }

  public InboxTemplate17Card_ setUiModelData(InboxTemplate17Card.UiModelData uiModelData) {
    // onMutation runs before the change so Epoxy can reject edits to a model already added to a
    // controller.
    onMutation();
    super.setUiModel(uiModelData);
    return this;
  }


  @Override
  public void unbind(InboxTemplate17Card.CardHolder object) {
    super.unbind(object);
  }


  @Override
  public void addTo(com.airbnb.epoxy.EpoxyController controller) {
    super.addTo(controller);
    // Records the model's state at add time; the bind checks compare against it.
    addWithDebugValidation(controller);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof InboxTemplate17Card_)) {
      return false;
    }
    // The parent's equals covers the id and the other base attributes.
    if (!super.equals(o)) {
      return false;
    }
    InboxTemplate17Card_ that = (InboxTemplate17Card_) o;
    // The ui models must be equal, or both null.
    if ((this.getUiModel() != null ? !this.getUiModel().equals(that.getUiModel()) : that.getUiModel() != null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // The zero terms do not vary, so with a null ui model the result is super.hashCode() times
    // 31^5 (28629151), wrapping on overflow.
    result = 31 * result + (0);
    result = 31 * result + (0);
    result = 31 * result + (0);
    result = 31 * result + (0);
    result = 31 * result + ((getUiModel() != null ? getUiModel().hashCode() : 0));
    return result;
  }

  @Override
  protected int getDefaultLayout() {
    // Layout used when no other layout is set.
    return R.layout.inbox_template_17;
  }

  @Override
  public String toString() {
    // Prints the ui model, then the parent's string.
    return "InboxTemplate17Card_{"
        + "uiModelData=" + getUiModel()
        + "}"
        + super.toString();
  }
}
