/*
 * Shows the invite-and-earn screen: a creative image, the share message, the user's referral code
 * with a copy action, and a list of share channels. Content comes from the fragment arguments when
 * they exist; without arguments it is fetched through the app component's fetchOffers and filled
 * in by offersCallback. Both paths end in populateViews. Tapping a channel goes through onClick to
 * shareVia, which looks up per-channel text and URLs in shareContents and referralUrls. The
 * fragment listens for blur events on the default EventBus between onStart and onStop, and applies
 * any insets passed to newInstance once its view exists.
 */
package com.lorvinor.customer.ui;

import yoda.analytics.Analytics;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.OffersResponse;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.BlurEvent;
import com.lorvinor.customer.ui.utils.SelfServeHelper;
import com.lorvinor.customer.ui.widgets.ChannelListAdapter;
import com.lorvinor.customer.ui.widgets.ShareChannel;
import com.lorvinor.customer.ui.widgets.ChannelProvider;
import com.lorvinor.customer.ui.widgets.InfoDialog;
import com.syrolin.playsdk.util.Logger;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.rearch.core.NewMainActivity;
import yoda.rearch.models.ScreenInsets;
import yoda.utils.StringUtils;

public class InviteChannelFragment extends Fragment implements View.OnClickListener, BackPressListener {
    private TextView referralLinkText, copyCodeText, referralCodeText, shareTextView, friendsHeader, shareFooterView;
    private ImageView closeButton;
    private ProgressBar progressBar;
    private RecyclerView channelList;
    private RelativeLayout rootLayout, referralCodeLayout, creativeContainer;
    private AppCompatImageView creativeImage;
    private ChannelListAdapter channelAdapter;
    private LinearLayout shareCodeLayout;
    private SharedPreferences preferences;
    /**
     * Filled by loadChannels in onCreateView. The adapter and onClick index into this same list,
     * so positions in channelList match it.
     */
    private List<ShareChannel> channels;
    private OffersResponse offersResponse;
    /**
     * Set from the arguments in onCreate or from a successful offers response. While referralCode
     * is null, shareVia shows the unavailable dialog instead of sharing.
     */
    private String shareMessage, shareFooter, emailSubject, referralCode;
    private int creativeResId;
    private Bundle arguments;
    private AppComponent sessionManager;
    private boolean isShuttle;
    /**
     * Sent with a share only when isShuttle is set.
     */
    private String shareLink;
    private Activity activity;
    /**
     * Defaults to true, so the support link shows unless the arguments turn it off.
     */
    private boolean showSupport = true;
    private String inviteTitle;
    private ScreenInsets windowInsets;
    /**
     * Share text keyed by channel id. The "sa" key reuses the SMS content in both the arguments
     * path and the fetch path.
     */
    Map<String, String> shareContents = new HashMap<>();
    /**
     * Per-channel referral URLs, filled only from a fetched offers response. In the arguments
     * path, every lookup in shareVia yields null.
     */
    Map<String, String> referralUrls = new HashMap<>();


    /**
     * Shows the spinner and requests offers. The fragment holds offersCallback strongly in a
     * field, while the request gets only a weak reference to it.
     */
    private void loadOffers() {
        showProgress();
        sessionManager.fetchOffers(new WeakReference<ResultCallback>(offersCallback),
                "InviteChannel", "create", "all", null);
    }

    /**
     * Only ever hides views. When the referral scheme preference is off and the screen is not for
     * the shuttle category, the share text and the code section are hidden. preferences must be
     * set before this runs.
     */
    private void updateReferralVisibility() {
        boolean isReferralActive = preferences.getBoolean("is_referral_scheme_on", false);
        OLog.log("referralSchemeStatus = " + isReferralActive);
        if (!isReferralActive && !isShuttle) {
            shareTextView.setVisibility(View.GONE);
            shareCodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles only between VISIBLE and GONE, so a spinner that is INVISIBLE is left as it is.
     */
    private void hideProgress() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showProgress() {
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Logs a share event with the channel id and the "referrer earns" preference, which is 0 if
     * unset. The event is logged only when a current user exists.
     */
    private void trackShare(final String shareMode) {
        HashMap<String, String> eventProperties = new HashMap<>();
        if (sessionManager.currentUser() != null) {
            eventProperties.put("Channel", shareMode);
            eventProperties.put("referral value", String.valueOf(preferences.getInt("referrer earns", 0)));
            Analytics.trackEvent("Invite and Earn clicked", eventProperties);
        }
    }

    /**
     * Copies the code to the clipboard and shows a toast. A NullPointerException along the way,
     * such as from a missing clipboard service, produces the failure toast instead. Does nothing
     * while detached.
     */
    private void copyReferralCode(final String code) {
        if (null != getActivity()) {
            try {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(
                        Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getActivity().getString(R.string.referral_code_copy),
                        code);
                clipboard.setPrimaryClip(clip);
                Logger.showToast(getActivity(), getActivity().getString(R.string.coupon_copied));
            } catch (NullPointerException e) {
                Logger.showToast(getActivity(), getActivity().getString(R.string.failure_header_uh_oh));
            }
        }
    }

    /**
     * Reveals the content sections and binds the text and the channel adapter. The channel list is
     * filled only from here, so it stays empty until content is ready. Requires onCreateView to
     * have found every view.
     */
    private void populateViews() {
        creativeContainer.setVisibility(View.VISIBLE);
        if (showSupport) {
            referralLinkText.setVisibility(View.VISIBLE);
        }
        referralCodeLayout.setVisibility(View.VISIBLE);
        shareFooterView.setText(shareFooter);
        shareTextView.setText(shareMessage);
        channelList.setAdapter(channelAdapter);
        referralCodeText.setText(referralCode);
        friendsHeader.setText(R.string.text_invite_friends);
    }

    /**
     * Both outcomes hide the spinner and set the shared OffersFragment.responseReceived flag
     * before the attachment check, so the flag is set even after the fragment has gone. UI work
     * runs only while attached, because getString and the dialog need the host activity.
     */
    private ResultCallback offersCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            hideProgress();
            OLog.log("RidesRequest failed", throwable);
            OffersFragment.responseReceived = true;
            if (null != activity && isAdded()) {
                showErrorDialog(getString(R.string.generic_failure_desc), getString(R.string.generic_failure_header));
            }
        }

        @Override
        public void onSuccess(Object object) {
            hideProgress();
            OffersFragment.responseReceived = true;
            if (null != activity && isAdded()) {
                offersResponse = (OffersResponse) object;
                // Status is matched case-insensitively; any other status goes to the error branch.
                if ("SUCCESS".equalsIgnoreCase(offersResponse.status)) {
                    shareMessage = offersResponse.getShareText();
                    shareFooter = offersResponse.getShareFooter();
                    emailSubject = offersResponse.getEmailSubject();
                    referralCode = offersResponse.getReferralCode();
                    // Falls back to the local share-your-code string when the response title is
                    // empty.
                    inviteTitle = StringUtils.isNotEmpty(offersResponse.inviteChannelTitle)?offersResponse.inviteChannelTitle:getString(R.string.text_share_your_code);
                    shareContents.put("wapp", offersResponse.getWhatsappContent());
                    shareContents.put("fbmsgr", offersResponse.getFbmContent());
                    shareContents.put("sms", offersResponse.getSmsContent());
                    shareContents.put("mail", offersResponse.getEmailContent());
                    shareContents.put("twit", offersResponse.getTwitterContent());
                    shareContents.put("fb", offersResponse.getFbContent());
                    shareContents.put("sa", offersResponse.getSmsContent());

                    // Copies every referral URL from the response into the map, overwriting any
                    // entry with the same key.
                    if (StringUtils.hasEntries(offersResponse.referralUrls)) {
                        for (String key : offersResponse.referralUrls.keySet()) {
                            referralUrls.put(key, offersResponse.referralUrls.get(key));
                        }
                    }
                    populateViews();
                } else {
                    // An error dialog appears only when both header and text are present;
                    // otherwise the only visible result is the hidden spinner.
                    if (null != offersResponse.header && null != offersResponse.text) {
                        showErrorDialog(offersResponse.text, offersResponse.header);
                    }
                }
            }
        }
    };

    /**
     * Builds an OK-only dialog from a custom layout, using the activity saved in onAttach. Callers
     * check that this activity is non-null first.
     */
    protected void showErrorDialog(final String message, final String title) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
        final AlertDialog errorDialog = new AlertDialog.Builder(this.activity)
                .setView(view).create();
        TextView itemHeader = (TextView) view.findViewById(R.id.item_header);
        itemHeader.setText(title);
        TextView itemMessage = (TextView) view.findViewById(R.id.item_message);
        itemMessage.setText(message);
        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
            }
        });

        errorDialog.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only in the arguments-driven mode, and false when the fragment fetches its
        // own offers.
        return getArguments() != null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.referral_cross:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.list_view_item:
                // Channel item views send their clicks here through the adapter, which was given
                // this fragment as its listener. The adapter position maps straight into channels.
                int position = channelList.getChildAdapterPosition(view);
                Analytics.trackEvent("refer_and_earn_share_click");
                shareVia(channels.get(position));
                break;
            case R.id.textView_copy_code:
                // Ignored until a referral code is known from the arguments or the offers
                // response.
                if (referralCode != null) {
                    copyReferralCode(referralCode);
                }
                break;
            case R.id.textView_referral_link:
                // Collects device and user details into a map and opens the invite-and-earn
                // self-serve page with them.
                HashMap<String, String> lokviHashMap = new HashMap<String, String>();
                Object eventTracker = new SelfServeHelper();
                ((SelfServeHelper) eventTracker).addDeviceInfo(sessionManager.getDataManager(), lokviHashMap);
                ((SelfServeHelper) eventTracker).addUserInfo(sessionManager.getDataManager(), lokviHashMap);
                ((SelfServeHelper) eventTracker).openPage(getActivity(), "invite and earn", lokviHashMap);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an attached activity whose application is OlaApp.
        sessionManager = ((OlaApp) getActivity().getApplication()).getAppComponent();
        Analytics.trackEvent("Invite & Earn");
        arguments = getArguments();
        // Without arguments, these fields keep their defaults (isShuttle false, showSupport true)
        // until offersCallback fills the content.
        if (arguments != null) {
            creativeResId = arguments.getInt("share_ref_creative");
            shareMessage = arguments.getString("share_text");
            shareFooter = arguments.getString("share_footer");
            emailSubject = arguments.getString("email_subject");
            referralCode = arguments.getString("referral_code");
            isShuttle = arguments.getBoolean("shuttle_category", false);
            shareLink = arguments.getString("share_link", null);
            showSupport = arguments.getBoolean("show_support", true);
            // The invite title falls back to the local string when the key is absent.
            inviteTitle = arguments.getString("invite_channel_title",getString(R.string.text_share_your_code));
            shareContents.put("wapp", arguments.getString("whatsapp_content"));
            shareContents.put("fbmsgr", arguments.getString("fbm_content"));
            shareContents.put("sms", arguments.getString("sms_content"));
            shareContents.put("mail", arguments.getString("email_content"));
            shareContents.put("twit", arguments.getString("twitter_content"));
            shareContents.put("fb", arguments.getString("fb_content"));
            shareContents.put("sa", arguments.getString("sms_content"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_channel_view, container, false);
        ( (ScrollView) view.findViewById(R.id.scrollLayout)).smoothScrollTo(0,0);
        rootLayout = (RelativeLayout) view.findViewById(R.id.invite_channel_fragment_layout);
        closeButton = (ImageView) view.findViewById(R.id.referral_cross);
        referralLinkText = (TextView) view.findViewById(R.id.textView_referral_link);
        copyCodeText = (TextView) view.findViewById(R.id.textView_copy_code);
        progressBar = (ProgressBar) view.findViewById(R.id.referral_progress);
        referralCodeLayout = (RelativeLayout) view.findViewById(R.id.layout_referral_code);
        creativeContainer = (RelativeLayout) view.findViewById(R.id.creative_container);
        referralCodeText = (TextView) view.findViewById(R.id.textView_referal_code);
        creativeImage = (AppCompatImageView) view.findViewById(R.id.creative);
        shareTextView = (TextView) view.findViewById(R.id.share_text);
        shareFooterView = (TextView) view.findViewById(R.id.textView_share_footer);
        shareCodeLayout = (LinearLayout) view.findViewById(R.id.layout_share_referal_code);
        friendsHeader = (TextView) view.findViewById(R.id.invite_friends_header);
        view.findViewById(R.id.stub);
        //Add listeners
        referralLinkText.setOnClickListener(this);
        copyCodeText.setOnClickListener(this);
        // Hides the support link up front. populateViews shows it again only when showSupport is
        // true, so the two checks agree.
        if (!showSupport) {
            referralLinkText.setVisibility(View.GONE);
        }
        closeButton.setOnClickListener(this);
        applyStatusBarPadding();

        view.setOnClickListener(null);
        // Channels must be loaded before the adapter is built, because the adapter receives this
        // list.
        loadChannels();
        channelAdapter = new ChannelListAdapter(getActivity(), channels, this);
        // Read here, before updateReferralVisibility and trackShare, which both depend on it.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Found before populateViews runs in either path, since populateViews binds the adapter to
        // this view.
        channelList = (RecyclerView) view.findViewById(R.id.list_invite);

        // With no arguments, the content has to be fetched. With arguments, everything is already
        // in fields and the view is filled at once.
        if (getArguments() == null) {
            loadOffers();
        } else {
            // The shuttle image is set first, and a non-zero creativeResId then replaces it.
            if (isShuttle) {
                creativeImage.setImageResource(R.drawable.shuttle_invite_illustration);
            }
            if (creativeResId != 0) {
                creativeImage.setImageResource(creativeResId);
            }
            updateReferralVisibility();
            populateViews();
        }
        // The host activity type overrides any earlier creative choice. In NewMainActivity, even a
        // shuttle screen with a custom creativeResId ends up with the fuel creative.
        if (activity instanceof NewMainActivity) {
            creativeImage.setImageResource(R.drawable.referral_fuel_creative);
        } else if (activity instanceof MainActivity) {
            creativeImage.setImageResource(R.drawable.referral_creative);
        }
        return view;
    }

    /**
     * Looks up the platform status_bar_height dimension by name and returns its pixel size, or 0
     * when the identifier is not found.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Pads the root layout by the status bar height on KitKat and above.
     */
    private void applyStatusBarPadding() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Replaces all four padding values, so any left, right or bottom padding from the
            // layout becomes 0.
            rootLayout.setPadding(0, getStatusBarHeight(), 0, 0);
        }
    }

    /**
     * Called by the default EventBus while this fragment is registered. It shows or hides the blur
     * overlay according to the event, and does nothing once the view is gone.
     */
    public void onEvent(BlurEvent blurEvent) {
        if (getView() != null) {
            RelativeLayout blurLayout = (RelativeLayout) getView().findViewById(R.id.blur_view);
            if (blurEvent.isBlurRequired()) {
                blurLayout.setVisibility(View.VISIBLE);
            } else {
                blurLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so blur events arrive only while the fragment is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // windowInsets is set only by newInstance and is not kept in the arguments, so it is
        // null when the system re-creates the fragment.
        if (windowInsets != null) {
            applyWindowInsets(windowInsets);
        }
    }

    public void loadChannels() {
        // The channels come from ChannelProvider, using the invite provider key held in a string
        // resource.
        ChannelProvider channelProvider = new ChannelProvider(getActivity());
        channels = channelProvider.getChannels(getString(R.string.inviteprovider));
    }

    /**
     * Tells the user that no referral code is available, anchored at the share text view. The
     * builder may return null, in which case nothing is shown.
     */
    private void showReferralUnavailable() {
        InfoDialog.InfoDialogBuilder infoDialogBuilder = new InfoDialog.InfoDialogBuilder(getActivity());
        infoDialogBuilder.setTitle(getActivity().getString(R.string.sorry_header));
        infoDialogBuilder.setMessage(getActivity().getString(R.string.referral_scheme_not_available));
        infoDialogBuilder.setParentView(getView());
        InfoDialog infoDialog = infoDialogBuilder.build();
        if (infoDialog != null) {
            infoDialog.show(shareTextView);
        }
    }

    /**
     * args may be null, which puts the fragment in fetch mode. currentInsets is kept only on the
     * instance.
     */
    public static InviteChannelFragment newInstance(Bundle args, ScreenInsets currentInsets) {
        InviteChannelFragment fragment = new InviteChannelFragment();
        fragment.setArguments(args);
        fragment.windowInsets = currentInsets;
        return fragment;
    }

    private void applyWindowInsets(ScreenInsets currentInsets) {
        // Only top padding is taken from the insets. getView must be non-null, which holds when
        // this is called from onViewCreated.
        getView().setPadding(0, currentInsets.top, 0, 0);
        getView().requestLayout();
    }

    /**
     * Without a referral code, nothing is shared. Otherwise the channel key picks the share text
     * and URL, mail also gets the subject, and shuttle shares add the shuttle creative and
     * shareLink. The channel's provider then acts, and the share is tracked.
     */
    private void shareVia(ShareChannel whichChannel) {
        if (referralCode == null) {
            showReferralUnavailable();
        } else {
            final String channelId = whichChannel.getKey();
            final Bundle args = new Bundle();
            args.putString("text", shareContents.get(channelId));
            args.putString("url", referralUrls.get(channelId));
            if ("mail".equals(channelId)) {
                args.putString("sub", emailSubject);
            }
            if (isShuttle) {
                args.putString("creativeUri", getString(R.string.creative_shuttle_logo));
                args.putString("contentUri", shareLink);
            }
            whichChannel.getShareProvider().action(channelId, 1, args);
            trackShare(channelId);
        }
    }
}
