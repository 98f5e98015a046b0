/*
 * Connects the library's layout resources to their data binding classes for the androidx data
 * binding runtime. A layout id goes through sLookup to a local index from 1 to 32, the root view's
 * tag is checked against the expected "layout/<name>_0" string, and the matching binding class is
 * built from the component and view. getLayoutId goes the other way, from a tag to a layout id
 * through InternalLayoutIdLookup, and convertBrIdToString turns binding variable ids into names
 * through InternalBrLookup. All three tables are static and filled in static initializers, so they
 * are ready before any method can read them.
 */
package com.razorpay.upi.turbo_view;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.razorpay.upi.turbo_view.databinding.BankAccountDetailsBinding;
import com.razorpay.upi.turbo_view.databinding.BankAccountSetPinBindingImpl;
import com.razorpay.upi.turbo_view.databinding.BankAccountsListBindingImpl;
import com.razorpay.upi.turbo_view.databinding.BankDetailsBindingImpl;
import com.razorpay.upi.turbo_view.databinding.BankItemBinding;
import com.razorpay.upi.turbo_view.databinding.BankSelectionBinding2;
import com.razorpay.upi.turbo_view.databinding.BankSelectionBindingImpl;
import com.razorpay.upi.turbo_view.databinding.ChangeSimBindingImpl;
import com.razorpay.upi.turbo_view.databinding.ConsentBinding;
import com.razorpay.upi.turbo_view.databinding.DeleteAccountDialogBindingImpl;
import com.razorpay.upi.turbo_view.databinding.DualSimBinding;
import com.razorpay.upi.turbo_view.databinding.ErrorMessageBindingImpl;
import com.razorpay.upi.turbo_view.databinding.GenericTryAgainDialogBindingImpl;
import com.razorpay.upi.turbo_view.databinding.LinkedAccountsBindingImpl;
import com.razorpay.upi.turbo_view.databinding.LinkedVpaItemBindingImpl;
import com.razorpay.upi.turbo_view.databinding.LoadingContentBinding;
import com.razorpay.upi.turbo_view.databinding.MobileNumberBinding;
import com.razorpay.upi.turbo_view.databinding.PaymentSuccessBinding;
import com.razorpay.upi.turbo_view.databinding.PermissionsBinding;
import com.razorpay.upi.turbo_view.databinding.PopularBankItemBindingImpl;
import com.razorpay.upi.turbo_view.databinding.RetryBinding;
import com.razorpay.upi.turbo_view.databinding.RewardDetailInfoBindingImpl;
import com.razorpay.upi.turbo_view.databinding.TurboBankItemBinding;
import com.razorpay.upi.turbo_view.databinding.TurboBankWarningBinding;
import com.razorpay.upi.turbo_view.databinding.TurboBrandingBinding;
import com.razorpay.upi.turbo_view.databinding.TurboButtonImplBinding;
import com.razorpay.upi.turbo_view.databinding.TurboConsentBinding;
import com.razorpay.upi.turbo_view.databinding.TurboOpenSettingsBinding;
import com.razorpay.upi.turbo_view.databinding.TurboPaymentStatusBinding;
import com.razorpay.upi.turbo_view.databinding.TurboPrefetchBanksBinding;
import com.razorpay.upi.turbo_view.databinding.TurboRootBinding;
import com.razorpay.upi.turbo_view.databinding.UpiPaymentDialogBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Indices start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 is the "not
     * one of these layouts" result that both getDataBinder overloads test for. Each value is also
     * a case label in getDataBinder's switch, so renumbering one means renumbering the matching
     * case.
     */
    private static final int LAYOUT_RZPTURBOACTIVITYBANK = 1;
    private static final int LAYOUT_RZPTURBOACTIVITYCARDDETAILS = 2;
    private static final int LAYOUT_RZPTURBOACTIVITYLINKEDACCOUNTS = 3;
    private static final int LAYOUT_RZPTURBOACTIVITYMANAGEACCOUNT = 4;
    private static final int LAYOUT_RZPTURBOACTIVITYREWARDSUCCESS = 5;
    private static final int LAYOUT_RZPTURBOACTIVITYSUCCESS = 6;
    private static final int LAYOUT_RZPTURBOACTIVITYTRANSPARENT = 7;
    private static final int LAYOUT_RZPTURBOBANKACCOUNTITEM = 8;
    private static final int LAYOUT_RZPTURBOBANKLISTITEM = 9;
    private static final int LAYOUT_RZPTURBOBRANDING = 10;
    private static final int LAYOUT_RZPTURBOBUTTON = 11;
    private static final int LAYOUT_RZPTURBOCONSENTMESSAGE = 12;
    private static final int LAYOUT_RZPTURBODIALOGACCOUNTSELECTION = 13;
    private static final int LAYOUT_RZPTURBODIALOGCHANGEMOBILE = 14;
    private static final int LAYOUT_RZPTURBODIALOGDELETEACCOUNT = 15;
    private static final int LAYOUT_RZPTURBODIALOGGENERICTRYAGAIN = 16;
    private static final int LAYOUT_RZPTURBODIALOGNOBANKACCOUNTS = 17;
    private static final int LAYOUT_RZPTURBODIALOGPERMISSIONREQUEST = 18;
    private static final int LAYOUT_RZPTURBODIALOGPERMISSIONREQUESTAGAIN = 19;
    private static final int LAYOUT_RZPTURBODIALOGPERMISSIONSETTINGS = 20;
    private static final int LAYOUT_RZPTURBODIALOGPREFETCHTOPBANKS = 21;
    private static final int LAYOUT_RZPTURBODIALOGSENDINGSMS = 22;
    private static final int LAYOUT_RZPTURBODIALOGSIMSELECTION = 23;
    private static final int LAYOUT_RZPTURBODIALOGSINGLESIMERROR = 24;
    private static final int LAYOUT_RZPTURBODIALOGTPVPINSET = 25;
    private static final int LAYOUT_RZPTURBODIALOGUPIPAYMENT = 26;
    private static final int LAYOUT_RZPTURBOLINKEDVPAITEM = 27;
    private static final int LAYOUT_RZPTURBOPOPULARBANKSITEM = 28;
    private static final int LAYOUT_RZPTURBOREWARDDETAILINFO = 29;
    private static final int LAYOUT_RZPTURBOSNACKBARCUSTOMVIEW = 30;
    private static final int LAYOUT_RZPTURBOUPIACTIONBAR2 = 31;
    private static final int LAYOUT_RZPTURBOVPAITEM = 32;

    // Maps layout resource ids to the local indices used by getDataBinder.
    public static final SparseIntArray sLookup = new SparseIntArray(32);

    static {
        // Each of the 32 layouts gets a distinct index here, and the order of the puts does not
        // matter. For example, R.layout.rzp_turbo_button maps to 11, which getDataBinder turns
        // into a TurboButtonImplBinding. A layout added only here, with no case in the switch,
        // falls to the default branch and getDataBinder returns null for it. A layout missing from
        // InternalLayoutIdLookup makes getLayoutId return 0 for its tag.
        sLookup.put(R.layout.rzp_turbo_activity_bank, LAYOUT_RZPTURBOACTIVITYBANK);
        sLookup.put(R.layout.rzp_turbo_activity_card_details, LAYOUT_RZPTURBOACTIVITYCARDDETAILS);
        sLookup.put(R.layout.rzp_turbo_activity_linked_accounts, LAYOUT_RZPTURBOACTIVITYLINKEDACCOUNTS);
        sLookup.put(R.layout.rzp_turbo_activity_manage_account, LAYOUT_RZPTURBOACTIVITYMANAGEACCOUNT);
        sLookup.put(R.layout.rzp_turbo_activity_reward_success, LAYOUT_RZPTURBOACTIVITYREWARDSUCCESS);
        sLookup.put(R.layout.rzp_turbo_activity_success, LAYOUT_RZPTURBOACTIVITYSUCCESS);
        sLookup.put(R.layout.rzp_turbo_activity_transparent, LAYOUT_RZPTURBOACTIVITYTRANSPARENT);
        sLookup.put(R.layout.rzp_turbo_bank_account_item, LAYOUT_RZPTURBOBANKACCOUNTITEM);
        sLookup.put(R.layout.rzp_turbo_bank_list_item, LAYOUT_RZPTURBOBANKLISTITEM);
        sLookup.put(R.layout.rzp_turbo_branding, LAYOUT_RZPTURBOBRANDING);
        sLookup.put(R.layout.rzp_turbo_button, LAYOUT_RZPTURBOBUTTON);
        sLookup.put(R.layout.rzp_turbo_consent_message, LAYOUT_RZPTURBOCONSENTMESSAGE);
        sLookup.put(R.layout.rzp_turbo_dialog_account_selection, LAYOUT_RZPTURBODIALOGACCOUNTSELECTION);
        sLookup.put(R.layout.rzp_turbo_dialog_change_mobile, LAYOUT_RZPTURBODIALOGCHANGEMOBILE);
        sLookup.put(R.layout.rzp_turbo_dialog_delete_account, LAYOUT_RZPTURBODIALOGDELETEACCOUNT);
        sLookup.put(R.layout.rzp_turbo_dialog_generic_try_again, LAYOUT_RZPTURBODIALOGGENERICTRYAGAIN);
        sLookup.put(R.layout.rzp_turbo_dialog_no_bank_accounts, LAYOUT_RZPTURBODIALOGNOBANKACCOUNTS);
        sLookup.put(R.layout.rzp_turbo_dialog_permission_request, LAYOUT_RZPTURBODIALOGPERMISSIONREQUEST);
        sLookup.put(R.layout.rzp_turbo_dialog_permission_request_again, LAYOUT_RZPTURBODIALOGPERMISSIONREQUESTAGAIN);
        sLookup.put(R.layout.rzp_turbo_dialog_permission_settings, LAYOUT_RZPTURBODIALOGPERMISSIONSETTINGS);
        sLookup.put(R.layout.rzp_turbo_dialog_prefetch_top_banks, LAYOUT_RZPTURBODIALOGPREFETCHTOPBANKS);
        sLookup.put(R.layout.rzp_turbo_dialog_sending_sms, LAYOUT_RZPTURBODIALOGSENDINGSMS);
        sLookup.put(R.layout.rzp_turbo_dialog_sim_selection, LAYOUT_RZPTURBODIALOGSIMSELECTION);
        sLookup.put(R.layout.rzp_turbo_dialog_single_sim_error, LAYOUT_RZPTURBODIALOGSINGLESIMERROR);
        sLookup.put(R.layout.rzp_turbo_dialog_tpv_pin_set, LAYOUT_RZPTURBODIALOGTPVPINSET);
        sLookup.put(R.layout.rzp_turbo_dialog_upi_payment, LAYOUT_RZPTURBODIALOGUPIPAYMENT);
        sLookup.put(R.layout.rzp_turbo_linked_vpa_item, LAYOUT_RZPTURBOLINKEDVPAITEM);
        sLookup.put(R.layout.rzp_turbo_popular_banks_item, LAYOUT_RZPTURBOPOPULARBANKSITEM);
        sLookup.put(R.layout.rzp_turbo_reward_detail_info, LAYOUT_RZPTURBOREWARDDETAILINFO);
        sLookup.put(R.layout.rzp_turbo_snackbar_custom_view, LAYOUT_RZPTURBOSNACKBARCUSTOMVIEW);
        sLookup.put(R.layout.rzp_turbo_upi_action_bar2, LAYOUT_RZPTURBOUPIACTIONBAR2);
        sLookup.put(R.layout.rzp_turbo_vpa_item, LAYOUT_RZPTURBOVPAITEM);
    }

    /**
     * Builds a new one-element list on every call, holding the androidx base adapters mapper. This
     * lets the runtime also consult that mapper for layouts and binding variable ids that this
     * class does not know.
     */
    @Override
    public final List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> dependencies = new ArrayList<>(1);
        dependencies.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return dependencies;
    }

    /**
     * Single-root lookup with three outcomes. A layout id that is not in sLookup gives null. A
     * known layout whose view has the expected tag gives a new binding. A known layout with a
     * missing or different tag throws. For example, R.layout.rzp_turbo_branding gives index 10,
     * the tag must equal "layout/rzp_turbo_branding_0", and the result is a TurboBrandingBinding.
     */
    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // An unknown id yields 0 here and goes straight to the final return null. The view's tag
        // is therefore read only for this class's own layouts, so views from other layouts are
        // never rejected by this mapper.
        int localizedLayoutId = sLookup.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            // A missing tag is reported with its own RuntimeException before the switch. This
            // keeps it apart from the IllegalArgumentException thrown when a tag is present but
            // does not match.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }

            // Every case calls equals on the string literal and passes the tag in. A tag of any
            // other type, or a string naming a different layout, fails the comparison and ends in
            // an IllegalArgumentException. Its message is built from the layout's name and the tag
            // that was received.
            switch (localizedLayoutId) {
                case 1:
                    // Case 1 negates the test and throws first, while the later cases return first
                    // and throw after. The outcome is the same either way: the binding is built
                    // only when the tag matches exactly.
                    if (!"layout/rzp_turbo_activity_bank_0".equals(tag)) {
                        throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_activity_bank is invalid. Received: ", tag));
                    }

                    // The same component and view passed to getDataBinder go unchanged into the
                    // binding's constructor, and a new binding object is created on every
                    // successful call.
                    return new BankSelectionBindingImpl(component, view);
                case 2:
                    // From here through case 32 every case has the same shape: an exact tag match
                    // returns that layout's binding, and anything else throws with that layout's
                    // name in the message.
                    if ("layout/rzp_turbo_activity_card_details_0".equals(tag)) {
                        return new BankDetailsBindingImpl(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_activity_card_details is invalid. Received: ", tag));
                case 3:
                    if ("layout/rzp_turbo_activity_linked_accounts_0".equals(tag)) {
                        return new LinkedAccountsBindingImpl(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_activity_linked_accounts is invalid. Received: ", tag));
                case 4:
                    if ("layout/rzp_turbo_activity_manage_account_0".equals(tag)) {
                        return new BankAccountDetailsBinding(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_activity_manage_account is invalid. Received: ", tag));
                case 5:
                    if ("layout/rzp_turbo_activity_reward_success_0".equals(tag)) {
                        return new PaymentSuccessBinding(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_activity_reward_success is invalid. Received: ", tag));
                case 6:
                    if ("layout/rzp_turbo_activity_success_0".equals(tag)) {
                        return new TurboPaymentStatusBinding(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_activity_success is invalid. Received: ", tag));
                case 7:
                    if ("layout/rzp_turbo_activity_transparent_0".equals(tag)) {
                        return new TurboRootBinding(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_activity_transparent is invalid. Received: ", tag));
                case 8:
                    if ("layout/rzp_turbo_bank_account_item_0".equals(tag)) {
                        return new TurboBankWarningBinding(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_bank_account_item is invalid. Received: ", tag));
                case 9:
                    if ("layout/rzp_turbo_bank_list_item_0".equals(tag)) {
                        return new BankItemBinding(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_bank_list_item is invalid. Received: ", tag));
                case 10:
                    if ("layout/rzp_turbo_branding_0".equals(tag)) {
                        return new TurboBrandingBinding(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_branding is invalid. Received: ", tag));
                case 11:
                    if ("layout/rzp_turbo_button_0".equals(tag)) {
                        return new TurboButtonImplBinding(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_button is invalid. Received: ", tag));
                case 12:
                    if ("layout/rzp_turbo_consent_message_0".equals(tag)) {
                        return new ConsentBinding(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_consent_message is invalid. Received: ", tag));
                case 13:
                    if ("layout/rzp_turbo_dialog_account_selection_0".equals(tag)) {
                        return new BankAccountsListBindingImpl(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_dialog_account_selection is invalid. Received: ", tag));
                case 14:
                    if ("layout/rzp_turbo_dialog_change_mobile_0".equals(tag)) {
                        return new MobileNumberBinding(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_dialog_change_mobile is invalid. Received: ", tag));
                case 15:
                    if ("layout/rzp_turbo_dialog_delete_account_0".equals(tag)) {
                        return new DeleteAccountDialogBindingImpl(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_dialog_delete_account is invalid. Received: ", tag));
                case 16:
                    if ("layout/rzp_turbo_dialog_generic_try_again_0".equals(tag)) {
                        return new GenericTryAgainDialogBindingImpl(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_dialog_generic_try_again is invalid. Received: ", tag));
                case 17:
                    if ("layout/rzp_turbo_dialog_no_bank_accounts_0".equals(tag)) {
                        return new ChangeSimBindingImpl(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_dialog_no_bank_accounts is invalid. Received: ", tag));
                case 18:
                    if ("layout/rzp_turbo_dialog_permission_request_0".equals(tag)) {
                        return new TurboConsentBinding(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_dialog_permission_request is invalid. Received: ", tag));
                case 19:
                    if ("layout/rzp_turbo_dialog_permission_request_again_0".equals(tag)) {
                        return new PermissionsBinding(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_dialog_permission_request_again is invalid. Received: ", tag));
                case 20:
                    if ("layout/rzp_turbo_dialog_permission_settings_0".equals(tag)) {
                        return new TurboOpenSettingsBinding(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_dialog_permission_settings is invalid. Received: ", tag));
                case 21:
                    if ("layout/rzp_turbo_dialog_prefetch_top_banks_0".equals(tag)) {
                        return new TurboPrefetchBanksBinding(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_dialog_prefetch_top_banks is invalid. Received: ", tag));
                case 22:
                    if ("layout/rzp_turbo_dialog_sending_sms_0".equals(tag)) {
                        return new LoadingContentBinding(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_dialog_sending_sms is invalid. Received: ", tag));
                case 23:
                    if ("layout/rzp_turbo_dialog_sim_selection_0".equals(tag)) {
                        return new DualSimBinding(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_dialog_sim_selection is invalid. Received: ", tag));
                case 24:
                    if ("layout/rzp_turbo_dialog_single_sim_error_0".equals(tag)) {
                        return new RetryBinding(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_dialog_single_sim_error is invalid. Received: ", tag));
                case 25:
                    if ("layout/rzp_turbo_dialog_tpv_pin_set_0".equals(tag)) {
                        return new BankAccountSetPinBindingImpl(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_dialog_tpv_pin_set is invalid. Received: ", tag));
                case 26:
                    if ("layout/rzp_turbo_dialog_upi_payment_0".equals(tag)) {
                        return new UpiPaymentDialogBindingImpl(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_dialog_upi_payment is invalid. Received: ", tag));
                case 27:
                    if ("layout/rzp_turbo_linked_vpa_item_0".equals(tag)) {
                        return new LinkedVpaItemBindingImpl(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_linked_vpa_item is invalid. Received: ", tag));
                case 28:
                    if ("layout/rzp_turbo_popular_banks_item_0".equals(tag)) {
                        return new PopularBankItemBindingImpl(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_popular_banks_item is invalid. Received: ", tag));
                case 29:
                    if ("layout/rzp_turbo_reward_detail_info_0".equals(tag)) {
                        return new RewardDetailInfoBindingImpl(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_reward_detail_info is invalid. Received: ", tag));
                case 30:
                    if ("layout/rzp_turbo_snackbar_custom_view_0".equals(tag)) {
                        return new ErrorMessageBindingImpl(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_snackbar_custom_view is invalid. Received: ", tag));
                case 31:
                    if ("layout/rzp_turbo_upi_action_bar2_0".equals(tag)) {
                        return new BankSelectionBinding2(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_upi_action_bar2 is invalid. Received: ", tag));
                case 32:
                    if ("layout/rzp_turbo_vpa_item_0".equals(tag)) {
                        return new TurboBankItemBinding(component, view);
                    }

                    throw new IllegalArgumentException(StringConcat.concat("The tag for rzp_turbo_vpa_item is invalid. Received: ", tag));
                // sLookup only ever holds values 1 through 32, and each has its own case, so this
                // branch is reached only if a new index is added without a matching case. It then
                // falls through to return null.
                default:
                    break;
            }
        }

        // Reached only for layout ids this mapper does not own, or through the default branch. A
        // null result means no binding from this class.
        return null;
    }

    /**
     * Multi-root overload. It returns null for a null or empty array, for an unknown layout id,
     * and for a known layout whose first view has a tag. It throws only when the layout is known
     * and views[0] has no tag. No element after the first is examined.
     */
    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if (views != null) {
            // The empty-array check comes before views[0] is read, so a zero-length array never
            // causes an index error.
            if (views.length == 0) {
                return null;
            } else if (sLookup.get(layoutId) > 0) {
                // As in the single-view overload, a known layout requires a tagged root. Here only
                // the presence of a tag is checked, not its value.
                if (views[0].getTag() == null) {
                    throw new RuntimeException("view must have a tag");
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Converts a root view's tag back into a layout resource id, returning 0 when there is no
     * match. Because 0 is absent from sLookup, passing that result to getDataBinder gives null
     * rather than a binding.
     */
    @Override
    public final int getLayoutId(String tag) {
        // A null tag returns 0 before the map lookup.
        if (tag == null) {
            return 0;
        }
        // HashMap.get returns null for an unknown tag, and that null is turned into 0 before the
        // Integer is unboxed. For example, "layout/rzp_turbo_vpa_item_0" gives
        // R.layout.rzp_turbo_vpa_item, while any other string gives 0.
        Integer layoutId = InternalLayoutIdLookup.sKeys.get(tag);
        return layoutId != null ? layoutId : 0;
    }

    /**
     * SparseArray.get returns null for a key it does not hold, so ids from 0 to 29 give a name and
     * any other id gives null. For example, 4 gives "activity" and 30 gives null.
     */
    @Override
    public final String convertBrIdToString(int brId) {
        return InternalBrLookup.sKeys.get(brId);
    }

    // Binding variable ids and their names.
    public static final class InternalBrLookup {
        /**
         * The ids are dense from 0 to 29, so the initial capacity of 30 matches the number of
         * entries. Id 0 is paired with "_all".
         */
        public static final SparseArray<String> sKeys = new SparseArray<>(30);

        static {
            sKeys.put(0, "_all");
            sKeys.put(1, "accountCred");
            sKeys.put(2, "accountNumber");
            sKeys.put(3, "active");
            sKeys.put(4, "activity");
            sKeys.put(5, "address");
            sKeys.put(6, "amountInRs");
            sKeys.put(7, "bank");
            sKeys.put(8, "bankAccount");
            sKeys.put(9, "beneficiary");
            sKeys.put(10, "beneficiaryName");
            sKeys.put(11, "createdAt");
            sKeys.put(12, "defaultState");
            sKeys.put(13, "entity");
            sKeys.put(14, "handle");
            sKeys.put(15, "iIN");
            sKeys.put(16, "id");
            sKeys.put(17, "ifsc");
            sKeys.put(18, "name");
            sKeys.put(19, "payee");
            sKeys.put(20, "payer");
            sKeys.put(21, "upi");
            sKeys.put(22, "upiLength");
            sKeys.put(23, "upiSet");
            sKeys.put(24, "user");
            sKeys.put(25, "username");
            sKeys.put(26, "validated");
            sKeys.put(27, "verified");
            sKeys.put(28, "view");
            sKeys.put(29, "viewmodel");
        }
    }

    // Layout tags and their resource ids.
    public static final class InternalLayoutIdLookup {
        /**
         * The keys are the same tag strings that getDataBinder checks, and the values are the same
         * layout ids that sLookup holds. Calling getDataBinder with the id from getLayoutId(tag)
         * therefore reaches the case that expects exactly that tag. For example,
         * "layout/rzp_turbo_button_0" gives R.layout.rzp_turbo_button, which leads to index 11.
         * The initial capacity of 32 matches the entry count.
         */
        public static final HashMap<String, Integer> sKeys = new HashMap<>(32);

        static {
            sKeys.put("layout/rzp_turbo_activity_bank_0", R.layout.rzp_turbo_activity_bank);
            sKeys.put("layout/rzp_turbo_activity_card_details_0", R.layout.rzp_turbo_activity_card_details);
            sKeys.put("layout/rzp_turbo_activity_linked_accounts_0", R.layout.rzp_turbo_activity_linked_accounts);
            sKeys.put("layout/rzp_turbo_activity_manage_account_0", R.layout.rzp_turbo_activity_manage_account);
            sKeys.put("layout/rzp_turbo_activity_reward_success_0", R.layout.rzp_turbo_activity_reward_success);
            sKeys.put("layout/rzp_turbo_activity_success_0", R.layout.rzp_turbo_activity_success);
            sKeys.put("layout/rzp_turbo_activity_transparent_0", R.layout.rzp_turbo_activity_transparent);
            sKeys.put("layout/rzp_turbo_bank_account_item_0", R.layout.rzp_turbo_bank_account_item);
            sKeys.put("layout/rzp_turbo_bank_list_item_0", R.layout.rzp_turbo_bank_list_item);
            sKeys.put("layout/rzp_turbo_branding_0", R.layout.rzp_turbo_branding);
            sKeys.put("layout/rzp_turbo_button_0", R.layout.rzp_turbo_button);
            sKeys.put("layout/rzp_turbo_consent_message_0", R.layout.rzp_turbo_consent_message);
            sKeys.put("layout/rzp_turbo_dialog_account_selection_0", R.layout.rzp_turbo_dialog_account_selection);
            sKeys.put("layout/rzp_turbo_dialog_change_mobile_0", R.layout.rzp_turbo_dialog_change_mobile);
            sKeys.put("layout/rzp_turbo_dialog_delete_account_0", R.layout.rzp_turbo_dialog_delete_account);
            sKeys.put("layout/rzp_turbo_dialog_generic_try_again_0", R.layout.rzp_turbo_dialog_generic_try_again);
            sKeys.put("layout/rzp_turbo_dialog_no_bank_accounts_0", R.layout.rzp_turbo_dialog_no_bank_accounts);
            sKeys.put("layout/rzp_turbo_dialog_permission_request_0", R.layout.rzp_turbo_dialog_permission_request);
            sKeys.put("layout/rzp_turbo_dialog_permission_request_again_0", R.layout.rzp_turbo_dialog_permission_request_again);
            sKeys.put("layout/rzp_turbo_dialog_permission_settings_0", R.layout.rzp_turbo_dialog_permission_settings);
            sKeys.put("layout/rzp_turbo_dialog_prefetch_top_banks_0", R.layout.rzp_turbo_dialog_prefetch_top_banks);
            sKeys.put("layout/rzp_turbo_dialog_sending_sms_0", R.layout.rzp_turbo_dialog_sending_sms);
            sKeys.put("layout/rzp_turbo_dialog_sim_selection_0", R.layout.rzp_turbo_dialog_sim_selection);
            sKeys.put("layout/rzp_turbo_dialog_single_sim_error_0", R.layout.rzp_turbo_dialog_single_sim_error);
            sKeys.put("layout/rzp_turbo_dialog_tpv_pin_set_0", R.layout.rzp_turbo_dialog_tpv_pin_set);
            sKeys.put("layout/rzp_turbo_dialog_upi_payment_0", R.layout.rzp_turbo_dialog_upi_payment);
            sKeys.put("layout/rzp_turbo_linked_vpa_item_0", R.layout.rzp_turbo_linked_vpa_item);
            sKeys.put("layout/rzp_turbo_popular_banks_item_0", R.layout.rzp_turbo_popular_banks_item);
            sKeys.put("layout/rzp_turbo_reward_detail_info_0", R.layout.rzp_turbo_reward_detail_info);
            sKeys.put("layout/rzp_turbo_snackbar_custom_view_0", R.layout.rzp_turbo_snackbar_custom_view);
            sKeys.put("layout/rzp_turbo_upi_action_bar2_0", R.layout.rzp_turbo_upi_action_bar2);
            sKeys.put("layout/rzp_turbo_vpa_item_0", R.layout.rzp_turbo_vpa_item);
        }
    }
}
