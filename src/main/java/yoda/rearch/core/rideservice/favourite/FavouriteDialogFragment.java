/*
 * Shows a bottom sheet that saves the location passed to setLocationData as a favourite place. The
 * user picks a type from chips and can add flat, landmark, contact name and phone details.
 * Arguments read in bindViews preselect the type and record which screen opened the sheet. Chip
 * listeners switch between three layouts: the main favourite layout, the custom place-name layout
 * and the extra-details layout. Text watchers copy each detail field into string fields, the save
 * click builds a Favourite from those strings and the checked chip id, and the view model's
 * add/edit result comes back through handleAddEditResponse, which notifies the listener and
 * dismisses. setLocationData must run before onViewCreated for the sub-header to show the address,
 * and before a save click for anything to be saved.
 */
package yoda.rearch.core.rideservice.favourite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.customer.model.AddEditFavouriteResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.permission.PermissionController;

import java.util.List;

import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.RearchUtils;
import yoda.rearch.core.arch.EventObserver;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.models.Favourite;
import yoda.utils.ObjectsUtils;

/**
 * Every button, chip and the selected-chip view use this one listener, so all clicks go through
 * the id switch in onClick.
 */
public class FavouriteDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    private FavouriteViewModel favouriteViewModel;
    private MainActivityViewModel mainViewModel;
    /**
     * Stays null until setLocationData is called; while null, the save click does nothing.
     */
    private LocationData location = null;
    /**
     * Read only after a successful save opened from the pickup screen, to push the saved place as
     * the new pickup.
     */
    private RideServiceViewModel rideService = null;

    private AppCompatTextView headerText;

    private AppCompatTextView subHeaderText;

    private ConstraintLayout otherFavLayout;

    private ConstraintLayout favLayout;
    private ConstraintLayout addDetailsOptionLayout;

    private AppCompatButton saveButton;
    private AppCompatButton cancelButton;
    private AppCompatButton otherSaveButton;
    private AppCompatButton otherCancelButton;
    private AppCompatTextView addDetailSubText;

    private TextInputLayout otherPlaceNameLayout;
    private TextInputEditText otherPlaceNameInput;
    private TextInputEditText houseAddressInput;
    private TextInputEditText landmarkInput;
    private TextInputEditText nameInput;
    private TextInputEditText contactNumberInput;
    private TextInputLayout contactNumberLayout;
    private ConstraintLayout addAddressDetailsLayout;
    private TextView addressError;
    private TextView landmarkError;
    private TextView nameError;
    private TextView numberError;
    private AppCompatButton additionDetailsCancelButton;
    private AppCompatButton additionDetailsAddButton;
    private AppCompatTextView selectedChipText;
    private ConstraintLayout selectedChipView;
    private ChipGroup chipGroup;
    private HorizontalScrollView chipScrollView;
    private ChipGroup otherChipGroup;
    private NestedScrollView scrollView;
    private Chip homeChip;
    private Chip workChip;
    private Chip otherChip;
    private Chip restaurantChip;
    private Chip hospitalChip;
    private Chip educationChip;
    private Chip shoppingChip;
    private View separatorView;
    private AppCompatImageView selectedChipIcon;

    /**
     * Written by both chip groups' handlers, so whichever fired last decides the favourite type in
     * the save click.
     */
    private int checkedChipId;


    private InputMethodManager inputMethodManager;
    /**
     * The strings below start empty, are filled by the text watchers or the place-name save, and
     * are copied into the Favourite on save.
     */
    private String otherPlaceName = "";
    private String flatDetail = "";
    private String landmark = "";
    private String entityName = "";
    private String entityPhoneNumber = "";

    /**
     * Replaced with a fresh instance in bindViews; the save click fills this same object, and
     * handleAddEditResponse later reads its name and coordinates.
     */
    private Favourite favourite;

    /**
     * Used when the "favourite_type" argument is absent.
     */
    private FavouriteType favouriteType = FavouriteType.HOME;
    /**
     * Used when the "favourite_screen" argument is absent.
     */
    private FavouriteFragment.FavouriteSource favouriteScreen = FavouriteFragment.FavouriteSource.FROM_DISCOVERY_DROP;

    /**
     * onFavouriteTypeSelected has no NONE case, so NONE leaves every chip unchecked.
     */
    public enum FavouriteType {
        HOME,
        WORK,
        OTHER,
        RESTAURANT,
        HOSPITAL,
        EDUCATION,
        SHOPPING,
        NONE
    }

    private final String[] contactPermissions = PermissionController.READ_CONTACTS;
    private ActivityResultLauncher<String[]> permissionLauncher;

    /**
     * The launcher is created at construction so it exists before any lifecycle step; its result
     * goes to onContactPermissionResult.
     */
    public FavouriteDialogFragment() {
        permissionLauncher = PermissionController.INSTANCE.requestPermissionsWithoutPrimer(contactPermissions,this, this::onContactPermissionResult);
    }

    /**
     * May stay null; every use checks it first.
     */
    private FavouriteSelectListener dialogListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only affects the dialog if it runs before the dialog is created, which is why
        // it is done in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, com.lorvinor.customer.R.style.bottomSheetDialogStyle);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(com.lorvinor.customer.R.layout.favourite_sheet, container, false);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The view model and its observer are set up before bindViews, so they exist before any save
     * can start.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewModel();
        bindViews(view);
    }

    /**
     * The host activity must be a NewMainActivity, or the cast throws. The factory builds the view
     * model with a new repository, and it is scoped to this fragment, so it lasts as long as the
     * sheet.
     */
    private void initViewModel() {
        mainViewModel = ((NewMainActivity)getActivity()).getMainViewModel();
        favouriteViewModel = ViewModelProviders.of(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new FavouriteViewModel(new FavouriteRepository());
            }
        }).get(FavouriteViewModel.class);
        favouriteViewModel.getAddEditLiveData().observe(this, new EventObserver<>(this::handleAddEditResponse));
    }

    /**
     * For state "SUCCESS" with data, the listener, toast and mapReady update run whatever the
     * body's status is; only a "SUCCESS" status from the pickup screen also sets the pickup
     * location. A "SUCCESS" state always closes the sheet, even with null data. "FAILURE" restores
     * cancelling but keeps the sheet open so the user can retry. Any other state is ignored.
     */
    private void handleAddEditResponse(Resource<AddEditFavouriteResponse, HttpsErrorCodes> resource) {
        if (ObjectsUtils.isNonNull(resource)) {
            switch (resource.state) {
                case "SUCCESS":
                    if (resource.getData() != null) {
                        if ("SUCCESS".equalsIgnoreCase(resource.getData().getStatus())) {
                            if(favouriteScreen.equals(FavouriteFragment.FavouriteSource.FROM_DISCOVERY_PICKUP)) {
                                if (rideService != null)
                                    rideService.getPickupLocationLive().setValue(new LocationData(favourite.getAddress(), new LatLng(favourite.getLat(), favourite.getLng()), RearchUtils.capitalizeWords(favourite.getName()), true));
                            }
                        }
                        if (dialogListener != null) {
                            dialogListener.onFavouriteSelected(favouriteScreen);
                        }
                        showMessage(resource.getData().getText());
                        mainViewModel.mapReady.setValue(true);
                    }
                    setCancelable(true);
                    dismiss();
                    break;
                case "FAILURE":
                    setCancelable(true);
                    showMessage(getResources().getString(com.lorvinor.customer.R.string.quick_add_fav_default_failure));
                    break;
                default:
                    break;
            }
        }
    }

    private void saveFavourite(Favourite favourite) {
        // Blocks back-press and outside-tap dismissal while the request runs;
        // handleAddEditResponse makes the sheet cancelable again on both success and failure.
        setCancelable(false);
        favouriteViewModel.saveFavourite(favourite);
    }

    /**
     * Asks for a phone-number row so the returned URI can be queried for NUMBER and DISPLAY_NAME;
     * the request code must match the one checked in onActivityResult.
     */
    private void pickContact() {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(contactPickerIntent, 1107);
    }

    /**
     * Finds the views, attaches listeners and hints, reads the arguments, then calls
     * setupTextWatchers, which ends by preselecting favouriteType. The arguments are read first so
     * that preselection uses them. The chip-group listeners are attached only after the
     * preselection, so the initial check does not reach them, and onFavouriteTypeSelected calls
     * the handlers directly instead.
     */
    private void bindViews(View view) {
        headerText = view.findViewById(com.lorvinor.customer.R.id.txt_fav_header);
        subHeaderText = view.findViewById(com.lorvinor.customer.R.id.txt_fav_sub_header);
        favLayout = view.findViewById(com.lorvinor.customer.R.id.favLayout);
        addDetailsOptionLayout = view.findViewById(com.lorvinor.customer.R.id.addtionDetailsOptLayout);
        addDetailSubText = view.findViewById(com.lorvinor.customer.R.id.addDetailSubTxt);
        otherFavLayout = view.findViewById(com.lorvinor.customer.R.id.otherFavLayout);
        otherSaveButton = view.findViewById(com.lorvinor.customer.R.id.otherBtnSave);
        otherCancelButton = view.findViewById(com.lorvinor.customer.R.id.otherBtnCancel);
        addAddressDetailsLayout = view.findViewById(com.lorvinor.customer.R.id.addAddressDetailsLayout);
        scrollView = view.findViewById(com.lorvinor.customer.R.id.bottom_sheet_scroll);
        saveButton = view.findViewById(com.lorvinor.customer.R.id.btn_save);
        cancelButton = view.findViewById(com.lorvinor.customer.R.id.btn_cancel);
        additionDetailsCancelButton = view.findViewById(com.lorvinor.customer.R.id.additionDetBtnCancel);
        additionDetailsAddButton = view.findViewById(com.lorvinor.customer.R.id.additionDetBtnAdd);
        chipGroup = view.findViewById(com.lorvinor.customer.R.id.chip_group);
        chipScrollView = view.findViewById(com.lorvinor.customer.R.id.hori_chip_group);
        otherChipGroup = view.findViewById(com.lorvinor.customer.R.id.otherChipGroup);
        otherPlaceNameLayout = view.findViewById(com.lorvinor.customer.R.id.otherPlaceNameLayout);
        otherPlaceNameInput = view.findViewById(com.lorvinor.customer.R.id.otherPlaceNameInput);
        houseAddressInput = view.findViewById(com.lorvinor.customer.R.id.input_house_address);
        addressError = view.findViewById(com.lorvinor.customer.R.id.address_error);
        landmarkError = view.findViewById(com.lorvinor.customer.R.id.landmark_error);
        nameError = view.findViewById(com.lorvinor.customer.R.id.name_error);
        numberError = view.findViewById(com.lorvinor.customer.R.id.number_error);
        landmarkInput = view.findViewById(com.lorvinor.customer.R.id.input_landmark);
        nameInput = view.findViewById(com.lorvinor.customer.R.id.input_name);
        contactNumberInput = view.findViewById(com.lorvinor.customer.R.id.input_contact_number);
        contactNumberLayout = view.findViewById(com.lorvinor.customer.R.id.input_layout_contact_number);
        // The home chip's id comes from a different R class; onAddressTypeChecked and onClick
        // compare against that same constant, so all three must stay in step.
        homeChip = view.findViewById(com.razorpay.R.id.home);
        workChip = view.findViewById(com.lorvinor.customer.R.id.work);
        otherChip = view.findViewById(com.lorvinor.customer.R.id.other);
        restaurantChip = view.findViewById(com.lorvinor.customer.R.id.otherRestaurant);
        hospitalChip = view.findViewById(com.lorvinor.customer.R.id.otherHospital);
        educationChip = view.findViewById(com.lorvinor.customer.R.id.otherEducation);
        shoppingChip = view.findViewById(com.lorvinor.customer.R.id.otherShopping);
        selectedChipText = view.findViewById(com.lorvinor.customer.R.id.selectedChipText);
        selectedChipView = view.findViewById(com.lorvinor.customer.R.id.selectedChipView);
        selectedChipIcon = view.findViewById(com.lorvinor.customer.R.id.selectedChipIcon);
        separatorView = view.findViewById(com.lorvinor.customer.R.id.view_separator);


        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        otherSaveButton.setOnClickListener(this);
        otherCancelButton.setOnClickListener(this);
        additionDetailsCancelButton.setOnClickListener(this);
        additionDetailsAddButton.setOnClickListener(this);
        addDetailsOptionLayout.setOnClickListener(this);
        homeChip.setOnClickListener(this);
        workChip.setOnClickListener(this);
        otherChip.setOnClickListener(this);
        restaurantChip.setOnClickListener(this);
        hospitalChip.setOnClickListener(this);
        educationChip.setOnClickListener(this);
        shoppingChip.setOnClickListener(this);
        selectedChipView.setOnClickListener(this);
        setRequiredHint(houseAddressInput, getString(com.lorvinor.customer.R.string.house_number), true);
        setRequiredHint(nameInput, getString(com.razorpay.R.string.name), true);
        setRequiredHint(contactNumberInput, getString(com.lorvinor.customer.R.string.phone_no), true);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The sheet starts non-cancelable, so it closes only through the cancel buttons or after a
        // successful save.
        setCancelable(false);


        // Both keys hold enum values; a missing key keeps the field's default.
        if (getArguments() != null) {
            Bundle savedState = getArguments();
            if (savedState.get("favourite_type") != null) {
                favouriteType = (FavouriteType) savedState.get("favourite_type");
            }
            if (savedState.get("favourite_screen") != null) {
                favouriteScreen = (FavouriteFragment.FavouriteSource) savedState.get("favourite_screen");
            }

        }
        setupTextWatchers();
        favourite = new Favourite();
        // The end icon of the phone field starts the permission request, then the contact picker.
        contactNumberLayout.setEndIconOnClickListener(v->{
            requestContactPermission(v);
        });

        // Fires only for later user changes, because it is registered after the initial selection.
        chipGroup.setOnCheckedChangeListener((group, checkedId) -> {
            onAddressTypeChecked(view, group, checkedId);
        });

        otherChipGroup.setOnCheckedChangeListener((group, checkedId) -> updateChipIcon(group, checkedId));


    }

    /**
     * Any view in the sheet's window gives the same window token, so otherFavLayout's token works
     * even while that layout is hidden.
     */
    private void hideKeyboard() {

        if (otherFavLayout != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(otherFavLayout.getWindowToken(), 0);
        }
    }

    /**
     * The result does not come back here; it arrives in onContactPermissionResult through the
     * launcher made in the constructor.
     */
    private void requestContactPermission(View v) {
        PermissionController.INSTANCE.requestPermissionsWithoutPrimerLaunch(
                contactPermissions,
                permissionLauncher
        );
    }

    /**
     * When permission is granted the contact picker opens right away; when denied, a toast asks
     * the user to allow it and nothing else changes.
     */
    private void onContactPermissionResult(List<?> permissions, boolean isGranted) {
        if (isGranted) {
            pickContact();
        } else {
            Toast.makeText(requireContext(), getString(com.lorvinor.customer.R.string.allow_contact), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Home and work show the main layout with the details option and enable Save. Other switches
     * to the place-name input. Any other id, such as the no-selection id sent when the checked
     * chip is cleared, hides the details option and disables Save.
     */
    private void onAddressTypeChecked(View v, ChipGroup group, int id) {
        checkedChipId = id;
        switch (id) {
            case com.razorpay.R.id.home -> {
                favLayout.setVisibility(View.VISIBLE);
                otherFavLayout.setVisibility(View.GONE);
                addDetailsOptionLayout.setVisibility(View.VISIBLE);
                saveButton.setEnabled(true);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            case com.lorvinor.customer.R.id.work -> {
                favLayout.setVisibility(View.VISIBLE);
                otherFavLayout.setVisibility(View.GONE);
                addDetailsOptionLayout.setVisibility(View.VISIBLE);
                saveButton.setEnabled(true);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            case com.lorvinor.customer.R.id.other ->
                showOtherPlaceInput(v);
            default -> {
                addDetailsOptionLayout.setVisibility(View.GONE);
                saveButton.setEnabled(false);
            }
        }
    }
    /**
     * Picks the icon shown in the selected-chip view; any id not listed, including no selection,
     * gets the generic favourite icon.
     */
    private void updateChipIcon(ChipGroup group, int checkedId) {
        checkedChipId = checkedId;
        switch (checkedId) {
            case com.lorvinor.customer.R.id.otherEducation -> selectedChipIcon.setBackgroundResource(com.lorvinor.customer.R.drawable.ic_education);
            case com.lorvinor.customer.R.id.otherHospital -> selectedChipIcon.setBackgroundResource(com.lorvinor.customer.R.drawable.icr_hospital);
            case com.lorvinor.customer.R.id.otherRestaurant -> selectedChipIcon.setBackgroundResource(com.lorvinor.customer.R.drawable.ic_restaurant);
            case com.lorvinor.customer.R.id.otherShopping -> selectedChipIcon.setBackgroundResource(com.lorvinor.customer.R.drawable.ic_shopping);
            default -> selectedChipIcon.setBackgroundResource(com.lorvinor.customer.R.drawable.icr_fav_selected);
        }
    }
    /**
     * Save stays disabled until otherBtnSave re-enables it. If a category chip was checked,
     * clearCheck fires updateChipIcon with the no-selection id, which overwrites checkedChipId, so
     * a later save falls to the default branch in onClick.
     */
    private void showOtherPlaceInput(View v) {
        favLayout.setVisibility(View.GONE);
        otherFavLayout.setVisibility(View.VISIBLE);
        otherChipGroup.clearCheck();
        saveButton.setEnabled(false);
        inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);

    }

    /**
     * Besides the watchers, this also fills the sub-header and preselects the favourite type, so
     * it must run after the arguments are read.
     */
    private void setupTextWatchers() {
        otherPlaceNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Blank or whitespace-only input such as "   " trims to length 0 and keeps the
                // place-name Save disabled.
                if (charSequence.toString().trim().length() == 0 ) {
                    otherSaveButton.setEnabled(false);
                } else {
                    otherSaveButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The address field has two watchers: this one only toggles the error, and the later one
        // stores the text and revalidates.
        houseAddressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The error shows for an empty trimmed text or one exactly 145 characters long;
                // for example, 144 characters hide it.
                if (houseAddressInput.getText().toString().trim().length() == 0 || houseAddressInput.getText().toString().trim().length() == 145) {
                    addressError.setVisibility(View.VISIBLE);
                } else {
                    addressError.setVisibility(View.GONE);
                }
            }
        });

        houseAddressInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Scrolling to the content's full height brings the bottom of the form into
                    // view when the address field gains focus; NestedScrollView clamps the value
                    // to its real scroll range.
                    scrollView.scrollTo(0, scrollView.getChildAt(0).getHeight());
                }
            }
        });


        houseAddressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Stores the raw text, untrimmed, so surrounding spaces reach flatDetail and the
                // summary line.
                flatDetail = charSequence.toString();
                validateForm();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

            // Landmark is optional: validateForm ignores it, and its error shows only at exactly
            // 33 trimmed characters.
            landmarkInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                landmark = charSequence.toString();
                validateForm();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (landmarkInput.getText().toString().trim().length() == 33) {
                    landmarkError.setVisibility(View.VISIBLE);
                } else {
                    landmarkError.setVisibility(View.GONE);
                }
            }
        });

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                entityName = charSequence.toString();
                validateForm();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The name error shows when the trimmed name is empty or exactly 33 characters
                // long.
                if (nameInput.getText().toString().trim().length() == 0 || nameInput.getText().toString().trim().length() == 33) {
                    nameError.setVisibility(View.VISIBLE);
                } else {
                    nameError.setVisibility(View.GONE);
                }
            }
        });

        contactNumberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                String contactNumber = contactNumberInput.getText().toString().trim();
                // Checked only when the field loses focus: fewer than 10 trimmed characters, for
                // example "98765", shows the error.
                if(!hasFocus){
                    if(contactNumber.length() < 10){
                        numberError.setVisibility(View.VISIBLE);
                    }else{
                        numberError.setVisibility(View.GONE);
                    }
                }
            }
        });

        contactNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Runs before afterTextChanged cleans the text. Because setText in
                // afterTextChanged re-enters this watcher, entityPhoneNumber ends up holding the
                // cleaned value.
                entityPhoneNumber = charSequence.toString();
                validateForm();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Strip the country code and keep at most ten digits
                String number = contactNumberInput.getText().toString().trim();
                // Example: pasting "+919876543210" becomes "9876543210". setText re-runs the
                // watcher, which finds no prefix and 10 digits and makes no further change.
                if (number.contains("+91")) {
                    number = number.replace("+91", "");
                    contactNumberInput.setText(number);
                    // setText moves the cursor back to the start, so it is put back after the last
                    // character.
                    contactNumberInput.setSelection(contactNumberInput.length());
                }

                // Keeps the first ten characters, so "98765432101" becomes "9876543210".
                if (number.length() > 10) {
                    number = number.substring(0, 10);
                    contactNumberInput.setText(number);
                    contactNumberInput.setSelection(contactNumberInput.length());
                }

                // This hides the error as soon as any character is present, even one the focus
                // check had flagged as short.
                if (number.length() == 0) {
                    numberError.setVisibility(View.VISIBLE);
                } else {
                    numberError.setVisibility(View.GONE);
                }
            }
        });

        // Prefers the display address when mAddress is set, falls back to the address label, and
        // otherwise shows a loading text.
        if (location != null && !TextUtils.isEmpty(location.mAddress))
            subHeaderText.setText(location.getDisplayAddress());
        else if (location != null && !TextUtils.isEmpty(location.addressLabel))
            subHeaderText.setText(location.getAddressLable());
        else
            subHeaderText.setText(getActivity().getString(com.lorvinor.customer.R.string.getting_location));
        onFavouriteTypeSelected(favouriteType);
    }

    /**
     * Builds a hint in a muted colour and, when required, appends " *" in red; the span end of 2
     * covers both characters of " *". A null Boolean would throw on unboxing.
     */
    private void setRequiredHint(TextInputEditText input, String hint, Boolean required) {
        SpannableStringBuilder finalHint = new SpannableStringBuilder();
        SpannableString ss = new SpannableString(hint);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), com.lorvinor.customer.R.color.black_56)), 0, hint.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        finalHint.append(ss);
        if (required) {
            SpannableString asteriks = new SpannableString(" *");
            asteriks.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), com.lorvinor.customer.R.color.red_56)), 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            finalHint.append(asteriks);
        }
        input.setHint(finalHint);
    }

    /**
     * Inflates the custom toast layout and places it full-width at the bottom, raised by the given
     * number of pixels.
     */
    private Toast showCustomToast(String message, int bottom) {
        LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
        View rootView = layoutInflater.inflate(com.lorvinor.customer.R.layout.custom_toast, null, false);
        TextView toastTextView = rootView.findViewById(com.lorvinor.customer.R.id.toastText);
        toastTextView.setText(message);
        toastTextView.setGravity(Gravity.CENTER);
        Toast toast = new Toast(requireActivity().getApplicationContext());
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, bottom);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(rootView);
        toast.show();
        return toast;
    }

    public void showMessage(String message) {
        // The offset is the bottom padding plus 1.5 times the Save button's height; for example,
        // padding 16 and height 48 give 16 + 72 = 88 px.
        showCustomToast(message, (int) (saveButton.getPaddingBottom() + saveButton.getMeasuredHeight() * 1.5f));
    }


    /**
     * Uses raw, untrimmed lengths. An address and name of at least 3 characters and a phone of at
     * least 10 enable Add, for example "12B", "Sam", "9876543210".
     */
    public boolean validateForm() {
        if (houseAddressInput.length() >= 3 && nameInput.length() >= 3
                && contactNumberInput.length() >= 10) {
            additionDetailsAddButton.setEnabled(true);
            return true;
        }
        additionDetailsAddButton.setEnabled(false);
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A cancelled pick returns a non-OK result and is ignored.
        if (requestCode == 1107 && resultCode == Activity.RESULT_OK) {
            if (data == null)
                return;
            try {
                // Any failure while querying or reading the row falls to the catch, which shows a
                // generic toast.
                Uri result = data.getData();
                String[] projection = {
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.Data.LOOKUP_KEY
                };
                String number = null, name = null;

                if (getActivity() != null) {
                    Cursor cursor = getActivity().getContentResolver().query(result, projection, null, null, null);

                    if (cursor != null) {
                        // An empty cursor makes getString throw, and that lands in the catch
                        // below.
                        cursor.moveToFirst();
                        int NUMBER = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int NAME = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

                        number = cursor.getString(NUMBER);

                        if (number.contains("+91")) {
                            // For example, "+91 98765-43210" loses the prefix and then its spaces
                            // and dashes, giving "9876543210". Setting the text runs the phone
                            // watchers, which cap the length and revalidate.
                            number = PhoneNumberUtils.stripSeparators(number.replace("+91", ""));
                            contactNumberInput.setText(number);
                        } else {
                            number = PhoneNumberUtils.stripSeparators(number);
                            contactNumberInput.setText(number);
                        }

                        name = cursor.getString(NAME);
                        // Filling the name field also fires its watcher, which stores entityName
                        // and revalidates the form.
                        nameInput.setText(name);


                        cursor.close();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(requireContext(), "Failed to get contact details.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Dispatches on the clicked view's id; every case uses the arrow form, so no case falls
     * through.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.lorvinor.customer.R.id.btn_save -> {
                // Without a location nothing happens, and the sheet stays open.
                if (location != null) {
                    switch (checkedChipId) {
                        case com.razorpay.R.id.home -> {
                            // Home and work store the localised label as the name and its
                            // upper-case form as the type, so "Home" gives the type "HOME".
                            favourite.setName(getActivity().getString(com.lorvinor.customer.R.string.home));
                            favourite.setType(favourite.getName().toUpperCase());
                            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                        }
                        case com.lorvinor.customer.R.id.work -> {
                            favourite.setName(getActivity().getString(com.lorvinor.customer.R.string.work));
                            favourite.setType(favourite.getName().toUpperCase());
                            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                        }
                        case com.lorvinor.customer.R.id.other -> {
                            // Only the plain other chip rejects an empty name; the category cases
                            // and the default store otherPlaceName even when it is empty.
                            if (TextUtils.isEmpty(otherPlaceName)) {
                                Toast.makeText(getActivity(), getActivity().getString(com.lorvinor.customer.R.string.invalid_name_hint), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            favourite.setName(otherPlaceName);
                            favourite.setType(getActivity().getString(com.lorvinor.customer.R.string.other).toUpperCase());
                            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                        }

                        case com.lorvinor.customer.R.id.otherRestaurant -> {
                            favourite.setName(otherPlaceName);
                            favourite.setType(getActivity().getString(com.lorvinor.customer.R.string.restaurant).toUpperCase());
                            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                        }

                        case com.lorvinor.customer.R.id.otherHospital -> {
                            favourite.setName(otherPlaceName);
                            favourite.setType(getActivity().getString(com.lorvinor.customer.R.string.hospital).toUpperCase());
                            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                        }

                        case com.lorvinor.customer.R.id.otherEducation -> {
                            favourite.setName(otherPlaceName);
                            favourite.setType(getActivity().getString(com.lorvinor.customer.R.string.education).toUpperCase());
                            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                        }

                        case com.lorvinor.customer.R.id.otherShopping -> {
                            favourite.setName(otherPlaceName);
                            favourite.setType(getActivity().getString(com.lorvinor.customer.R.string.shopping).toUpperCase());
                            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                        }

                        default -> {
                            favourite.setName(otherPlaceName);
                            favourite.setType(getActivity().getString(com.lorvinor.customer.R.string.other).toUpperCase());
                            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                        }
                    }
                    favourite.setLat(location.getLatLng().a);
                    favourite.setLng(location.getLatLng().b);
                    // The detail strings are empty unless the details form was filled in;
                    // cancelling that form resets them.
                    favourite.setFlatDetail(flatDetail);
                    favourite.setLandmark(landmark);
                    favourite.setEntityName(entityName);
                    favourite.setEntityPhoneNumber(entityPhoneNumber);

                    favourite.setAddress(location.getAddress());
                    // The Favourite is sent now, and the sheet closes only when the result arrives
                    // in handleAddEditResponse.
                    saveFavourite(favourite);
                }
            }
            case com.lorvinor.customer.R.id.btn_cancel -> {
                // Cancelling notifies the listener in the same way a successful save does.
                if (dialogListener != null)
                    dialogListener.onFavouriteSelected(favouriteScreen);
                inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                dismiss();
            }
            // Returns to the main layout and clears the input. A non-empty name replaces the chip
            // row with one selected-chip view showing that name; an empty name only sets an error
            // on the place-name layout. Save is enabled in both cases.
            case com.lorvinor.customer.R.id.otherBtnSave -> {
                saveButton.setEnabled(true);
                hideKeyboard();
                otherFavLayout.setVisibility(View.GONE);
                favLayout.setVisibility(View.VISIBLE);
                otherPlaceName = otherPlaceNameInput.getText().toString();
                otherPlaceNameInput.setText("");
                if (otherPlaceName == null || otherPlaceName.isEmpty()) {
                    otherPlaceNameLayout.setError("Need to enter the place name");
                } else {
                    chipGroup.setVisibility(View.INVISIBLE);
                    // The chip row is only made invisible, not removed, so accessibility is turned
                    // off for its scroll view to keep the hidden chips from being announced.
                    chipScrollView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    selectedChipView.setVisibility(View.VISIBLE);
                    selectedChipText.setText(otherPlaceName);
                    addDetailsOptionLayout.setVisibility(View.VISIBLE);
                }
                inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
            // Clears the custom name and closes the whole sheet, not just the place-name input.
            case com.lorvinor.customer.R.id.otherBtnCancel -> {
                otherPlaceName = "";
                inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                dismiss();
            }
            case com.lorvinor.customer.R.id.selectedChipView -> {
                // Tapping the selected chip reopens the place-name input.
                showOtherPlaceInput(view);
            }
            // Swaps the main layout for the details form; the button is labelled "Add" each time
            // the form opens.
            case com.lorvinor.customer.R.id.addtionDetailsOptLayout -> {
                favLayout.setVisibility(View.GONE);
                additionDetailsAddButton.setText("Add");
                addAddressDetailsLayout.setVisibility(View.VISIBLE);
                houseAddressInput.requestFocus();

            }
            case com.lorvinor.customer.R.id.additionDetBtnAdd -> {
                hideKeyboard();
                addAddressDetailsLayout.setVisibility(View.GONE);
                favLayout.setVisibility(View.VISIBLE);
                additionDetailsAddButton.setText("Save");
                // For example, flat "12B", landmark "Park", name "Clinic" and phone "9876543210"
                // give "12B,Park" on one line and "Clinic(9876543210)" on the next.
                addDetailSubText.setText(flatDetail + "," + landmark + "\n" + entityName + "(" + entityPhoneNumber + ")");

            }

            // Clears the stored detail strings, so a later save sends empty details. The inputs
            // keep their text, and editing a field stores that field's text again.
            case com.lorvinor.customer.R.id.additionDetBtnCancel -> {
                hideKeyboard();
                addAddressDetailsLayout.setVisibility(View.GONE);
                favLayout.setVisibility(View.VISIBLE);
                flatDetail = "";
                landmark = "";
                entityName = "";
                entityPhoneNumber = "";
            }
        }
    }

    /**
     * Home, work and other check a chip in the main group and run onAddressTypeChecked directly.
     * The category types only check a chip in the category group and set its icon, without
     * switching layouts.
     */
    public void onFavouriteTypeSelected(FavouriteType favType) {
        switch (favType) {
            case HOME:
                chipGroup.check(homeChip.getId());
                onAddressTypeChecked(homeChip, chipGroup, homeChip.getId());
                break;

            case WORK:
                chipGroup.check(workChip.getId());
                onAddressTypeChecked(workChip, chipGroup, workChip.getId());
                break;

            case OTHER:
                chipGroup.check(otherChip.getId());
                onAddressTypeChecked(otherChip, chipGroup, otherChip.getId());
                break;

            case RESTAURANT:
                otherChipGroup.check(restaurantChip.getId());
                updateChipIcon(otherChipGroup, restaurantChip.getId());
                break;

            case HOSPITAL:
                otherChipGroup.check(hospitalChip.getId());
                updateChipIcon(otherChipGroup, hospitalChip.getId());
                break;

            case EDUCATION:
                otherChipGroup.check(educationChip.getId());
                updateChipIcon(otherChipGroup, educationChip.getId());
                break;

            case SHOPPING:
                otherChipGroup.check(shoppingChip.getId());
                updateChipIcon(otherChipGroup, shoppingChip.getId());
                break;
        }
    }

    /**
     * Called by the host before showing the sheet; without it, saves and cancels notify no one.
     */
    public void setFavouriteSelectListener(FavouriteSelectListener listener) {
        this.dialogListener = listener;
    }

    /**
     * The location feeds the sub-header and the saved Favourite, and the view model receives the
     * pickup after a save from the pickup screen.
     */
    public void setLocationData(LocationData location, RideServiceViewModel rideServiceViewModel) {
        this.location = location;
        this.rideService = rideServiceViewModel;
    }

}
