/*
 * An abstract Epoxy model for a card with a header, a sub-header and one tappable text. A subclass
 * fills in the public fields, and bind copies them into views cached by Template1CardHolder. The
 * holder's bindView must run before bind, because bind reads the views that bindView looks up.
 */
package yoda.rearch.core.discoverycards;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.lorvinor.customer.R;

import quanolor.clicklistener.DebounceClickListener;

public abstract class DiscoveryCardsTemplate1Card extends EpoxyModelWithHolder<DiscoveryCardsTemplate1Card.Template1CardHolder> {
    public DebounceClickListener clickListener;
    public String ctaText;
    public String header;
    public String subHeader;

    /**
     * Holds the three text views so that each bind reuses them instead of searching the layout
     * again.
     */
    public static class Template1CardHolder extends EpoxyHolder {
        private AppCompatTextView changeLocationBtn;
        private AppCompatTextView header;
        private AppCompatTextView subHeader;

        @Override
        protected void bindView(@NonNull View view) {
            this.header = (AppCompatTextView) view.findViewById(R.id.header);
            this.subHeader = (AppCompatTextView) view.findViewById(R.id.sub_header);
            this.changeLocationBtn = (AppCompatTextView) view.findViewById(R.id.change_location_btn);
        }
    }

    @Override
    public void bind(@NonNull Template1CardHolder template1CardHolder) {
        super.bind(template1CardHolder);
        template1CardHolder.header.setText(this.header);
        template1CardHolder.subHeader.setText(this.subHeader);
        template1CardHolder.changeLocationBtn.setText(this.ctaText);
        // A null listener clears any listener left over from an earlier binding of this recycled
        // view.
        template1CardHolder.changeLocationBtn.setOnClickListener(this.clickListener);
    }
}
