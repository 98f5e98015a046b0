/*
 * Maps this module's data-binding layouts to their binding classes. layoutIdMap first turns a
 * layout resource id into a local index from 1 to 23. getDataBinder switches on that index and
 * checks the root view's tag against a single expected string before it constructs the binding.
 * LayoutTagMap gives the reverse lookup, from tag string to layout id, for getLayoutId, and
 * BrIdNames turns binding variable ids 0 to 30 into names. collectDependencies lists three further
 * mappers from other libraries. All maps are filled once in static initializers, and the shown
 * code only reads them afterwards.
 */
package com.lorvinor.olamoneyrest;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.databinding.BottomSheetButtonBindingImpl;
import com.lorvinor.olamoneyrest.databinding.BottomSheetProgressBindingImpl;
import com.lorvinor.olamoneyrest.databinding.BottomSheetProgressBindingImpl2;
import com.lorvinor.olamoneyrest.databinding.BottomSheetProgressBindingImpl3;
import com.lorvinor.olamoneyrest.databinding.ButtonEditTextBindingImpl;
import com.lorvinor.olamoneyrest.databinding.DetailsBinding;
import com.lorvinor.olamoneyrest.databinding.FormBinding;
import com.lorvinor.olamoneyrest.databinding.IconTextsBindingImpl;
import com.lorvinor.olamoneyrest.databinding.IconTitleBindingImpl;
import com.lorvinor.olamoneyrest.databinding.ImageTextBindingImpl;
import com.lorvinor.olamoneyrest.databinding.OlaMoneyToolbarBindingImpl;
import com.lorvinor.olamoneyrest.databinding.OtpActivityBindingImpl;
import com.lorvinor.olamoneyrest.databinding.OtpVerifyBindingImpl;
import com.lorvinor.olamoneyrest.databinding.PLBindingImpl;
import com.lorvinor.olamoneyrest.databinding.PLFragmentBindingImpl;
import com.lorvinor.olamoneyrest.databinding.PLFrameBindingImpl;
import com.lorvinor.olamoneyrest.databinding.PLListBindingImpl;
import com.lorvinor.olamoneyrest.databinding.PLRelativeBindingImpl;
import com.lorvinor.olamoneyrest.databinding.PLTextBindingImpl;
import com.lorvinor.olamoneyrest.databinding.PlImageTextBinding;
import com.lorvinor.olamoneyrest.databinding.ProgressSheetBinding;
import com.lorvinor.olamoneyrest.databinding.TwoTextBinding;
import com.lorvinor.olamoneyrest.databinding.ViewPagerWebBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  // layout resource id -> local index used by getDataBinder
  private static final SparseIntArray layoutIdMap = new SparseIntArray(23);

  static {
    // Indices start at 1 because SparseIntArray.get returns 0 for an absent key, so 0 can stand
    // for "not a layout of this module". Each index here must match a case number in
    // getDataBinder, and each layout must also appear in LayoutTagMap under its tag.
    layoutIdMap.put(R.layout.activity_cabs_two_factor, 1);
    layoutIdMap.put(R.layout.activity_payment, 2);
    layoutIdMap.put(R.layout.activity_pitch_page, 3);
    layoutIdMap.put(R.layout.activity_plpitch_page, 4);
    layoutIdMap.put(R.layout.activity_temperory_transaction, 5);
    layoutIdMap.put(R.layout.amount_payable_bottomsheet, 6);
    layoutIdMap.put(R.layout.bottomsheet_progress, 7);
    layoutIdMap.put(R.layout.custom_amount_popup_window, 8);
    layoutIdMap.put(R.layout.dialog_bill_details_confirm, 9);
    layoutIdMap.put(R.layout.dialog_camera_failiure, 10);
    layoutIdMap.put(R.layout.fragment_about, 11);
    layoutIdMap.put(R.layout.fragment_allow_permission, 12);
    layoutIdMap.put(R.layout.fragment_payment_pending, 13);
    layoutIdMap.put(R.layout.fragment_pitch_page_intro, 14);
    layoutIdMap.put(R.layout.fragment_pl_pitch, 15);
    layoutIdMap.put(R.layout.fragment_receipt, 16);
    layoutIdMap.put(R.layout.fragment_transaction_otp, 17);
    layoutIdMap.put(R.layout.layout_allow_permission_layout, 18);
    layoutIdMap.put(R.layout.layout_camera_error, 19);
    layoutIdMap.put(R.layout.layout_money_transfer_pitch_page, 20);
    layoutIdMap.put(R.layout.layout_pitch_page_faq, 21);
    layoutIdMap.put(R.layout.layout_pitch_page_top, 22);
    layoutIdMap.put(R.layout.payment_failure_bottomsheet, 23);
  }

  /**
   * Returns mappers from the androidx data binding base adapters and from two Razorpay UPI
   * packages, in the order they are added.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 3 matches the three adds below. The list and its mappers are newly created
    // on each call.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.razorpay.upi.sdk.DataBinderMapperImpl());
    result.add(new com.razorpay.upi.turbo_view.DataBinderMapperImpl());
    return result;
  }

  /**
   * Single-view entry point. A layout of this module needs its root view tagged. A layout that is
   * not in layoutIdMap gets null rather than an exception.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For a layout that is not in layoutIdMap this yields 0, so the whole switch is skipped and
    // the method ends at the final return null.
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag must be present and must exactly equal the "layout/<name>_0" literal for that
      // layout. A null tag fails with a RuntimeException before the switch runs.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Example: for R.layout.fragment_receipt the index is 16, so case 16 runs. With tag
      // "layout/fragment_receipt_0" it builds a BottomSheetProgressBindingImpl. With any other tag
      // it throws IllegalArgumentException, naming the layout and the tag it received.
      switch(localizedLayoutId) {
        case  1: {
          if ("layout/activity_cabs_two_factor_0".equals(tag)) {
            // Each case fixes its binding class by index, not by the layout's name; here
            // activity_cabs_two_factor binds to OtpActivityBindingImpl. Changing a layout's
            // binding therefore means editing its case.
            return new OtpActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_cabs_two_factor is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/activity_payment_0".equals(tag)) {
            return new ViewPagerWebBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_payment is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/activity_pitch_page_0".equals(tag)) {
            return new PLFrameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pitch_page is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/activity_plpitch_page_0".equals(tag)) {
            return new PLTextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_plpitch_page is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/activity_temperory_transaction_0".equals(tag)) {
            return new ButtonEditTextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_temperory_transaction is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/amount_payable_bottomsheet_0".equals(tag)) {
            return new DetailsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for amount_payable_bottomsheet is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/bottomsheet_progress_0".equals(tag)) {
            return new ProgressSheetBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for bottomsheet_progress is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/custom_amount_popup_window_0".equals(tag)) {
            return new FormBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for custom_amount_popup_window is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/dialog_bill_details_confirm_0".equals(tag)) {
            // Cases 9, 13 and 16 each bind to a different BottomSheetProgressBinding class (Impl2,
            // Impl3, Impl), so each index must keep its own class.
            return new BottomSheetProgressBindingImpl2(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_bill_details_confirm is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/dialog_camera_failiure_0".equals(tag)) {
            return new PLListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_camera_failiure is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/fragment_about_0".equals(tag)) {
            return new OlaMoneyToolbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_about is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/fragment_allow_permission_0".equals(tag)) {
            return new PLBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_allow_permission is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout/fragment_payment_pending_0".equals(tag)) {
            return new BottomSheetProgressBindingImpl3(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_payment_pending is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/fragment_pitch_page_intro_0".equals(tag)) {
            return new PLFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_pitch_page_intro is invalid. Received: " + tag);
        }
        case  15: {
          if ("layout/fragment_pl_pitch_0".equals(tag)) {
            return new PLRelativeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_pl_pitch is invalid. Received: " + tag);
        }
        case  16: {
          if ("layout/fragment_receipt_0".equals(tag)) {
            return new BottomSheetProgressBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_receipt is invalid. Received: " + tag);
        }
        case  17: {
          if ("layout/fragment_transaction_otp_0".equals(tag)) {
            return new OtpVerifyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_transaction_otp is invalid. Received: " + tag);
        }
        case  18: {
          if ("layout/layout_allow_permission_layout_0".equals(tag)) {
            return new ImageTextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_allow_permission_layout is invalid. Received: " + tag);
        }
        case  19: {
          if ("layout/layout_camera_error_0".equals(tag)) {
            return new PlImageTextBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_camera_error is invalid. Received: " + tag);
        }
        case  20: {
          if ("layout/layout_money_transfer_pitch_page_0".equals(tag)) {
            return new TwoTextBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_money_transfer_pitch_page is invalid. Received: " + tag);
        }
        case  21: {
          if ("layout/layout_pitch_page_faq_0".equals(tag)) {
            return new IconTitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_pitch_page_faq is invalid. Received: " + tag);
        }
        case  22: {
          if ("layout/layout_pitch_page_top_0".equals(tag)) {
            return new IconTextsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_pitch_page_top is invalid. Received: " + tag);
        }
        case  23: {
          if ("layout/payment_failure_bottomsheet_0".equals(tag)) {
            return new BottomSheetButtonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for payment_failure_bottomsheet is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId is not in layoutIdMap. Indices 1 to 23 each have a case that
    // either returns or throws.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same value as an unknown tag, so a caller cannot tell the two apart.
    if (tag == null) {
      return 0;
    }
    // Matches the exact string. For example, "layout/fragment_about_0" yields
    // R.layout.fragment_about, while "layout/fragment_about_1" is not a key and yields 0.
    Integer tmpVal = LayoutTagMap.layoutIdsByTag.get(tag);
    // The null check avoids unboxing a missing entry, which would throw a NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id outside 0 to 30, as SparseArray.get does for an absent key. For
    // example, 0 gives "_all" and 21, the value of BR.bindingId, gives "payer".
    String tmpVal = BrIdNames.namesById.get(localId);
    return tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read, which would otherwise throw.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only views[0]'s tag is checked, and only for layouts in layoutIdMap. A null tag there
      // throws a RuntimeException, and every other path returns null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Binding variable ids 0 to 30 mapped to names. Id 0 is "_all" and the rest follow in sorted
   * name order. The capacity of 31 equals the entry count.
   */
  private static class BrIdNames {
    static final SparseArray<String> namesById = new SparseArray<>(31);

    static {
      namesById.put(0, "_all");
      namesById.put(1, "accountCred");
      namesById.put(2, "accountNumber");
      namesById.put(3, "active");
      namesById.put(4, "activity");
      namesById.put(5, "address");
      namesById.put(6, "amountInRs");
      namesById.put(7, "bank");
      namesById.put(8, "bankAccount");
      namesById.put(9, "beneficiary");
      namesById.put(10, "beneficiaryName");
      namesById.put(11, "createdAt");
      namesById.put(12, "defaultState");
      namesById.put(13, "entity");
      namesById.put(14, "handle");
      namesById.put(15, "iIN");
      namesById.put(16, "id");
      namesById.put(17, "ifsc");
      namesById.put(18, "model");
      namesById.put(19, "name");
      namesById.put(20, "payee");
      namesById.put(21, "payer");
      namesById.put(22, "upi");
      namesById.put(23, "upiLength");
      namesById.put(24, "upiSet");
      namesById.put(25, "user");
      namesById.put(26, "username");
      namesById.put(27, "validated");
      namesById.put(28, "verified");
      namesById.put(29, "view");
      namesById.put(30, "viewmodel");
    }
  }

  /**
   * Reverse index from the 23 tag strings to layout ids, used only by getLayoutId. A layout added
   * to getDataBinder's cases must also be added here, or getLayoutId returns 0 for its tag.
   */
  private static class LayoutTagMap {
    static final HashMap<String, Integer> layoutIdsByTag = new HashMap<>(23);

    static {
      // Each key is the same literal that the matching getDataBinder case compares against, so the
      // two must be changed together.
      layoutIdsByTag.put("layout/activity_cabs_two_factor_0", R.layout.activity_cabs_two_factor);
      layoutIdsByTag.put("layout/activity_payment_0", R.layout.activity_payment);
      layoutIdsByTag.put("layout/activity_pitch_page_0", R.layout.activity_pitch_page);
      layoutIdsByTag.put("layout/activity_plpitch_page_0", R.layout.activity_plpitch_page);
      layoutIdsByTag.put("layout/activity_temperory_transaction_0", R.layout.activity_temperory_transaction);
      layoutIdsByTag.put("layout/amount_payable_bottomsheet_0", R.layout.amount_payable_bottomsheet);
      layoutIdsByTag.put("layout/bottomsheet_progress_0", R.layout.bottomsheet_progress);
      layoutIdsByTag.put("layout/custom_amount_popup_window_0", R.layout.custom_amount_popup_window);
      layoutIdsByTag.put("layout/dialog_bill_details_confirm_0", R.layout.dialog_bill_details_confirm);
      layoutIdsByTag.put("layout/dialog_camera_failiure_0", R.layout.dialog_camera_failiure);
      layoutIdsByTag.put("layout/fragment_about_0", R.layout.fragment_about);
      layoutIdsByTag.put("layout/fragment_allow_permission_0", R.layout.fragment_allow_permission);
      layoutIdsByTag.put("layout/fragment_payment_pending_0", R.layout.fragment_payment_pending);
      layoutIdsByTag.put("layout/fragment_pitch_page_intro_0", R.layout.fragment_pitch_page_intro);
      layoutIdsByTag.put("layout/fragment_pl_pitch_0", R.layout.fragment_pl_pitch);
      layoutIdsByTag.put("layout/fragment_receipt_0", R.layout.fragment_receipt);
      layoutIdsByTag.put("layout/fragment_transaction_otp_0", R.layout.fragment_transaction_otp);
      layoutIdsByTag.put("layout/layout_allow_permission_layout_0", R.layout.layout_allow_permission_layout);
      layoutIdsByTag.put("layout/layout_camera_error_0", R.layout.layout_camera_error);
      layoutIdsByTag.put("layout/layout_money_transfer_pitch_page_0", R.layout.layout_money_transfer_pitch_page);
      layoutIdsByTag.put("layout/layout_pitch_page_faq_0", R.layout.layout_pitch_page_faq);
      layoutIdsByTag.put("layout/layout_pitch_page_top_0", R.layout.layout_pitch_page_top);
      layoutIdsByTag.put("layout/payment_failure_bottomsheet_0", R.layout.payment_failure_bottomsheet);
    }
  }
}
