/*
 * Drives a credit onboarding screen whose layout and text depend on a screen number passed in the
 * arguments. It leads the user to subscribe, either by a direct subscribe call or through a web
 * flow. onCreateView picks a layout, fills in the day and amount figures, and starts network
 * fetches. The onSuccess and onFailure callbacks branch on the response's which code to update the
 * views, show errors, or move to the activation view. Screen "5" waits for both an onboarding
 * config and an account summary before rendering. The two loaded flags and the stored root view
 * carry that state between callbacks.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.ColorRes;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.StyleRes;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.AccountLimitsEvent;
import com.lorvinor.olamoneyrest.core.widgets.BorderButtonLayout;
import com.lorvinor.olamoneyrest.models.OMAttributes;
import com.lorvinor.olamoneyrest.models.PostpaidFlowAttributes;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.AccountSummary;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.OnboardingConfigResponse;
import com.lorvinor.olamoneyrest.models.responses.SubscribeError;
import com.lorvinor.olamoneyrest.models.responses.SubscribeResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaClientHelper;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CreditOnBoardingFragment extends Fragment
        implements View.OnClickListener, OlaMoneyCallback {

    /**
     * Passed as the second part of every VolleyTag this fragment creates, so the cancel call in
     * onDestroyView can name the same tag.
     */
    public static final String TAG = "CreditOnBoardingFragment";

    private OlaClient olaClient;
    private OMSessionInfo sessionInfo;
    private ProgressDialog progressDialog;

    private BorderButtonLayout actionButton;
    private TextView descriptionText;
    private TextView promoText;
    private TextView errorText;
    private ViewStub activationStub;
    private String screenNo;

    private TextView header1Text, header2Text, message1Text, message2Text, message3Text;
    private String version;
    private SubscribeResponse subscribeResponse;
    private OnboardingConfigResponse onboardingConfig;
    /**
     * Screen "5" renders only once accountLoaded and configLoaded are both true, because the
     * config and account responses can arrive in either order.
     */
    private boolean accountLoaded;
    private boolean configLoaded;
    /**
     * Filled from the account summary only on screen "5", then passed to updateDaysAndLimit by
     * populateOnboardingViews; the billing cycle is in hours and the credit limit in paise.
     */
    private long billingCycle;
    private long creditLimit;
    private String subscriptionType;
    private String source;
    private String deeplinkData;
    private View rootView;
    /**
     * Started after a generic error is shown, so the error text disappears about two seconds
     * later; onTick does nothing because only the end matters.
     */
    CountDownTimer hideErrorTimer = new CountDownTimer(2000, 2000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            errorText.setVisibility(View.GONE);
        }
    };

    public CreditOnBoardingFragment() {
    }

    /**
     * Packs the arguments under the keys that onCreateView reads back; creditDays is stored under
     * "billing_cycle" and follows the same hours convention as the account data.
     */
    public static CreditOnBoardingFragment newInstance(String subscriptionType,
                                                       long creditDays, long creditLimit,
                                                       String source, String deeplinkData,
                                                       String screenNo, String version) {
        // A null or empty subscription type fails here at creation time, not later when the
        // fragment is shown.
        if (TextUtils.isEmpty(subscriptionType)) {
            throw new IllegalArgumentException("Subscription type for onboarding can't be null or empty");
        }
        CreditOnBoardingFragment fragment = new CreditOnBoardingFragment();
        Bundle args = new Bundle();
        args.putString("subscription_type", subscriptionType);
        args.putString("source", source);
        args.putString("deeplink_data", deeplinkData);
        args.putLong("billing_cycle", creditDays);
        args.putLong("credit_limit", creditLimit);
        args.putString("screen_no", screenNo);
        args.putString("version", version);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Matches "icon2" and "icon3" case-insensitively; any other id, including null, gets the
     * default icon.
     */
    private int drawableForIcon(String iconId) {
        int drawableId = ResourceIdTable.messageIconDefault;
        if ("icon2".equalsIgnoreCase(iconId)) {
            drawableId = ResourceIdTable.messageIconTwo;
        } else if ("icon3".equalsIgnoreCase(iconId)) {
            drawableId = ResourceIdTable.messageIconThree;
        }
        return drawableId;
    }

    /**
     * Set only after an accepted subscribe response; isSubscribed exposes it to the host.
     */
    private boolean subscribed;

    /**
     * Called from both the account and config success paths, so whichever response arrives second
     * does the rendering. It relies on this.rootView, which only the screen "5" branch of
     * onCreateView sets.
     */
    private void populateOnboardingViews(OnboardingConfigResponse response) {
        if (!configLoaded || !accountLoaded) {
            return;
        }

        if (progressDialog.isShowing())
            progressDialog.dismiss();

        header1Text = rootView.findViewById(ViewIds.onboardingHeader1);
        header2Text = rootView.findViewById(ViewIds.onboardingHeader2);

        if (!TextUtils.isEmpty(response.header1))
            header1Text.setText(response.header1);
        else
            header1Text.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(response.header2))
            header2Text.setText(response.header2);
        else
            header2Text.setVisibility(View.GONE);

        message1Text = rootView.findViewById(ViewIds.onboardingMessage1);
        message2Text = rootView.findViewById(ViewIds.onboardingMessage2);
        message3Text = rootView.findViewById(ViewIds.onboardingMessage3);

        TextView link = rootView.findViewById(ViewIds.onboardingLinkText);

        OnboardingConfigResponse.TextIcon[] messages = response.messages;

        // Up to three messages fill the three message views in order, and slots without a message
        // are hidden; extra entries are ignored. If messages is null, the message views keep their
        // layout text.
        if (messages != null) {
            if (messages.length > 0) {
                message1Text.setText(messages[0].msg);
                message1Text.setCompoundDrawablesWithIntrinsicBounds(drawableForIcon(response.messages[0].iconId),
                        0, 0, 0);
            } else message1Text.setVisibility(View.GONE);


            if (response.messages.length > 1) {
                message2Text.setText(messages[1].msg);
                message2Text.setCompoundDrawablesWithIntrinsicBounds(drawableForIcon(response.messages[1].iconId),
                        0, 0, 0);
            } else message2Text.setVisibility(View.GONE);

            if (response.messages.length > 2) {
                message3Text.setText(messages[2].msg);
                message3Text.setCompoundDrawablesWithIntrinsicBounds(drawableForIcon(response.messages[2].iconId),
                        0, 0, 0);
            } else message3Text.setVisibility(View.GONE);
        }

        // Runs after the message text is set, so on screen "5" replacePlaceholders can substitute
        // #amount and #days in the config-supplied messages.
        updateDaysAndLimit(billingCycle, creditLimit);

        // The link row appears only when a URL is configured; a tap goes through openLinkUrl.
        if (!TextUtils.isEmpty(response.linkUrl)) {
            link.setText(response.linkText);
            link.setTextColor(ContextCompat.getColor(getContext(), ColorRes.linkColor));
            link.setOnClickListener(v -> openLinkUrl(response, v));
        } else {
            link.setVisibility(View.GONE);
        }

        BorderButtonLayout button = rootView.findViewById(ViewIds.onboardingActionButton);
        button.setButtonText(StringIds.onboardingButtonText);
    }

    /**
     * Works out the day count and rupee amount and writes them into whichever views the current
     * screen number uses. Each value prefers the argument, then the session's OMAttributes, then
     * the defaults of 7 days and 500.
     */
    private void updateDaysAndLimit(long billingCycle, long creditLimit) {
        long totalDays = 7;
        long totalAmount = 500;

        // billing cycle is given in hours, credit limit in paise
        if (billingCycle > 0) {
            // Integer division by 24: 168 hours gives 7 days and 30 hours gives 1. A positive
            // value under 24 gives 0 and does not fall back to the defaults.
            totalDays = billingCycle / 24;
        } else {
            OMAttributes currentAttributes = sessionInfo.getOmAttributes();
            if (currentAttributes != null && currentAttributes.billingCycle > 0) {
                totalDays = currentAttributes.billingCycle / 24;
            }
        }

        if (creditLimit > 0) {
            // Paise to rupees with truncation, for example 50000 becomes 500 and 50099 also
            // becomes 500.
            totalAmount = creditLimit / 100;
        } else {
            OMAttributes currentAttributes = sessionInfo.getOmAttributes();
            if (currentAttributes != null && currentAttributes.creditLimit > 0) {
                totalAmount = currentAttributes.creditLimit / 100;
            }
        }

        //text updates goes here.
        String totalDaysStr = String.valueOf(totalDays);
        String totalAmountStr = String.valueOf(totalAmount);

        // Screens "1" and "4" use the same two figures in opposite argument order. Any screen
        // number not listed here, including null, falls to the last branch.
        if ("1".equals(screenNo)) {
            descriptionText.setText(getString(StringIds.onboardingDescriptionAmountDays, totalAmountStr, totalDaysStr));
        } else if ("4".equals(screenNo)) {
            descriptionText.setText(getString(StringIds.onboardingDescriptionDaysAmount, totalDaysStr, totalAmountStr));
            promoText.setText("Get ₹" + totalAmountStr + " Ola Money Postpaid");
        } else if ("3".equals(screenNo)) {
            header1Text.setText(getString(StringIds.onboardingHeaderDays, totalDaysStr));
        } else if ("5".equals(screenNo)) {
            // On screen "5" this is also reached from onCreateView before the config exists;
            // replacePlaceholders returns early then, and the real substitution happens later from
            // populateOnboardingViews.
            replacePlaceholders(totalDaysStr, totalAmountStr);
        } else {
            header2Text.setText(getString(StringIds.onboardingHeaderAmount, totalAmountStr));
            message2Text.setText(getString(StringIds.onboardingMessageDays, totalDaysStr));
        }
    }

    /**
     * Handles both buttons on the activation view, but only the confirm button logs the
     * confirmation event. If subscribeResponse carries user attributes, both buttons post them as
     * an AccountLimitsEvent; otherwise they finish the activity.
     */
    private void onConfirmClick(View v) {
        if (v.getId() == ViewIds.activationConfirmButton) {
            OMSessionInfo.getInstance().tagEvent("Ola Credit activation confirmation", Utils.buildEventAttributes(source, deeplinkData));
        }
        if (subscribeResponse != null && subscribeResponse.userAttributes != null) {
            EventBus.getDefault().post(new AccountLimitsEvent(subscribeResponse.userAttributes));
        } else {
            getActivity().finish();
        }
    }

    /**
     * Reached after a successful subscribe when no post-subscribe web flow applies.
     */
    private void showActivationView() {
        OMSessionInfo.getInstance().tagEvent("credit activation screen shown", Utils.buildEventAttributes(source, deeplinkData));
        // A ViewStub can be inflated only once, so a second call would throw; the local rootView
        // here is the inflated activation layout, not the field.
        View rootView = activationStub.inflate();
        View.OnClickListener clickListener = this::onConfirmClick;
        rootView.findViewById(ViewIds.activationCloseButton).setOnClickListener(clickListener);
        rootView.findViewById(ViewIds.activationConfirmButton).setOnClickListener(clickListener);
    }

    /**
     * Replaces the text already in the three message views, so it must run after they hold the
     * config messages; once replaced, the tokens are gone and a second call changes nothing.
     */
    private void replacePlaceholders(String totalDays, String totalAmount) {
        if (!configLoaded) {
            return;
        }
        String msg1 = message1Text.getText().toString().replace("#amount", totalAmount).replace("#days", totalDays);
        message1Text.setText(msg1);
        String msg2 = message2Text.getText().toString().replace("#amount", totalAmount).replace("#days", totalDays);
        message2Text.setText(msg2);
        String msg3 = message3Text.getText().toString().replace("#amount", totalAmount).replace("#days", totalDays);
        message3Text.setText(msg3);
    }

    public boolean isSubscribed() {
        return subscribed;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 matches both openWebFlowForResult calls in this fragment.
        if (requestCode == 101) {
            if (resultCode == 404 && getActivity() != null)
                getActivity().onBackPressed();
            else if (resultCode == 405)
                EventBus.getDefault().postSticky(new AccountLimitsEvent(null));
        }
    }

    private void openLinkUrl(OnboardingConfigResponse response, View v) {
        Uri link = Uri.parse(response.linkUrl);
        Intent i = new Intent("android.intent.action.VIEW", link);
        // The link opens only if some activity can handle the VIEW intent; otherwise the tap is
        // ignored.
        if (i.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(i);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // When the session's postpaid flow has a valid URL and subscribe is 0, the web flow runs
        // instead of the direct subscribe call. When subscribe is 1, onSuccess opens the web flow
        // after subscribing.
        if (id == actionButton.getButtonId()) {
            PostpaidFlowAttributes flowAttributes = sessionInfo.getPostpaidFlowAttributes();

            if (flowAttributes != null && URLUtil.isValidUrl(flowAttributes.url)
                    && flowAttributes.subscribe == 0) {
                if (flowAttributes.attr == null) {
                    flowAttributes.attr = new HashMap<>();
                }
                // Writes into the attribute map held by the session's PostpaidFlowAttributes,
                // creating the map first if it is null.
                flowAttributes.attr.put("publishPostpaidState", String.valueOf(true));
                Utils.openWebFlowForResult(null, this, flowAttributes.url,
                        Utils.buildAttributesParam(flowAttributes.attr, UUID.randomUUID().toString()), 101);

                Map<String, String> tagsMap = Utils.buildEventAttributes(source, deeplinkData);
                tagsMap.put("credit segment type", subscriptionType);
                OMSessionInfo.getInstance().tagEvent("credit onboarding accept continue click event", tagsMap);
                return;
            }

            // The result comes back through onSuccess or onFailure in the which == 165 branches,
            // which also hide the progress dialog shown next.
            olaClient.subscribe("outstanding", "accept",
                    this, new VolleyTag(OMPostpaidActivity.TAG, TAG, null));
            progressDialog.show();

            Map<String, String> tagsMap = Utils.buildEventAttributes(source, deeplinkData);
            tagsMap.put("credit segment type", subscriptionType);
            OMSessionInfo.getInstance().tagEvent("credit onboarding accept click event", tagsMap);
        } else if (id == ViewIds.backButton && isAdded()) {
            requireActivity().getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        sessionInfo = OMSessionInfo.getInstance();
        olaClient = OlaClient.getInstance(getContext());
        long creditDays = 0;
        long creditLimit = 0;
        if (getArguments() != null) {
            screenNo = getArguments().getString("screen_no");
            // Version defaults to "0" and is sent with the screen "5" config fetch.
            version = getArguments().getString("version", "0");
            subscriptionType = getArguments().getString("subscription_type");
            source = getArguments().getString("source");
            deeplinkData = getArguments().getString("deeplink_data");
            creditDays = getArguments().getLong("billing_cycle");
            creditLimit = getArguments().getLong("credit_limit");
        }
        View rootView = null;
        // Made non-cancelable so the user cannot dismiss it while a subscribe or config request is
        // pending; the callbacks hide it.
        progressDialog = new ProgressDialog(getContext(), StyleRes.progressDialogTheme);
        progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), ResourceIdTable.progressDrawable));
        progressDialog.setCancelable(false);

        // Each branch inflates its layout and binds only the views its screen uses; screen "3"
        // also replaces texts and the button label with fixed strings.
        if ("1".equals(screenNo)) {
            rootView = inflater.inflate(LayoutIds.creditOnboardingScreenOne, container, false);
            descriptionText = rootView.findViewById(ViewIds.onboardingDescription);
        } else if ("4".equals(screenNo)) {
            rootView = inflater.inflate(LayoutIds.creditOnboardingScreenFour, container, false);
            descriptionText = rootView.findViewById(ViewIds.onboardingDescription);
            promoText = rootView.findViewById(ViewIds.onboardingMessage3);
        } else if ("3".equals(screenNo)) {
            rootView = inflater.inflate(LayoutIds.creditOnboardingDefault, container, false);
            header1Text = rootView.findViewById(ViewIds.onboardingHeader1);
            header2Text = rootView.findViewById(ViewIds.onboardingHeader2);
            message2Text = rootView.findViewById(ViewIds.onboardingMessage2);
            header2Text.setText(StringIds.screenThreeHeader2);
            message2Text.setVisibility(View.GONE);
            ((TextView) rootView.findViewById(ViewIds.onboardingMessage3)).setText(StringIds.screenThreeMessage3);
            ((TextView) rootView.findViewById(ViewIds.onboardingLinkText)).setText(StringIds.screenThreeLinkText);
            ((TextView) rootView.findViewById(ViewIds.onboardingLinkText)).setMovementMethod(LinkMovementMethod.getInstance());
            BorderButtonLayout borderButtonLayout = rootView.findViewById(ViewIds.onboardingActionButton);
            borderButtonLayout.setButtonText(StringIds.screenThreeButtonText);
        } else if ("5".equals(screenNo)) {
            rootView = inflater.inflate(LayoutIds.creditOnboardingDefault, container, false);
            // Only this branch stores the root view in the field, because populateOnboardingViews
            // looks up its views after the config arrives.
            this.rootView = rootView;
            progressDialog.show();
            olaClient.fetchOnboardingConfig(this, version);

        } else {
            rootView = inflater.inflate(LayoutIds.creditOnboardingDefault, container, false);
            header1Text = rootView.findViewById(ViewIds.onboardingHeader1);
            header2Text = rootView.findViewById(ViewIds.onboardingHeader2);
            message2Text = rootView.findViewById(ViewIds.onboardingMessage2);
            ((TextView) rootView.findViewById(ViewIds.onboardingLinkText)).setMovementMethod(LinkMovementMethod.getInstance());
            BorderButtonLayout borderButtonLayout = rootView.findViewById(ViewIds.onboardingActionButton);
            borderButtonLayout.setButtonText(StringIds.onboardingButtonText);
        }
        rootView.findViewById(ViewIds.backButton).setOnClickListener(this);
        errorText = rootView.findViewById(ViewIds.errorText);
        actionButton = rootView.findViewById(ViewIds.onboardingActionButton);
        activationStub = rootView.findViewById(ViewIds.activationStub);
        // Fills the figures from the arguments right away; account data arriving later through
        // onSuccess refreshes them.
        updateDaysAndLimit(creditDays, creditLimit);

        PostpaidFlowAttributes flowAttributes = sessionInfo.getPostpaidFlowAttributes();
        if (flowAttributes != null) {
            Log.e("Attributes", flowAttributes.url);
            // Same condition as the web-flow branch of onClick, so the label reads "continue"
            // exactly when a tap opens the web flow first.
            if (URLUtil.isValidUrl(flowAttributes.url) && flowAttributes.subscribe == 0) {
                actionButton.setButtonText(StringIds.continueButtonText);
            }
        }
        actionButton.setButtonClickListener(this);
        // Tagged the same way as the subscribe call; its responses are handled in the onSuccess
        // and onFailure branches.
        OlaClientHelper.fetchWithTagIfIndia(olaClient, getContext(), this, new VolleyTag(OMPostpaidActivity.TAG, TAG, null));
        OMSessionInfo.getInstance().tagEvent("credit carousel viewed", Utils.buildEventAttributes(source, deeplinkData));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancels outstanding requests named with this fragment's TAG so their callbacks do not
        // arrive after the views are gone; the isAdded checks in the callbacks cover responses
        // that still get through.
        olaClient.cancelRequests(new VolleyTag(null, TAG, null));
        super.onDestroyView();
    }

    @Override
    public void onFailure(OlaResponse response) {
        // Callbacks can arrive after the fragment is detached, when getString and getContext would
        // fail, so they are dropped.
        if (!isAdded()) {
            return;
        }
        // A SubscribeError gets a blocking dialog whose button finishes the activity. Any other
        // failure data shows the inline error text, which the timer hides after two seconds.
        if (response.which == 165) {
            progressDialog.hide();
            if (response.data instanceof SubscribeError) {
                SubscribeError subscribeErrorResponse = (SubscribeError) response.data;
                String message = subscribeErrorResponse.message;
                // Falls back to the generic message when the server sends none, so the dialog is
                // never blank.
                if (TextUtils.isEmpty(message))
                    message = getString(StringIds.genericErrorMessage);

                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    View dialogView = inflater.inflate(LayoutIds.subscribeErrorDialog, null, false);
                    Dialog dialog = new AlertDialog.Builder(getContext())
                            .setView(dialogView)
                            .create();
                    TextView dialogTitle = dialogView.findViewById(ViewIds.dialogTitle);
                    dialogTitle.setText(getString(StringIds.subscribeErrorTitle));
                    ((TextView) dialogView.findViewById(ViewIds.dialogMessage)).setText(message);
                    dialogView.findViewById(ViewIds.dialogButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    });

                    dialog.show();
                }

                OMAttributes attributes = subscribeErrorResponse.mOMAttributes;
                if (attributes != null) {
                    Map<String, String> tagsMap = Utils.buildEventAttributes(source, deeplinkData);
                    // The old status comes from the error's attributes and the new one from the
                    // response message; a missing failure message is logged as an empty string.
                    tagsMap.put("old credit status", attributes.credit);
                    tagsMap.put("new credit status", response.message);
                    tagsMap.put("failure_reason", TextUtils.isEmpty(subscribeErrorResponse.message) ? "" : subscribeErrorResponse.message);
                    OMSessionInfo.getInstance().tagEvent("credit onboarding failure event", tagsMap);
                }
            } else {
                errorText.setText(StringIds.genericErrorMessage);
                errorText.setVisibility(View.VISIBLE);
                hideErrorTimer.start();
            }
        } else if (response.which == 100) {
            // Marks the account as loaded even on failure, but does not call
            // populateOnboardingViews.
            accountLoaded = true;
        } else if (response.which == 700) {
            progressDialog.hide();
            if (getArguments() != null) {
                // When the config fetch fails, this fragment is replaced by a new instance showing
                // screen "3". The arguments bundle is reused and changed in place, so the new
                // instance inherits every other argument.
                getArguments().putString("screen_no", "3");
                Fragment fragment = new CreditOnBoardingFragment();
                fragment.setArguments(getArguments());

                if (getFragmentManager() != null) {
                    getFragmentManager().beginTransaction()
                            .replace(ViewIds.fragmentContainer, fragment, CreditOnBoardingFragment.class.getSimpleName())
                            .commit();
                }
            }
        }
    }

    @Override
    public void onSuccess(OlaResponse response) {
        if (!isAdded()) {
            return;
        }
        if (response.which == 165) {
            progressDialog.hide();
            // Only an "accept" message with SubscribeResponse data counts as success; other 165
            // successes only hide the progress dialog.
            if ("accept".equals(response.message) && response.data instanceof SubscribeResponse) {
                subscribed = true;
                ((OMPostpaidActivity) getActivity()).setResultSuccess();
                subscribeResponse = (SubscribeResponse) response.data;
                OMSessionInfo.getInstance().tagEvent("credit onboarding success event", Utils.buildEventAttributes(source, deeplinkData));
                OlaClient.getInstance(getContext()).executeAction(0);

                // With subscribe == 1 and a valid URL, the web flow opens after subscribing, and
                // its result comes back through onActivityResult with request code 101.
                PostpaidFlowAttributes flowAttributes = sessionInfo.getPostpaidFlowAttributes();
                if (flowAttributes != null && URLUtil.isValidUrl(flowAttributes.url)
                        && flowAttributes.subscribe == 1) {
                    if (flowAttributes.attr == null) {
                        flowAttributes.attr = new HashMap<>();
                    }
                    flowAttributes.attr.put("publishPostpaidState", String.valueOf(true));
                    Utils.openWebFlowForResult(null, this, flowAttributes.url,
                            Utils.buildAttributesParam(flowAttributes.attr, UUID.randomUUID().toString()), 101);
                } else
                    showActivationView();
            }
        } else if (response.which == 100) {
            if (response.data != null && response.data instanceof AccountSummary) {
                AccountSummary summary = (AccountSummary) response.data;
                if (summary.userAttributes != null) {
                    // Screen "5" stores the figures and defers to populateOnboardingViews, because
                    // the views they go into may not exist until the config arrives. Other screens
                    // update immediately.
                    if ("5".equals(screenNo)) {
                        billingCycle = summary.userAttributes.billingCycle;
                        creditLimit = summary.userAttributes.creditLimit;
                        accountLoaded = true;
                        populateOnboardingViews(onboardingConfig);
                    } else {
                        updateDaysAndLimit(summary.userAttributes.billingCycle, summary.userAttributes.creditLimit);
                    }
                }
            }
        } else if (response.which == 700) {
            // Data of any other type leaves configLoaded false, so screen "5" keeps waiting with
            // the progress dialog shown.
            if (response.data instanceof OnboardingConfigResponse) {
                configLoaded = true;
                onboardingConfig = (OnboardingConfigResponse) response.data;
                populateOnboardingViews(onboardingConfig);
            }
        }
    }
}
