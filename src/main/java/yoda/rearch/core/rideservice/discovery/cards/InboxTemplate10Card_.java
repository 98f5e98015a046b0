/*
 * Concrete Epoxy model over InboxTemplate10Card. It names the promo_small_icon_card layout,
 * creates a PromoCardHolder, and adds chainable id, key and data setters with equals and hashCode.
 * The data is stored in the base class and reached only through setUiModelData and getUiModelData,
 * so equality and hashing depend on UiModelData's own equals and hashCode. Callers set an id or
 * key and the data, then add the model to a controller. Under debug validation, the hash recorded
 * by addTo is compared again before and after bind.
 */
package yoda.rearch.core.rideservice.discovery.cards;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.lorvinor.customer.R;

public class InboxTemplate10Card_ extends InboxTemplate10Card
    implements GeneratedModel<InboxTemplate10Card.PromoCardHolder> {
  @Override
  protected InboxTemplate10Card.PromoCardHolder createNewHolder(ViewParent parent) {
    // Starts without views; Epoxy hands the holder the inflated layout through its bindView later.
    return new InboxTemplate10Card.PromoCardHolder();
  }

  @Override
  public void handlePostBind(InboxTemplate10Card.PromoCardHolder viewHolder, int position) {
    // Under debug validation, this throws if bind left the model with a different hash than it had
    // when added.
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder previouslyBoundModel, InboxTemplate10Card.PromoCardHolder viewHolder,
      int position) {
    // Under debug validation, this throws if the model changed after addTo but before being drawn.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public InboxTemplate10Card_ id(long id) {
    super.id(id);
    return this;
  }

  public InboxTemplate10Card_ setKey(CharSequence key) {
    // The key text becomes the model id, so equal keys yield equal ids.
    super.id(key);
    return this;
  }

  @Override
  public void onVisibilityChanged(float totalSpanSize, float viewportSize, int currentPosition, int itemCount,
      InboxTemplate10Card.PromoCardHolder holder) {
    super.onVisibilityChanged(totalSpanSize, viewportSize, currentPosition, itemCount, holder);
  }

  @Override
  public void onVisibilityStateChanged(int state, InboxTemplate10Card.PromoCardHolder holder) {
    super.onVisibilityStateChanged(state, holder);
  }

  @Override
  protected int getDefaultLayout() {
    return R.layout.promo_small_icon_card;
  }

  /**
   * UiModelData
   */
  public InboxTemplate10Card_ uiModelData(UiModelData uiModelData) {
    // onMutation runs before the base setter, so with debug validation on, a model already added
    // to a controller throws with its old data intact.
    onMutation();
    super.setUiModelData(uiModelData);
    return this;
  }

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Stores the current hashCode for the two bind-time checks above.
    addWithDebugValidation(controller);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof InboxTemplate10Card_)) return false;
    if (!super.equals(o)) return false;
    InboxTemplate10Card_ that = (InboxTemplate10Card_) o;
    that.getClass();
    // This is a null-safe test: both null match, and null against non-null does not.
    if (getUiModelData() != null ? !getUiModelData().equals(that.getUiModelData()) : that.getUiModelData() != null)
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // The four zero terms scale the parent hash by 31^4 = 923521, wrapping on overflow, before the
    // data's hash is added.
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + (getUiModelData() != null ? getUiModelData().hashCode() : 0);
    return result;
  }

  @Override
  public void unbind(InboxTemplate10Card.PromoCardHolder holder) {
    super.unbind(holder);
  }

  @Override
  public String toString() {
    return "InboxTemplate10Card_{" + "uiModelData=" + getUiModelData() + "}" + super.toString();
  }
}
