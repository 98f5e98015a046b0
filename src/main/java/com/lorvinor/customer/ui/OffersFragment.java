/*
 * Loads the customer's offers and referral details from the network and lays out the screen
 * according to how many offers come back and whether the referral scheme is on. onResume, and each
 * connectivity event received through EventBus between onStart and onStop, call showLoading when
 * online or showError when offline. showLoading asks appComponent.fetchOffers for data tagged with
 * TAG, and onStop cancels those requests. The result comes back through responseCallback, which
 * fills views that onCreateView looked up, so the view must exist before a response lands. The
 * share button opens InviteChannelFragment with the texts from the last response, and the help
 * link opens a self-serve page.
 */
package com.lorvinor.customer.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.ConnectivityChangedEvent;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.OfferItem;
import com.lorvinor.customer.model.OffersResponse;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.ui.utils.SelfServeHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;
import yoda.rearch.models.ScreenInsets;
import yoda.utils.StringUtils;

public class OffersFragment extends Fragment implements View.OnClickListener {
    /**
     * Tag given to each offers request, so onStop can cancel them all, and reused to name this
     * fragment.
     */
    public static final String TAG = OffersFragment.class.getSimpleName();
    private Toolbar toolbar;
    private SharedPreferences preferences;
    private ProgressBar progressBar;
    private ViewStub errorStub;
    private TextView lessCouponsText;
    private TextView inviteShareText;
    private TextView couponValueButton;
    private ImageView referralButtonPointer;
    private TextView noCouponsText;
    private TextView referralValueText;
    private TextView helpOffersText;
    private ListView offersList;
    private int referrerEarnings;
    private int refereeEarnings;
    protected boolean referralSchemeOn;
    private AppComponent appComponent;
    /**
     * Kept in a field because fetchOffers receives only a WeakReference to it, and this strong
     * reference keeps the callback reachable while the fragment lives.
     */
    private ResultCallback responseCallback;
    private AlertDialog dialog;
    /**
     * Last response delivered while the fragment was added, including non-success ones.
     * showInviteChannel reads all of its share texts from here, so it must be set before that
     * method runs.
     */
    private OffersResponse offersResponse;

    ArrayList<OfferItem> offers;
    private OffersAdapter offersAdapter;
    private Activity activity;

    /**
     * Static, so shared by every instance, and set to true by both onSuccess and onFailure.
     */
    public static boolean responseReceived = false;


    public OffersFragment() {
        // Built in the constructor so the same callback object serves every load, which keeps the
        // field and the weak reference pointing at one instance.
        responseCallback = new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                responseReceived = true;
                progressBar.setVisibility(View.GONE);
                // The response can arrive after the fragment has left its activity, so nothing
                // touching getView, getString or the activity runs unless the fragment is still
                // added.
                if (isAdded() && activity != null) {
                    offersResponse = (OffersResponse) response;
                    // The status is compared case-insensitively, so "success" and "Success" both
                    // take this branch.
                    if ("SUCCESS".equalsIgnoreCase(offersResponse.status)) {
                        referralSchemeOn = offersResponse.isReferralSchemeOn();
                        referrerEarnings = offersResponse.referrerEarns;
                        refereeEarnings = offersResponse.refereeEarns;

                        // Replaces the referral code shown from preferences in onCreateView with
                        // the one from the server.
                        referralValueText.setText(offersResponse.getReferralCode());

                        UserProfile customerProfile = appComponent.getCustomerProfile();
                        // Saves the scheme flag and both earnings amounts on the shared profile so
                        // other screens read the same values.
                        customerProfile.setReferralSchemeForUser(referralSchemeOn, refereeEarnings, referrerEarnings);
                        customerProfile.storeReferralUrls(offersResponse.referralUrls);

                        offers = offersResponse.offersList;
                        LinearLayout noCouponsLayout = (LinearLayout) getView().findViewById(R.id.no_coupons_layout);
                        LinearLayout lessCouponsLayout = (LinearLayout) getView().findViewById(R.id.less_coupons_layout);

                        noCouponsText.setText(offersResponse.getCouponAvailabilityText());

                        // Sets the default visibility of the share button. The branches below may
                        // override it for the empty-list case.
                        if (!referralSchemeOn) {
                            couponValueButton.setVisibility(View.GONE);
                        } else {
                            couponValueButton.setVisibility(View.VISIBLE);
                            couponValueButton.setText(offersResponse.getShareButtonLabel());
                        }

                        // A null list is treated the same as an empty one.
                        if (offers == null || offers.size() == 0) {
                            noCouponsLayout.setVisibility(View.VISIBLE);
                            noCouponsText.setVisibility(View.VISIBLE);
                            // With no offers and no referral scheme, the screen shows only the
                            // fixed no-coupons string and hides the pointer, the code and the
                            // button.
                            if (!referralSchemeOn) {
                                referralButtonPointer.setVisibility(View.GONE);
                                noCouponsText.setVisibility(View.INVISIBLE);
                                inviteShareText.setText(getString(R.string.referral_scheme_off_no_coupons));
                                referralValueText.setVisibility(View.GONE);
                                couponValueButton.setVisibility(View.GONE);
                            } else {
                                inviteShareText.setText(offersResponse.getAcquireCouponText());
                                referralValueText.setVisibility(View.VISIBLE);
                                couponValueButton.setVisibility(View.VISIBLE);
                                lessCouponsLayout.setVisibility(View.GONE);
                                // Simulates a tap on the share button, so onClick runs
                                // showInviteChannel and logs the "Earn free rides" event. The
                                // invite sheet then opens on its own when there are no offers to
                                // show, but only if the fragment is resumed.
                                couponValueButton.performClick();
                            }
                        } else {
                            // Fewer than three offers: the list is shown with the referral prompt below it
                            if (offers.size() < 3) {
                                noCouponsLayout.setVisibility(View.GONE);
                                offersList.setVisibility(View.VISIBLE);
                                // getDimension returns a value already scaled to pixels, so it is
                                // applied in COMPLEX_UNIT_PX to avoid scaling it a second time.
                                inviteShareText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.xmedium));
                                referralValueText.setVisibility(View.GONE);
                                // A new adapter is built on each successful load, so the list
                                // always reflects the latest response rather than an older one.
                                offersAdapter = new OffersAdapter(activity, offers, null, false);
                                offersList.setAdapter(offersAdapter);
                                lessCouponsLayout.setVisibility(View.VISIBLE);
                                if (!referralSchemeOn) {
                                    lessCouponsText.setVisibility(View.GONE);
                                    lessCouponsLayout.findViewById(R.id.less_coupons_pointer).setVisibility(View.GONE);
                                } else {
                                    // The server text replaces the default set in onCreateView
                                    // only when it is non-empty. Otherwise the default stays.
                                    if (StringUtils.isNotEmpty(offersResponse.getMoreMouponsText)) {
                                        lessCouponsText.setText(offersResponse.getMoreMouponsText);
                                    }
                                }
                            } else {
                                // With three or more offers, for example five, the list is shown
                                // alone, with no referral code and no less-coupons prompt.
                                noCouponsLayout.setVisibility(View.GONE);
                                offersList.setVisibility(View.VISIBLE);
                                offersAdapter = new OffersAdapter(activity, offers, null, false);
                                offersList.setAdapter(offersAdapter);
                                referralValueText.setVisibility(View.GONE);
                                lessCouponsLayout.setVisibility(View.GONE);
                            }
                        }
                    } else if (offersResponse.header != null && offersResponse.text != null) {
                        // The arguments are passed as text first and header second, matching
                        // showDialog's parameter order.
                        showDialog(offersResponse.text, offersResponse.header);
                    }
                }

            }

            @Override
            public void onFailure(Throwable error) {
                OLog.log("RidesRequest failed", error);
                // The flag is set and the spinner hidden before the isAdded check, just as in
                // onSuccess.
                responseReceived = true;
                progressBar.setVisibility(View.GONE);
                if (isAdded() && activity != null) {
                    showDialog(getString(R.string.generic_failure_desc), getString(R.string.generic_failure_header));
                }
            }
        };
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the callback, the toolbar and showDialog, which all use this stored activity.
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The share button opens the invite sheet and then logs the referrer's earnings as a
            // string, so 100 is sent as "100".
            case R.id.coupon_value_text:
                showInviteChannel();
                String referralValue = String.valueOf(referrerEarnings);
                Map<String, String> eventProperties = new HashMap<String, String>();
                eventProperties.put("referral value", referralValue);
                Analytics.trackEvent("Earn free rides", eventProperties);
                break;
            // The help link gathers device and user details into one map and passes them to the
            // self-serve page it opens.
            case R.id.help_offers:
                HashMap<String, String> properties = new HashMap<String, String>();
                SelfServeHelper eventTracker = new SelfServeHelper();
                eventTracker.addDeviceInfo(appComponent.getDataManager(), properties);
                eventTracker.addUserInfo(appComponent.getDataManager(), properties);
                eventTracker.openPage(getActivity(), "Offers and free rides", properties);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // appComponent is fetched here, so every later step that uses it depends on onCreate
        // having run first.
        appComponent = ((OlaApp) getActivity().getApplication()).getAppComponent();
        HashMap<String, String> offersAnalyticsProperties = new HashMap<String, String>();
        // The offers count comes from the stored profile, so it reflects earlier data and not the
        // load this screen is about to start.
        offersAnalyticsProperties.put("offers count", String.valueOf(appComponent.getCustomerProfile().getTotalOffersCount()));
        Analytics.trackEvent("Offers & Free Rides", offersAnalyticsProperties);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offers, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Navigation back goes through MainActivity.goBack, which requires this fragment to be
        // hosted by MainActivity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)activity).goBack();
            }
        });
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_loading);
        errorStub = (ViewStub) view.findViewById(R.id.stub_sad_error);

        offersList = (ListView) view.findViewById(R.id.list_view);
        helpOffersText = (TextView) view.findViewById(R.id.help_offers);
        helpOffersText.setOnClickListener(this);
        lessCouponsText = (TextView) view.findViewById(R.id.less_coupons_text);
        inviteShareText = (TextView) view.findViewById(R.id.invite_share_text);
        couponValueButton = (Button) view.findViewById(R.id.coupon_value_text);
        referralValueText = (TextView) view.findViewById(R.id.referral_value);
        referralButtonPointer = (ImageView) view.findViewById(R.id.referral_button_pointer);
        noCouponsText = (TextView) view.findViewById(R.id.no_coupons_text);
        // Kept invisible until a response decides whether the no-coupons text applies.
        noCouponsText.setVisibility(View.INVISIBLE);

        // Shows the code saved in preferences, or blank if none is stored, until a response
        // supplies the current one.
        referralValueText.setText(preferences.getString("referral_code", ""));
        lessCouponsText.setText(getString(R.string.less_coupons_text));
        toolbar.setTitle(getString(R.string.offers_free_rides));
        // The footer is inflated against offersList so it gets list layout params, but with
        // attachToRoot false, because addFooterView attaches it.
        ViewGroup viewGroup = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.view_coupons_edge_footer, offersList, false);
        final Bitmap bitmapSummary = BitmapFactory.decodeResource(getResources(), R.drawable.serrated_ticket_filter);
        BitmapDrawable drawableSummary = new BitmapDrawable(bitmapSummary);
        // The serrated ticket bitmap repeats only along X, so its edge runs across the full footer
        // width while keeping its height.
        drawableSummary.setTileModeX(Shader.TileMode.REPEAT);
        drawableSummary.setDither(true);
        viewGroup.findViewById(R.id.bg_summary_bitmap).setBackgroundDrawable(drawableSummary);

        // The footer is added here, before the callback sets any adapter on the list.
        offersList.addFooterView(viewGroup);

        couponValueButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The single dialog field is wrapped in a list for the shared dismiss helper, so a dialog
        // still showing is closed with the view.
        com.lorvinor.customer.utils.StringUtils.dismissDialogs(new ArrayList<Dialog>(Arrays.asList(dialog)));
    }

    /**
     * Delivered by EventBus only while registered, which is from onStart to onStop. Regaining a
     * connection reloads the offers, and losing it shows the error stub.
     */
    public void onEvent(ConnectivityChangedEvent event) {
        if (event.isConnected()) {
            showLoading();
        } else {
            showError();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a fresh load when online, so returning to the screen always refreshes
        // the offers.
        if (com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            showLoading();
        } else {
            showError();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so connectivity events reach this
        // fragment only while it is started.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
        // Cancels the requests issued under TAG by loadOffers.
        appComponent.cancelRequests(TAG);
    }

    public void loadOffers() {
        // Passes only a weak reference to the callback, so the request does not keep the callback
        // alive. The strong reference stays in the responseCallback field.
        appComponent.fetchOffers(new WeakReference<ResultCallback>(responseCallback), TAG, "create", "all", null);
    }

    /**
     * Each call starts a new request. onResume and a connectivity event can therefore both trigger
     * a load.
     */
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        loadOffers();
        errorStub.setVisibility(View.GONE);
    }

    public void showError() {
        // The first VISIBLE call inflates the stub's layout, and later calls on the stub toggle
        // the inflated view.
        errorStub.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    protected void showDialog(final String text, final String header) {
        activity.getApplicationContext();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
        // Stored in the dialog field so onDestroyView can dismiss it. Each call replaces the
        // previous reference.
        dialog = new AlertDialog.Builder(activity).setView(view).create();
        ((TextView) view.findViewById(R.id.item_header)).setText(header);
        ((TextView) view.findViewById(R.id.item_message)).setText(text);
        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showInviteChannel() {
        // Does nothing unless the fragment is resumed, which also makes the performClick in
        // onSuccess open the sheet only while the screen is in front.
        if (isResumed()) {
            Bundle bundle = new Bundle();
            bundle.putString("whatsapp_content", offersResponse.getWhatsappContent());
            bundle.putString("referral_code", offersResponse.getReferralCode());
            bundle.putString("email_content", offersResponse.getEmailContent());
            bundle.putString("email_subject", offersResponse.getEmailSubject());
            bundle.putString("twitter_content", offersResponse.getTwitterContent());
            bundle.putString("sms_content", offersResponse.getSmsContent());
            bundle.putString("share_text", offersResponse.getShareText());
            bundle.putString("share_footer", offersResponse.getShareFooter());
            bundle.putString("fb_content", offersResponse.getFbContent());
            bundle.putString("fbm_content", offersResponse.getFbmContent());
            bundle.putString("invite_channel_title", offersResponse.inviteChannelTitle);
            FragmentManager fragmentManager = getFragmentManager();
            // Runs any queued transactions first, so findFragmentByTag can see a sheet committed
            // by an earlier tap that has not executed yet.
            fragmentManager.executePendingTransactions();
            InviteChannelFragment inviteChannelFragment = InviteChannelFragment.newInstance(bundle, new ScreenInsets(0, 0, 0, 0));
            String tag = inviteChannelFragment.getClass().getSimpleName();
            // Only add the invite sheet when it is not already on screen
            Fragment processingFragment = fragmentManager.findFragmentByTag(tag);
            if (processingFragment == null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Uses the same slide pair for entering and for the back-stack pop, so the sheet
                // slides up on open and down on close.
                fragmentTransaction.setCustomAnimations(R.anim.slideup, R.anim.slidedown, R.anim.slideup, R.anim.slidedown);
                fragmentTransaction.add(R.id.container, inviteChannelFragment, tag);
                // Adding to the back stack lets the back button remove the sheet and return to the
                // offers list.
                fragmentTransaction.addToBackStack(tag);
                fragmentTransaction.commit();
            }
        }
    }
}
