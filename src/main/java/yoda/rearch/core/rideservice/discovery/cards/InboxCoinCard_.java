/*
 * Concrete Epoxy model over InboxCoinCard. It names the coin_discovery_feed_card layout, creates a
 * CoinCardHolder, and adds chainable id, key and data setters with equals and hashCode on top. The
 * card's data lives in the base class and is reached through setUiModelData and getUiModelData, so
 * equality and hashing follow whatever equals and hashCode UiModelData has. Callers set an id or
 * key and the data, then add the model to a controller; the bind hooks compare against the hash
 * recorded at that point.
 */
package yoda.rearch.core.rideservice.discovery.cards;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.lorvinor.customer.R;

public class InboxCoinCard_ extends InboxCoinCard
    implements GeneratedModel<InboxCoinCard.CoinCardHolder> {
  @Override
  protected InboxCoinCard.CoinCardHolder createNewHolder(ViewParent parent) {
    // The holder starts empty, and Epoxy passes it the inflated view through its bindView
    // afterwards.
    return new InboxCoinCard.CoinCardHolder();
  }

  @Override
  public void handlePostBind(InboxCoinCard.CoinCardHolder viewHolder, int position) {
    // With debug validation on, this throws if bind changed the data so that the hash no longer
    // matches the one stored by addTo.
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder previouslyBoundModel, InboxCoinCard.CoinCardHolder viewHolder, int position) {
    // The same check runs before bind, catching changes made after the model was added but before
    // it was drawn.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public InboxCoinCard_ id(long id) {
    super.id(id);
    return this;
  }

  /**
   * The model id is derived from the key text rather than from a number.
   */
  public InboxCoinCard_ setKey(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public void onVisibilityChanged(float totalSpanSize, float viewportSize, int currentPosition, int itemCount,
      InboxCoinCard.CoinCardHolder holder) {
    super.onVisibilityChanged(totalSpanSize, viewportSize, currentPosition, itemCount, holder);
  }

  @Override
  public void onVisibilityStateChanged(int state, InboxCoinCard.CoinCardHolder holder) {
    super.onVisibilityStateChanged(state, holder);
  }

  @Override
  protected int getDefaultLayout() {
    return R.layout.coin_discovery_feed_card;
  }

  /**
   * UiModelData
   */
  public InboxCoinCard_ uiModelData(UiModelData uiModelData) {
    // The mutation is reported before the base setter runs. With debug validation on, changing a
    // model already added to a controller therefore throws while the old data is still in place.
    onMutation();
    super.setUiModelData(uiModelData);
    return this;
  }

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Stores this model's hashCode for the later pre-bind and post-bind comparisons.
    addWithDebugValidation(controller);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof InboxCoinCard_)) return false;
    if (!super.equals(o)) return false;
    InboxCoinCard_ that = (InboxCoinCard_) o;
    that.getClass();
    // This is a null-safe comparison: two null data objects match, and null against non-null does
    // not.
    if (getUiModelData() != null ? !getUiModelData().equals(that.getUiModelData()) : that.getUiModelData() != null)
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + 0;
    // The four zero terms above only scale the parent hash by 31^4 = 923521, wrapping on int
    // overflow, before the data's hash is added.
    result = 31 * result + (getUiModelData() != null ? getUiModelData().hashCode() : 0);
    return result;
  }

  @Override
  public void unbind(InboxCoinCard.CoinCardHolder holder) {
    super.unbind(holder);
  }

  @Override
  public String toString() {
    return "InboxCoinCard_{" + "uiModelData=" + getUiModelData() + '}' + super.toString();
  }
}
