/*
 * Gives direct references to the views of the fragment_bike_package_allocation layout, so callers
 * need no id lookups of their own. inflate builds the tree from that layout, can add it to a
 * parent, and hands the root to bind. bind can also be called alone on a tree inflated elsewhere.
 * bind finds each required child by id in a fixed order, and calls the private constructor only
 * when every lookup succeeds. Otherwise it throws, so an instance never holds a null view.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;
import com.lorvinor.customer.ui.widgets.OlaProgressBar;

import yoda.rearch.ui.topsnackbar.MovableImageView;

/**
 * The constructor is private, so instances come only from bind, called directly or through
 * inflate; every public field is final and is set once.
 */
public final class BikePackageAllocationBinding {
  /**
   * Holds the view bind was given, cast to ConstraintLayout; it is private and reached only
   * through getRoot, and it is the view to attach to a parent or window.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below holds the child found under the matching id in bind, typed to match
   * that lookup; bind null-checks each one before construction, so all of them are non-null in any
   * instance.
   */
  @NonNull
  public final ConstraintLayout address;

  @NonNull
  public final ConstraintLayout allocationCard;

  @NonNull
  public final ConstraintLayout allocationLayout;

  @NonNull
  public final ConstraintLayout bottomSheetConstraint;

  @NonNull
  public final NestedScrollView bottomSheetScroll;

  @NonNull
  public final ConstraintLayout cancelLayout;

  @NonNull
  public final AppCompatTextView collectAddress;

  @NonNull
  public final ConstraintLayout collectCard;

  @NonNull
  public final AppCompatTextView collectEdit;

  @NonNull
  public final AppCompatImageView collectIcon;

  @NonNull
  public final AppCompatTextView collectName;

  @NonNull
  public final LinearLayout collectNameHolder;

  @NonNull
  public final AppCompatTextView collectPhoneNumber;

  @NonNull
  public final AppCompatTextView collectTitle;

  @NonNull
  public final LinearLayout collectTitleHolder;

  @NonNull
  public final AppCompatTextView deliverAddress;

  @NonNull
  public final ConstraintLayout deliverCard;

  @NonNull
  public final AppCompatTextView deliverEdit;

  @NonNull
  public final AppCompatImageView deliverIcon;

  @NonNull
  public final AppCompatTextView deliverName;

  @NonNull
  public final LinearLayout deliverNameHolder;

  @NonNull
  public final AppCompatTextView deliverPhoneNumber;

  @NonNull
  public final AppCompatTextView deliverTitle;

  @NonNull
  public final LinearLayout deliverTitleHolder;

  @NonNull
  public final ConstraintLayout detailsLayout;

  /**
   * Declared as plain View, so only the base View API is available here, whatever class the layout
   * uses for dotted_line.
   */
  @NonNull
  public final View dottedLine;

  @NonNull
  public final CoordinatorLayout floatingButtonParent;

  @NonNull
  public final ConstraintLayout mainContainer;

  @NonNull
  public final ImageView markFillCollectAddress;

  @NonNull
  public final ImageView markFillDeliverAddress;

  @NonNull
  public final MovableImageView navigationIcon;

  @NonNull
  public final OlaProgressBar progressBar;

  @NonNull
  public final AppCompatTextView tvBaseText;

  @NonNull
  public final AppCompatTextView tvDelivering;

  @NonNull
  public final AppCompatTextView tvSubText;

  @NonNull
  public final AppCompatTextView tvTotal;

  @NonNull
  public final AppCompatTextView tvTotalFare;

  @NonNull
  public final View view;

  /**
   * Parameters follow field order and are assigned one to one. Many share a type, such as the
   * AppCompatTextView name and phone fields for collect and deliver, so swapping two arguments in
   * the call from bind would compile and silently bind the wrong views.
   */
  private BikePackageAllocationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout address, @NonNull ConstraintLayout allocationCard,
      @NonNull ConstraintLayout allocationLayout,
      @NonNull ConstraintLayout bottomSheetConstraint, @NonNull NestedScrollView bottomSheetScroll,
      @NonNull ConstraintLayout cancelLayout, @NonNull AppCompatTextView collectAddress,
      @NonNull ConstraintLayout collectCard, @NonNull AppCompatTextView collectEdit,
      @NonNull AppCompatImageView collectIcon, @NonNull AppCompatTextView collectName,
      @NonNull LinearLayout collectNameHolder, @NonNull AppCompatTextView collectPhoneNumber,
      @NonNull AppCompatTextView collectTitle, @NonNull LinearLayout collectTitleHolder,
      @NonNull AppCompatTextView deliverAddress, @NonNull ConstraintLayout deliverCard,
      @NonNull AppCompatTextView deliverEdit, @NonNull AppCompatImageView deliverIcon,
      @NonNull AppCompatTextView deliverName, @NonNull LinearLayout deliverNameHolder,
      @NonNull AppCompatTextView deliverPhoneNumber, @NonNull AppCompatTextView deliverTitle,
      @NonNull LinearLayout deliverTitleHolder, @NonNull ConstraintLayout detailsLayout,
      @NonNull View dottedLine, @NonNull CoordinatorLayout floatingButtonParent,
      @NonNull ConstraintLayout mainContainer, @NonNull ImageView markFillCollectAddress,
      @NonNull ImageView markFillDeliverAddress, @NonNull MovableImageView navigationIcon,
      @NonNull OlaProgressBar progressBar, @NonNull AppCompatTextView tvBaseText,
      @NonNull AppCompatTextView tvDelivering, @NonNull AppCompatTextView tvSubText,
      @NonNull AppCompatTextView tvTotal, @NonNull AppCompatTextView tvTotalFare,
      @NonNull View view) {
    this.rootView = rootView;
    this.address = address;
    this.allocationCard = allocationCard;
    this.allocationLayout = allocationLayout;
    this.bottomSheetConstraint = bottomSheetConstraint;
    this.bottomSheetScroll = bottomSheetScroll;
    this.cancelLayout = cancelLayout;
    this.collectAddress = collectAddress;
    this.collectCard = collectCard;
    this.collectEdit = collectEdit;
    this.collectIcon = collectIcon;
    this.collectName = collectName;
    this.collectNameHolder = collectNameHolder;
    this.collectPhoneNumber = collectPhoneNumber;
    this.collectTitle = collectTitle;
    this.collectTitleHolder = collectTitleHolder;
    this.deliverAddress = deliverAddress;
    this.deliverCard = deliverCard;
    this.deliverEdit = deliverEdit;
    this.deliverIcon = deliverIcon;
    this.deliverName = deliverName;
    this.deliverNameHolder = deliverNameHolder;
    this.deliverPhoneNumber = deliverPhoneNumber;
    this.deliverTitle = deliverTitle;
    this.deliverTitleHolder = deliverTitleHolder;
    this.detailsLayout = detailsLayout;
    this.dottedLine = dottedLine;
    this.floatingButtonParent = floatingButtonParent;
    this.mainContainer = mainContainer;
    this.markFillCollectAddress = markFillCollectAddress;
    this.markFillDeliverAddress = markFillDeliverAddress;
    this.navigationIcon = navigationIcon;
    this.progressBar = progressBar;
    this.tvBaseText = tvBaseText;
    this.tvDelivering = tvDelivering;
    this.tvSubText = tvSubText;
    this.tvTotal = tvTotal;
    this.tvTotalFare = tvTotalFare;
    this.view = view;
  }

  /**
   * Returns the view passed to bind; through inflate that is the freshly inflated layout root,
   * never the parent.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attach, so the root comes back detached; with no parent, the
   * inflater does not build layout params from the root's layout_ attributes.
   */
  @NonNull
  public static BikePackageAllocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false.
   */
  @NonNull
  public static BikePackageAllocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, because with true the inflater returns the parent rather
    // than the layout root, and bind needs the root; a non-null parent is still used to build the
    // root's layout params.
    View root = inflater.inflate(R.layout.fragment_bike_package_allocation, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, since addView is called on it
      // directly.
      parent.addView(root);
    }
    // bind runs after addView, so if a required view is missing the exception is thrown with the
    // root already inside parent.
    return bind(root);
  }

  /**
   * Works on any already inflated tree, such as one a fragment inflated itself; it neither
   * inflates nor attaches anything.
   */
  @NonNull
  public static BikePackageAllocationBinding bind(@NonNull View rootView) {
    // Each lookup writes its id here before searching, so when a lookup fails this still holds the
    // failing id for the message after the block.
    int id;
    // The labeled block gives one failure exit: every null check breaks out of it, and only the
    // final return leaves by the success path.
    missingId: {
      id = R.id.address;
      // findChildViewById is generic, so its result is cast to the declared local type at this
      // assignment. If the view under this id has an incompatible class, a ClassCastException is
      // thrown here rather than the missing-view exception; the same holds for each typed lookup
      // below.
      ConstraintLayout address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      id = R.id.allocation_card;
      ConstraintLayout allocationCard = ViewBindings.findChildViewById(rootView, id);
      if (allocationCard == null) {
        break missingId;
      }

      id = R.id.allocation_layout;
      ConstraintLayout allocationLayout = ViewBindings.findChildViewById(rootView, id);
      if (allocationLayout == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_constraint;
      ConstraintLayout bottomSheetConstraint = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetConstraint == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_scroll;
      NestedScrollView bottomSheetScroll = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetScroll == null) {
        break missingId;
      }

      id = R.id.cancelLayout;
      ConstraintLayout cancelLayout = ViewBindings.findChildViewById(rootView, id);
      if (cancelLayout == null) {
        break missingId;
      }

      id = R.id.collect_address;
      AppCompatTextView collectAddress = ViewBindings.findChildViewById(rootView, id);
      if (collectAddress == null) {
        break missingId;
      }

      id = R.id.collect_card;
      ConstraintLayout collectCard = ViewBindings.findChildViewById(rootView, id);
      if (collectCard == null) {
        break missingId;
      }

      id = R.id.collect_edit;
      AppCompatTextView collectEdit = ViewBindings.findChildViewById(rootView, id);
      if (collectEdit == null) {
        break missingId;
      }

      id = R.id.collect_icon;
      AppCompatImageView collectIcon = ViewBindings.findChildViewById(rootView, id);
      if (collectIcon == null) {
        break missingId;
      }

      id = R.id.collect_name;
      AppCompatTextView collectName = ViewBindings.findChildViewById(rootView, id);
      if (collectName == null) {
        break missingId;
      }

      id = R.id.collect_name_holder;
      LinearLayout collectNameHolder = ViewBindings.findChildViewById(rootView, id);
      if (collectNameHolder == null) {
        break missingId;
      }

      id = R.id.collect_phone_number;
      AppCompatTextView collectPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (collectPhoneNumber == null) {
        break missingId;
      }

      id = R.id.collect_title;
      AppCompatTextView collectTitle = ViewBindings.findChildViewById(rootView, id);
      if (collectTitle == null) {
        break missingId;
      }

      id = R.id.collect_title_holder;
      LinearLayout collectTitleHolder = ViewBindings.findChildViewById(rootView, id);
      if (collectTitleHolder == null) {
        break missingId;
      }

      id = R.id.deliver_address;
      AppCompatTextView deliverAddress = ViewBindings.findChildViewById(rootView, id);
      if (deliverAddress == null) {
        break missingId;
      }

      id = R.id.deliver_card;
      ConstraintLayout deliverCard = ViewBindings.findChildViewById(rootView, id);
      if (deliverCard == null) {
        break missingId;
      }

      id = R.id.deliver_edit;
      AppCompatTextView deliverEdit = ViewBindings.findChildViewById(rootView, id);
      if (deliverEdit == null) {
        break missingId;
      }

      id = R.id.deliver_icon;
      AppCompatImageView deliverIcon = ViewBindings.findChildViewById(rootView, id);
      if (deliverIcon == null) {
        break missingId;
      }

      id = R.id.deliver_name;
      AppCompatTextView deliverName = ViewBindings.findChildViewById(rootView, id);
      if (deliverName == null) {
        break missingId;
      }

      id = R.id.deliver_name_holder;
      LinearLayout deliverNameHolder = ViewBindings.findChildViewById(rootView, id);
      if (deliverNameHolder == null) {
        break missingId;
      }

      id = R.id.deliver_phone_number;
      AppCompatTextView deliverPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (deliverPhoneNumber == null) {
        break missingId;
      }

      id = R.id.deliver_title;
      AppCompatTextView deliverTitle = ViewBindings.findChildViewById(rootView, id);
      if (deliverTitle == null) {
        break missingId;
      }

      id = R.id.deliver_title_holder;
      LinearLayout deliverTitleHolder = ViewBindings.findChildViewById(rootView, id);
      if (deliverTitleHolder == null) {
        break missingId;
      }

      id = R.id.details_layout;
      ConstraintLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = R.id.dotted_line;
      View dottedLine = ViewBindings.findChildViewById(rootView, id);
      // Declared as View, so any class found under dotted_line passes; only the null check can
      // fail here.
      if (dottedLine == null) {
        break missingId;
      }

      id = R.id.floating_button_parent;
      CoordinatorLayout floatingButtonParent = ViewBindings.findChildViewById(rootView, id);
      if (floatingButtonParent == null) {
        break missingId;
      }

      id = R.id.main_container;
      ConstraintLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.mark_fill_collect_address;
      ImageView markFillCollectAddress = ViewBindings.findChildViewById(rootView, id);
      if (markFillCollectAddress == null) {
        break missingId;
      }

      id = R.id.mark_fill_deliver_address;
      ImageView markFillDeliverAddress = ViewBindings.findChildViewById(rootView, id);
      if (markFillDeliverAddress == null) {
        break missingId;
      }

      id = R.id.navigation_icon;
      MovableImageView navigationIcon = ViewBindings.findChildViewById(rootView, id);
      if (navigationIcon == null) {
        break missingId;
      }

      id = R.id.progressBar;
      OlaProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_base_text;
      AppCompatTextView tvBaseText = ViewBindings.findChildViewById(rootView, id);
      if (tvBaseText == null) {
        break missingId;
      }

      id = R.id.tv_delivering;
      AppCompatTextView tvDelivering = ViewBindings.findChildViewById(rootView, id);
      if (tvDelivering == null) {
        break missingId;
      }

      id = R.id.tv_sub_text;
      AppCompatTextView tvSubText = ViewBindings.findChildViewById(rootView, id);
      if (tvSubText == null) {
        break missingId;
      }

      id = R.id.tv_total;
      AppCompatTextView tvTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvTotal == null) {
        break missingId;
      }

      id = R.id.tv_total_fare;
      AppCompatTextView tvTotalFare = ViewBindings.findChildViewById(rootView, id);
      // Example: if the layout lacks tv_total_fare, the 36 lookups before it succeed, id becomes
      // R.id.tv_total_fare, this check breaks out, and the message ends in id/tv_total_fare; the
      // lookup for view after it never runs.
      if (tvTotalFare == null) {
        break missingId;
      }

      id = R.id.view;
      // Like dotted_line, this is typed as View, so only absence can fail the check.
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The cast still requires the root itself to be a
      // ConstraintLayout, or a ClassCastException is thrown even though every child was found.
      return new BikePackageAllocationBinding((ConstraintLayout) rootView, address,
          allocationCard, allocationLayout, bottomSheetConstraint, bottomSheetScroll, cancelLayout,
          collectAddress, collectCard, collectEdit, collectIcon, collectName, collectNameHolder,
          collectPhoneNumber, collectTitle, collectTitleHolder, deliverAddress, deliverCard,
          deliverEdit, deliverIcon, deliverName, deliverNameHolder, deliverPhoneNumber,
          deliverTitle, deliverTitleHolder, detailsLayout, dottedLine, floatingButtonParent,
          mainContainer, markFillCollectAddress, markFillDeliverAddress, navigationIcon, progressBar,
          tvBaseText, tvDelivering, tvSubText, tvTotal, tvTotalFare, view);
    }
    // Turns the numeric id into its resource name, such as com.lorvinor.customer:id/collect_card,
    // so the message says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // bind never returns null; any absent view ends here, naming only the first missing id in
    // lookup order, and later ids are never checked.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
