/*
 * Builds the overlay that shows a rental package's header, its rate card per car category and its
 * notes. The constructor inflates and wires the layout once, bind fills it from a
 * PackageViewDetails, and getView hands the root to whoever displays it. The done button reports
 * back through the supplied click listener, which can branch on the button's id.
 */
package yoda.rearch.category.rental.ui;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

import daltetia.utils.AccessibilityKt;

import java.util.ArrayList;

import yoda.rearch.category.outstation.OutstationNotesAdapter;
import yoda.rearch.models.rentals.PackageViewDetails;
import yoda.rearch.models.rentals.RateCardInfo;
import yoda.utils.ObjectsUtils;

public class PackageDetailsView {

    private View rootView;
    private AppCompatTextView headerText;
    private AppCompatTextView doneButton;

    private AppCompatTextView rateCardTitle;
    private RecyclerView rateCardRecycler;

    private RecyclerView notesRecycler;

    private LayoutInflater inflater;
    private View.OnClickListener clickListener;

    public PackageDetailsView(Context ctx, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        initViews(ctx);
    }

    /**
     * Forwards doneButton itself, so the listener always sees the btn_done id; RentalSpliceAdapter
     * switches on that id to close the overlay.
     */
    private void onDoneClick(View view) {
        clickListener.onClick(doneButton);
    }

    public View getView() {
        return rootView;
    }

    public void initViews(Context ctx) {

        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout's root layout params are not applied until
        // whoever shows the view attaches it.
        rootView = inflater.inflate(R.layout.package_view_details, null);
        headerText = rootView.findViewById(R.id.header_txt);
        notesRecycler = rootView.findViewById(R.id.notes_list_view);
        doneButton = rootView.findViewById(R.id.btn_done);

        rateCardRecycler = rootView.findViewById(R.id.package_rateCard_RV);
        rateCardTitle = rootView.findViewById(R.id.rateCard_title);

        LinearLayoutManager rateCardMgr = new LinearLayoutManager(ctx, RecyclerView.VERTICAL, false);
        rateCardRecycler.setLayoutManager(rateCardMgr);

        LinearLayoutManager notesMgr = new LinearLayoutManager(ctx, RecyclerView.VERTICAL, false);
        notesRecycler.setLayoutManager(notesMgr);


        doneButton.setOnClickListener(v -> onDoneClick(v));

        AccessibilityKt.setAppCompatTextViewHeading(headerText);
    }

    public void bind(PackageViewDetails packageViewDetails) {

        // A null or invalid model returns before any view is touched, leaving whatever the layout
        // already showed.
        if (packageViewDetails == null || !packageViewDetails.isValid())
            return;

        headerText.setText(packageViewDetails.getHeader());
        RateCardInfo rateCardInfo = packageViewDetails.getRateCardInfo();

        // Title and list are filled only when the rate card is valid; otherwise both keep their
        // prior content.
        if (rateCardInfo != null && rateCardInfo.isValid()) {
            // The title may carry HTML markup, which is rendered as styled text.
            rateCardTitle.setText(Html.fromHtml(rateCardInfo.getTitle()));
            RentalCarsAdapter rateCardAdapter = new RentalCarsAdapter(rateCardInfo.getCategoryWiseRateCardList());
            rateCardRecycler.setAdapter(rateCardAdapter);
        }

        ArrayList<String> notes = packageViewDetails.getPackageNotes();
        // Without notes the list gets no adapter and stays empty.
        if (ObjectsUtils.isNotEmptyList(notes)) {
            //reused Outstation notesAdapter
            OutstationNotesAdapter notesAdapter = new OutstationNotesAdapter(notes);
            notesRecycler.setAdapter(notesAdapter);
        }
    }

}
