/*
 * Wraps the address-card layout in an object holding typed references to fifteen of its child
 * views, so callers read fields instead of repeating findViewById. The only entry point is the
 * static bind method: it takes a root that is already inflated, looks up each child by id in a
 * fixed order and passes every result to the private constructor. If a child is missing, bind
 * throws a NullPointerException that names the first missing id. All fields are final, so a
 * binding keeps the same view instances for as long as it lives.
 */
package com.lorvinor.customer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

/**
 * Instances exist only through bind, because the constructor is private; to bind the same layout
 * again, call bind on its root view again.
 */
public final class AddressCardsBinding {
    /**
     * The view passed to bind, after the cast to ConstraintLayout; it is kept private.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Filled from R.id.address, not from an id spelled like the field, so search the layout for
     * "address" when tracing this view.
     */
    @NonNull
    public final ConstraintLayout addressLayout;

    /**
     * Filled from R.id.collect_card; in the same way deliverCardLayout comes from
     * R.id.deliver_card.
     */
    @NonNull
    public final ConstraintLayout collectCardLayout;

    @NonNull
    public final AppCompatImageView collectIcon;

    @NonNull
    public final ConstraintLayout deliverCardLayout;

    @NonNull
    public final AppCompatImageView deliverIcon;

    /**
     * Typed as a plain View, so any view class under R.id.dotted_line can be bound without a cast
     * failing.
     */
    @NonNull
    public final View dottedLine;

    @NonNull
    public final AppCompatTextView tvCollectAddress;

    @NonNull
    public final AppCompatTextView tvCollectName;

    @NonNull
    public final AppCompatTextView tvCollectPhoneNumber;

    @NonNull
    public final AppCompatTextView tvCollectTitle;

    @NonNull
    public final AppCompatTextView tvDeliverAddress;

    @NonNull
    public final AppCompatTextView tvDeliverName;

    @NonNull
    public final AppCompatTextView tvDeliverPhoneNumber;

    @NonNull
    public final AppCompatTextView tvDeliverTitle;

    @NonNull
    public final AppCompatTextView tvOrderDetails;

    /**
     * Stores the references without checking them; non-null values rest on bind having rejected
     * every null lookup first, so a new caller of this constructor would have to keep that rule
     * itself.
     */
    private AddressCardsBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout addressLayout, @NonNull ConstraintLayout collectCardLayout,
            @NonNull AppCompatImageView collectIcon,
            @NonNull ConstraintLayout deliverCardLayout, @NonNull AppCompatImageView deliverIcon,
            @NonNull View dottedLine, @NonNull AppCompatTextView tvCollectAddress,
            @NonNull AppCompatTextView tvCollectName,
            @NonNull AppCompatTextView tvCollectPhoneNumber,
            @NonNull AppCompatTextView tvCollectTitle,
            @NonNull AppCompatTextView tvDeliverAddress,
            @NonNull AppCompatTextView tvDeliverName,
            @NonNull AppCompatTextView tvDeliverPhoneNumber,
            @NonNull AppCompatTextView tvDeliverTitle,
            @NonNull AppCompatTextView tvOrderDetails) {
        this.rootView = rootView;
        this.addressLayout = addressLayout;
        this.collectCardLayout = collectCardLayout;
        this.collectIcon = collectIcon;
        this.deliverCardLayout = deliverCardLayout;
        this.deliverIcon = deliverIcon;
        this.dottedLine = dottedLine;
        this.tvCollectAddress = tvCollectAddress;
        this.tvCollectName = tvCollectName;
        this.tvCollectPhoneNumber = tvCollectPhoneNumber;
        this.tvCollectTitle = tvCollectTitle;
        this.tvDeliverAddress = tvDeliverAddress;
        this.tvDeliverName = tvDeliverName;
        this.tvDeliverPhoneNumber = tvDeliverPhoneNumber;
        this.tvDeliverTitle = tvDeliverTitle;
        this.tvOrderDetails = tvOrderDetails;
    }

    /**
     * Precondition: rootView must be a ConstraintLayout and must contain all fifteen ids, with
     * each view of the declared type or a subclass of it. A missing view ends in the
     * NullPointerException below. A view of the wrong class, or a root that is not a
     * ConstraintLayout, fails with a ClassCastException instead.
     */
    @NonNull
    public static AddressCardsBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // A break anywhere in this labelled block skips the return and falls through to the throw
        // below, with id still holding the id that failed.
        missingId: {
            // The order of these lookups decides which id is reported. If both tv_collect_name and
            // tv_order_details are missing, the message names tv_collect_name only, because that
            // lookup breaks out first.
            id = R.id.address;
            // The return type of findChildViewById is inferred from this assignment. A view with
            // this id but of another class raises ClassCastException here, not a null.
            ConstraintLayout address = ViewBindings.findChildViewById(rootView, id);
            if (address == null) {
                break missingId;
            }
            id = R.id.collect_card;
            ConstraintLayout collectCard = ViewBindings.findChildViewById(rootView, id);
            if (collectCard == null) {
                break missingId;
            }
            id = R.id.collect_icon;
            AppCompatImageView collectIcon = ViewBindings.findChildViewById(rootView, id);
            if (collectIcon == null) {
                break missingId;
            }
            id = R.id.deliver_card;
            ConstraintLayout deliverCard = ViewBindings.findChildViewById(rootView, id);
            if (deliverCard == null) {
                break missingId;
            }
            id = R.id.deliver_icon;
            AppCompatImageView deliverIcon = ViewBindings.findChildViewById(rootView, id);
            if (deliverIcon == null) {
                break missingId;
            }
            id = R.id.dotted_line;
            View dottedLine = ViewBindings.findChildViewById(rootView, id);
            if (dottedLine == null) {
                break missingId;
            }
            id = R.id.tv_collect_address;
            AppCompatTextView tvCollectAddress = ViewBindings.findChildViewById(rootView, id);
            if (tvCollectAddress == null) {
                break missingId;
            }
            id = R.id.tv_collect_name;
            AppCompatTextView tvCollectName = ViewBindings.findChildViewById(rootView, id);
            if (tvCollectName == null) {
                break missingId;
            }
            id = R.id.tv_collect_phone_number;
            AppCompatTextView tvCollectPhoneNumber = ViewBindings.findChildViewById(rootView, id);
            if (tvCollectPhoneNumber == null) {
                break missingId;
            }
            id = R.id.tv_collect_title;
            AppCompatTextView tvCollectTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvCollectTitle == null) {
                break missingId;
            }
            id = R.id.tv_deliver_address;
            AppCompatTextView tvDeliverAddress = ViewBindings.findChildViewById(rootView, id);
            if (tvDeliverAddress == null) {
                break missingId;
            }
            id = R.id.tv_deliver_name;
            AppCompatTextView tvDeliverName = ViewBindings.findChildViewById(rootView, id);
            if (tvDeliverName == null) {
                break missingId;
            }
            id = R.id.tv_deliver_phone_number;
            AppCompatTextView tvDeliverPhoneNumber = ViewBindings.findChildViewById(rootView, id);
            if (tvDeliverPhoneNumber == null) {
                break missingId;
            }
            id = R.id.tv_deliver_title;
            AppCompatTextView tvDeliverTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvDeliverTitle == null) {
                break missingId;
            }
            id = R.id.tv_order_details;
            AppCompatTextView tvOrderDetails = ViewBindings.findChildViewById(rootView, id);
            if (tvOrderDetails == null) {
                break missingId;
            }

            // This cast runs only after all fifteen lookups succeed, so a wrong root type is
            // detected last.
            return new AddressCardsBinding((ConstraintLayout) rootView, address, collectCard,
                    collectIcon, deliverCard, deliverIcon, dottedLine, tvCollectAddress,
                    tvCollectName, tvCollectPhoneNumber, tvCollectTitle, tvDeliverAddress,
                    tvDeliverName, tvDeliverPhoneNumber, tvDeliverTitle, tvOrderDetails);
        }
        // getResourceName turns the numeric id into its "package:id/entry" form, for example
        // ending in "id/tv_collect_title", so the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        // The unchecked NullPointerException needs no throws clause, so callers of bind see no
        // declared failure and must rely on the layout matching.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
