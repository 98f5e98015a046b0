/*
 * Shows the pass landing screen: a pager of pass cards, optional header and sub-header, a menu
 * list, a benefits link and a history item in the toolbar. onCreateView wires the views and the
 * repository and reads the deep-link secondary page. onResume registers responseCallback with the
 * repository under a fixed key and shows the loader, and onStop unregisters it. Each landing
 * response fills the views, toggles the history item and may open the register screen once if the
 * deep link asked for it. Menu taps, the benefits link and the history item either start other
 * activities or stack fragments into R.id.container, and back handling depends on the handle_back
 * argument and the host activity type.
 */
package com.lorvinor.customer.share.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.paymentflow.helpers.ErrorMapper;
import com.lorvinor.customer.sharepass.data.BookingRepository;
import com.lorvinor.customer.pass.ui.view.PassItemViewHolder;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.share.models.PassLandingResponse;
import com.lorvinor.customer.share.models.PassModel;
import com.lorvinor.customer.share.models.SharePassMenuItem;
import com.lorvinor.customer.share.ui.fragments.RegisterPassFragment;
import com.lorvinor.customer.share.ui.fragments.SharePassBenefitFragment;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.customer.ui.widgets.DepthPageTransformer;
import com.lorvinor.customer.utils.DialogHelper2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import yoda.analytics.AnalyticsTracker;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.models.ScreenInsets;
import yoda.utils.StringUtils;

public class SharePassLandingFragment extends Fragment implements View.OnClickListener,
        SharePassMenuAdapter.MenuItemClickListener, BackPressListener {

    private ViewPager passPager;
    private TextView headerView;
    private TextView subHeaderView;
    private TextView benefitsView;
    /**
     * Stays null until the first successful response. openBenefits, onMenuActionSelected and
     * onCreateOptionsMenu read it.
     */
    private PassLandingResponse landingResponse;
    private SharePassMenuAdapter menuAdapter;
    private RecyclerView menuRecycler;
    private PassPagerAdapter passAdapter;
    private DialogHelper2 dialogHelper;
    private View progressBar;
    private AppComponent appServices;
    private BookingRepository passHistoryService;
    private View menuDivider;
    private View noPassView;
    private Toolbar toolbar;
    /**
     * Either the options menu or the landing response can come first, so both onCreateOptionsMenu
     * and onSuccess set this item's visibility.
     */
    private MenuItem historyMenuItem;
    /**
     * Comes from the handle_back argument. When it is true, back pops the fragment back stack
     * instead of asking the host activity.
     */
    private boolean handleBack;
    /**
     * The deep-link secondary page. handleMenuAction clears it after use, so the register screen
     * opens only once.
     */
    private String secondaryPage;
    /**
     * Set only by newInstance and applied in onViewCreated. It is kept in a field, not in the
     * arguments bundle.
     */
    private ScreenInsets windowInsets;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Expects the bundle built by newInstance.
        handleBack = getArguments().getBoolean("handle_back");
        View view = inflater.inflate(R.layout.activity_share_pass, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        // The host must be an AppCompatActivity, since its support action bar is replaced by this
        // toolbar.
        final AppCompatActivity hostActivity = (AppCompatActivity) getActivity();
        hostActivity.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackAction("back");
                // Back navigation depends on the host type. For any other host, the tap is only
                // tracked.
                if(hostActivity instanceof NewMainActivity) {
                    hostActivity.onBackPressed();
                } else if(hostActivity instanceof MainActivity) {
                    ((MainActivity) hostActivity).handleBackNavigation();
                }

            }
        });
        if(hostActivity instanceof NewMainActivity) {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_fab));
        } else if(hostActivity instanceof MainActivity) {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_toolbar_back));
        }
        passAdapter = new PassPagerAdapter(getActivity());
        // The landing margin is doubled and converted from dp to pixels, e.g. a value of 8 gives
        // 16 dp, or 48 px at density 3. The negative page margin at the next line makes
        // neighbouring cards overlap, so their edges show beside the current card.
        int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.pass_margin_landing) * 2,
                getResources().getDisplayMetrics());
        passPager = (ViewPager) view.findViewById(R.id.share_pass_details);
        passPager.setPageMargin(-pageMargin);

        passPager.setAdapter(passAdapter);
        // Keeps up to three pages on each side of the current one alive.
        passPager.setOffscreenPageLimit(3);
        passPager.setPageTransformer(true, new DepthPageTransformer());

        noPassView = view.findViewById(R.id.no_pass_view);
        headerView = (TextView) view.findViewById(R.id.header);
        subHeaderView = (TextView) view.findViewById(R.id.sub_header);
        benefitsView = (TextView) view.findViewById(R.id.pass_benefits);
        benefitsView.setOnClickListener(this);

        menuDivider = view.findViewById(R.id.menu_devider);
        menuRecycler = (RecyclerView) view.findViewById(R.id.menu_items);
        menuAdapter = new SharePassMenuAdapter(this);
        menuRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        //Add the animation to recycler view. This handles the list item add and remove animation by default.
        menuRecycler.setItemAnimator(new DefaultItemAnimator());
        menuRecycler.setAdapter(menuAdapter);
        dialogHelper = new DialogHelper2(getActivity());
        appServices = AppComponent.getInstance(getActivity());
        passHistoryService = appServices.getBookingRepository();
        progressBar = view.findViewById(R.id.progress_bar);
        secondaryPage = appServices.getDeepLinkInfo().getSecondaryPage(true);
        return view;

    }

    @Override
    public void onDestroyView() {
        // Clearing the repository makes the null checks in onResume and onStop skip registration
        // once the view is gone.
        passHistoryService = null;
        appServices = null;
        super.onDestroyView();
    }

    // Opens the register screen once when the secondary page asks for it
    private void handleMenuAction(String action) {
        // Acts only when the deep link asked for "register_pass" and a menu item with the
        // "register" action is present. The page is cleared before the screen opens, so later
        // responses or items do not open it again. Buy and refer are ignored here.
        if ((StringUtils.isNotEmpty(secondaryPage) && "register_pass".equals(secondaryPage))) {
            switch (action) {
                case "buy":
                    break;
                case "refer":
                    break;
                case "register":
                    secondaryPage = null;
                    openRegisterPass();
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu before the history menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_history, menu);
        historyMenuItem = menu.findItem(R.id.item_history);
        // The history item stays hidden until a landing response sets mShowHistory.
        historyMenuItem.setVisible(landingResponse != null ? landingResponse.mShowHistory : false);
    }

    /**
     * Sends the shared "SP Share Passes shown" event, with the action name under "SP action
     * taken".
     */
    private void trackAction(String actionName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("SP action taken", actionName);
        AnalyticsTracker.track("SP Share Passes shown", params);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_history:
                openPassHistory();
                AnalyticsTracker.track("Pass history click");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void openPassHistory() {
        Intent historyIntent = new Intent(getActivity(), SharePassHistoryListActivity.class);
        startActivity(historyIntent);
    }

    /**
     * Passed to the repository in onResume as a WeakReference, so this field keeps it alive.
     */
    ResultCallback responseCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            // Responses that arrive while the fragment is detached are ignored, since
            // getActivity() and the views may be unavailable.
            if (!isAdded()) {
                return;
            }
            // Closing the error dialog runs onBackPressed, which leaves the screen in the way
            // handle_back selects.
            ErrorMapper.handleError(ErrorMapper.parseError(error), dialogHelper, getActivity(), new DialogHelper2.DismissListener() {
                @Override
                public void onDismiss() {
                    onBackPressed();
                }
            });
        }

        @Override
        public void onSuccess(Object response) {
            if (!isAdded()) {
                return;
            }
            landingResponse = (PassLandingResponse) response;
            // The menu may not exist yet. In that case onCreateOptionsMenu applies the flag later.
            if (historyMenuItem != null) {
                historyMenuItem.setVisible(landingResponse.mShowHistory);
            }
            // With no passes, the pager is hidden and the no-pass view is shown instead.
            if (StringUtils.hasItems(landingResponse.passDetails)) {
                passAdapter.setPasses(landingResponse.passDetails);
                passPager.setVisibility(View.VISIBLE);
                noPassView.setVisibility(View.GONE);
            } else {
                passPager.setVisibility(View.GONE);
                noPassView.setVisibility(View.VISIBLE);
            }
            // The benefits link appears after any successful response, even without passes.
            // openBenefits does nothing if the intro block is missing.
            benefitsView.setVisibility(View.VISIBLE);
            ArrayList<SharePassMenuItem> sharePassMenuItems = landingResponse.mSharePassMenuItems;
            if (sharePassMenuItems != null && sharePassMenuItems.size() > 0) {
                menuDivider.setVisibility(View.VISIBLE);
                menuAdapter.setMenuItems(sharePassMenuItems);
                // Each non-null item's action goes to handleMenuAction, which is how a deep link
                // to "register_pass" opens the register screen without a tap.
                for (SharePassMenuItem item : sharePassMenuItems) {
                    if (item != null) {
                        handleMenuAction(item.action);
                    }
                }
            } else {
                menuDivider.setVisibility(View.GONE);
            }
            if (StringUtils.isNotEmpty(landingResponse.mHeader)) {
                headerView.setText(landingResponse.mHeader);
                headerView.setVisibility(View.VISIBLE);
            } else {
                headerView.setVisibility(View.GONE);
            }
            if (StringUtils.isNotEmpty(landingResponse.mSubHeader)) {
                subHeaderView.setText(landingResponse.mSubHeader);
                subHeaderView.setVisibility(View.VISIBLE);
            } else {
                subHeaderView.setVisibility(View.GONE);
            }
            // Hides the loader that onResume showed.
            progressBar.setVisibility(View.GONE);
            if(landingResponse.mReferralStripModal != null) {
                com.lorvinor.customer.utils.StringUtils.showOffers(getActivity(), landingResponse.mReferralStripModal.mOffersResponse);
            }
        }
    };


    /**
     * Builds one card view per pass for the pager. Tapping a card opens its details screen.
     */
    class PassPagerAdapter extends PagerAdapter {
        ArrayList<PassModel> passes = new ArrayList<>();
        Context context;
        LayoutInflater inflater;

        PassPagerAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        private void trackPassDetailsShown() {
            HashMap<String, String> map = new HashMap<>();
            map.put("SP action taken", "pass details");
            AnalyticsTracker.track("SP Share Passes shown", map);
        }

        @Override
        public int getCount() {
            return passes.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager discard and rebuild every page on
            // notifyDataSetChanged, so setPasses replaces the cards already shown.
            return POSITION_NONE;
        }


        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            if (passes == null || passes.get(position) == null || inflater == null) {
                return null;
            }
            final View view = inflater.inflate(R.layout.share_pass_landing_pager_item, container, false);
            final PassItemViewHolder holder = new PassItemViewHolder(view);
            final PassModel pass = passes.get(position);
            // After binding, the card content is forced visible and the card is marked selected on
            // every page.
            holder.bind(pass);
            holder.passContent.setVisibility(View.VISIBLE);
            holder.passCard.setSelected(true);
            holder.passCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackPassDetailsShown();
                    // Passes the card view to the details screen along with the pass.
                    SharePassDetailsActivity.start(getActivity(), pass, holder.passCard);
                }
            });
            // Each page view is the key object the pager tracks, which is why isViewFromObject
            // compares by identity.
            view.setTag(holder);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

        public void setPasses(ArrayList<PassModel> passes) {
            // Keeps the given list itself rather than a copy, then triggers a full rebuild of the
            // pages.
            this.passes = passes;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the insets from newInstance once getView() is available. Without insets nothing
        // changes.
        applyWindowInsets(windowInsets);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pass_benefits:
                openBenefits();
                break;
        }
    }

    private void openBenefits() {
        // Without an intro block in the response, the benefits tap does nothing.
        if (landingResponse.mSharePassIntroBlock == null) {
            return;
        }
        AnalyticsTracker.track("SP benefits click");
        FragmentManager fm = getFragmentManager();
        Fragment f = SharePassBenefitFragment.newInstance(landingResponse.mSharePassIntroBlock);
        String s = f.getClass().getSimpleName();
        // Uses the fragment's simple class name as the tag, so repeated taps do not stack a second
        // benefits screen.
        if (fm.findFragmentByTag(s) == null) {
            FragmentTransaction trans = fm.beginTransaction();
            trans.setCustomAnimations(R.anim.slideup, R.anim.slidedown, R.anim.slideup, R.anim.slidedown);
            trans.add(R.id.container, f, s);
            // Added to the back stack, so back removes it. This is also what onBackPressed pops
            // when handle_back is set.
            trans.addToBackStack(s);
            trans.commit();
        }
    }

    private void openChoosePass() {
        Intent intent = new Intent(getActivity(), ChooseSharePassActivity.class);
        // Tells the next screen that the pass flow started from the pass profile.
        intent.putExtra("pass_entry_source", "pass profile");
        startActivity(intent);
    }

    private void openRegisterPass() {
        showRegisterPassFragment();
        AnalyticsTracker.track("SP register pass option click");
    }

    /**
     * handle_back goes into the arguments bundle. The insets are only set on the new instance's
     * field.
     */
    public static SharePassLandingFragment newInstance(boolean handleBack, ScreenInsets insets) {
        SharePassLandingFragment sharePassLandingFragment = new SharePassLandingFragment();
        sharePassLandingFragment.windowInsets = insets;
        Bundle args = new Bundle();
        args.putBoolean("handle_back", handleBack);
        sharePassLandingFragment.setArguments(args);
        return sharePassLandingFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (passHistoryService != null) {
            // Registers under the same key that onStop unregisters. Landing data reaches
            // responseCallback through this registration.
            passHistoryService.register(new WeakReference<>(responseCallback), "SharePassLandingScreen");
        }
        // Shown on every resume and hidden only by a successful response.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        if(passHistoryService != null) {
            passHistoryService.unregister("SharePassLandingScreen");
        }
    }

    @Override
    public void onMenuActionSelected(int position, String action) {
        switch (action) {
            case "buy":
                trackAction("buy a new pass");
                openChoosePass();
                break;
            case "refer":
                // Refer needs referral offers in the landing response. Without them a generic
                // error is shown and nothing opens.
                if(landingResponse.mReferralStripModal == null || landingResponse.mReferralStripModal.mOffersResponse == null) {
                    ErrorMapper.handleError(null, dialogHelper, getActivity(), false);
                    return;
                }
                com.lorvinor.customer.utils.StringUtils.showReferralFragment(getFragmentManager(), R.id.container, landingResponse.mReferralStripModal.mOffersResponse, R.drawable.ic_background_invite);
                Map<String, String> params = new HashMap<>();
                params.put("Source", "Pass Home Page");
                AnalyticsTracker.track("SP refer pass click", params);
                break;
            case "register":
                openRegisterPass();
                break;
        }
    }

    /**
     * Uses the same once-only, tag-checked slide-up transaction as openBenefits, but with the
     * register fragment.
     */
    public void showRegisterPassFragment() {
        FragmentManager fm = getFragmentManager();
        Fragment f = RegisterPassFragment.newInstance();
        String s = f.getClass().getSimpleName();
        if (fm.findFragmentByTag(s) == null) {
            FragmentTransaction trans = fm.beginTransaction();
            trans.setCustomAnimations(R.anim.slideup, R.anim.slidedown, R.anim.slideup, R.anim.slidedown);
            trans.add(R.id.container, f, s);
            trans.addToBackStack(s);
            trans.commit();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (isAdded()) {
            // When handle_back is set, back pops the fragment back stack. Otherwise a MainActivity
            // host with a popup controller shows its "BMR" popup.
            if (handleBack) {
                getFragmentManager().popBackStack();
            } else if (getActivity() != null && getActivity() instanceof MainActivity) {
                if (((MainActivity) getActivity()).getPopupController() != null) {
                    ((MainActivity) getActivity()).getPopupController().showPopup("BMR");
                }
            }
        }
        // Back is always reported as handled, so the host does not apply its own back handling
        // after this.
        return true;
    }

    private void applyWindowInsets(ScreenInsets insets) {
        if (getView() != null && insets != null) {
            // Shifts content below the top inset and keeps side and bottom padding at zero.
            getView().setPadding(0, insets.top, 0, 0);
            getView().requestLayout();
        }
    }
}
