/*
 * A concrete Epoxy model for the template-one discovery card, bound to the discovery_cards_t1
 * layout. The setters for header, sub-header and CTA text each call onMutation before writing, and
 * equals, hashCode and toString cover exactly these three texts on top of the base model. After
 * addTo records the hash, the pre- and post-bind hooks compare against it, so all texts must be
 * set before the model is added.
 */
package yoda.rearch.core.discoverycards;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.lorvinor.customer.R;

public class DiscoveryCardsTemplate1Card_ extends DiscoveryCardsTemplate1Card implements GeneratedModel<DiscoveryCardsTemplate1Card.Template1CardHolder> {
    @Override
    protected DiscoveryCardsTemplate1Card.Template1CardHolder createNewHolder(ViewParent viewParent) {
        return new DiscoveryCardsTemplate1Card.Template1CardHolder();
    }

    /**
     * onMutation precedes the write so that Epoxy can refuse a change to a model already in a
     * controller.
     */
    public DiscoveryCardsTemplate1Card_ setCtaText(String ctaText) {
        onMutation();
        this.ctaText = ctaText;
        return this;
    }

    @Override
    public void handlePostBind(DiscoveryCardsTemplate1Card.Template1CardHolder template1CardHolder, int position) {
        // Fails through Epoxy's validation if bind altered the header, sub-header or CTA text,
        // since those feed hashCode.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override // com.airbnb.epoxy.GeneratedModel
    public void handlePreBind(EpoxyViewHolder holder, DiscoveryCardsTemplate1Card.Template1CardHolder template1CardHolder, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    public DiscoveryCardsTemplate1Card_ setHeader(String header) {
        onMutation();
        this.header = header;
        return this;
    }

    @Override
    public DiscoveryCardsTemplate1Card_ id(long id) {
        super.id(id);
        return this;
    }

    public DiscoveryCardsTemplate1Card_ setIdString(CharSequence charSequence) {
        super.id(charSequence);
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, DiscoveryCardsTemplate1Card.Template1CardHolder template1CardHolder) {
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, template1CardHolder);
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, DiscoveryCardsTemplate1Card.Template1CardHolder template1CardHolder) {
        super.onVisibilityStateChanged(visibilityState, template1CardHolder);
    }

    public DiscoveryCardsTemplate1Card_ setSubHeader(String subHeader) {
        onMutation();
        this.subHeader = subHeader;
        return this;
    }

    @Override
    public void unbind(DiscoveryCardsTemplate1Card.Template1CardHolder template1CardHolder) {
        super.unbind(template1CardHolder);
    }

    @Override
    public void addTo(EpoxyController epoxyController) {
        super.addTo(epoxyController);
        // Records the controller and the current hash, after the base class has added the model.
        addWithDebugValidation(epoxyController);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DiscoveryCardsTemplate1Card_)) {
            return false;
        }
        // clickListener is neither compared here nor hashed, so two models that differ only in
        // their listener count as equal.
        if (!super.equals(obj)) {
            return false;
        }
        DiscoveryCardsTemplate1Card_ discoveryCardsTemplate1Card_ = (DiscoveryCardsTemplate1Card_) obj;
        // Null-safe text check: null matches only null, and otherwise String.equals decides.
        if (this.header == null ? discoveryCardsTemplate1Card_.header != null : !this.header.equals(discoveryCardsTemplate1Card_.header)) {
            return false;
        }
        if (this.subHeader == null ? discoveryCardsTemplate1Card_.subHeader != null : !this.subHeader.equals(discoveryCardsTemplate1Card_.subHeader)) {
            return false;
        }
        if (this.ctaText == null ? discoveryCardsTemplate1Card_.ctaText != null : !this.ctaText.equals(discoveryCardsTemplate1Card_.ctaText)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hashCode = super.hashCode();
        String header = this.header;
        int subHeaderHash = 0;
        // The four zero terms scale the base hash by 31^5, and each text then multiplies by 31 and
        // adds its own hash, with int wraparound. Example: base hash 0, header "a" (hash 97) and
        // the others null give withHeader 97, withSubHeader 3,007 and a result of 93,217.
        int withHeader = (((((((((hashCode * 31) + 0) * 31) + 0) * 31) + 0) * 31) + 0) * 31) + (header != null ? header.hashCode() : 0);
        String subHeader = this.subHeader;
        if (subHeader != null) {
            subHeaderHash = subHeader.hashCode();
        }
        int withSubHeader = (withHeader * 31) + subHeaderHash;
        String ctaText = this.ctaText;
        int ctaTextHash = 0;
        if (ctaText != null) {
            ctaTextHash = ctaText.hashCode();
        }
        return (withSubHeader * 31) + ctaTextHash;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.discovery_cards_t1;
    }

    @Override
    public String toString() {
        // Lists the three texts, then appends the base model's description.
        return "DiscoveryCardsTemplate1Card_{header=" + this.header + ", subHeader=" + this.subHeader + ", ctaText=" + this.ctaText + "}" + super.toString();
    }
}
