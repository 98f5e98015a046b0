/*
 * Shows an invite screen with a referral code, share text and a list of share channels. Content
 * comes from the fragment arguments, read in onCreate and shown directly in onCreateView. When
 * there are no arguments, it comes from a fetchOffers request whose callback fills the same fields
 * and shows them. Per-channel share text and referral URLs are kept in two maps keyed by channel
 * key, and shareToChannel reads them. One onClick handles the copy, close, channel-row and support
 * views by view id. Between onStart and onStop the fragment is registered on EventBus, so
 * BlurEvents can toggle a blur overlay.
 */
package yoda.rearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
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
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import yoda.analytics.Analytics;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.BlurEvent;
import com.lorvinor.customer.model.OffersResponse;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.customer.ui.OffersFragment;
import com.lorvinor.customer.ui.utils.EventTracker;
import com.lorvinor.customer.ui.widgets.ChannelListAdapter;
import com.lorvinor.customer.ui.widgets.ChannelProvider;
import com.lorvinor.customer.ui.widgets.InfoDialog;
import com.lorvinor.customer.ui.widgets.ShareChannel;
import com.syrolin.playsdk.util.Logger;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.analytics.AnalyticsTracker;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.models.ScreenInsets;
import yoda.utils.StringUtils;

public class NewInviteChannelFragment  extends BaseFragment implements
        View.OnClickListener {
    private SharedPreferences preferences;
    private ChannelListAdapter channelAdapter;
    private TextView copyCodeView;
    private TextView referralLinkView;
    private ProgressBar progressBar;
    private RelativeLayout referralCodeLayout;
    private RelativeLayout creativeContainer;
    private RelativeLayout fragmentLayout;
    private LinearLayout shareCodeLayout;
    private AppComponent session;
    private String referralCode;
    private OffersResponse offersResponse;
    private TextView referralCodeText;
    private Activity activity;
    private String shareFooterText;
    private boolean shuttleCategory;
    private AppCompatImageView creativeImage;
    private String shareMessage;
    private String emailSubject;
    private String shareLink;

    private List<ShareChannel> channels;
    private int creativeResId;
    private ImageView closeButton;
    private RecyclerView channelList;
    private TextView shareFooter;
    Bundle arguments;
    private TextView shareText;
    private TextView inviteFriendsHeader;
    private String inviteChannelTitle;
    /**
     * Keyed by the strings that shareToChannel looks up through ShareChannel.getKey(); "sa" reuses
     * the SMS content.
     */
    Map<String,String> shareContentByChannel =  new HashMap<>();
    /**
     * Filled only from a network response, so on the argument path every lookup returns null.
     */
    Map<String,String> referralUrlsByChannel =  new HashMap<>();
    /**
     * Defaults to true and may be turned off by an argument; it controls the support link in
     * onCreateView and showInviteContent.
     */
    private boolean showSupport = true;



    private void copyToClipboard(String text) {
        if (getActivity() != null) {
            // A NullPointerException, for example from a missing clipboard service, shows a
            // failure message instead of the copied notice.
            try {
                ClipboardManager clipboard = (ClipboardManager) getActivity()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getActivity().getString(R.string.referral_code_copy), text);
                clipboard.setPrimaryClip(clip);
                Logger.showMessage(getActivity(), getActivity().getString(R.string.coupon_copied));
            } catch (NullPointerException e) {
                Logger.showMessage(getActivity(), getActivity().getString(R.string.failure_header_uh_oh));
            }
        }
    }

    private void trackShareClick(String channel) {
        HashMap<String, String> params = new HashMap<>();
        // Tracks only when a user is present. The referral value comes from the "referrer earns"
        // preference and defaults to 0.
        if (session.getUser() != null) {
            params.put("Channel",channel);
            params.put("referral value", String.valueOf(preferences.getInt("referrer earns",0)));
            AnalyticsTracker.trackEvent("Invite and Earn clicked", params);
        }
    }

    private int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension and returns 0 when it is not found.
        final int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    private void hideProgress() {
        // Changes visibility only from VISIBLE, so a bar that is INVISIBLE stays as it is.
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void applyStatusBarPadding() {
        // The top padding is applied only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            fragmentLayout.setPadding(0, getStatusBarHeight(), 0, 0);
        }
    }

    private void showReferralUnavailableDialog() {
        final InfoDialog.InfoDialogBuilder builder = new InfoDialog.InfoDialogBuilder(getActivity());
        builder.setTitle(getActivity().getString(R.string.sorry_header));
        builder.setMessage(getActivity().getString(R.string.referral_scheme_not_available));
        builder.setParentView(getView());
        final InfoDialog dialog = builder.build();
        if(dialog != null) {
            // The dialog is shown anchored to the share text view.
            dialog.show(shareText);
        }
    }

    private void shareToChannel(ShareChannel channel) {
        // Without a referral code no share happens and a dialog explains why. Otherwise text and
        // URL are looked up by channel key, and a key missing from a map puts null into the
        // bundle.
        if(referralCode == null) {
            showReferralUnavailableDialog();
        }
        else {
            String channelName = channel.getKey();
            final Bundle shareBundle = new Bundle();
            shareBundle.putString("text", shareContentByChannel.get(channelName));
            shareBundle.putString("url", referralUrlsByChannel.get(channelName));
            // The email subject is added only for the "mail" channel; the shuttle case also adds a
            // creative and the share link.
            if ("mail".equals(channelName)) {
                shareBundle.putString("sub", emailSubject);
            }
            if (shuttleCategory) {
                shareBundle.putString("creativeUri", getString(R.string.creative_shuttle_logo));
                shareBundle.putString("contentUri", shareLink);
            }
            channel.getShareProvider().action(channelName, 1, shareBundle);
            trackShareClick(channelName);
        }
    }

    private void showProgress() {
        // Changes visibility only from GONE, so an INVISIBLE bar is left hidden.
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void updateReferralSchemeVisibility() {
        // When no preference is stored, the default is false, so the share text and code are
        // hidden unless this is the shuttle category.
        final boolean referralSchemeStatus = preferences.getBoolean("is_referral_scheme_on",false);
        OLog.debug("referralSchemeStatus = "+referralSchemeStatus);
        if (!referralSchemeStatus && !shuttleCategory) {
            shareText.setVisibility(View.GONE);
            shareCodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Needs the views from onCreateView. The channel list gets its adapter only here, so the list
     * is empty until this runs.
     */
    private void showInviteContent() {
        creativeContainer.setVisibility(View.VISIBLE);
        if(showSupport) {
            referralLinkView.setVisibility(View.VISIBLE);
        }
        referralCodeLayout.setVisibility(View.VISIBLE);
        shareFooter.setText(shareFooterText);
        shareText.setText(shareMessage);
        channelList.setAdapter(channelAdapter);
        referralCodeText.setText(referralCode);
        inviteFriendsHeader.setText(R.string.text_invite_friends);
    }

    /**
     * Kept in a field because fetchOffers receives it only through a WeakReference; this field
     * keeps it reachable while the fragment exists.
     */
    private ResultCallback responseCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            // The progress bar is hidden and the shared flag set before the attachment check, so
            // they happen even after the fragment is detached.
            hideProgress();
            OLog.error("RidesRequest failed", new Object[]{error});
            OffersFragment.responseReceived = true;
            if (activity != null && isAdded()) {
                showOkDialog(getString(R.string.generic_failure_desc), getString(R.string.generic_failure_header));
            }
        }

        @Override
        public void onSuccess(Object responseObject) {
            hideProgress();
            OffersFragment.responseReceived = true;
            if (activity != null && isAdded()) {
                offersResponse = (OffersResponse)responseObject;
                // The status is compared case-insensitively. A non-success response with both
                // header and text shows the server's message; otherwise nothing is shown.
                if ("SUCCESS".equalsIgnoreCase(offersResponse.status)) {
                    shareMessage = offersResponse.getShareText();
                    shareFooterText = offersResponse.getShareFooter();
                    emailSubject = offersResponse.getEmailSubject();
                    referralCode = offersResponse.getReferralCode();
                    inviteChannelTitle = StringUtils.hasText(offersResponse.inviteChannelTitle) ? offersResponse.inviteChannelTitle : getString(R.string.text_share_your_code);
                    shareContentByChannel.put("wapp",offersResponse.getWhatsappContent());
                    shareContentByChannel.put("fbmsgr",offersResponse.getFbmContent());
                    shareContentByChannel.put("sms",offersResponse.getSmsContent());
                    shareContentByChannel.put("mail",offersResponse.getEmailContent());
                    shareContentByChannel.put("twit",offersResponse.getTwitterContent());
                    shareContentByChannel.put("fb",offersResponse.getFbContent());
                    shareContentByChannel.put("sa",offersResponse.getSmsContent());

                    // Copies every entry, overwriting keys already present and keeping the others.
                    if(StringUtils.isNotEmpty(offersResponse.referralUrls)) {
                        for (String nextChannel : offersResponse.referralUrls.keySet()) {
                            referralUrlsByChannel.put(nextChannel, offersResponse.referralUrls.get(nextChannel));
                        }
                    }

                    showInviteContent();
                } else if (offersResponse.header != null && offersResponse.text != null) {
                    showOkDialog(offersResponse.text, offersResponse.header);
                }
            }
        }
    };

    public void fetchInviteData() {
        // The response arrives later in responseCallback, which hides the progress bar again.
        showProgress();
        session.fetchOffers(new WeakReference<>(responseCallback), "InviteChannel", "create", "all", null);
    }

    public void loadChannels() {
        channels = new ChannelProvider(getActivity()).getChannels(getString(R.string.inviteprovider));
    }

    /**
     * Uses the activity stored in onAttach, so it must be called while that is set; the OK button
     * only dismisses the dialog.
     */
    protected void showOkDialog(String msg ,String header) {
        Activity activity = this.activity;
        activity.getApplicationContext();
        LayoutInflater inflater = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View layout = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
        final AlertDialog viewPopUp = new AlertDialog.Builder(this.activity).setView(layout).create();
        TextView headerView = (TextView) layout.findViewById(R.id.item_header);
        headerView.setText(header);
        TextView textViewMessage = (TextView) layout.findViewById(R.id.item_message);
        textViewMessage.setText(msg);
        layout.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                viewPopUp.dismiss();
            }
        });
        viewPopUp.show();
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for the response callback and showOkDialog.
        this.activity = activity;
    }

    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.textView_copy_code:
                if(referralCode != null) {
                    copyToClipboard(referralCode);
                }
                break;
            case R.id.referral_cross:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            // Channel rows share this listener through the adapter; the RecyclerView position
            // indexes channels, the same list the adapter was built from.
            case R.id.list_view_item:
                int pos  = channelList.getChildAdapterPosition(v);
                Analytics.trackEvent("refer_and_earn_share_click");
                shareToChannel(channels.get(pos));
                break;
            case R.id.textView_referral_link:
                // Opens support with app and user parameters added to the map.
                HashMap<String, String> params = new HashMap<>();
                EventTracker eventTracker = new EventTracker();
                eventTracker.addAppParams(this.session, params);
                eventTracker.addUserParams(this.session, params);
                eventTracker.openSupport(super.getActivity(), "invite and earn", params);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session must be set here, before onCreateView, because fetchInviteData and
        // trackShareClick use it.
        session = ((OlaApp) getActivity().getApplication()).getAppComponent();
        AnalyticsTracker.trackScreen("Invite & Earn");
        arguments = getArguments();
        if(arguments != null) {
            creativeResId = arguments.getInt("share_ref_creative");
            shareMessage = arguments.getString("share_text");
            shareFooterText = arguments.getString("share_footer");
            emailSubject = arguments.getString("email_subject");
            referralCode = arguments.getString("referral_code");
            shuttleCategory = arguments.getBoolean("shuttle_category",false);
            shareLink = arguments.getString("share_link",null);
            showSupport = arguments.getBoolean("show_support", true);
            arguments.getString("invite_channel_title",getString(R.string.text_share_your_code));
            // These keys mirror those filled from the network response; "sa" again takes the SMS
            // content.
            shareContentByChannel.put("wapp",arguments.getString("whatsapp_content"));
            shareContentByChannel.put("fbmsgr",arguments.getString("fbm_content"));
            shareContentByChannel.put("sms",arguments.getString("sms_content"));
            shareContentByChannel.put("mail",arguments.getString("email_content"));
            shareContentByChannel.put("twit",arguments.getString("twitter_content"));
            shareContentByChannel.put("fb",arguments.getString("fb_content"));
            shareContentByChannel.put("sa",arguments.getString("sms_content"));
        }

    }

    /**
     * The order matters: channels and the adapter must exist before showInviteContent or the
     * response sets the adapter, and preferences must be read before
     * updateReferralSchemeVisibility.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_invite_channel_view, container, false);
        ((ScrollView) rootView.findViewById(R.id.scrollLayout)).smoothScrollTo(0, 0);
        fragmentLayout = (RelativeLayout) rootView.findViewById(R.id.invite_channel_fragment_layout);
        closeButton = (ImageView) rootView.findViewById(R.id.referral_cross);
        referralLinkView = (TextView) rootView.findViewById(R.id.textView_referral_link);
        copyCodeView = (TextView) rootView.findViewById(R.id.textView_copy_code);
        progressBar = (ProgressBar) rootView.findViewById(R.id.referral_progress);
        referralCodeLayout = (RelativeLayout) rootView.findViewById(R.id.layout_referral_code);
        creativeContainer = (RelativeLayout) rootView.findViewById(R.id.creative_container);
        referralCodeText = (TextView) rootView.findViewById(R.id.textView_referal_code);
        creativeImage = (AppCompatImageView) rootView.findViewById(R.id.creative);

        shareText = (TextView) rootView.findViewById(R.id.share_text);
        shareFooter = (TextView) rootView.findViewById(R.id.textView_share_footer);
        shareCodeLayout = (LinearLayout) rootView.findViewById(R.id.layout_share_referal_code);
        inviteFriendsHeader = (TextView) rootView.findViewById(R.id.invite_friends_header);
        rootView.findViewById(R.id.stub);

        referralLinkView.setOnClickListener(this);
        copyCodeView.setOnClickListener(this);
        // Hidden here because showInviteContent only ever makes the link visible.
        if(!showSupport) {
            referralLinkView.setVisibility(View.GONE);
        }
        closeButton.setOnClickListener(this);
        applyStatusBarPadding();
        rootView.setOnClickListener(null);
        loadChannels();
        channelAdapter = new ChannelListAdapter(getActivity(), channels, this);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        channelList = (RecyclerView) rootView.findViewById(R.id.list_invite);
        // Without arguments the content comes from the network; otherwise it is shown at once from
        // the argument fields.
        if(getArguments() == null) {
            fetchInviteData();
        }
        else {
            if(shuttleCategory) {
                creativeImage.setImageResource(R.drawable.shuttle_invite_illustration);
            }
            // A non-zero creative resource replaces the shuttle illustration set just above.
            if(creativeResId != 0) {
                creativeImage.setImageResource(creativeResId);
            }
            updateReferralSchemeVisibility();
            showInviteContent();
        }

        // Runs after both paths, so for either of these activity types the image chosen above is
        // replaced.
        if(activity instanceof NewMainActivity) {
            creativeImage.setImageResource(2131232929);
        } else if (activity instanceof MainActivity) {
            creativeImage.setImageResource(R.drawable.referral_creative);
        }
        return rootView;
    }

    public void onEvent(BlurEvent blurEvent) {
        // Events can arrive after the view is gone, so a null view is skipped.
        if (this.getView() != null) {
            RelativeLayout blurView = (RelativeLayout) getView().findViewById(R.id.blur_view);
            if (blurEvent.isBlurRequired()) {
                blurView.setVisibility(View.VISIBLE);
            } else {
                blurView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister call in onStop, so BlurEvents arrive only while the fragment
        // is started.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        // Runs here because getView() is non-null only once the view has been created.
        applyInsets(screenInsets);
    }

    private void applyInsets(ScreenInsets screenInsets){
        getView().setPadding(0, screenInsets.top, 0, 0); //inset the view down by top inset
        getView().requestLayout();
    }
}
