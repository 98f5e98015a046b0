/*
 * Shows the share pass benefits intro built from a SharePassIntroBlock, which arrives
 * Parcels-wrapped in the arguments under "key_intro_block". onCreate unwraps the block, and
 * onCreateView binds the header, the description and up to three benefit rows. The intro close
 * button pops this fragment off the back stack. The main close button first opens pass selection
 * and then pops the fragment the same way.
 */
package yoda.rearch.sharepass;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.share.models.SharePassIntroBlock;
import com.lorvinor.customer.share.models.TextSubTextModel;
import com.lorvinor.customer.share.ui.activities.ChooseSharePassActivity;
import com.lorvinor.customer.ui.BackPressListener;

import java.util.ArrayList;

import org.parceler.Parcels;

import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.models.ScreenInsets;
import yoda.utils.StringUtils;

public class SharePassBenefitFragment extends BaseFragment implements View.OnClickListener, BackPressListener {

    /**
     * Set in onCreate, which runs before onCreateView binds it.
     */
    private SharePassIntroBlock introBlock;
    private TextView headerView;
    private TextView subHeaderView;
    private LinearLayout benefitsLayout;
    private View closeIntroButton;
    private View closeButton;


    /**
     * Each row pairs a benefit with a fixed image by index, so the number of rows is capped at the
     * image array's length. Five benefits give three rows; two benefits use the first two images.
     */
    private void addBenefitViews() {
        ArrayList<TextSubTextModel> benefits = introBlock.benefits;
        if (benefits == null || benefits.size() <= 0) {
            return;
        }
        int len = benefits.size();
        int benefitImages[] = {2131231707, 2131233208, 2131231730};
        // Clears earlier rows so that binding again does not duplicate them.
        benefitsLayout.removeAllViews();
        for (int i = 0; i < len && i < benefitImages.length; i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.select_main_benefits_layout, null);
            TextView benefitTitle = (TextView) view.findViewById(R.id.select_intro_description_title);
            TextView benefitSubTitle = (TextView) view.findViewById(R.id.select_intro_description_sub_title);
            ImageView benefitImage = (ImageView) view.findViewById(R.id.benefit_image);
            TextSubTextModel benefit = benefits.get(i);
            benefitTitle.setText(benefit.title);
            benefitSubTitle.setText(benefit.para);
            benefitImage.setImageResource(benefitImages[i]);
            benefitsLayout.addView(view);
        }
    }

    /**
     * Header and description are hidden when empty, then benefit rows are added.
     */
    private void bindIntro() {
        if (StringUtils.isNotEmpty(introBlock.mHeader)) {
            headerView.setText(introBlock.mHeader);
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }
        if (StringUtils.isNotEmpty(introBlock.mDescription)) {
            subHeaderView.setText(introBlock.mDescription);
            subHeaderView.setVisibility(View.VISIBLE);
        } else {
            subHeaderView.setVisibility(View.GONE);
        }
        addBenefitViews();
    }

    private void openChooseSharePass() {
        Intent intent = new Intent(getActivity(), ChooseSharePassActivity.class);
        intent.putExtra("pass_entry_source", "pass profile");
        startActivity(intent);
    }

    private void applyTopInset(ScreenInsets insets) {
        if (getView() != null && insets != null) {
            getView().setPadding(0, insets.top, 0, 0);
            getView().requestLayout();
        }
    }

    /**
     * Pops this fragment and returns true so the back press counts as handled.
     */
    @Override
    public boolean onBackPressed() {
        getFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Starts pass selection before leaving, so the activity opens on top as this fragment
            // is popped.
            case R.id.close_button:
                openChooseSharePass();
                onBackPressed();
                break;
            case R.id.intro_close:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unwraps the block placed by the landing screen's openBenefits.
        introBlock = Parcels.unwrap(getArguments().getParcelable("key_intro_block"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_pass_benefit_layout, container, false);
        headerView = (TextView) view.findViewById(R.id.middle_header);
        subHeaderView = (TextView) view.findViewById(R.id.middle_subheader);
        benefitsLayout = (LinearLayout) view.findViewById(R.id.main_benefits_layout);
        closeIntroButton = view.findViewById(R.id.intro_close);
        closeButton = view.findViewById(R.id.close_button);
        closeIntroButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        bindIntro();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the top inset after the view exists, since applyTopInset needs getView().
        applyTopInset(screenInsets);
    }
}
