/*
 * Drives the share pass landing screen. onCreateView builds the toolbar, a pager of pass cards and
 * a menu list. onResume registers a weak-referenced callback with the booking repository and shows
 * progress. The repository's PassLandingResponse then reaches responseCallback.onSuccess, which
 * fills the pager or the empty view, the headers, the menu items and the history menu visibility.
 * onStop unregisters the callback under the same key. Menu taps come back through
 * onMenuActionSelected. A deep link whose secondary page is "register_pass" opens the register
 * flow once when a "register" menu action arrives.
 */
package yoda.rearch.sharepass;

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
import com.lorvinor.customer.share.models.PassModel;
import com.lorvinor.customer.share.models.PassLandingResponse;
import com.lorvinor.customer.share.models.SharePassMenuItem;
import com.lorvinor.customer.share.ui.activities.ChooseSharePassActivity;
import com.lorvinor.customer.share.ui.activities.SharePassDetailsActivity;
import com.lorvinor.customer.share.ui.activities.SharePassHistoryListActivity;
import com.lorvinor.customer.share.ui.activities.SharePassMenuAdapter;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.customer.ui.widgets.DepthPageTransformer;
import com.lorvinor.customer.utils.DialogHelper2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.parceler.Parcels;

import yoda.analytics.AnalyticsTracker;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.models.ScreenInsets;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.utils.StringUtils;

public class NewSharePassFragment extends BaseFragment implements View.OnClickListener,
        SharePassMenuAdapter.MenuItemClickListener {

    private Toolbar toolbar;
    /**
     * Set only in onCreateOptionsMenu, so it may still be null when data arrives. Both places set
     * its visibility from landingData.
     */
    private MenuItem historyMenuItem;
    /**
     * Deep-link secondary page captured in onCreateView. It is cleared once the register flow is
     * opened, so later responses do not reopen it.
     */
    private String secondaryPage;
    /**
     * Null until the first successful response. Benefits and menu actions read it.
     */
    private PassLandingResponse landingData;
    private AppComponent customerSession;
    private BookingRepository passDataManager;
    private DialogHelper2 errorHandler;
    private PassPagerAdapter passPagerAdapter;
    private ViewPager passPager;
    private View noPassView;
    private TextView headerText, subHeaderText, benefitsButton;
    private View menuDivider;
    private RecyclerView menuItemsList;
    private View progressBar;
    private SharePassMenuAdapter menuAdapter;

    /**
     * Kept in a field because the repository receives only a WeakReference to it. This strong
     * reference keeps it alive while the fragment exists.
     */
    ResultCallback responseCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            // Responses can arrive after the fragment has detached. Without this guard, the UI
            // calls below would run with no activity.
            if (!isAdded()) {
                return;
            }
            // Maps the throwable to an error code and shows a dialog. Dismissing the dialog
            // removes this fragment.
            ErrorMapper.handleError(ErrorMapper.getErrorCode(throwable), errorHandler, getActivity(),
                    new DialogHelper2.DismissListener() {
                        @Override
                        public void onDismiss() {
                            getNavigator().removeFragment(NewSharePassFragment.this);
                        }
                    });
        }

        @Override
        public void onSuccess(Object object) {
            if (!isAdded()) {
                return;
            }
            landingData = (PassLandingResponse) object;
            if(historyMenuItem != null) {
                historyMenuItem.setVisible(landingData.mShowHistory);
            }
            // When passes are present, the pager shows them. Otherwise the empty-state view takes
            // its place.
            if (StringUtils.hasItems(landingData.passDetails)) {
                passPagerAdapter.setPasses(landingData.passDetails);
                passPager.setVisibility(View.VISIBLE);
                noPassView.setVisibility(View.GONE);
            } else {
                passPager.setVisibility(View.GONE);
                noPassView.setVisibility(View.VISIBLE);
            }
            // The benefits button is revealed only after a successful response.
            benefitsButton.setVisibility(View.VISIBLE);
            ArrayList<SharePassMenuItem> items = landingData.mSharePassMenuItems;
            if (items != null && items.size() > 0) {
                menuDivider.setVisibility(View.VISIBLE);
                menuAdapter.setItems(items);
                SharePassMenuItem item = null;
                // Every non-null item's action is passed to handleMenuAction, so a pending deep
                // link can open the register flow from the loaded menu.
                for (int i = 0; i < items.size(); i++) {
                    item = items.get(i);
                    if (item != null) {
                        handleMenuAction(item.action);
                    }
                }
            } else {
                menuDivider.setVisibility(View.GONE);
            }
            if (StringUtils.isNotEmpty(landingData.mHeader)) {
                headerText.setText(landingData.mHeader);
                headerText.setVisibility(View.VISIBLE);
            } else {
                headerText.setVisibility(View.GONE);
            }
            if (StringUtils.isNotEmpty(landingData.mSubHeader)) {
                subHeaderText.setText(landingData.mSubHeader);
                subHeaderText.setVisibility(View.VISIBLE);
            } else {
                subHeaderText.setVisibility(View.GONE);
            }
            // Hides the progress indicator that onResume showed.
            progressBar.setVisibility(View.GONE);
            // Offers are shown right away whenever the response carries a referral strip.
            if(landingData.mReferralStripModal != null) {
                com.lorvinor.customer.utils.StringUtils.showOffers(getActivity(), landingData.mReferralStripModal.mOffersResponse);
            }
        }
    };

    // Opens the register flow once when the screen was launched for the register_pass secondary page
    private void handleMenuAction(String action) {
        if (StringUtils.isNotEmpty(secondaryPage) && "register_pass".equals(secondaryPage)) {
            switch (action) {
                case "register":
                // Cleared before navigating. Because onResume re-registers on every return, a
                // later response would otherwise open the register flow again.
                secondaryPage = null;
                openRegisterPass();
                break;

                case "buy":

                break;

                case "refer":

                break;
            }
        }
    }

    /**
     * Sends the "SP Share Passes shown" event with the action name under "SP action taken".
     */
    private void trackSharePassAction(String actionName) {
        HashMap<String, String> shareTrack = new HashMap<String, String>();
        shareTrack.put("SP action taken", actionName);
        AnalyticsTracker.track("SP Share Passes shown", shareTrack);
    }

    private void openPassHistory() {
        Intent i = new Intent(getActivity(), SharePassHistoryListActivity.class);
        startActivity(i);
    }

    /**
     * Opens pass selection, tagging the entry source as "pass profile".
     */
    private void openChoosePass() {
        Intent intent = new Intent(getActivity(), ChooseSharePassActivity.class);
        intent.putExtra("pass_entry_source", "pass profile");
        startActivity(intent);
    }

    /**
     * Does nothing, not even tracking, when the response had no intro block. The block is wrapped
     * with Parcels under "key_intro_block", the key SharePassBenefitFragment unwraps.
     */
    private void openBenefits() {
        if (landingData.mSharePassIntroBlock == null) {
            return;
        }
        AnalyticsTracker.track("SP benefits click");
        Bundle args = new Bundle();
        args.putParcelable("key_intro_block", Parcels.wrap(landingData.mSharePassIntroBlock));
        getNavigator().navigate(NavDestination.SHARE_PASS_BENEFITS_CLICKED, args);
    }

    private void openRegisterPass() {
        AnalyticsTracker.track("SP register pass option click");
        getNavigator().navigate(NavDestination.SHARE_PASS_REGISTER);
    }

    @Override
    public void onClick(View v) {
        // Only the benefits button is routed through this listener.
        switch (v.getId()) {
            case R.id.pass_benefits:
                openBenefits();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears existing items first so this menu does not stack on items already inflated by the
        // host.
        menu.clear();
        inflater.inflate(R.menu.menu_history, menu);
        historyMenuItem = menu.findItem(R.id.item_history);
        // Stays hidden until landing data has been loaded.
        historyMenuItem.setVisible(landingData != null ? landingData.mShowHistory : false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.activity_share_pass, container, false);
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);

        // Requires an AppCompatActivity host; the toolbar becomes its action bar.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackSharePassAction("back");
                // Back is always tracked. What happens next depends on the host type, and for any
                // other host only the tracking runs.
                if(activity instanceof NewMainActivity) {
                    activity.onBackPressed();
                } else if (activity instanceof MainActivity) {
                    ((MainActivity) activity).handleBackNavigation();
                }
            }
        });
        if(activity instanceof NewMainActivity) {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_fab));
        } else if (activity instanceof MainActivity) {
            toolbar.setNavigationIcon(getResources().getDrawable(2131232308));
        }

        passPagerAdapter = new PassPagerAdapter(getActivity());
        // Page overlap in pixels is twice the pass_margin_landing integer, taken as dp. For
        // example, 16 gives 32dp, which is 64px at density 2.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getInteger(R.integer.pass_margin_landing) * 2, getResources().getDisplayMetrics());
        passPager = (ViewPager) root.findViewById(R.id.share_pass_details);
        // A negative page margin makes neighbouring pass cards overlap the current one.
        passPager.setPageMargin(-margin);
        passPager.setAdapter(passPagerAdapter);
        // Keeps up to three pages on each side of the current page alive.
        passPager.setOffscreenPageLimit(3);
        // The boolean is the drawing-order flag passed alongside DepthPageTransformer.
        passPager.setPageTransformer(true, new DepthPageTransformer());

        noPassView = root.findViewById(R.id.no_pass_view);
        headerText = (TextView) root.findViewById(R.id.header);
        subHeaderText = (TextView) root.findViewById(R.id.sub_header);
        benefitsButton = (TextView) root.findViewById(R.id.pass_benefits);
        benefitsButton.setOnClickListener(this);

        menuDivider = root.findViewById(R.id.menu_devider);
        menuItemsList = (RecyclerView) root.findViewById(R.id.menu_items);
        // Menu taps are delivered back to onMenuActionSelected on this fragment.
        menuAdapter = new SharePassMenuAdapter(this);

        menuItemsList.setLayoutManager(new LinearLayoutManager(getContext()));
        menuItemsList.setItemAnimator(new DefaultItemAnimator());
        menuItemsList.setAdapter(menuAdapter);
        
        errorHandler = new DialogHelper2(getActivity());
        customerSession = AppComponent.from(getActivity());
        passDataManager = customerSession.getBookingRepository();
        progressBar = root.findViewById(R.id.progress_bar);
        // Read again on every view creation, so a recreated view picks up the current deep-link
        // value.
        secondaryPage = customerSession.getDeepLinkInfo().getSecondaryPage(true);
        return root;
    }

    @Override
    public void onDestroyView() {
        // Cleared with the view; onResume and onStop check for null before using it.
        passDataManager = null;
        customerSession = null;
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_history:
                openPassHistory();
                AnalyticsTracker.track("Pass history click");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (passDataManager != null) {
            // Registers under "SharePassLandingScreen", the same key onStop unregisters. Each
            // resume registers again and shows progress until the next success.
            passDataManager.register(new WeakReference<ResultCallback>(responseCallback), "SharePassLandingScreen");
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (passDataManager != null) {
            passDataManager.unregister("SharePassLandingScreen");
        }
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // screenInsets is inherited from BaseFragment.
        ScreenInsets insets = screenInsets;
        applyTopInset(insets);
    }

    /**
     * Pager adapter over PassModel cards. Each page's own root view is its key object.
     */
    class PassPagerAdapter extends PagerAdapter {
        ArrayList<PassModel> passes = new ArrayList<PassModel>();
        Context context;
        LayoutInflater inflater;

        PassPagerAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        private void trackPassDetailsView() {
            HashMap<String, String> shareTrack = new HashMap<String, String>();
            shareTrack.put("SP action taken", "pass details");
            AnalyticsTracker.track("SP Share Passes shown", shareTrack);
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
        public Object instantiateItem(ViewGroup container, int position) {
            if (passes == null || passes.get(position) == null || inflater == null) {
                return null;
            }
            View view = inflater.inflate(R.layout.share_pass_landing_pager_item, container, false);
            final PassItemViewHolder holder = new PassItemViewHolder(view);
            final PassModel passModel = passes.get(position);
            holder.bind(passModel);
            holder.passContent.setVisibility(View.VISIBLE);
            // Card is marked selected and its content shown on every page.
            holder.passCard.setSelected(true);
            holder.passCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackPassDetailsView();
                    // Opens details for this pass, passing the card view along with the model.
                    SharePassDetailsActivity.start(getActivity(), passModel, holder.passCard);
                }
            });
            view.setTag(holder);
            // The added view is returned as the page key, which matches the identity check in
            // isViewFromObject.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Assumes each page root, inflated from share_pass_landing_pager_item, is a
            // LinearLayout.
            container.removeView((LinearLayout) object);
        }

        /**
         * Replaces the list reference. Because getItemPosition returns POSITION_NONE, every page
         * is rebuilt.
         */
        public void setPasses(ArrayList<PassModel> passes) {
            this.passes = passes;
            notifyDataSetChanged();
        }

        // Forces pages to be recreated whenever the data set changes
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    @Override
    public void onMenuActionSelected(int position, String action) {

        switch (action) {
            case "buy":
                trackSharePassAction("buy a new pass");
                openChoosePass();
                break;

            // Opens the offers screen only when the loaded response has offers; otherwise it shows
            // a generic error with no code.
            case "refer":
                if(landingData.mReferralStripModal != null && landingData.mReferralStripModal.mOffersResponse != null) {
                    com.lorvinor.customer.utils.StringUtils.showOffers(getFragmentManager(), R.id.container,
                            landingData.mReferralStripModal.mOffersResponse, 2131233628);
                    Map<String,String> referTrackData = new HashMap<>();
                    referTrackData.put("Source","Pass Home Page");
                    AnalyticsTracker.track("SP refer pass click", referTrackData);
                } else {
                    ErrorMapper.handleError(null,errorHandler,getActivity(),false);
                }
                break;

            // Menu "register" opens the flow directly, without touching the deep-link state.
            case "register":
                openRegisterPass();
                break;
        }
    }

    /**
     * Pads the root view's top by the inset height. Does nothing if there is no view yet or no
     * insets.
     */
    private void applyTopInset(ScreenInsets insets) {
        if(getView() != null) {
            if(insets != null) {
                getView().setPadding(0, insets.top, 0,0);
                getView().requestLayout();
            }
        }
    }
}
