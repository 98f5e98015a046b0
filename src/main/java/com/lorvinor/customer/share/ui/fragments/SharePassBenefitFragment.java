/*
 * Shows a share pass intro with an optional header and description and up to three benefit rows,
 * built from the intro block passed in the arguments. bindIntro fills the header views and then
 * calls renderBenefits, which inflates one row per benefit and pairs each with a fixed icon by
 * position. The intro close control just pops this fragment. The other close control first opens
 * the pass selection screen and then pops this fragment.
 */
package com.lorvinor.customer.share.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorvinor.customer.R;
import com.lorvinor.customer.share.models.SharePassIntroBlock;
import com.lorvinor.customer.share.models.TextSubTextModel;
import com.lorvinor.customer.share.ui.activities.ChooseSharePassActivity;
import com.lorvinor.customer.ui.BackPressListener;

import java.util.ArrayList;

import org.parceler.Parcels;

import yoda.utils.StringUtils;

public class SharePassBenefitFragment extends Fragment implements View.OnClickListener, BackPressListener {


    private SharePassIntroBlock introBlock;
    private LinearLayout benefitsLayout;
    private TextView headerView;
    private TextView subHeaderView;
    private View introCloseButton;
    private View closeButton;

    /**
     * The intro block is wrapped with Parceler and stored in the arguments, and onCreate unwraps
     * it before the view is built.
     */
    public static Fragment newInstance(SharePassIntroBlock introBlock) {
        SharePassBenefitFragment sharePassIntroFragment = new SharePassBenefitFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_intro_block", Parcels.wrap(introBlock));
        sharePassIntroFragment.setArguments(bundle);
        return sharePassIntroFragment;
    }

    @Override
    public boolean onBackPressed() {
        getFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.intro_close:
                onBackPressed();
                break;
            case R.id.close_button:
                this.openChooseScreen();
                // The selection screen is started first, and then this fragment leaves the back
                // stack through the same path as a back press.
                this.onBackPressed();
                break;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Reads the key set by newInstance; bindIntro later depends on introBlock being filled
        // here.
        introBlock = Parcels.unwrap(bundle.getParcelable("key_intro_block"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View rootView = inflater.inflate(R.layout.share_pass_benefit_layout, container, false);
        headerView = rootView.findViewById(R.id.middle_header);
        subHeaderView = rootView.findViewById(R.id.middle_subheader);
        benefitsLayout = rootView.findViewById(R.id.main_benefits_layout);
        introCloseButton = rootView.findViewById(R.id.intro_close);
        closeButton = rootView.findViewById(R.id.close_button);

        introCloseButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        bindIntro();
        return rootView;
    }

    private void renderBenefits() {
        ArrayList<TextSubTextModel> benefits =
                introBlock.benefits;
        // A null or empty benefit list leaves benefitsLayout untouched, including any rows it
        // already holds.
        if (benefits != null && benefits.size() > 0) {
            int listSize = benefits.size();
            // Icons are matched to benefits by index, so the order of this array decides which
            // icon each benefit gets.
            int[] imageResource = {R.drawable.ic_schedule_and_earn,
                    R.drawable.ic_icon_share_pass, R.drawable.ic_double_benefits};
            // Clearing first keeps rows from piling up when the view is built again and the rows
            // are added anew.
            benefitsLayout.removeAllViews();
            // The loop stops at the shorter of the two lengths: five benefits give three rows, and
            // two benefits give two rows that use the first two icons.
            for (int i = 0; i < listSize && i < imageResource.length; i++) {
                // The row is inflated with no parent, so it is attached only by the addView call
                // below.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.select_main_benefits_layout, null);
                TextView title =
                        view.findViewById(R.id.select_intro_description_title);
                TextView subTitle =
                        view.findViewById(R.id.select_intro_description_sub_title);
                ImageView imageView = view.findViewById(R.id.benefit_image);
                TextSubTextModel mainBenefit = benefits.get(i);

                title.setText(mainBenefit.title);
                subTitle.setText(mainBenefit.para);
                imageView.setImageResource(imageResource[i]);
                benefitsLayout.addView(view);
            }
        }
    }

    private void bindIntro() {
        // Header and description are set to GONE when empty, so a missing text takes up no space
        // in the layout.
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
        renderBenefits();
    }

    private void openChooseScreen() {
        Intent intent = new Intent(getActivity(), ChooseSharePassActivity.class);
        intent.putExtra("pass_entry_source", "pass profile");
        this.startActivity(intent);
    }
}
