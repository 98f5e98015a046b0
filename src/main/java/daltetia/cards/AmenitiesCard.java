/*
 * Shows a horizontal row of feature icons in a custom ConstraintLayout. Both constructors end in
 * the three-argument one, which inflates the layout into this view and wires a horizontal
 * LinearLayoutManager and a MerchandiseIconAdapter to the list. bindFeatures then feeds the
 * adapter or hides the list.
 */
package daltetia.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;

import daltetia.cards.adapter.MerchandiseIconAdapter;
import daltetia.model.FeaturesModel;
import daltetia.utils.Utils;

import java.util.ArrayList;

public class AmenitiesCard extends ConstraintLayout {
    private MerchandiseIconAdapter adapter;
    private RecyclerView recyclerView;


    /**
     * Used when the card is inflated from XML; it passes defStyleAttr 0 so setup happens only in
     * the other constructor.
     */
    public AmenitiesCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    private void initViews(Context context) {
        View view = inflate(context, LayoutIds.amenitiesCard, this);
        recyclerView = view.findViewById(ViewIds.amenitiesList);
        LinearLayoutManager manager
                = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new MerchandiseIconAdapter();
        recyclerView.setAdapter(adapter);

    }

    public void bindFeatures(String featuredTitle, ArrayList<FeaturesModel> features) {
        // A title and at least one feature are both needed; otherwise the list is hidden and the
        // adapter keeps its previous data.
        if (Utils.hasText(featuredTitle) && Utils.hasItems(features)) {
            adapter.setData(featuredTitle, features, false);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    public AmenitiesCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);

    }


}
