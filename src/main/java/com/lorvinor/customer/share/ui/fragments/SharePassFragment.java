/*
 * Shows one variant's share passes as a swipeable card carousel, with the selected card's rules
 * listed beneath it, or an empty-state message when there are none. The host creates it with
 * newInstance, which stores the variant index in the arguments, then hands over data and a coupon
 * listener through setPassData. The data is rendered only in onActivityCreated, after onCreateView
 * has built the pager, the rules list and both adapters. Each page change runs onPageSelected,
 * which swaps the shared rules list from rulesBySlot and then reports the selected pass's voucher
 * state to the listener. The rules adapter and the pager adapter are inner classes that use the
 * fragment's own members.
 */
package com.lorvinor.customer.share.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.share.models.SharePassDetails;
import com.lorvinor.customer.share.models.SharePassPackage;
import com.lorvinor.customer.share.ui.activities.ChooseSharePassActivity;
import com.lorvinor.customer.ui.utils.EventTracker;
import com.lorvinor.customer.ui.widgets.DepthPageTransformer;
import com.squareup.phrase.Phrase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharePassFragment extends Fragment implements ViewPager.OnPageChangeListener {

    private ViewPager passPager;
    private ListView rulesList;
    private LinearLayout emptyPassView;
    private TextView emptyPassHeader;
    private TextView emptyPassText;
    private AppComponent appConfig;
    private RulesAdapter rulesAdapter;
    private PassPagerAdapter pagerAdapter;
    private ArrayList<String> rules = new ArrayList<>();
    /**
     * Holds the rules of each pass keyed by its pager position, filled in populatePasses. The
     * rules field is the list the adapter actually shows, rebuilt from one slot plus a trailing
     * terms-and-conditions row.
     */
    private SparseArray<ArrayList<String>> rulesBySlot = new SparseArray<>();
    /**
     * Index into the outer list of SharePassDetails.sharePassPackage. It is read from the
     * arguments in onCreate and unboxed in populatePasses.
     */
    private Integer variantIndex;
    private Activity activity;
    private ChooseSharePassActivity.CouponStateListener listener;
    /**
     * Data stored by setPassData and rendered in onActivityCreated, so it must be set before the
     * fragment's activity is created in order to appear.
     */
    private SharePassDetails pendingDetails;

    /**
     * Fills a fresh map through EventTracker with parameters taken from the app component. The map
     * is the payload of the terms-and-conditions click event.
     */
    private Map<String, String> buildAnalyticsParams() {
        HashMap<String, String> map = new HashMap<>();
        EventTracker tracker = new EventTracker();
        tracker.putParams(appConfig, (Map) map);
        tracker.putStringParams(appConfig, map);

        return map;
    }

    /**
     * The index is stored under km_variant_index so that it survives fragment re-creation and is
     * read back in onCreate.
     */
    public static SharePassFragment newInstance(int variantIndex) {
        SharePassFragment fragment = new SharePassFragment();
        Bundle args = new Bundle();
        args.putInt("km_variant_index", variantIndex);
        fragment.setArguments(args);
        return fragment;
    }

    public SharePassPackage getCurrentPass() {
        return pagerAdapter.getCurrentPass();
    }

    /**
     * Unlike getCurrentPass, this returns null before onCreateView has made the pager adapter. It
     * also returns null when no pass is at the pager's current position.
     */
    public String getCurrentPackageId() {
        SharePassPackage currentPass = null;
        if (pagerAdapter != null) {
            currentPass = pagerAdapter.getCurrentPass();
        }
        if (currentPass != null) {
            return currentPass.packageId;
        }
        return null;
    }

    /**
     * Pushes the current pass's voucher applicability and coupon text to the listener. Nothing is
     * sent when there is no listener or no pass at the current position.
     */
    public void notifyVoucherState() {
        SharePassPackage selected = pagerAdapter.getCurrentPass();
        if (listener != null && selected != null) {
            listener.onCouponStateChanged(selected.isVoucherApplicable, selected.couponApplicableText);
        }
    }

    public void setRulesVisibility(int visibility) {
        if (rulesList != null) {
            rulesList.setVisibility(visibility);
        }
    }

    /** Selects the pass at the position given (its card and rules). */
    public void selectPackage(int position) {
        setCurrentPage(position);
    }

    /**
     * Out-of-range pages, and calls made before the view exists, are ignored. The listener is
     * notified even when the pager is already on that page, so selecting the same pass again
     * re-sends its voucher state.
     */
    public void setCurrentPage(int page) {
        if (passPager != null && page >= 0 && page < pagerAdapter.getCount()) {
            passPager.setCurrentItem(page);
            notifyVoucherState();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int page) {
        // Replaces the shown rules with the selected slot's rules and re-appends the terms row, so
        // the last row stays the clickable link that RulesAdapter expects.
        if (rulesBySlot.size() >= page) {
            rules.clear();
            rules.addAll(rulesBySlot.get(page));
            rules.add(getString(R.string.t_c));
            rulesAdapter.notifyDataSetChanged();
        }
        // Calling setCurrentPage for the page already shown is what notifies the coupon listener
        // after a swipe.
        setCurrentPage(page);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point onCreateView has run, so the views that showPasses touches exist.
        if (pendingDetails != null) {
            showPasses(pendingDetails);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for onCreate, which needs the application object to fetch the app component.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            variantIndex = Integer.valueOf(getArguments().getInt("km_variant_index"));
        }
        // Casts the application to its custom type to get the component. The component is later
        // passed to EventTracker when building analytics parameters.
        OlaApp mApp = (OlaApp) activity.getApplication();
        this.appConfig = mApp.getAppComponent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_pass_items, container, false);
        passPager = (ViewPager) view.findViewById(R.id.share_pass_details);
        rulesList = (ListView) view.findViewById(R.id.rules_list);
        emptyPassView = (LinearLayout) view.findViewById(R.id.empty_pass_view);
        emptyPassHeader = (TextView) view.findViewById(R.id.empty_pass_header);
        emptyPassText = (TextView) view.findViewById(R.id.empty_pass_text);
        rulesAdapter = new RulesAdapter(getContext(), rules);
        rulesList.setAdapter(rulesAdapter);
        pagerAdapter = new PassPagerAdapter(getContext());
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so twice the pass_margin integer is converted
        // from dp to pixels. For example, a value of 8 gives 16 dp, which is 32 px at density 2.
        // The negative page margin makes neighbouring cards overlap so their edges show beside the
        // current one.
        int margin = (int) TypedValue.applyDimension(1, (float) (getResources().getInteger(R.integer.pass_margin) * 2), getResources().getDisplayMetrics());
        passPager.setPageMargin(-margin);
        passPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one attached, so nearby cards are
        // not rebuilt while swiping.
        passPager.setOffscreenPageLimit(3);
        passPager.setPageTransformer(true, new DepthPageTransformer());
        // The fragment itself receives page changes, which drive the rules list and the coupon
        // listener.
        passPager.addOnPageChangeListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pendingDetails == null) {
        }
    }

    private void showPasses(SharePassDetails details) {
        // A non-empty outer list goes to populatePasses. A null or empty one hides the pager and
        // rules and shows the empty-state header and text from the same details.
        if (details.sharePassPackage != null && details.sharePassPackage.size() > 0) {
            populatePasses(details);
            return;
        }
        this.emptyPassView.setVisibility(View.VISIBLE);
        this.passPager.setVisibility(View.GONE);
        this.rulesList.setVisibility(View.GONE);
        this.emptyPassHeader.setText(details.noPassHeader);
        this.emptyPassText.setText(details.noPassText);
    }

    public void setPassData(SharePassDetails details, ChooseSharePassActivity.CouponStateListener listener) {
        this.pendingDetails = details;
        this.listener = listener;
    }

    private void populatePasses(SharePassDetails details) {
        ArrayList<SharePassPackage> tempList = new ArrayList();
        // Picks this fragment's variant from the outer list; for example, variantIndex 1 selects
        // the second inner list.
        List<SharePassPackage> passes = details.sharePassPackage.get(this.variantIndex.intValue());

        rulesBySlot.clear();

        int count = passes.size();
        for (int i = 0; i < count; i++) {
            tempList.add((SharePassPackage) passes.get(i));
            // Each pass's rules are stored under its position so that onPageSelected can look them
            // up by page number.
            rulesBySlot.put(i, ((SharePassPackage) passes.get(i)).rulesList);
        }
        this.passPager.setVisibility(View.VISIBLE);
        this.rulesList.setVisibility(View.VISIBLE);
        this.emptyPassView.setVisibility(View.GONE);
        rules.clear();
        // Only the first pass's rules are shown at first, matching the pager's starting page. With
        // no passes, only the terms row is added.
        if (count > 0) {
            rules.addAll(rulesBySlot.get(0));
        }
        rules.add(getString(R.string.t_c));
        rulesAdapter.notifyDataSetChanged();
        // An empty list hides the pager again, leaving only the terms row in the rules list.
        setPassItems(tempList);
    }

    private void setPassItems(ArrayList<SharePassPackage> packageItems) {
        if (packageItems == null || packageItems.size() == 0) {
            passPager.setVisibility(View.GONE);
            return;
        }
        pagerAdapter.setPasses(packageItems);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the fragment's rules list by reference, so changes made there appear after
     * notifyDataSetChanged. Rows are recycled through a holder kept in each row's tag.
     */
    class RulesAdapter extends BaseAdapter implements View.OnClickListener {
        private ArrayList<String> rules;

        private final LayoutInflater inflater;

        public RulesAdapter(Context context, ArrayList<String> list) {
            this.rules = list;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return this.rules != null ? this.rules.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return this.rules != null ? this.rules.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            RulesItemHolder holder;
            if (view == null) {
                view = this.inflater.inflate(R.layout.share_pass_rules_list, null, false);
                holder = new RulesItemHolder();
                holder.valueView = (TextView) view.findViewById(R.id.value);
                view.setTag(holder);
            } else {
                holder = (RulesItemHolder) view.getTag();
            }
            // Both the text colour and the click listener are set on every branch, because a
            // recycled row may earlier have been the terms row.
            holder.valueView.setText(this.rules.get(i));
            // The last row is the terms and conditions link
            if (i == this.rules.size() - 1) {
                holder.valueView.setTextColor(ContextCompat.getColor(getContext(), R.color.bright_blue));
                holder.valueView.setOnClickListener(this);
            } else {
                holder.valueView.setTextColor(ContextCompat.getColor(getContext(), R.color.ola_pitch_black));
                holder.valueView.setOnClickListener(null);
            }
            return view;
        }

        @Override
        public void onClick(View view) {
            // A click on the terms row only records the share_pass_tnc event with the
            // app-component parameters.
            trackEvent("share_pass_tnc", buildAnalyticsParams());
        }

        public class RulesItemHolder {
            public TextView valueView;
        }
    }

    /**
     * A new EventTracker is made for each event and given the hosting activity.
     */
    private void trackEvent(String event, Map<String, String> params) {
        new EventTracker().track(getActivity(), event, params);
    }

    /**
     * Holds one card page per pass of the selected variant. The list is replaced wholesale by
     * setPasses.
     */
    class PassPagerAdapter extends PagerAdapter {
        Context context;
        List<SharePassPackage> passes = new ArrayList();

        PassPagerAdapter(Context c) {
            this.context = c;
            this.inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
        }

        @Override
        public int getCount() {
            return this.passes.size();
        }

        /**
         * Reads the pager's current item and returns the matching pass. It returns null when the
         * list is empty or the index is past its end.
         */
        SharePassPackage getCurrentPass() {
            int index = passPager.getCurrentItem();
            if (this.passes != null && this.passes.size() > 0 && index < this.passes.size()) {
                return (SharePassPackage) this.passes.get(index);
            }
            return null;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        LayoutInflater inflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // No page is created when the entry at this position is null or the inflater could not
            // be obtained.
            if (this.passes == null || this.passes.get(position) == null || this.inflater == null) {
                return null;
            }
            View itemView = this.inflater.inflate(R.layout.select_os_pass, container, false);
            // The holder binds the pass's values into the card at once and is kept in the view's
            // tag.
            itemView.setTag(new PassCardHolder(itemView, (SharePassPackage) this.passes.get(position)));
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

        public void setPasses(ArrayList<SharePassPackage> passes) {
            this.passes = passes;
        }

        // Rebuild every page whenever the data set changes
        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, which makes ViewPager drop each existing page so
            // instantiateItem runs again with the new passes.
            return -2;
        }
    }

    /**
     * Looks up the card's text views and fills them from one pass when it is constructed. The card
     * is not rebound later.
     */
    class PassCardHolder {
        TextView amountText;
        TextView discountStampText;
        TextView perMonthText;
        TextView discountAmountText;
        TextView headerText;
        TextView subHeaderText;
        SharePassPackage pass;

        public PassCardHolder(View view, SharePassPackage pass) {
            RelativeLayout rlCard = (RelativeLayout) view.findViewById(R.id.rl_card);
            this.headerText = (TextView) view.findViewById(R.id.header);
            this.amountText = (TextView) view.findViewById(R.id.amount);
            this.discountStampText = (TextView) view.findViewById(R.id.discount_stamp);
            this.perMonthText = (TextView) view.findViewById(R.id.txt_per_month);
            this.discountAmountText = (TextView) view.findViewById(R.id.discount_amount);
            this.subHeaderText = (TextView) view.findViewById(R.id.sub_header);
            this.pass = pass;
            bind();
        }

        private void updateDiscount() {
            // Without discount text, both the stamp and the original amount are hidden, leaving
            // only the discounted amount set in bind.
            if (TextUtils.isEmpty(this.pass.discountText)) {
                this.discountStampText.setVisibility(View.GONE);
                this.amountText.setVisibility(View.GONE);
                return;
            }
            this.amountText.setVisibility(View.VISIBLE);
            this.amountText.setText(String.format(getString(R.string.rs_symbol_with_rs), new Object[]{this.pass.amount}));
            this.discountStampText.setVisibility(View.VISIBLE);
            // The discounted_text pattern gets the pass's discount text in its amount placeholder.
            Phrase formatter = Phrase.from(getString(R.string.discounted_text));
            formatter.put("amount", this.pass.discountText);
            this.discountStampText.setText(formatter.format());
            // Strike through the original amount
            this.amountText.setPaintFlags(this.discountStampText.getPaintFlags() | 16);
        }

        public void bind() {
            this.headerText.setText(this.pass.header);
            // The discounted amount is always shown, formatted through a resource format string,
            // whether or not a discount stamp appears.
            this.discountAmountText.setText(String.format(getString(R.string.ola_amount), new Object[]{this.pass.discountedAmount}));
            this.subHeaderText.setText(this.pass.subHeader);
            this.perMonthText.setText(this.pass.text);
            updateDiscount();
        }
    }
}
