/*
 * Shows one UPI account handed over as JSON in the launching intent, and lets the user check its
 * balance, change or reset the PIN, make it primary or remove it. onCreate decodes the account and
 * primary flag, then init fills the views and routes every button to the single onClick
 * dispatcher. Each click writes a click_text into the shared properties map, and onClick then logs
 * it through eventFlow. Outcomes go back to the caller with setResult, carrying a message in the
 * intent's action string. The same convention is read back from CardDetailsActivity through
 * resetLauncher.
 */
package com.razorpay.upi.turbo_view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.razorpay.upi.AccountBalance;
import com.razorpay.upi.AnalyticEvent;
import com.razorpay.upi.AnalyticEventFlow;
import com.razorpay.upi.AnalyticsEventAction;
import com.razorpay.upi.Callback;
import com.razorpay.upi.Empty;
import com.razorpay.upi.Error;
import com.razorpay.upi.RazorpayUpi;
import com.razorpay.upi.UpiAccount;
import com.razorpay.upi.turbo_view.databinding.DeleteAccountDialogBinding;
import com.razorpay.upi.turbo_view.databinding.ActivityManageAccountBinding;

import java.util.HashMap;

public class ManageAccountActivity extends ToolbarActivity {

    /**
     * Decoded from the intent extras in onCreate and passed to every SDK call here; init
     * dereferences it, so onCreate needs the SELECTED_UPI_ACCOUNT extra.
     */
    private UpiAccount upiAccount;
    private ActivityManageAccountBinding binding;
    /**
     * Drives three views together: primary label shown, set-primary button and divider hidden when
     * true. onClick sets it true after a set-primary click.
     */
    private boolean primaryFlag = false;
    private AnalyticEventFlow eventFlow;
    /**
     * One map reused for every event: VIEWED is logged with it empty, and each click overwrites
     * the "click_text" key before CLICKED is logged.
     */
    private final HashMap<String, Object> properties = new HashMap<>();
    /**
     * Registered as a field so it exists before the activity starts, as the Activity Result API
     * requires.
     */
    private final ActivityResultLauncher<Intent> resetLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // Only an OK result with an intent and a non-null action shows a snackbar;
                        // the action holds the message text to display.
                        if ((result.getResultCode() == Activity.RESULT_OK) && result.getData() != null && result.getData().getAction() != null) {
                            String message = result.getData().getAction();
                            UtilApp.showCustomSnackBarWithButton(binding.getRoot(), message);

                        }
                    });

    /**
     * The flag says which button onClick hid (true for check, false for refresh), so a failure
     * shows that same button again; success always leaves the refresh button visible.
     */
    private void checkBalance(boolean proceedFromCheckBalanceFlag) {
        RazorpayUpi.getInstance().getBalance(upiAccount, new Callback<AccountBalance>() {
            @Override
            public void onFailure(@NonNull Error error) {

                if (proceedFromCheckBalanceFlag)
                    binding.btnCheckBalance.setVisibility(View.VISIBLE);
                else
                    binding.btnRefreshBalance.setVisibility(View.VISIBLE);

                binding.balanceProgress.setVisibility(View.GONE);
                String errorMessage = error.getErrorDescription();
                UtilApp.showCustomSnackBarWithoutButton(binding.getRoot(), errorMessage);
            }

            @SuppressLint({"DefaultLocale", "StringFormatInvalid"})
            @Override
            public void onSuccess(AccountBalance accountBalance) {
                // The amount is turned into a string, parsed as a float and divided by 100, e.g.
                // 12345 becomes 123.45 and is shown as "123.45" with two decimals.
                Float balance = (Float.parseFloat(String.valueOf(accountBalance.getBalance()))) / 100f;
                binding.btnRefreshBalance.setVisibility(View.VISIBLE);
                binding.balanceProgress.setVisibility(View.GONE);
                binding.tvBalance.setText(getString(R.string.rzp_turbo_balance_in_rupee, String.format("%.02f", balance)));

                // A zero outstanding amount leaves the outstanding layout as it was; for bank
                // accounts initBankAccountDetails already hid it.
                if (accountBalance.getOutstanding() != 0){
                    binding.outstandingLayout.setVisibility(View.VISIBLE);
                    binding.tvOutstandingBalance.setText(getString(R.string.rzp_turbo_balance_in_rupee, String.format("%.02f", accountBalance.getOutstanding() / 100f)));
                }
            }
        }, this);
    }

    /**
     * Shows the progress overlay while the SDK removes the account; the overlay is cleared on both
     * outcomes.
     */
    private void deleteAccount() {
        binding.progressLayout.setVisibility(View.VISIBLE);
        RazorpayUpi.getInstance().removeAccount(upiAccount, new Callback<Empty>() {
            @Override
            public void onFailure(@NonNull Error error) {
                binding.progressLayout.setVisibility(View.GONE);
                String errorMessage = error.getErrorDescription();
                UtilApp.showCustomSnackBarWithoutButton(binding.getRoot(), errorMessage);
            }

            @Override
            public void onSuccess(Empty object) {
                binding.progressLayout.setVisibility(View.GONE);

                // Drops the account from the local ranking as well, so the primary/rank data no
                // longer refers to it.
                UPIAccountRankManager.Companion.getInstance(ManageAccountActivity.this).removeAccount(upiAccount);

                Intent intent = new Intent();
                // The message combines the bank name with the formatted account number and travels
                // as the intent action, the same convention resetLauncher reads.
                String intentActionValue = getString(R.string.rzp_turbo_upi_account_removed, upiAccount.getBankName(), getString(R.string.rzp_turbo_account_number_bank_account_item, upiAccount.getAccountNumber()));
                intent.setAction(intentActionValue);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }, this);
    }

    /**
     * The extra is a JSON string decoded with Gson into an UpiAccount.
     */
    private UpiAccount getUpiAccountFromExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        String accountModel = extras.getString(UtilConstants.SELECTED_UPI_ACCOUNT);
        return new Gson().fromJson(accountModel, UpiAccount.class);
    }

    /**
     * An accountType of "credit_card" (any case) keeps the card layout with a masked number. Any
     * other type switches the layout to bank-account mode. Balances show "----" until a check
     * succeeds.
     */
    @SuppressLint({"DefaultLocale"})
    private void init(String accountType) {
        // If the logo fails to load, the account's placeholder URL is tried; if the logo URL is
        // null, the bundled placeholder drawable is used.
        Glide.with(this)
                .load(upiAccount.getBankLogoURL())
                .error(upiAccount.getBankPlaceholderUrl())
                .fallback(R.drawable.rzp_turbo_bank_placeholder)
                .into(binding.ivBankLogo);
        // For non-card accounts, initBankAccountDetails replaces this text with the plain bank
        // name.
        binding.tvBankName.setText(getString(R.string.rzp_turbo_bank_name_for_credit_card, upiAccount.getBankName()));


        if (accountType.equalsIgnoreCase("credit_card")) {
            binding.tvAccountNumber.setText(UtilApp.formatMaskedAccountNumber(upiAccount.getAccountNumber(), true));
        } else {
            initBankAccountDetails();
        }

        binding.tvBalance.setText(getString(R.string.rzp_turbo_balance_in_rupee, "----"));
        binding.tvOutstandingBalance.setText(getString(R.string.rzp_turbo_balance_in_rupee, "----"));
        binding.tvPinStatus.setText(getString(R.string.rzp_turbo_pin_exists));

        // Primary label and set-primary button are mutually exclusive, both keyed on primaryFlag.
        binding.tvPrimary.setVisibility(primaryFlag ? View.VISIBLE : View.GONE);

        binding.btnSetPrimary.setVisibility(primaryFlag ? View.GONE : View.VISIBLE);
        // All buttons share onClick, which tells them apart by view id.
        binding.btnSetPrimary.setOnClickListener(this::onClick);

        binding.setPrimaryDivider.setVisibility(primaryFlag ? View.GONE : View.VISIBLE);
        binding.btnRemoveAccount.setOnClickListener(this::onClick);
        binding.btnResetPin.setOnClickListener(this::onClick);

        binding.btnChangePin.setOnClickListener(this::onClick);
        binding.btnCheckBalance.setOnClickListener(this::onClick);
        binding.btnRefreshBalance.setOnClickListener(this::onClick);
    }

    /**
     * Turns the card-oriented layout into a bank-account one: hides card-only views and the
     * outstanding row, relabels balance texts, and moves the balance label beside the bank icon.
     */
    private void initBankAccountDetails() {
        Glide.with(this)
                .load(R.drawable.rzp_turbo_bank_placeholder)
                .into(binding.ivBankIcon);
        binding.tvBankName.setText((upiAccount.getBankName()));
        binding.tvAccountNumber.setText(getString(R.string.rzp_turbo_account_number_bank_account_item, upiAccount.getAccountNumber()));

        binding.cardOnlyView.setVisibility(View.GONE);
        binding.tvBalanceLabel.setText(getString(R.string.rzp_turbo_balance));
        binding.outstandingLayout.setVisibility(View.GONE);
        binding.btnCheckBalance.setText(getString(R.string.rzp_turbo_check_balance));

        // Place the balance label next to the bank icon
        ConstraintSet set = new ConstraintSet();
        // Cloning first keeps every existing constraint of the container; only the three edges
        // below change once applyTo runs.
        set.clone(binding.clAccountDetails);
        set.connect(binding.tvBalanceLabel.getId(), ConstraintSet.TOP, binding.ivBankIcon.getId(), ConstraintSet.TOP, 0);
        set.connect(binding.tvBalanceLabel.getId(), ConstraintSet.BOTTOM, binding.ivBankIcon.getId(), ConstraintSet.BOTTOM, 0);
        // An 8 dp start margin, converted to pixels for the current screen density.
        set.connect(binding.tvBalanceLabel.getId(), ConstraintSet.START, binding.ivBankIcon.getId(), ConstraintSet.END, UtilApp.convertDpToPixels(ManageAccountActivity.this, 8));
        set.applyTo(binding.clAccountDetails);
    }

    /**
     * After whichever branch runs, CLICKED is logged. An id matching no branch still logs, with
     * the previous click_text left in the map.
     */
    private void onClick(View v) {
        if (v.getId() == binding.btnRemoveAccount.getId()) {
            properties.put("click_text", "remove");
            // Removal happens only after the user confirms in the dialog.
            showAlertDialog();
        } else if (v.getId() == binding.btnResetPin.getId()) {
            properties.put("click_text", "reset");

            // The PIN reset runs in CardDetailsActivity with action "reset_upi_pin" and the
            // account JSON; its message comes back through resetLauncher.
            Intent intent = new Intent(this, CardDetailsActivity.class);
            intent.putExtra("action", "reset_upi_pin");
            intent.putExtra(UtilConstants.SELECTED_UPI_ACCOUNT, new Gson().toJson(upiAccount));
            resetLauncher.launch(intent);
        } else if (v.getId() == binding.btnChangePin.getId()) {
            properties.put("click_text", "change");
            // The overlay covers the screen while changeUpiPin runs and is hidden on both
            // outcomes.
            binding.progressLayout.setVisibility(View.VISIBLE);
            RazorpayUpi.getInstance().changeUpiPin(upiAccount, new Callback<UpiAccount>() {
                @Override
                public void onFailure(@NonNull Error error) {
                    binding.progressLayout.setVisibility(View.GONE);
                    String errorMessage = error.getErrorDescription();
                    UtilApp.showCustomSnackBarWithoutButton(binding.getRoot(), errorMessage);
                }

                @Override
                public void onSuccess(UpiAccount object) {
                    binding.progressLayout.setVisibility(View.GONE);
                    UtilApp.showCustomSnackBarWithButton(binding.getRoot(), getString(R.string.rzp_turbo_upi_pin_changed_successfully));
                }
            }, this);

        } else if (v.getId() == binding.btnCheckBalance.getId()) {
            properties.put("click_text", "check_balance");
            // Swap the button for a spinner; checkBalance(true) restores this button if the
            // request fails.
            binding.btnCheckBalance.setVisibility(View.GONE);
            binding.balanceProgress.setVisibility(View.VISIBLE);
            checkBalance(true);
        } else if (v.getId() == binding.btnRefreshBalance.getId()) {
            properties.put("click_text", "refresh_balance");
            // Refresh can follow an earlier check, so both buttons are hidden; checkBalance(false)
            // brings back the refresh button on failure.
            binding.btnCheckBalance.setVisibility(View.GONE);
            binding.balanceProgress.setVisibility(View.VISIBLE);
            binding.btnRefreshBalance.setVisibility(View.GONE);
            checkBalance(false);
        } else if (v.getId() == binding.btnSetPrimary.getId()) {
            properties.put("click_text", "set_primary");
            // Stores the primary choice locally, then updates the flag and views in place without
            // reloading the screen.
            savePrimaryUpiAccount(upiAccount);
            primaryFlag = true;

            binding.btnSetPrimary.setVisibility(View.GONE);
            binding.setPrimaryDivider.setVisibility(View.GONE);
            binding.tvPrimary.setVisibility(View.VISIBLE);

            UtilApp.showCustomSnackBarWithButton(binding.getRoot(), getString(R.string.rzp_turbo_account_set_as_primary));

            // An OK result with an empty action carries no message, and the activity stays open. A
            // later removal replaces this result with its own.
            Intent intent = new Intent();
            intent.setAction("");
            setResult(Activity.RESULT_OK, intent);
        }

        eventFlow.logEvent(AnalyticsEventAction.CLICKED, properties);
    }


    private void savePrimaryUpiAccount(UpiAccount upiAccount) {
        UPIAccountRankManager.Companion.getInstance(this).setAccountAsPrimary(upiAccount);
    }

    /**
     * A confirmation dialog built from DeleteAccountDialogBinding; only "yes" starts
     * deleteAccount.
     */
    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ManageAccountActivity.this);

        DeleteAccountDialogBinding dialogBinding = DeleteAccountDialogBinding.inflate(getLayoutInflater());
        builder.setView(dialogBinding.getRoot());
        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The dialog width wraps its content, and the window background is transparent, so only
        // the inflated layout's own background shows.
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The dialog closes at once, while the activity's progress overlay from deleteAccount
        // stays until the SDK replies.
        dialogBinding.tvYes.setOnClickListener(v -> {
            deleteAccount();
            dialog.dismiss();
        });

        dialogBinding.tvNo.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    @SuppressLint({"LongLogTag", "StringFormatInvalid"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // binding must be set before init and the click handlers use it.
        binding = DataBindingUtil.setContentView(this, R.layout.rzp_turbo_activity_manage_account);

        if (getIntent().hasExtra(UtilConstants.SELECTED_UPI_ACCOUNT))
            upiAccount = getUpiAccountFromExtras(getIntent());

        // Without this extra, primaryFlag keeps its default of false.
        if (getIntent().hasExtra(UtilConstants.PRIMARY_FLAG)) {
            Bundle extras = getIntent().getExtras();
            primaryFlag = extras.getBoolean(UtilConstants.PRIMARY_FLAG);
        }

        setBackPress(this, getString(R.string.rzp_turbo_manage_account));
        // Needs upiAccount already decoded; the account type picks the card or bank layout.
        init(upiAccount.getType());
        // Tints the indeterminate spinner dark grey by multiplying its colours.
        binding.progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.rzp_turbo_dark_grey), PorterDuff.Mode.MULTIPLY);

        eventFlow = new AnalyticEventFlow(AnalyticEvent.MANAGE_ACCOUNT_SCREEN, null);
        // Logged after init, with the map still empty, since no click has happened yet.
        eventFlow.logEvent(AnalyticsEventAction.VIEWED, properties);

        // The SDK-wide branding switch decides whether the branding strip is shown.
        if (RazorpayUpi.hideRazorpayBranding)
            findViewById(R.id.brandingLayout).setVisibility(View.GONE);
        else
            findViewById(R.id.brandingLayout).setVisibility(View.VISIBLE);
    }

}
