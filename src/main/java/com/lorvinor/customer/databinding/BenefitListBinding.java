/*
 * Binds the benefit-list layout: bind looks up one RecyclerView and three Guideline children by id
 * in a fixed order, then hands them to the private constructor together with the root cast to
 * ConstraintLayout. The first id that cannot be found is turned into its resource name and
 * reported in a NullPointerException. There is no inflate method here, so the caller must inflate
 * the layout before calling bind.
 */
package com.lorvinor.customer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class BenefitListBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView benefitList;

    @NonNull
    public final Guideline guidelineLeft;

    @NonNull
    public final Guideline guidelineRight;

    @NonNull
    public final Guideline guidelineTop;

    private BenefitListBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView benefitList, @NonNull Guideline guidelineLeft,
            @NonNull Guideline guidelineRight, @NonNull Guideline guidelineTop) {
        this.rootView = rootView;
        this.benefitList = benefitList;
        this.guidelineLeft = guidelineLeft;
        this.guidelineRight = guidelineRight;
        this.guidelineTop = guidelineTop;
    }

    /**
     * Precondition: rootView is a ConstraintLayout that already holds all four ids.
     */
    @NonNull
    public static BenefitListBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // A break exits with id set to the view that was not found. If guideline_left and
        // guideline_top are both absent, only guideline_left is reported.
        missingId: {
            id = R.id.benefit_list;
            RecyclerView benefitList = ViewBindings.findChildViewById(rootView, id);
            if (benefitList == null) {
                break missingId;
            }
            id = R.id.guideline_left;
            Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
            if (guidelineLeft == null) {
                break missingId;
            }
            id = R.id.guideline_right;
            Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
            if (guidelineRight == null) {
                break missingId;
            }
            id = R.id.guideline_top;
            Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
            if (guidelineTop == null) {
                break missingId;
            }

            // The root cast happens only after all four lookups succeed. A non-ConstraintLayout
            // root therefore fails with ClassCastException, not with the missing-view message.
            return new BenefitListBinding((ConstraintLayout) rootView, benefitList, guidelineLeft,
                    guidelineRight, guidelineTop);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
