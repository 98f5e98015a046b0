/*
 * Builds a single MockCard model for Epoxy and carries no data of its own. Callers set only an id,
 * through id or setText, then addTo registers the model and snapshots its state. The pre-bind and
 * post-bind hooks compare the current state with that snapshot. equals and hashCode add nothing
 * beyond the superclass, and toString prints an empty brace pair before the superclass text.
 */
package yoda.rearch.core.rideservice.trackride.cards;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.lorvinor.customer.R;

/**
 * Epoxy model for R.layout.layout_mock_card with no UiModel, so equality and hashing rest entirely on the
 * superclass state.
 */
public class MockCard_ extends MockCard implements GeneratedModel<MockCard.MockCardHolder> {
    /**
     * Returns a new empty MockCardHolder; viewParent is not used.
     */
    @Override
    protected MockCardHolder createNewHolder(ViewParent viewParent) {
        return new MockCardHolder();
    }

    /**
     * Fails after a bind at position i that changed the model's superclass state.
     */
    @Override
    public void handlePostBind(MockCardHolder mockCardHolder, int i) {
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", i);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder epoxyViewHolder, MockCardHolder mockCardHolder, int i) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", i);
    }

    @Override
    public MockCard_ id(long j) {
        super.id(j);
        return this;
    }

    /**
     * Sets the model id from the CharSequence; no text is stored.
     */
    public MockCard_ setText(CharSequence title) {
        super.id(title);
        return this;
    }

    @Override
    public void onVisibilityChanged(float x, float y, int viewWidth, int viewHeight, MockCardHolder mockCardHolder) {
        super.onVisibilityChanged(x, y, viewWidth, viewHeight, mockCardHolder);
    }

    @Override
    public void onVisibilityStateChanged(int i, MockCardHolder mockCardHolder) {
        super.onVisibilityStateChanged(i, mockCardHolder);
    }

    @Override
    public void unbind(MockCardHolder mockCardHolder) {
        super.unbind(mockCardHolder);
    }

    /**
     * Adding comes first, then the hash used by the bind checks is recorded.
     */
    @Override
    public void addTo(EpoxyController modelCollector) {
        super.addTo(modelCollector);
        addWithDebugValidation(modelCollector);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof MockCard_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        // Nothing is compared beyond the superclass, so any two MockCard_ models that pass
        // super.equals are equal.
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // four slots that always hash as zero
        result = result * 31 + 0;
        result = result * 31 + 0;
        result = result * 31 + 0;
        result = result * 31 + 0;
        // No UiModel term is mixed in: super.hashCode() 2 becomes 2 × 31^4 = 1847042.
        return result;
    }

    @Override
    public String toString() {
        // Prints "MockCard_{}" followed by the superclass description.
        return "MockCard_{}" + super.toString();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.layout_mock_card;
    }
}
