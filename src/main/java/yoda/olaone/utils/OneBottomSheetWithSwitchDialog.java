/*
 * Shows a bottom sheet fragment in which the rider chooses between a corporate and a personal
 * booking, sees the chosen corporate expense code, reason and comment, and picks who is riding.
 * Shared state lives in the activity-scoped ServicesViewModel. The corporate switch opens the
 * corporate reason screen, whose result comes back through the view model's corp reasons LiveData
 * into onCorpReasonsChanged, and contact changes come back from BfseContainer through
 * onBfseCompleted. The lifecycle sets the order: onCreate gets the view model and container and
 * starts observing, onViewCreated binds the views and sets up the sheet behavior, and onViewSetup
 * slides the sheet in. Tapping done writes the switch state and reasons back to the view model,
 * reports the profile to the listener given to the factory, and slides the sheet out, which pops
 * the back stack.
 */
package yoda.olaone.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.ContactsDetails;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.models.ProfileItem;
import yoda.editpickup.listener.DefaultAnimatorListener;

import java.util.Collection;
import java.util.List;

import yoda.extensions.StringExtensions;
import yoda.extensions.ViewExtensionsKt;

import yoda.rearch.bfse.BfseContainer;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.rideservice.ServicesViewModel;
import yoda.rearch.navigation.core.NavigationController;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.bfse.BfseContainer.ProfileListener;
import yoda.utils.StringUtils;

public final class OneBottomSheetWithSwitchDialog extends BaseFragment implements BfseContainer.UpdateListener {
    /**
     * Set on any switch toggle, including programmatic setChecked calls made after the listener is
     * attached; the done tap clears payment info only when it is set.
     */
    private boolean switchChanged;
    private BfseContainer bfseContainer;
    private AppComponent dataManager;
    private BottomSheetBehavior<ViewGroup> bottomSheetBehavior;
    private CoordinatorLayout rootView;
    private SwitchCompat corporateSwitch;
    private AppCompatTextView riderTitle;
    private AppCompatTextView riderTitleLogo;
    private AppCompatTextView subTitle;
    private AppCompatTextView subTitleReason;
    private AppCompatTextView subTitleComment;
    private AppCompatTextView doneButton;
    /**
     * Holds the last non-null reasons delivered by the LiveData; the done tap copies it back into
     * the view model when the switch is on.
     */
    private CorpReasons corpReasons;
    private ServicesViewModel serviceVM;
    /**
     * Set only by DialogFactory.create, so a fragment built any other way leaves it null and the
     * done tap skips the callback.
     */
    private ProfileListener profileListener;

    /**
     * Shared factory, built in the static block at the end of the class.
     */
    public static final DialogFactory factory;

    private static final String TAG;

    /**
     * Forwards a picked contact to the container, which reports changes back through
     * onBfseCompleted; the host must route contact-picker results here.
     */
    public void onContactPicked(Uri uri) {
        bfseContainer.onContactPicked(uri);
    }

    public static final class DialogFactory {
        private DialogFactory() {
        }

        public final String getTag() {
            return TAG;
        }

        public final OneBottomSheetWithSwitchDialog create(ProfileListener listener) {
            OneBottomSheetWithSwitchDialog dialog = new OneBottomSheetWithSwitchDialog();
            // The listener is kept only in a field, not in the fragment arguments, so a recreated
            // instance of this fragment starts without it.
            dialog.profileListener = listener;
            return dialog;
        }
    }

    @Override
    public void onBfseSkipped() {
    }

    /**
     * Moves the sheet from one measured height below its resting place up to zero translation over
     * 200 ms; the height comes from the measure pass in initBottomSheet.
     */
    private final void slideIn() {
        View rootLayout = this.getView();
        float sheetHeight = ((ConstraintLayout) (rootLayout == null ? null
                : rootLayout.findViewById(R.id.bottomSheetlayout))).getMeasuredHeight();
        View sheetRoot = this.getView();
        ObjectAnimator animator = ObjectAnimator.ofFloat(sheetRoot != null
                ? sheetRoot.findViewById(R.id.bottomSheetlayout) : null, "translationY",
                new float[]{sheetHeight, 0.0F});
        animator.setDuration(200L);
        animator.start();
    }

    /**
     * Reverse of slideIn. Every close path (root tap, drag to hidden, done) ends here, and
     * dismissal waits for the animation end so the sheet is seen leaving.
     */
    private final void slideOut() {
        View rootLayout = this.getView();
        float sheetHeight = ((ConstraintLayout) (rootLayout == null ? null
                : rootLayout.findViewById(R.id.bottomSheetlayout))).getMeasuredHeight();
        View sheetRoot = this.getView();
        ObjectAnimator animator = ObjectAnimator.ofFloat(sheetRoot != null
                ? sheetRoot.findViewById(R.id.bottomSheetlayout) : null, "translationY",
                new float[]{0.0F, sheetHeight});
        animator.setDuration(200L);
        animator.addListener(new DefaultAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                OneBottomSheetWithSwitchDialog.this.dismissSheet();
            }
        });
        animator.start();
    }

    @Override
    public void onBfseCompleted() {
        // Index 0 stands for the rider themself, so a contact name is shown only for a later
        // index; an empty list also falls through to the myself branch.
        Collection<ContactsDetails> contactList = serviceVM.getSelectedContacts();
        if (!contactList.isEmpty() && serviceVM.getSelectedContactIndex() != 0) {
            String profile = serviceVM.getSelectedContacts().get(serviceVM.getSelectedContactIndex()).contactName;
            // Long names are cut to 16 characters
            if (profile.length() > 16) {
                // Example: a 20-character name keeps its first 16 characters, followed by the
                // three-dots string and then the is-riding string.
                String firstName = profile.substring(0, 16);
                Context context = this.getContext();
                String title = firstName + (context == null ? null : context.getString(R.string.text_three_dots))
                        + this.getString(R.string.text_is_riding);
                riderTitle.setText(title);
            } else {
                riderTitle.setText(profile);
            }

            String selected = profile;
            // The logo shows the upper-cased first character, so the selected contact's name must
            // be non-empty.
            char[] letters = selected.toCharArray();
            riderTitleLogo.setText(String.valueOf(Character.toUpperCase(letters[0])));
            riderTitleLogo.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.one_bg_shape_circle_24));
            return;
        }

        riderTitle.setText(this.getString(R.string.text_booking_for_myself));
        // Clears any initial left from an earlier contact before the personal icon is shown.
        riderTitleLogo.setText("");
        riderTitleLogo.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ic_personal));
    }

    /**
     * Shows the rider section only when the user profile has book-for-someone-else data with the
     * enabled flag; otherwise the group is hidden and no click listeners are set. Titles here put
     * the book-for text before the name, while onBfseCompleted puts the is-riding text after it.
     */
    private final void bindBfseSection() {
        if (dataManager.getUserProfile().getBookForSomeoneElse() != null
                && dataManager.getUserProfile().getBookForSomeoneElse().isBFSEEnabled) {
            View rootLayout = this.getView();
            View bfseGroup;
            if (rootLayout == null) {
                bfseGroup = null;
            } else {
                bfseGroup = rootLayout.findViewById(R.id.bfseGroup);
            }

            ViewExtensionsKt.setVisible(bfseGroup);
            List<ContactsDetails> list = serviceVM.getSelectedContacts();
            if (!list.isEmpty() && serviceVM.getSelectedContactIndex() != 0) {
                String name = list.get(serviceVM.getSelectedContactIndex()).contactName;
                // Long names are cut to 16 characters
                if (name.length() > 16) {
                    // Same 16-character cut as onBfseCompleted: a 20-character name becomes its
                    // first 16 characters plus the three-dots string, after the book-for prefix.
                    String firstName = name.substring(0, 16);
                    Context context = this.getContext();
                    String shortName = firstName + (context == null ? null : context.getString(R.string.text_three_dots));
                    String title = this.getString(R.string.text_book_for) + shortName;
                    riderTitle.setText(title);
                } else {
                    String title = this.getString(R.string.text_book_for) + name;
                    riderTitle.setText(title);
                }

                String contactName = list.get(serviceVM.getSelectedContactIndex()).contactName;
                char[] letters = contactName.toCharArray();
                riderTitleLogo.setText(String.valueOf(Character.toUpperCase(letters[0])));
                riderTitleLogo.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.one_bg_shape_circle_24));
            } else {
                riderTitle.setText(this.getString(R.string.text_booking_for_myself));
                riderTitleLogo.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ic_personal));
            }

            // The title and the side icon both open the same contact sheet with the same
            // arguments.
            riderTitle.setOnClickListener(this::onRiderTitleClicked);
            View ctaRoot = this.getView();
            ((ImageView) (ctaRoot != null ? ctaRoot.findViewById(R.id.bfseCta) : null))
                    .setOnClickListener(this::onBfseCtaClicked);
            return;
        }

        View rootLayout = this.getView();
        View bfseGroup = null;
        if (rootLayout != null) {
            bfseGroup = rootLayout.findViewById(R.id.bfseGroup);
        }

        ViewExtensionsKt.setGone(bfseGroup);
    }

    public final void dismissSheet() {
        // Closes the sheet by popping the fragment manager's back stack rather than by removing
        // this fragment directly.
        this.requireFragmentManager().popBackStack();
    }

    static {
        TAG = "OneBottomSheetWithSwitchDialog";
    }

    /**
     * Reads the repository's current session value once, without observing it, so later session
     * changes do not update the text; returns null when there is no session or no corporate
     * profile.
     */
    public final String getCorpTitle() {
        CustomerSession config = BookingRepository.getInstance().getDetailsLive().getValue();
        String title = null;
        if (config != null) {
            ProfileItem corpProfile = config.getCorpProfile();
            if (corpProfile != null) {
                title = corpProfile.title;
            }
        }

        return title;
    }

    public final NavigationController getNavController() {
        return ViewModelProviders.of(this.requireActivity()).get(MainActivityViewModel.class).getNavigationPresenter();
    }

    /**
     * True when the expense code line or the reason line is visible; showCorpReasons uses it to
     * decide whether the comment needs a colon prefix.
     */
    public final boolean hasSubTitle() {
        if (subTitle.getVisibility() == View.GONE && subTitleReason.getVisibility() == View.GONE) {
            return false;
        }

        return true;
    }

    public final void openCorpReasons() {
        Bundle bundle = new Bundle();
        // The corporate reason screen receives the current reasons as initial values; only
        // non-empty fields are put, so it finds absent keys rather than empty strings.
        bundle.putString("EXTRA", "confirmation");
        CorpReasons reasons = serviceVM.getCorpReasons();
        if (reasons != null) {
            if (!StringUtils.isEmpty(reasons.reason)) {
                bundle.putString("corp_ride_reasons", reasons.reason);
            }

            if (!StringUtils.isEmpty(reasons.comment)) {
                bundle.putString("corp_ride_comment", reasons.comment);
            }

            if (!StringUtils.isEmpty(reasons.expenseCode)) {
                bundle.putString("corp_expense_code", reasons.expenseCode);
            }
        }

        bundle.putString("source_screen", "bottom_sheet_with_corp_dialog");
        this.getNavController().navigateWithBundle(NavDestination.CORPORATE_REASON, bundle);
    }

    @Override
    public void onViewSetup(int showFrom) {
        super.onViewSetup(showFrom);
        // Slides in after the base setup, using the height measured in initBottomSheet.
        this.slideIn();
    }

    public final void bindViews(View view) {
        this.corporateSwitch = (SwitchCompat) view.findViewById(R.id.corp_switch);
        // Sets the starting state before the listener is attached, so the initial value neither
        // marks switchChanged nor opens the reason screen.
        corporateSwitch.setChecked(serviceVM.isCorporateUser);
        corporateSwitch.setOnCheckedChangeListener(this::onCorpSwitchChanged);
        this.riderTitle = (AppCompatTextView) view.findViewById(R.id.bfseRideText);
        this.riderTitleLogo = (AppCompatTextView) view.findViewById(R.id.riderTitleLogo);
        this.subTitle = (AppCompatTextView) view.findViewById(R.id.dialog_sub_title);
        // Starts with the corporate profile title; showCorpReasons later replaces this text with
        // the expense code or hides the line.
        subTitle.setText(this.getCorpTitle());
        this.subTitleReason = (AppCompatTextView) view.findViewById(R.id.corp_sub_title_reason);
        this.subTitleComment = (AppCompatTextView) view.findViewById(R.id.corp_sub_title_comment);
        this.doneButton = (AppCompatTextView) view.findViewById(R.id.done_cta);
        doneButton.setOnClickListener(this::onDoneClicked);
        this.bindBfseSection();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so the switch state, contacts and reasons are shared with the
        // screen that opened this sheet and outlive the fragment.
        this.serviceVM = ViewModelProviders.of(this.requireActivity()).get(ServicesViewModel.class);
        FragmentActivity activity = this.requireActivity();
        this.bfseContainer = new BfseContainer(activity, serviceVM);
        this.dataManager = AppComponent.getInstance(this.getContext());
        // Registered so that contact changes from BfseContainer come back through
        // onBfseCompleted, which updates the rider title.
        bfseContainer.setUpdateListener(this);
        // LiveData delivers values only once the fragment is started, which is after
        // onViewCreated, so the handler can use the bound views.
        serviceVM.getCorpReasonsLiveData().observe(this, reasons -> onCorpReasonsChanged(reasons));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.one_bottom_sheet_with_switch, container, false);
    }

    @Override
    public void onDestroy() {
        // Removes every observer this fragment registered on the reasons LiveData.
        serviceVM.getCorpReasonsLiveData().removeObservers(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = (CoordinatorLayout) view.findViewById(R.id.root_view);
        rootView.setOnClickListener(this::onRootClicked);
        this.bindViews(view);
        // getView already returns the inflated view at this point, so initBottomSheet can find the
        // sheet layout through it.
        this.initBottomSheet(view);
    }

    private final void initBottomSheet(View view) {
        View rootLayout = this.getView();
        this.bottomSheetBehavior = BottomSheetBehavior.from((ViewGroup) (rootLayout == null ? null
                : rootLayout.findViewById(R.id.bottomSheetlayout)));
        // The sheet opens fully rather than at its peek height.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Measures with an exact screen width and at most the screen height, which gives the sheet
        // a measured height before layout for the slide animations.
        view.measure(View.MeasureSpec.makeMeasureSpec(DeviceInfo.getScreenWidth(), 1073741824),
                View.MeasureSpec.makeMeasureSpec(DeviceInfo.getScreenHeight(), Integer.MIN_VALUE));
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Sheet dragged down to hidden
                if (newState == 5) {
                    OneBottomSheetWithSwitchDialog.this.slideOut();
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
    }

    /**
     * The expense code, reason and comment each show only when non-empty.
     * A text after a visible one gets a colon prefix. With code "E1" and reason "Travel",
     * the lines read "E1", then a colon and "Travel", and the comment stays hidden. With only a
     * reason and a comment, the reason has no colon and the comment has one.
     */
    public final void showCorpReasons(CorpReasons corpReasons) {
        if (StringUtils.isNotEmpty(corpReasons.expenseCode)) {
            subTitle.setText(corpReasons.expenseCode);
            // The blue color is applied only when the code is shown, and the code replaces the
            // corporate title set in bindViews.
            subTitle.setTextColor(this.getResources().getColor(R.color.blue_1665C0));
            subTitle.setVisibility(View.VISIBLE);
        } else {
            subTitle.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(corpReasons.reason)) {
            StringBuilder title = new StringBuilder();
            if (StringUtils.isNotEmpty(corpReasons.expenseCode) && subTitle.getVisibility() == View.VISIBLE) {
                title.append(this.getString(R.string.colon_symbol));
            }

            title.append(corpReasons.reason);
            String message = title.toString();
            subTitleReason.setText(message);
            subTitleReason.setVisibility(View.VISIBLE);
        } else {
            subTitleReason.setVisibility(View.GONE);
        }

        // The comment is only shown when the expense code or the reason is hidden
        if ((subTitle.getVisibility() == View.GONE || subTitleReason.getVisibility() == View.GONE)
                && StringUtils.isNotEmpty(corpReasons.comment)) {
            StringBuilder comment = new StringBuilder();
            // Example: with only a comment, both earlier lines are gone, hasSubTitle is false, and
            // the comment shows without a colon.
            if (this.hasSubTitle()) {
                comment.append(this.getString(R.string.colon_symbol));
            }

            comment.append(corpReasons.comment);
            String message = comment.toString();
            subTitleComment.setText(message);
            subTitleComment.setVisibility(View.VISIBLE);
            return;
        }

        // Reached when the comment is empty or when both the code and the reason are visible.
        subTitleComment.setVisibility(View.GONE);
    }

    private void onCorpSwitchChanged(CompoundButton button, boolean corpEnable) {
        this.switchChanged = true;
        // Turning the switch on opens the reason screen at once; turning it off only marks the
        // change, and the reasons are cleared when done is tapped.
        if (corpEnable) {
            this.openCorpReasons();
        }
    }

    private void onRootClicked(View view) {
        // A tap on the root outside the sheet collapses it and then slides
        // it out, which dismisses the fragment.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        this.slideOut();
    }

    private void onRiderTitleClicked(View view) {
        bfseContainer.showBfseSheet(false, "manual", "CategoryProfile");
    }

    private void onBfseCtaClicked(View view) {
        bfseContainer.showBfseSheet(false, "manual", "CategoryProfile");
    }

    private void onCorpReasonsChanged(CorpReasons reasons) {
        // A null value means there are no reasons, so the switch is turned off; if it was on, that
        // setChecked call runs onCorpSwitchChanged, which sets switchChanged.
        if (reasons != null) {
            serviceVM.isCorporateUser = true;
            this.corpReasons = reasons;
            this.showCorpReasons(reasons);
        } else {
            serviceVM.isCorporateUser = false;
            corporateSwitch.setChecked(false);
        }
    }

    private void onDoneClicked(View view) {
        // keepProfile is set only when the profile read from the view model passes both matches
        // checks; that branch leaves the user type as it is, while the other branch writes
        // corporate or personal from the switch.
        boolean keepProfile = false;
        String profile = serviceVM.getProfile();
        if (StringExtensions.matches(profile, "corporate")) {
            profile = serviceVM.getProfile();
            if (StringExtensions.matches(profile, "personal")) {
                keepProfile = true;
            }
        }

        if (keepProfile) {
            // Apart from the user type, both branches do the same: with the switch on, the last
            // seen reasons are stored and payment is not required; with it off, the reasons are
            // cleared in both the field and the LiveData.
            if (corporateSwitch.isChecked()) {
                serviceVM.isCorporateUser = true;
                serviceVM.setPaymentRequired(false);
                serviceVM.setCorpReasons(this.corpReasons);
            } else {
                serviceVM.isCorporateUser = false;
                serviceVM.setCorpReasons((CorpReasons) null);
                // Setting the LiveData to null also reaches this fragment's own observer while it
                // is active, which clears isCorporateUser again and unchecks the switch.
                serviceVM.getCorpReasonsLiveData().setValue((CorpReasons) null);
                if (this.switchChanged) {
                    // Payment info is cleared only when the switch was toggled during this sheet,
                    // so an untouched personal booking keeps its chosen payment method.
                    serviceVM.getPaymentInfo().setValue((InstrumentItem) null);
                }

                serviceVM.setPaymentRequired(false);
            }
        } else {
            if (corporateSwitch.isChecked()) {
                serviceVM.setUserType("corporate");
                serviceVM.isCorporateUser = true;
                serviceVM.setPaymentRequired(false);
                serviceVM.setCorpReasons(this.corpReasons);
            } else {
                serviceVM.setUserType("personal");
                serviceVM.isCorporateUser = false;
                serviceVM.setCorpReasons((CorpReasons) null);
                serviceVM.getCorpReasonsLiveData().setValue((CorpReasons) null);
                if (this.switchChanged) {
                    serviceVM.getPaymentInfo().setValue((InstrumentItem) null);
                }

                serviceVM.setPaymentRequired(false);
            }
        }

        ProfileListener listener = this.profileListener;
        if (listener != null) {
            // Reports the profile after the view model has been updated, so the listener reads the
            // new user type.
            listener.onProfileSelected(serviceVM.getProfile());
        }

        // The sheet slides out only after all the writes above, and its back stack entry is popped
        // when the animation ends.
        this.slideOut();
    }

    static {
        // create on this shared instance is the only place where profileListener is set.
        factory = new DialogFactory();
    }
}
