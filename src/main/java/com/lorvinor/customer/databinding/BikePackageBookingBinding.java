/*
 * Holds typed references to the views of the fragment_bike_package_booking layout so callers can
 * reach them without repeated ID lookups. Instances come only from bind, which looks up 40 child
 * IDs in a fixed order under the given view and passes them, with that view cast to
 * ConstraintLayout, to the private constructor once all are found. The two inflate overloads
 * inflate that layout, optionally add it to a parent, and then delegate to bind, so both routes go
 * through the same checks. If any ID has no matching view, bind throws a NullPointerException
 * naming the first missing resource, and no binding is produced.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.customer.R;

import yoda.rearch.ui.topsnackbar.MovableImageView;

/**
 * Every reference is final and set once in the constructor, so a binding stays tied to the view
 * tree it was created from; a freshly inflated tree needs a new binding from bind or inflate
 * rather than reuse of an old one.
 */
public final class BikePackageBookingBinding {
    /**
     * Kept private and exposed only through getRoot, unlike the 40 child view fields, which are
     * public and read directly by callers.
     */
    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * Found under R.id.address; the field name adds a Layout suffix that the ID lacks, so search
     * the layout for address, not address_layout, when tracing this view.
     */
    @NonNull
    public final ConstraintLayout addressLayout;
    /**
     * Looked up without a cast, so the view at R.id.booking_cta_panel_shadow may be any View
     * subclass; changing its class in the layout needs no change in this binding.
     */
    @NonNull
    public final View bookingCtaPanelShadow;
    /**
     * bottomSheetConstraint and bottomSheetScroll are separate lookups; bind does not check how
     * they are nested, only that each ID resolves somewhere below the root with a matching type.
     */
    @NonNull
    public final ConstraintLayout bottomSheetConstraint;
    @NonNull
    public final NestedScrollView bottomSheetScroll;
    /**
     * First of the nine collect fields, which bind looks up in consecutive steps; the nine deliver
     * fields further down repeat the same name suffixes and the same view types, so a change to
     * one group's layout usually has a counterpart in the other.
     */
    @NonNull
    public final AppCompatTextView collectAddress;
    @NonNull
    public final ConstraintLayout collectCard;
    /**
     * An AppCompatTextView rather than a button; nothing in this class attaches listeners, so any
     * click handling on collectEdit has to be set up by whoever holds the binding.
     */
    @NonNull
    public final AppCompatTextView collectEdit;
    /**
     * The inflated view at R.id.collect_icon must be an AppCompatImageView or a subclass, or the
     * cast in bind throws ClassCastException instead of the missing-view exception.
     */
    @NonNull
    public final AppCompatImageView collectIcon;
    @NonNull
    public final AppCompatTextView collectName;
    /**
     * The holder and the text view are independent lookups; bind does not confirm that collectName
     * sits inside collectNameHolder, so moving one in the layout does not break binding as long as
     * the ID stays under the root.
     */
    @NonNull
    public final LinearLayout collectNameHolder;
    /**
     * This class only stores the reference; it does not set or format any text, so the phone
     * number shown depends entirely on what callers write into it.
     */
    @NonNull
    public final AppCompatTextView collectPhoneNumber;
    @NonNull
    public final AppCompatTextView collectTitle;
    @NonNull
    public final LinearLayout collectTitleHolder;
    /**
     * First of the nine deliver fields, bound right after collectTitleHolder; together with the
     * collect group they make up 18 consecutive lookups in bind.
     */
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
    /**
     * The TextInputLayout holder; the entered text lives in the TextInputEditText field
     * inputDeliveryInstructions, and the two are found by separate IDs without any check that one
     * contains the other.
     */
    @NonNull
    public final TextInputLayout deliveryInstructionsTextHolder;
    @NonNull
    public final AppCompatTextView deliveryInstructionsTitle;
    /**
     * Another plain View taken without a cast, like bookingCtaPanelShadow, so only a missing
     * R.id.dotted_line can make its lookup fail.
     */
    @NonNull
    public final View dottedLine;
    /**
     * Only the reference is stored; nothing in this class sets an adapter or layout manager, so
     * the RecyclerView shows no items until the caller provides both.
     */
    @NonNull
    public final RecyclerView fitTheseSpecificationsList;
    @NonNull
    public final AppCompatTextView fitTheseSpecificationsTitle;
    /**
     * bind checks only that R.id.floating_button_parent exists and is a CoordinatorLayout; its
     * children, such as navigationIcon, are looked up on their own IDs.
     */
    @NonNull
    public final CoordinatorLayout floatingButtonParent;
    /**
     * inputDeliveryInstructions and inputOtherContent are both TextInputEditText, bound next to
     * each other in bind; the similarly named TextInputLayout fields are separate lookups.
     */
    @NonNull
    public final TextInputEditText inputDeliveryInstructions;
    @NonNull
    public final TextInputEditText inputOtherContent;
    /**
     * markFillCollectAddress and markFillDeliverAddress are cast to plain ImageView, unlike
     * collectIcon and deliverIcon, which require AppCompatImageView; keep that difference in mind
     * when swapping view classes in the layout.
     */
    @NonNull
    public final ImageView markFillCollectAddress;
    @NonNull
    public final ImageView markFillDeliverAddress;
    /**
     * Declared with MovableImageView from yoda.rearch.ui.topsnackbar; the view at
     * R.id.navigation_icon must be that class or a subclass for the cast in bind to succeed.
     */
    @NonNull
    public final MovableImageView navigationIcon;
    @NonNull
    public final TextInputLayout otherContentTextHolder;
    /**
     * The ChipGroup holds whatever chips the layout declares; this class adds or removes none.
     */
    @NonNull
    public final ChipGroup parcelContentsList;
    @NonNull
    public final AppCompatTextView parcelContentsTitle;
    /**
     * A checkbox whose checked state this class neither reads nor sets; callers query or change it
     * directly through this field.
     */
    @NonNull
    public final AppCompatCheckBox receiveParcelWithoutOtpCheck;
    /**
     * tabHolder and tabLayout are consecutive lookups near the end of bind; the TabLayout gets no
     * tabs from this class.
     */
    @NonNull
    public final MaterialCardView tabHolder;
    @NonNull
    public final TabLayout tabLayout;
    /**
     * Last ID checked in bind; if only this view is missing, all 39 earlier lookups still run
     * before the exception reports R.id.upsell_cta_layout.
     */
    @NonNull
    public final FrameLayout upsellCtaLayout;

    /**
     * Private, so bind is the only way to build an instance; it receives views that bind has
     * already null-checked and stores the 41 references, root first, in the same order as the
     * fields.
     */
    private BikePackageBookingBinding(@NonNull ConstraintLayout rootLayout, @NonNull ConstraintLayout addressLayout, @NonNull View bookingCtaPanelShadow, @NonNull ConstraintLayout bottomSheetConstraint, @NonNull NestedScrollView bottomSheetScroll, @NonNull AppCompatTextView collectAddress, @NonNull ConstraintLayout collectCard, @NonNull AppCompatTextView collectEdit, @NonNull AppCompatImageView collectIcon, @NonNull AppCompatTextView collectName, @NonNull LinearLayout collectNameHolder, @NonNull AppCompatTextView collectPhoneNumber, @NonNull AppCompatTextView collectTitle, @NonNull LinearLayout collectTitleHolder, @NonNull AppCompatTextView deliverAddress, @NonNull ConstraintLayout deliverCard, @NonNull AppCompatTextView deliverEdit, @NonNull AppCompatImageView deliverIcon, @NonNull AppCompatTextView deliverName, @NonNull LinearLayout deliverNameHolder, @NonNull AppCompatTextView deliverPhoneNumber, @NonNull AppCompatTextView deliverTitle, @NonNull LinearLayout deliverTitleHolder, @NonNull TextInputLayout deliveryInstructionsTextHolder, @NonNull AppCompatTextView deliveryInstructionsTitle, @NonNull View dottedLine, @NonNull RecyclerView fitTheseSpecificationsList, @NonNull AppCompatTextView fitTheseSpecificationsTitle, @NonNull CoordinatorLayout floatingButtonParent, @NonNull TextInputEditText inputDeliveryInstructions, @NonNull TextInputEditText inputOtherContent, @NonNull ImageView markFillCollectAddress, @NonNull ImageView markFillDeliverAddress, @NonNull MovableImageView navigationIcon, @NonNull TextInputLayout otherContentTextHolder, @NonNull ChipGroup parcelContentsList, @NonNull AppCompatTextView parcelContentsTitle, @NonNull AppCompatCheckBox receiveParcelWithoutOtpCheck, @NonNull MaterialCardView tabHolder, @NonNull TabLayout tabLayout, @NonNull FrameLayout upsellCtaLayout) {
        this.rootLayout = rootLayout;
        this.addressLayout = addressLayout;
        this.bookingCtaPanelShadow = bookingCtaPanelShadow;
        this.bottomSheetConstraint = bottomSheetConstraint;
        this.bottomSheetScroll = bottomSheetScroll;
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
        this.deliveryInstructionsTextHolder = deliveryInstructionsTextHolder;
        this.deliveryInstructionsTitle = deliveryInstructionsTitle;
        this.dottedLine = dottedLine;
        this.fitTheseSpecificationsList = fitTheseSpecificationsList;
        this.fitTheseSpecificationsTitle = fitTheseSpecificationsTitle;
        this.floatingButtonParent = floatingButtonParent;
        this.inputDeliveryInstructions = inputDeliveryInstructions;
        this.inputOtherContent = inputOtherContent;
        this.markFillCollectAddress = markFillCollectAddress;
        this.markFillDeliverAddress = markFillDeliverAddress;
        this.navigationIcon = navigationIcon;
        this.otherContentTextHolder = otherContentTextHolder;
        this.parcelContentsList = parcelContentsList;
        this.parcelContentsTitle = parcelContentsTitle;
        this.receiveParcelWithoutOtpCheck = receiveParcelWithoutOtpCheck;
        this.tabHolder = tabHolder;
        this.tabLayout = tabLayout;
        this.upsellCtaLayout = upsellCtaLayout;
    }

    /**
     * Each step sets id before its lookup and descends only when the result is non-null, so after
     * a failed step id still holds the ID that failed and control falls out of the nested ifs to
     * the throw. Lookups follow the field order, so when several views are missing only the first
     * is reported.
     */
    @NonNull
    public static BikePackageBookingBinding bind(@NonNull View view) {
        // ViewBindings.findChildViewById searches the children of view and their descendants, not
        // view itself, and returns null when nothing matches; for example, if R.id.collect_card is
        // absent, id equals R.id.collect_card when control reaches the throw.
        int id = R.id.address;
        // The cast is checked at run time: a view with the right ID but a different class throws
        // ClassCastException here rather than the missing-view NullPointerException.
        ConstraintLayout addressLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
        if (addressLayout != null) {
            id = R.id.booking_cta_panel_shadow;
            View bookingCtaPanelShadow = ViewBindings.findChildViewById(view, id);
            if (bookingCtaPanelShadow != null) {
                id = R.id.bottom_sheet_constraint;
                ConstraintLayout bottomSheetConstraint = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                if (bottomSheetConstraint != null) {
                    id = R.id.bottom_sheet_scroll;
                    NestedScrollView bottomSheetScroll = (NestedScrollView) ViewBindings.findChildViewById(view, id);
                    if (bottomSheetScroll != null) {
                        id = R.id.collect_address;
                        AppCompatTextView collectAddress = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                        if (collectAddress != null) {
                            id = R.id.collect_card;
                            ConstraintLayout collectCard = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                            if (collectCard != null) {
                                id = R.id.collect_edit;
                                AppCompatTextView collectEdit = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                if (collectEdit != null) {
                                    id = R.id.collect_icon;
                                    AppCompatImageView collectIcon = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                                    if (collectIcon != null) {
                                        id = R.id.collect_name;
                                        AppCompatTextView collectName = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                        if (collectName != null) {
                                            id = R.id.collect_name_holder;
                                            LinearLayout collectNameHolder = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                            if (collectNameHolder != null) {
                                                id = R.id.collect_phone_number;
                                                AppCompatTextView collectPhoneNumber = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                                if (collectPhoneNumber != null) {
                                                    id = R.id.collect_title;
                                                    AppCompatTextView collectTitle = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                                    if (collectTitle != null) {
                                                        id = R.id.collect_title_holder;
                                                        LinearLayout collectTitleHolder = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                                        if (collectTitleHolder != null) {
                                                            id = R.id.deliver_address;
                                                            AppCompatTextView deliverAddress = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                                            if (deliverAddress != null) {
                                                                id = R.id.deliver_card;
                                                                ConstraintLayout deliverCard = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                                                                if (deliverCard != null) {
                                                                    id = R.id.deliver_edit;
                                                                    AppCompatTextView deliverEdit = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                                                    if (deliverEdit != null) {
                                                                        id = R.id.deliver_icon;
                                                                        AppCompatImageView deliverIcon = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                                                                        if (deliverIcon != null) {
                                                                            id = R.id.deliver_name;
                                                                            AppCompatTextView deliverName = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                                                            if (deliverName != null) {
                                                                                id = R.id.deliver_name_holder;
                                                                                LinearLayout deliverNameHolder = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                                                                if (deliverNameHolder != null) {
                                                                                    id = R.id.deliver_phone_number;
                                                                                    AppCompatTextView deliverPhoneNumber = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                                                                    if (deliverPhoneNumber != null) {
                                                                                        id = R.id.deliver_title;
                                                                                        AppCompatTextView deliverTitle = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                                                                        if (deliverTitle != null) {
                                                                                            id = R.id.deliver_title_holder;
                                                                                            LinearLayout deliverTitleHolder = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                                                                            if (deliverTitleHolder != null) {
                                                                                                id = R.id.delivery_instructions_text_holder;
                                                                                                TextInputLayout deliveryInstructionsTextHolder = (TextInputLayout) ViewBindings.findChildViewById(view, id);
                                                                                                if (deliveryInstructionsTextHolder != null) {
                                                                                                    id = R.id.delivery_instructions_title;
                                                                                                    AppCompatTextView deliveryInstructionsTitle = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                                                                                    if (deliveryInstructionsTitle != null) {
                                                                                                        id = R.id.dotted_line;
                                                                                                        // No cast for dottedLine, so this step can fail only
                                                                                                        // by a missing ID, never by a type mismatch.
                                                                                                        View dottedLine = ViewBindings.findChildViewById(view, id);
                                                                                                        if (dottedLine != null) {
                                                                                                            id = R.id.fit_these_specifications_list;
                                                                                                            RecyclerView fitTheseSpecificationsList = (RecyclerView) ViewBindings.findChildViewById(view, id);
                                                                                                            if (fitTheseSpecificationsList != null) {
                                                                                                                id = R.id.fit_these_specifications_title;
                                                                                                                AppCompatTextView fitTheseSpecificationsTitle = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                                                                                                if (fitTheseSpecificationsTitle != null) {
                                                                                                                    id = R.id.floating_button_parent;
                                                                                                                    CoordinatorLayout floatingButtonParent = (CoordinatorLayout) ViewBindings.findChildViewById(view, id);
                                                                                                                    if (floatingButtonParent != null) {
                                                                                                                        id = R.id.input_delivery_instructions;
                                                                                                                        TextInputEditText inputDeliveryInstructions = (TextInputEditText) ViewBindings.findChildViewById(view, id);
                                                                                                                        if (inputDeliveryInstructions != null) {
                                                                                                                            id = R.id.input_other_content;
                                                                                                                            TextInputEditText inputOtherContent = (TextInputEditText) ViewBindings.findChildViewById(view, id);
                                                                                                                            if (inputOtherContent != null) {
                                                                                                                                id = R.id.mark_fill_collect_address;
                                                                                                                                ImageView markFillCollectAddress = (ImageView) ViewBindings.findChildViewById(view, id);
                                                                                                                                if (markFillCollectAddress != null) {
                                                                                                                                    id = R.id.mark_fill_deliver_address;
                                                                                                                                    ImageView markFillDeliverAddress = (ImageView) ViewBindings.findChildViewById(view, id);
                                                                                                                                    if (markFillDeliverAddress != null) {
                                                                                                                                        id = R.id.navigation_icon;
                                                                                                                                        // Cast to the project's MovableImageView; a view of
                                                                                                                                        // another class at this ID throws ClassCastException
                                                                                                                                        // at this step.
                                                                                                                                        MovableImageView navigationIcon = (MovableImageView) ViewBindings.findChildViewById(view, id);
                                                                                                                                        if (navigationIcon != null) {
                                                                                                                                            id = R.id.other_content_text_holder;
                                                                                                                                            TextInputLayout otherContentTextHolder = (TextInputLayout) ViewBindings.findChildViewById(view, id);
                                                                                                                                            if (otherContentTextHolder != null) {
                                                                                                                                                id = R.id.parcel_contents_list;
                                                                                                                                                ChipGroup parcelContentsList = (ChipGroup) ViewBindings.findChildViewById(view, id);
                                                                                                                                                if (parcelContentsList != null) {
                                                                                                                                                    id = R.id.parcel_contents_title;
                                                                                                                                                    AppCompatTextView parcelContentsTitle = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                                                                                                                                    if (parcelContentsTitle != null) {
                                                                                                                                                        id = R.id.receive_parcel_without_otp_check;
                                                                                                                                                        AppCompatCheckBox receiveParcelWithoutOtpCheck = (AppCompatCheckBox) ViewBindings.findChildViewById(view, id);
                                                                                                                                                        if (receiveParcelWithoutOtpCheck != null) {
                                                                                                                                                            id = R.id.tab_holder;
                                                                                                                                                            MaterialCardView tabHolder = (MaterialCardView) ViewBindings.findChildViewById(view, id);
                                                                                                                                                            if (tabHolder != null) {
                                                                                                                                                                id = R.id.tab_layout;
                                                                                                                                                                TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(view, id);
                                                                                                                                                                if (tabLayout != null) {
                                                                                                                                                                    id = R.id.upsell_cta_layout;
                                                                                                                                                                    FrameLayout upsellCtaLayout = (FrameLayout) ViewBindings.findChildViewById(view, id);
                                                                                                                                                                    if (upsellCtaLayout != null) {
                                                                                                                                                                        // Reached only when all 40 lookups succeeded; the
                                                                                                                                                                        // root is cast from view only here, so a root that
                                                                                                                                                                        // is not a ConstraintLayout fails with
                                                                                                                                                                        // ClassCastException after every child was found.
                                                                                                                                                                        return new BikePackageBookingBinding((ConstraintLayout) view, addressLayout, bookingCtaPanelShadow, bottomSheetConstraint, bottomSheetScroll, collectAddress, collectCard, collectEdit, collectIcon, collectName, collectNameHolder, collectPhoneNumber, collectTitle, collectTitleHolder, deliverAddress, deliverCard, deliverEdit, deliverIcon, deliverName, deliverNameHolder, deliverPhoneNumber, deliverTitle, deliverTitleHolder, deliveryInstructionsTextHolder, deliveryInstructionsTitle, dottedLine, fitTheseSpecificationsList, fitTheseSpecificationsTitle, floatingButtonParent, inputDeliveryInstructions, inputOtherContent, markFillCollectAddress, markFillDeliverAddress, navigationIcon, otherContentTextHolder, parcelContentsList, parcelContentsTitle, receiveParcelWithoutOtpCheck, tabHolder, tabLayout, upsellCtaLayout);
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric ID into its full package:type/entry name for the
        // message; it throws Resources.NotFoundException if view's resources do not know that ID.
        String name = view.getResources().getResourceName(id);
        // Reported as NullPointerException even though nothing was dereferenced, so code that
        // wants to catch a missing view must catch this type.
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }

    /**
     * Same as inflate(layoutInflater, null, false): with no parent, the inflated root gets no
     * LayoutParams built from a parent and is not attached anywhere.
     */
    @NonNull
    public static BikePackageBookingBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return BikePackageBookingBinding.inflate(layoutInflater, null, false);
    }

    /**
     * Inflates with attachToRoot false and adds the view itself when attachToParent is true, so
     * bind always receives the layout's root rather than the parent; viewGroup must be non-null
     * whenever attachToParent is true.
     */
    @NonNull
    public static BikePackageBookingBinding inflate(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Passing viewGroup even when not attaching lets LayoutInflater build LayoutParams for the
        // root from that parent.
        View view = layoutInflater.inflate(R.layout.fragment_bike_package_booking, viewGroup, false);
        if (attachToParent) {
            // addView runs before bind, so if bind throws, the inflated view is already attached
            // to viewGroup.
            viewGroup.addView(view);
        }
        // The freshly inflated tree goes through the full 40-ID check, so a layout edit that drops
        // or retypes a bound view surfaces here at inflation.
        return BikePackageBookingBinding.bind(view);
    }

    /**
     * Returns the view that was passed to bind, which for the inflate overloads is the inflated
     * layout root, not viewGroup.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootLayout;
    }
}
