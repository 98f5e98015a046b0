/*
 * Shows the two-factor settings switch and an entry to the password-change screen. Any tap on the
 * switch opens a turn-off confirmation, and confirming shows a loader and calls
 * disableMultifactorAuth. Success unchecks the switch and sends fingerprint info. Errors recheck
 * the switch and show an error dialog, and a profile update closes the dialog and goes back. The
 * password screen opens in the child fragment manager, so goBack sends back presses to it first.
 */
package yoda.rearch.core.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppContext;
import com.lorvinor.customer.model.CacheManager;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ProfileDetailsResponse;
import com.lorvinor.customer.ui.BackPressListener;

import yoda.rearch.models.BasicResponse2;
import yoda.rearch.models.Insets;
import yoda.rearch.BottomSheetMessageDialog;
import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;

public class AccountDetails2FAFragment extends Fragment implements BackPressListener, DebounceClickListener {

    public static final String TAG = AccountDetails2FAFragment.class.getSimpleName();

    private SwitchCompat twoFactorSwitch;

    private View backButton;
    private View headerTitle;

    private BottomSheetMessageDialog dialogHelper;

    private ProfileViewModel2 viewModel;

    /**
     * newInstance sets this field directly rather than through the arguments, so only an instance
     * built by newInstance has non-zero values.
     */
    private Insets insets = new Insets(0, 0, 0, 0);

    public AccountDetails2FAFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this, new AltProfileViewModelFactory(new AppContext(getContext()), CacheManager.getInstance(getContext())))
                .get(ProfileViewModel2.class);
        observeViewModel();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_2fa, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ViewGroup.MarginLayoutParams)backButton.getLayoutParams()).topMargin = ((ViewGroup.MarginLayoutParams)backButton.getLayoutParams()).topMargin + insets.top ;
        ((ViewGroup.MarginLayoutParams)headerTitle.getLayoutParams()).topMargin = ((ViewGroup.MarginLayoutParams)headerTitle.getLayoutParams()).topMargin + insets.top ;
    }

    private void initViews(View root) {
        dialogHelper = new BottomSheetMessageDialog(getContext());
        backButton = root.findViewById(R.id.ad_back);
        headerTitle = root.findViewById(R.id.ad_update_header_title);
        backButton.setOnClickListener(this::deBounceOnClick);
        twoFactorSwitch = (SwitchCompat) root.findViewById(R.id.enable_2fa);
        // Every click opens the turn-off confirmation, whatever the switch's new checked state.
        twoFactorSwitch.setOnClickListener(view -> onSwitchClicked(view));
        root.findViewById(R.id.two_factor_change_password)
                .setOnClickListener(this::deBounceOnClick);
    }


    private void onSwitchClicked(View view) {
        confirmDisable2FA();
    }

    public static AccountDetails2FAFragment newInstance(Insets insets) {
        Bundle args = new Bundle();

        AccountDetails2FAFragment fragment = new AccountDetails2FAFragment();
        fragment.insets = insets;
        fragment.setArguments(args);
        return fragment;
    }

    private void observeViewModel() {
        viewModel.getDisableTwoFaLiveData().observe(this, this::onTwoFactorDisabled);
        viewModel.getErrorLiveData().observe(this, this::showError);
        viewModel.getProfileLiveData().observe(this, this::onDetailsUpdated);
    }

    private void onTwoFactorDisabled(BasicResponse2 response) {
        // After a successful disable, the switch is unchecked before the fingerprint info is sent.
        twoFactorSwitch.setChecked(false);
        viewModel.submitFingerprintInfo();
    }

    private void showError(HttpsErrorCodes errorCodes) {
        // This observer handles every error the view model reports, so any failed request leaves
        // the switch checked.
        twoFactorSwitch.setChecked(true);
        String text = ObjectsUtils.isNotEmpty(errorCodes.getText()) ?
                errorCodes.getText() :
                getString(R.string.generic_failure_desc);

        showErrorDialog(ObjectsUtils.isNotEmpty(errorCodes.getHeader()) ?
                        errorCodes.getHeader() :
                        getString(com.razorpay.R.string.failure),
                text,
                R.drawable.icr_failure_dialog_image_shadow,
                null);
    }

    private void onDetailsUpdated(ProfileDetailsResponse response) {
        // A profile update closes the loader or dialog and then leaves the screen.
        dialogHelper.dismissDialog();
        goBack();
    }

    private boolean goBack() {
        // While the loader is visible the back press is consumed. With a child back stack, the
        // first child that is a BackPressListener decides, and if none is, this returns false.
        // Otherwise the parent back stack is popped.
        if (dialogHelper.isLoaderVisible()) {
            return true;
        } else if (getChildFragmentManager() != null && getChildFragmentManager().getBackStackEntryCount() > 0) {
            for(Fragment fragment : getChildFragmentManager().getFragments()) {
                if(fragment instanceof BackPressListener) {
                    return ((BackPressListener) fragment).onBackPressed();
                }
            }
        } else if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    private void showConfirmDialog(String header,
                                   String text,
                                   int imageId,
                                   String firstCta,
                                   String secondCta,
                                   BottomSheetMessageDialog.ActionListener listener) {
        dialogHelper.dismissDialog();
        // The dialog helper is shared, so confirmations set the dismiss lock and showErrorDialog
        // clears it again.
        dialogHelper.setDismissLocked(true);
        dialogHelper.setActionListener(listener);
        dialogHelper.showMessageWithImage(header, text, firstCta, secondCta, imageId);
    }

    private void showErrorDialog(String header,
                                 String text,
                                 int imageId,
                                 BottomSheetMessageDialog.OnCloseListener closeListener) {
        dialogHelper.dismissDialog();
        dialogHelper.setDismissLocked(false);
        dialogHelper.setCloseListener(closeListener);
        dialogHelper.showOkMessageWithImage(header, text, imageId);
    }

    private void confirmDisable2FA() {
        // Passes 0 for the image. The first button turns 2FA off and the second cancels.
        showConfirmDialog(getString(R.string.turn_off_2fa_Header),
                getString(R.string.turn_off_2fa_desc),
                0,
                getString(R.string.turn_off_new),
                getString(R.string.cancel),
                new BottomSheetMessageDialog.ActionListener() {
                    @Override
                    public void onFirstAction() {
                        // Showing the loader makes goBack consume back presses until a result or
                        // error arrives.
                        dialogHelper.showLoader();
                        viewModel.disableMultifactorAuth();
                    }

                    @Override
                    public void onSecondAction() {
                        dialogHelper.dismissDialog();
                        // Cancelling restores the checked state, undoing the tap that opened the
                        // dialog.
                        twoFactorSwitch.setChecked(true);
                    }
                });
    }

    @Override
    public void deBounceOnClick(View v) {
        switch (v.getId()) {
            case R.id.ad_back:
                goBack();
                break;

            case R.id.two_factor_change_password:
                // The child manager is used so goBack's child back-stack branch handles back
                // presses from the password screen.
                FragmentManager manager = getChildFragmentManager();
                manager.beginTransaction()
                        .replace(R.id.container_sub_panel, AccountPasswordChangeFragment.newInstance(insets), AccountPasswordChangeFragment.TAG)
                        .addToBackStack(AccountPasswordChangeFragment.TAG)
                        .commit();
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        return goBack();
    }

}
