/*
 * Builds a detached view for one add-on section. The constructor inflates the section layout, sets
 * the title (marked as an accessibility heading) and subtitle, and fills a vertical list with an
 * AddOnAdapter over the section's items. The source and listener go straight to that adapter.
 * Callers take the result from getView and attach it themselves.
 */
package yoda.rearch.components.addons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

import daltetia.utils.AccessibilityKt;

import java.util.List;

import yoda.rearch.models.outstation.booking.AddOnModel;

public class AddOnSectionView {

    private View rootView;

    public AddOnSectionView(Context context, AddOnSection addOnSection, String source, AddOnActionListener listener) {
        setupView(context, addOnSection, source, listener);
    }

    private void setupView(Context context, AddOnSection addOnSection, String source, AddOnActionListener listener) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the caller must add the returned view to a container.
        rootView = inflater.inflate(R.layout.layout_add_ons, null, false);

        ((AppCompatTextView) rootView.findViewById(com.razorpay.R.id.title)).setText(addOnSection.title);
        AccessibilityKt.setAppCompatTextViewHeading(rootView.findViewById(com.razorpay.R.id.title));
        ((AppCompatTextView) rootView.findViewById(R.id.sub_title)).setText(addOnSection.subTitle);

        RecyclerView addOnsRecyclerView = rootView.findViewById(R.id.add_on_rv);
        addOnsRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        AddOnAdapter addOnAdapter = new AddOnAdapter(context, addOnSection.addOns, source, listener);
        addOnsRecyclerView.setAdapter(addOnAdapter);
        // Nested scrolling is off so the list scrolls with the container around it instead of on
        // its own.
        addOnsRecyclerView.setNestedScrollingEnabled(false);
    }


    public View getView() {
        return rootView;
    }

    /**
     * Plain holder for the data a section shows; its list is handed to the adapter as is.
     */
    public static class AddOnSection {
        public String title;
        public String subTitle;
        public List<AddOnModel> addOns;

        public AddOnSection(String title, String subTitle, List<AddOnModel> addOns) {
            this.title = title;
            this.subTitle = subTitle;
            this.addOns = addOns;
        }
    }
}
