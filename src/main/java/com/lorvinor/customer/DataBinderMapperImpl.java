/*
 * Maps this module's layout resources to their data-binding classes, and translates between
 * root-view tags, layout ids and bindable property names for the data-binding runtime.
 * getDataBinder first turns a layout id into a small internal index through
 * INTERNAL_LAYOUT_ID_LOOKUP, then switches on that index and checks the root view's tag before
 * building the binding. getLayoutId and convertBrIdToString read the two nested tables; the JVM
 * builds each table on the first use of its nested class. collectDependencies names other modules'
 * mappers. Adding a layout means adding an index constant, an entry in both layout tables and a
 * switch case.
 */
package com.lorvinor.customer;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.customer.databinding.EmailVerificationBinding;
import com.lorvinor.customer.databinding.NavigationDrawerBinding;
import com.lorvinor.customer.databinding.TermsBinding;
import com.lorvinor.customer.databinding.FragmentReferralInviteBindingImpl;
import com.lorvinor.customer.databinding.FragmentShareViaAppListDialogBindingImpl;
import com.lorvinor.customer.databinding.FragmentTrackRideT2BindingImpl;
import com.lorvinor.customer.databinding.FragmentYourInvitesBindingImpl;
import com.lorvinor.customer.databinding.ReferralStatusBinding;
import com.lorvinor.customer.databinding.KnowMoreInviteOfferLayoutBindingImpl;
import com.lorvinor.customer.databinding.LayoutShareCodeWithActionBindingImpl;
import com.lorvinor.customer.databinding.OrderStripItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * The internal indices run from 1 to 11 without gaps. 0 is left unused because
   * SparseIntArray.get returns 0 for a missing key, and 0 is how getDataBinder recognizes a layout
   * that is not mapped here.
   */
  private static final int LAYOUT_ACTIVITYEMAILVERIFICATION = 1;

  private static final int LAYOUT_ACTIVITYNEWMAIN = 2;

  private static final int LAYOUT_FRAGMENTABOUT = 3;

  private static final int LAYOUT_FRAGMENTREFERRALINVITE = 4;

  private static final int LAYOUT_FRAGMENTSHAREVIAAPPLISTDIALOG = 5;

  private static final int LAYOUT_FRAGMENTTRACKRIDET2 = 6;

  private static final int LAYOUT_FRAGMENTYOURINVITES = 7;

  private static final int LAYOUT_INVITEEITEM = 8;

  private static final int LAYOUT_KNOWMOREINVITEOFFERLAYOUT = 9;

  private static final int LAYOUT_LAYOUTSHARECODEWITHACTION = 10;

  private static final int LAYOUT_ORDERSTRIPITEM = 11;

  /**
   * Keyed by R.layout id and valued by the indices above; the capacity 11 equals the number of
   * entries put below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(11);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.lorvinor.customer.R.layout.activity_email_verification, LAYOUT_ACTIVITYEMAILVERIFICATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.lorvinor.customer.R.layout.activity_new_main, LAYOUT_ACTIVITYNEWMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.lorvinor.customer.R.layout.fragment_about, LAYOUT_FRAGMENTABOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.lorvinor.customer.R.layout.fragment_referral_invite, LAYOUT_FRAGMENTREFERRALINVITE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.lorvinor.customer.R.layout.fragment_share_via_app_list_dialog, LAYOUT_FRAGMENTSHAREVIAAPPLISTDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.lorvinor.customer.R.layout.fragment_track_ride_t2, LAYOUT_FRAGMENTTRACKRIDET2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.lorvinor.customer.R.layout.fragment_your_invites, LAYOUT_FRAGMENTYOURINVITES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.lorvinor.customer.R.layout.invitee_item, LAYOUT_INVITEEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.lorvinor.customer.R.layout.know_more_invite_offer_layout, LAYOUT_KNOWMOREINVITEOFFERLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.lorvinor.customer.R.layout.layout_share_code_with_action, LAYOUT_LAYOUTSHARECODEWITHACTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.lorvinor.customer.R.layout.order_strip_item, LAYOUT_ORDERSTRIPITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.fragment_about gives 3 and reaches the TermsBinding case, while a layout
    // id this table lacks gives 0 and falls through to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Every case compares the tag, so a root view without one is rejected here with a
      // RuntimeException instead of an IllegalArgumentException from a case.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYEMAILVERIFICATION: {
          // The tag must equal this exact string; any other value is rejected, and the message
          // quotes the tag that was received.
          if ("layout/activity_email_verification_0".equals(tag)) {
            return new EmailVerificationBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_email_verification is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYNEWMAIN: {
          if ("layout/activity_new_main_0".equals(tag)) {
            // Binding class names need not follow layout names: activity_new_main is bound by
            // NavigationDrawerBinding.
            return new NavigationDrawerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_new_main is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTABOUT: {
          if ("layout/fragment_about_0".equals(tag)) {
            // fragment_about is likewise bound by TermsBinding rather than a class named after the
            // layout.
            return new TermsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_about is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREFERRALINVITE: {
          if ("layout/fragment_referral_invite_0".equals(tag)) {
            // Seven of the eight cases from here on build a BindingImpl class named after the
            // layout.
            return new FragmentReferralInviteBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_referral_invite is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSHAREVIAAPPLISTDIALOG: {
          if ("layout/fragment_share_via_app_list_dialog_0".equals(tag)) {
            return new FragmentShareViaAppListDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_share_via_app_list_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTRACKRIDET2: {
          if ("layout/fragment_track_ride_t2_0".equals(tag)) {
            return new FragmentTrackRideT2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_track_ride_t2 is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTYOURINVITES: {
          if ("layout/fragment_your_invites_0".equals(tag)) {
            return new FragmentYourInvitesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_your_invites is invalid. Received: " + tag);
        }
        case  LAYOUT_INVITEEITEM: {
          if ("layout/invitee_item_0".equals(tag)) {
            // invitee_item is the one exception among these cases: it is bound by
            // ReferralStatusBinding.
            return new ReferralStatusBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for invitee_item is invalid. Received: " + tag);
        }
        case  LAYOUT_KNOWMOREINVITEOFFERLAYOUT: {
          if ("layout/know_more_invite_offer_layout_0".equals(tag)) {
            return new KnowMoreInviteOfferLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for know_more_invite_offer_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSHARECODEWITHACTION: {
          if ("layout/layout_share_code_with_action_0".equals(tag)) {
            return new LayoutShareCodeWithActionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_share_code_with_action is invalid. Received: " + tag);
        }
        case  LAYOUT_ORDERSTRIPITEM: {
          if ("layout/order_strip_item_0".equals(tag)) {
            return new OrderStripItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for order_strip_item is invalid. Received: " + tag);
        }
      }
    }
    // null tells the caller that this mapper has no binding for the layout id.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Overload for layouts with several root views; a null or empty array returns null before any
    // lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For this module's layouts the first view must still carry a tag, but nothing here builds a
    // binding from several roots, so every path ends in null.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Reverse of INTERNAL_LAYOUT_ID_LOOKUP's key side: a root tag gives its R.layout id, and a
    // null or unknown tag gives 0. Example: "layout/invitee_item_0" gives R.layout.invitee_item.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for a missing key, so an unknown id gives null. Example: 27
    // gives "referralViewModel".
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity 6 equals the number of mappers added, and each call builds a fresh list of new
    // mapper instances in this order.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(6);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.lorvinor.customer.daltetia.DataBinderMapperImpl());
    result.add(new com.lorvinor.olamoneyrest.DataBinderMapperImpl());
    result.add(new com.brasanix.finance.DataBinderMapperImpl());
    result.add(new com.razorpay.upi.sdk.DataBinderMapperImpl());
    result.add(new com.razorpay.upi.turbo_view.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Ids 0 to 39 map to property names; names are case-sensitive, so viewModel (37) and viewmodel
     * (38) are separate ids.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(40);

    static {
      // Id 0 is "_all", the same value as BR._all.
      sKeys.put(0, "_all");
      sKeys.put(1, "aboutViewData");
      sKeys.put(2, "accountCred");
      sKeys.put(3, "accountNumber");
      sKeys.put(4, "active");
      sKeys.put(5, "activity");
      sKeys.put(6, "address");
      sKeys.put(7, "amountInRs");
      sKeys.put(8, "bank");
      sKeys.put(9, "bankAccount");
      sKeys.put(10, "beneficiary");
      sKeys.put(11, "beneficiaryName");
      sKeys.put(12, "createdAt");
      sKeys.put(13, "data");
      sKeys.put(14, "defaultState");
      sKeys.put(15, "entity");
      sKeys.put(16, "handle");
      sKeys.put(17, "handler");
      sKeys.put(18, "iIN");
      sKeys.put(19, "id");
      sKeys.put(20, "ifsc");
      sKeys.put(21, "model");
      sKeys.put(22, "myInvites");
      sKeys.put(23, "name");
      sKeys.put(24, "payee");
      sKeys.put(25, "payer");
      sKeys.put(26, "refereeDetail");
      sKeys.put(27, "referralViewModel");
      sKeys.put(28, "setLoadingState");
      sKeys.put(29, "upi");
      sKeys.put(30, "upiLength");
      sKeys.put(31, "upiSet");
      sKeys.put(32, "user");
      sKeys.put(33, "username");
      sKeys.put(34, "validated");
      sKeys.put(35, "verified");
      sKeys.put(36, "view");
      sKeys.put(37, "viewModel");
      sKeys.put(38, "viewmodel");
      sKeys.put(39, "vm");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The keys must stay identical to the tag strings compared in getDataBinder. If they drift,
     * getLayoutId can resolve a tag that getDataBinder then rejects.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(11);

    static {
      sKeys.put("layout/activity_email_verification_0", com.lorvinor.customer.R.layout.activity_email_verification);
      sKeys.put("layout/activity_new_main_0", com.lorvinor.customer.R.layout.activity_new_main);
      sKeys.put("layout/fragment_about_0", com.lorvinor.customer.R.layout.fragment_about);
      sKeys.put("layout/fragment_referral_invite_0", com.lorvinor.customer.R.layout.fragment_referral_invite);
      sKeys.put("layout/fragment_share_via_app_list_dialog_0", com.lorvinor.customer.R.layout.fragment_share_via_app_list_dialog);
      sKeys.put("layout/fragment_track_ride_t2_0", com.lorvinor.customer.R.layout.fragment_track_ride_t2);
      sKeys.put("layout/fragment_your_invites_0", com.lorvinor.customer.R.layout.fragment_your_invites);
      sKeys.put("layout/invitee_item_0", com.lorvinor.customer.R.layout.invitee_item);
      sKeys.put("layout/know_more_invite_offer_layout_0", com.lorvinor.customer.R.layout.know_more_invite_offer_layout);
      sKeys.put("layout/layout_share_code_with_action_0", com.lorvinor.customer.R.layout.layout_share_code_with_action);
      sKeys.put("layout/order_strip_item_0", com.lorvinor.customer.R.layout.order_strip_item);
    }
  }
}
