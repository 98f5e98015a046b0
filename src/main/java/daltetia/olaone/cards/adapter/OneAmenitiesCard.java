/*
 * A card that shows feature items in a horizontal RecyclerView through an AmenitiesAdapter.
 * Construction inflates the layout, gives the list a horizontal linear layout manager and attaches
 * a single adapter that lives as long as the card. bindFeatures then either feeds the adapter and
 * shows the list or hides it.
 */
package daltetia.olaone.cards.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.res.IdRes;
import com.lorvinor.customer.res.LayoutRes;

import daltetia.model.FeatureItem;
import daltetia.utils.Utils;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class OneAmenitiesCard extends ConstraintLayout {

    private AmenitiesAdapter adapter;
    private RecyclerView featuresView;

    // Default-argument constructor: bit 2 drops attrs, bit 4 drops defStyleAttr.
    public OneAmenitiesCard(android.content.Context context, AttributeSet attrs, int defStyleAttr, int i,
            DefaultConstructorMarker gVar) {
        // Called with 6 from the one-argument constructor, where 6 & 2 and 6 & 4 are both
        // non-zero, so attrs becomes null and defStyleAttr becomes 0.
        this(context, (i & 2) != 0 ? null : attrs, (i & 4) != 0 ? 0 : defStyleAttr);
    }

    public OneAmenitiesCard(android.content.Context context) {
        this(context, null, 0, 6, null);
    }

    public OneAmenitiesCard(android.content.Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public OneAmenitiesCard(android.content.Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(android.content.Context context) {
        View root = ViewGroup.inflate(context, LayoutRes.one_merchandise_amenities_card, this);
        featuresView = root.findViewById(IdRes.feature_icons);
        // The third argument, false, keeps items in forward order rather than reversing the
        // layout.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        if (featuresView != null) {
            featuresView.setLayoutManager(layoutManager);
        }
        adapter = new AmenitiesAdapter();
        if (featuresView != null) {
            featuresView.setAdapter(adapter);
        }
    }

    public void bindFeatures(String str, ArrayList<FeatureItem> arrayList) {
        // Both inputs must pass Utils.hasText and Utils.hasItems. Otherwise the list is hidden and
        // the adapter keeps the items it was last given, which show again once a later call
        // passes.
        if (Utils.hasText(str) && Utils.hasItems(arrayList)) {
            if (adapter != null) {
                adapter.setItems(str, arrayList);
            }
            if (featuresView != null) {
                featuresView.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        if (featuresView != null) {
            featuresView.setVisibility(GONE);
        }
    }
}
