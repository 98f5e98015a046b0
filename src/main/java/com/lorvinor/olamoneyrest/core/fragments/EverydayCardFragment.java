/*
 * When the fragment is ready it asks OlaClient for remote config and gets the reply through its
 * own OlaMoneyCallback methods. A SettingsSection for request 719 is bound into rootView: header,
 * icon, section button, setting rows, help links and an upsell tile. Any other 719 payload, or a
 * 719 failure, sends the activity back. Row, link, section-button and upsell clicks hand an action
 * to Utils.performAction, and a status response fetches the config again so the screen rebinds.
 * All binding methods share rootView, so they depend on onCreateView having run first.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.bumptech.glide.Glide;
import com.lorvinor.olamoneyrest.DimenRes;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.AlertTileStrategy;
import com.lorvinor.olamoneyrest.models.ElevatedTileStrategy;
import com.lorvinor.olamoneyrest.models.NetworkAction;
import com.lorvinor.olamoneyrest.models.NetworkButton;
import com.lorvinor.olamoneyrest.models.PaymentInstrument;
import com.lorvinor.olamoneyrest.models.QuickActionSection;
import com.lorvinor.olamoneyrest.models.SettingsSection;
import com.lorvinor.olamoneyrest.models.TextLinkView;
import com.lorvinor.olamoneyrest.models.TileStrategy;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.StatusResponse;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.Utils;

public class EverydayCardFragment extends BaseOMFragment implements View.OnClickListener, OlaMoneyCallback {

    /**
     * Inflated once in onCreateView and read by every binding, lookup and animation method; it is
     * null before that, which bindSettings avoids by returning while the fragment is not visible.
     */
    private View rootView;

    @Override
    public void onReady() {
        // The request result comes back through onSuccess or onFailure on this same fragment.
        OlaClient.getInstance(getContext()).fetchRemoteConfig(this);
    }

    public void bindSettings(SettingsSection settings) {
        // A late or empty callback stops here, so nothing touches rootView once the fragment is no
        // longer visible.
        if (settings == null || !isVisible()) return;

        ViewGroup settingsContainer = rootView.findViewById(ViewIds.settings_container);
        // iconText falls back to the header; with iconText null and sectionHeader "Card", both the
        // title and the icon text show "Card".
        String cardText = settings.iconText == null ? settings.sectionHeader : settings.iconText;
        TextView configureText = rootView.findViewById(ViewIds.section_button);
        // The click passes the section's own button to performAction, in onSectionButtonClick, as
        // the action to run.
        if (settings.mButton != null) {
            setTextOrHide(configureText, settings.mButton.text);
            configureText.setOnClickListener(v -> onSectionButtonClick(settings, v));
            Utils.applyTint(configureText, "#61b72f", Color.GREEN);
            configureText.setVisibility(View.VISIBLE);
        } else {
            configureText.setVisibility(View.GONE);
        }
        // Each helper below clears its container before filling it, so rebinding after a status
        // refresh replaces rows instead of duplicating them.
        showSettingButtons(settingsContainer, settings.settings);
        showHelpSection(settings.helpSection, rootView.findViewById(ViewIds.help_section));
        setTextOrHide(rootView.findViewById(ViewIds.title), settings.sectionHeader);
        setTextOrHide(rootView.findViewById(ViewIds.text), settings.subText);
        showUpSellTile(settings.upSellTile, LayoutInflater.from(getContext()));
        loadIcon(rootView.findViewById(ViewIds.icon), settings.icon);
        setTextOrHide(rootView.findViewById(ViewIds.icon_text), cardText);
    }

    private void scheduleAnimation() {
        // Posted from onCreateView first, then delayed 100 ms, so animateUpSellIn reads getY after
        // the first layout pass has placed the view.
        rootView.postDelayed(EverydayCardFragment.this::animateUpSellIn, 100);
    }

    @Override
    public void onSuccess(OlaResponse response) {
        // 719 marks the remote-config request; replies for other request ids are ignored.
        if (response.which == 719) {
            if (response.data instanceof SettingsSection) {
                SettingsSection settings = (SettingsSection) response.data;
                bindSettings(settings);
            } else if (getActivity() != null) {
                // A 719 reply without settings data leaves the screen, because there is nothing to
                // bind.
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void onFailure(OlaResponse response) {
        // getResources below needs the fragment to be attached, hence the guard.
        if (!isAdded() || !isVisible()) return;
        if (response.which == 719) {
            // The generic message is replaced only when the server sends a non-empty error
            // message.
            String msg = getResources().getString(StringIds.settings_fetch_error);
            if (response.data instanceof ErrorResponse) {
                ErrorResponse error = (ErrorResponse) response.data;
                if (!TextUtils.isEmpty(error.message)) msg = error.message;
            }
            Utils.showToast(getContext(), msg);
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    private void navigateBack() {
        // Pops this fragment's back stack entry when there is one; with a count of 0 the whole
        // activity is finished instead.
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        } else {
            requireActivity().finish();
        }
    }

    private void showUpSellTile(PaymentInstrument.InstrumentTile tile, LayoutInflater inflater) {
        ViewGroup upSellContainer = rootView.findViewById(ViewIds.upsell_container);
        // The container is emptied on every bind; a null tile then hides it.
        upSellContainer.removeAllViews();
        if (tile != null) {
            TileStrategy strategy;
            // An unknown or empty type gives no strategy. The container is then left empty, but
            // its visibility stays as it was.
            if ((strategy = createTileStrategy(tile.type)) != null) {
                View inflated = strategy.getInflatedView(tile, inflater, upSellContainer);
                strategy.setOnActionClickListener((ViewGroup) inflated, tile, this::onUpSellAction);
                upSellContainer.setVisibility(View.VISIBLE);
                upSellContainer.addView(inflated);
            }
        } else upSellContainer.setVisibility(View.GONE);

    }

    /**
     * The switch is case-sensitive, so only exactly "elevated" or "alert" map to a strategy; null,
     * empty or any other value returns null.
     */
    private TileStrategy createTileStrategy(String type) {
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "elevated":
                    return new ElevatedTileStrategy();
                case "alert":
                    return new AlertTileStrategy();
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.backview && getActivity() != null) {
            navigateBack();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getActivity() != null) {
            // FLAG_SECURE goes on the host activity's window, which blocks screenshots and display
            // on non-secure screens; nothing in this class clears it again.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(LayoutIds.fragment_everyday_card, container, false);
        rootView.findViewById(ViewIds.backview).setOnClickListener(this);
        rootView.post(this::scheduleAnimation);
        return rootView;
    }


    private void showSettingButtons(ViewGroup settingsContainer, NetworkButton[] buttons) {
        settingsContainer.removeAllViews();
        if (buttons != null && buttons.length > 0) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (final NetworkButton btn : buttons) {
                // With attachToRoot true, inflate returns the container, so the new row is fetched
                // as its last child.
                inflater.inflate(LayoutIds.item_setting_button, settingsContainer, true);
                View inflatedButton = settingsContainer.getChildAt(settingsContainer.getChildCount() - 1);
                // The switch is shown only for type "toggle", in any letter case, and its checked
                // state comes from btn.selected.
                if ("toggle".equalsIgnoreCase(btn.type)) {
                    SwitchCompat toggle = inflatedButton.findViewById(ViewIds.toggle);
                    toggle.setVisibility(View.VISIBLE);
                    toggle.setChecked(btn.selected);
                }
                rootView.findViewById(ViewIds.description).setVisibility(View.VISIBLE);
                setTextOrHide(inflatedButton.findViewById(ViewIds.title), btn.text);
                // onSettingButtonClick reads this tag back as the action to perform.
                inflatedButton.setTag(ViewIds.action_for_item, btn);
                inflatedButton.setEnabled(!btn.disabled);
                // A disabled row gets no click listener and is dimmed to 40% opacity.
                if (!btn.disabled) {
                    inflatedButton.setOnClickListener(v -> onSettingButtonClick(btn, v));
                } else {
                    inflatedButton.setAlpha(0.4F);
                }
            }
            // The description is shown only when there is at least one button, and gone otherwise.
            rootView.findViewById(ViewIds.description).setVisibility(View.VISIBLE);
        } else rootView.findViewById(ViewIds.description).setVisibility(View.GONE);
    }

    private void showHelpSection(QuickActionSection helpSection, ViewGroup helpSectionContainer) {
        // With no help data the method returns early, leaving the help section in whatever state
        // it already had.
        if (helpSection == null || helpSection.helpSubSections == null) return;

        ViewGroup descriptionContainer = helpSectionContainer.findViewById(ViewIds.container);
        descriptionContainer.removeAllViews();
        setTextOrHide(helpSectionContainer.findViewById(ViewIds.description), helpSection.sectionHeader);
        final LayoutInflater inflater = LayoutInflater.from(getContext());

        // Tracks the last inflated row so its divider can be removed after the loop; dividers then
        // appear only between rows.
        ViewGroup oneDescriptionView = null;
        for (final TextLinkView textLinkView : helpSection.helpSubSections) {
            inflater.inflate(LayoutIds.item_help_link, descriptionContainer, true);
            int childIndex = descriptionContainer.getChildCount() - 1;
            oneDescriptionView = (ViewGroup) descriptionContainer.getChildAt(childIndex);
            setTextOrHide(oneDescriptionView.findViewById(ViewIds.text), textLinkView.text);
            // onHelpLinkClick reads this action back from the tag when the row is tapped.
            oneDescriptionView.setTag(ViewIds.action_for_item, textLinkView.action);
            oneDescriptionView.setOnClickListener(view -> onHelpLinkClick(textLinkView, view));
        }
        if (oneDescriptionView != null) {
            oneDescriptionView.removeView(oneDescriptionView.findViewById(ViewIds.divider));
        }
        helpSectionContainer.setVisibility(View.VISIBLE);
    }

    private void onHelpLinkClick(TextLinkView helpRow, View v) {
        // Uses key "action_key1" and code 1011 like the upsell and section button; unlike those,
        // the returned value is not stored in loadingDialog.
        NetworkAction action = (NetworkAction) v.getTag(ViewIds.action_for_item);
        EventTagger.trackHelpItemClicked(helpRow.text, "everyday_card_settings");
        Utils.performAction(getContext(), null, this, action, "action_key1", 1011);
    }

    private void onSettingButtonClick(NetworkButton btn, View v) {
        NetworkAction action = (NetworkAction) v.getTag(ViewIds.action_for_item);
        EventTagger.trackEverydayCardSettingsTileClicked(btn.text);
        // Passes an empty key and code 123, and keeps the returned dialog in the inherited
        // loadingDialog field.
        loadingDialog = Utils.performAction(getContext(), null, this, action, "", 123);
    }

    private void animateUpSellIn() {
        // The delayed runnable can fire after the fragment has been removed, so a detached
        // fragment does nothing.
        if (!isAdded()) return;
        float topOffset = rootView.findViewById(ViewIds.recharge_upsell_layout).getY();
        // Shifts the layout down by the r_46 dimension; the animation to translationY 0 then
        // slides it back up over 300 ms.
        rootView.findViewById(ViewIds.recharge_upsell_layout).setY(topOffset + getResources().getDimension(DimenRes.r_46));
        rootView.findViewById(ViewIds.recharge_upsell_layout).setVisibility(View.VISIBLE);
        rootView.findViewById(ViewIds.recharge_upsell_layout).animate().translationY(0).setDuration(300).start();
    }

    @Override
    public void onStatusResponse(StatusResponse response) {
        // Responses are ignored while not visible; otherwise the base handling runs first, then
        // the config is fetched again so bindSettings redraws.
        if (!isVisible()) return;
        super.onStatusResponse(response);
        OlaClient.getInstance(getContext()).fetchRemoteConfig(EverydayCardFragment.this);
    }

    private void onSectionButtonClick(SettingsSection settings, View v) {
        loadingDialog = Utils.performAction(getContext(), null, this, settings.mButton, "action_key1", 1011);
    }

    private void onUpSellAction(View v) {
        // An upsell view without a tagged action does nothing on click.
        if (v.getTag(ViewIds.action_for_item) != null) {
            NetworkAction action = (NetworkAction) v.getTag(ViewIds.action_for_item);
            loadingDialog = Utils.performAction(getContext(), null, this, action, "action_key1", 1011);
        }
    }

    private void loadIcon(ImageView view, String icon) {
        // A missing view or empty icon name leaves the current image in place; Glide.with(view)
        // ties the load to that view's lifecycle.
        if (view == null || TextUtils.isEmpty(icon)) return;
        Glide.with(view)
                .load(Utils.resolveIconUrl(getContext(), icon))
                .into(view);
    }

    private void setTextOrHide(TextView textView, String text) {
        if (textView == null) return;
        // Empty text hides the view, but non-empty text never sets it visible again, so a view
        // hidden by an earlier bind stays hidden.
        if (TextUtils.isEmpty(text)) textView.setVisibility(View.GONE);
        else textView.setText(Utils.localize(textView.getContext(), text));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The callback is bound to the view lifecycle, so it is removed with the view; while the
        // view exists, system back goes through navigateBack.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                navigateBack();
            }
        });
    }
}
