/*
 * Concrete Epoxy model for the feedback card: it names feedback_card_template, creates the
 * ViewHolder, and adds chainable id, key and UiModel setters with the equals and hashCode Epoxy
 * diffs by. A caller sets an id or key and a UiModel, then adds the model to a controller. addTo
 * stores the hash at that moment, and the pre-bind and post-bind hooks compare against it when
 * debug validation is on.
 */
package yoda.rearch.core.rideservice.discovery.cards;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.lorvinor.customer.R;

public class InboxFeedbackCard_ extends InboxFeedbackCard
    implements GeneratedModel<InboxFeedbackCard.ViewHolder> {
  @Override
  public void unbind(InboxFeedbackCard.ViewHolder viewHolder) {
    super.unbind(viewHolder);
  }

  @Override
  protected InboxFeedbackCard.ViewHolder createNewHolder(ViewParent parent) {
    return new InboxFeedbackCard.ViewHolder();
  }

  @Override
  public void handlePostBind(InboxFeedbackCard.ViewHolder viewHolder, int position) {
    // Throws, under debug validation, if bind itself changed the state the hash covers.
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder previouslyBoundModel, InboxFeedbackCard.ViewHolder viewHolder, int position) {
    // Catches a change made after addTo but before this model was drawn.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public InboxFeedbackCard_ id(long id) {
    super.id(id);
    return this;
  }

  /**
   * The model id is derived from the key text, so equal keys give equal ids.
   */
  public InboxFeedbackCard_ setKey(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public void onVisibilityChanged(float totalSpanSize, float viewportSize, int currentPosition, int itemCount,
      InboxFeedbackCard.ViewHolder holder) {
    super.onVisibilityChanged(totalSpanSize, viewportSize, currentPosition, itemCount, holder);
  }

  @Override
  public void onVisibilityStateChanged(int state, InboxFeedbackCard.ViewHolder holder) {
    super.onVisibilityStateChanged(state, holder);
  }

  @Override
  protected int getDefaultLayout() {
    return R.layout.feedback_card_template;
  }

  /**
   * UIModelData
   */
  public InboxFeedbackCard_ setUiModel(UiModel uiModel) {
    // Reported first, so with debug validation on, replacing the UiModel after the model joined a
    // controller throws before the field changes.
    onMutation();
    this.uiModel = uiModel;
    return this;
  }

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof InboxFeedbackCard_)) return false;
    if (!super.equals(o)) return false;
    InboxFeedbackCard_ that = (InboxFeedbackCard_) o;
    that.getClass();
    // UiModel does not override equals, so this matches only the same instance or two nulls. A new
    // UiModel with equal values makes Epoxy rebind the card.
    if ((this.uiModel != null) ? !this.uiModel.equals(that.uiModel) : that.uiModel != null) return false;
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // The zero terms only multiply by 31 each. For a parent hash of 2 and a null uiModel, the
    // result is 2 × 31^5 = 57258302.
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + 0;
    // This is the UiModel's identity hash; changing its fields in place does not alter it.
    result = 31 * result + ((uiModel != null) ? uiModel.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "InboxFeedbackCard_{" + "uiModelData=" + uiModel + "}" + super.toString();
  }
}
