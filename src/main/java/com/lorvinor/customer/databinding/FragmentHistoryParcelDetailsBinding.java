/*
 * Holds direct references to the 30 named child views of the parcel history details layout plus
 * its ScrollView root, so a screen can fill them without looking each one up. bind finds every
 * child by ID, with one nested null check per view, and builds the object only when all of them
 * are found. Otherwise it throws an exception that names the first missing ID. inflate builds
 * fragment_history_parcel_details and delegates to bind, and getRoot returns the ScrollView.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class FragmentHistoryParcelDetailsBinding {

    /**
     * Private and typed ScrollView because bind casts the passed root to that class. Callers reach
     * it through getRoot.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * Bound to R.id.address. The field name and the ID differ, so renaming one in the layout or in
     * code does not rename the other.
     */
    @NonNull
    public final ConstraintLayout addressCard;

    /**
     * The only LinearLayout field. The view under billing_details_card must be a LinearLayout or a
     * subclass, or bind throws ClassCastException.
     */
    @NonNull
    public final LinearLayout billingDetailsCard;

    /**
     * Bound to R.id.tv_Cancel, whose capital C must match the layout exactly. bind reaches it near
     * the end of its lookups even though it is the third constructor parameter.
     */
    @NonNull
    public final AppCompatTextView cancelText;

    /**
     * First of six collect_ views: address, card, icon, name, phone number and title. The deliver_
     * fields below mirror them one for one, with the same widget types.
     */
    @NonNull
    public final AppCompatTextView collectAddress;

    /**
     * One of seven ConstraintLayout fields, along with addressCard, deliverCard,
     * driverProfileCard, driverProfileDataCard, supportCard and toolbarContainer.
     */
    @NonNull
    public final ConstraintLayout collectCard;

    /**
     * One of five AppCompatImageView fields, along with deliverIcon, driverImage, navigationIcon
     * and supportIcon. The other text fields are all AppCompatTextView, fourteen in total.
     */
    @NonNull
    public final AppCompatImageView collectIcon;

    @NonNull
    public final AppCompatTextView collectName;

    @NonNull
    public final AppCompatTextView collectPhoneNumber;

    @NonNull
    public final AppCompatTextView collectTitle;

    @NonNull
    public final AppCompatTextView dateText;

    @NonNull
    public final AppCompatTextView deliverAddress;

    @NonNull
    public final ConstraintLayout deliverCard;

    @NonNull
    public final AppCompatImageView deliverIcon;

    @NonNull
    public final AppCompatTextView deliverName;

    @NonNull
    public final AppCompatTextView deliverPhoneNumber;

    @NonNull
    public final AppCompatTextView deliverTitle;

    /**
     * Bound to R.id.tv_delivery_type. Like dateText, driverName, orderDetails and supportText, its
     * ID carries a tv_ prefix that the field name leaves out.
     */
    @NonNull
    public final AppCompatTextView deliveryType;

    /**
     * Typed as plain View, so any widget class may carry dotted_line. The same holds for
     * viewLine3, bound to view_line3.
     */
    @NonNull
    public final View dottedLine;

    /**
     * driverProfileCard and driverProfileDataCard are both ConstraintLayout, and their IDs differ
     * only by _data. Swapping them in the constructor call would still compile.
     */
    @NonNull
    public final ConstraintLayout driverProfileCard;

    @NonNull
    public final AppCompatImageView driverImage;

    @NonNull
    public final AppCompatTextView driverName;

    @NonNull
    public final ConstraintLayout driverProfileDataCard;

    /**
     * Bound to R.id.navigationIcon, written in camelCase unlike most IDs here.
     */
    @NonNull
    public final AppCompatImageView navigationIcon;

    @NonNull
    public final AppCompatTextView orderDetails;

    @NonNull
    public final ConstraintLayout supportCard;

    @NonNull
    public final AppCompatImageView supportIcon;

    @NonNull
    public final AppCompatTextView supportText;

    /**
     * This is androidx.appcompat.widget.Toolbar. The view under R.id.toolbar must be an instance
     * of that class or a subclass, or bind throws ClassCastException.
     */
    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final ConstraintLayout toolbarContainer;

    @NonNull
    public final View viewLine3;

    /**
     * Parameters follow the field declaration order, and the single call in bind must pass its
     * arguments in exactly this order. Many neighbouring parameters share a type, for example
     * collectName, collectPhoneNumber and collectTitle are all AppCompatTextView. A swapped pair
     * still compiles and silently wires the wrong view to a field.
     */
    private FragmentHistoryParcelDetailsBinding(@NonNull ScrollView rootView,
                                                @NonNull ConstraintLayout addressCard,
                                                @NonNull LinearLayout billingDetailsCard,
                                                @NonNull AppCompatTextView cancelText,
                                                @NonNull AppCompatTextView collectAddress,
                                                @NonNull ConstraintLayout collectCard,
                                                @NonNull AppCompatImageView collectIcon,
                                                @NonNull AppCompatTextView collectName,
                                                @NonNull AppCompatTextView collectPhoneNumber,
                                                @NonNull AppCompatTextView collectTitle,
                                                @NonNull AppCompatTextView dateText,
                                                @NonNull AppCompatTextView deliverAddress,
                                                @NonNull ConstraintLayout deliverCard,
                                                @NonNull AppCompatImageView deliverIcon,
                                                @NonNull AppCompatTextView deliverName,
                                                @NonNull AppCompatTextView deliverPhoneNumber,
                                                @NonNull AppCompatTextView deliverTitle,
                                                @NonNull AppCompatTextView deliveryType,
                                                @NonNull View dottedLine,
                                                @NonNull ConstraintLayout driverProfileCard,
                                                @NonNull AppCompatImageView driverImage,
                                                @NonNull AppCompatTextView driverName,
                                                @NonNull ConstraintLayout driverProfileDataCard,
                                                @NonNull AppCompatImageView navigationIcon,
                                                @NonNull AppCompatTextView orderDetails,
                                                @NonNull ConstraintLayout supportCard,
                                                @NonNull AppCompatImageView supportIcon,
                                                @NonNull AppCompatTextView supportText,
                                                @NonNull Toolbar toolbar,
                                                @NonNull ConstraintLayout toolbarContainer,
                                                @NonNull View viewLine3) {
        this.rootView = rootView;
        this.addressCard = addressCard;
        this.billingDetailsCard = billingDetailsCard;
        this.cancelText = cancelText;
        this.collectAddress = collectAddress;
        this.collectCard = collectCard;
        this.collectIcon = collectIcon;
        this.collectName = collectName;
        this.collectPhoneNumber = collectPhoneNumber;
        this.collectTitle = collectTitle;
        this.dateText = dateText;
        this.deliverAddress = deliverAddress;
        this.deliverCard = deliverCard;
        this.deliverIcon = deliverIcon;
        this.deliverName = deliverName;
        this.deliverPhoneNumber = deliverPhoneNumber;
        this.deliverTitle = deliverTitle;
        this.deliveryType = deliveryType;
        this.dottedLine = dottedLine;
        this.driverProfileCard = driverProfileCard;
        this.driverImage = driverImage;
        this.driverName = driverName;
        this.driverProfileDataCard = driverProfileDataCard;
        this.navigationIcon = navigationIcon;
        this.orderDetails = orderDetails;
        this.supportCard = supportCard;
        this.supportIcon = supportIcon;
        this.supportText = supportText;
        this.toolbar = toolbar;
        this.toolbarContainer = toolbarContainer;
        this.viewLine3 = viewLine3;
    }

    @NonNull
    public static FragmentHistoryParcelDetailsBinding bind(@NonNull View view) {
        // id always holds the ID of the lookup about to run, so whichever check fails leaves id
        // pointing at the missing view. If collect_card is absent, id is set to collect_card, the
        // lookup returns null, and control falls to the throw with that ID. Lookups run in
        // alphabetical order of the ID names, not in field order.
        int id = R.id.address;
        // findChildViewById searches the descendants of view. Its result is generic, so a view of
        // another class under this ID fails with ClassCastException at this assignment instead of
        // reaching the missing-view message.
        ConstraintLayout addressCard = ViewBindings.findChildViewById(view, R.id.address);
        if (addressCard != null) {
            id = R.id.billing_details_card;
            LinearLayout billingDetailsCard = ViewBindings.findChildViewById(view, R.id.billing_details_card);
            if (billingDetailsCard != null) {
                id = R.id.collect_address;
                AppCompatTextView collectAddress = ViewBindings.findChildViewById(view, R.id.collect_address);
                if (collectAddress != null) {
                    id = R.id.collect_card;
                    ConstraintLayout collectCard = ViewBindings.findChildViewById(view, R.id.collect_card);
                    if (collectCard != null) {
                        id = R.id.collect_icon;
                        AppCompatImageView collectIcon = ViewBindings.findChildViewById(view, R.id.collect_icon);
                        if (collectIcon != null) {
                            id = R.id.collect_name;
                            AppCompatTextView collectName = ViewBindings.findChildViewById(view, R.id.collect_name);
                            if (collectName != null) {
                                id = R.id.collect_phone_number;
                                AppCompatTextView collectPhoneNumber = ViewBindings.findChildViewById(view, R.id.collect_phone_number);
                                if (collectPhoneNumber != null) {
                                    id = R.id.collect_title;
                                    AppCompatTextView collectTitle = ViewBindings.findChildViewById(view, R.id.collect_title);
                                    if (collectTitle != null) {
                                        id = R.id.deliver_address;
                                        AppCompatTextView deliverAddress = ViewBindings.findChildViewById(view, R.id.deliver_address);
                                        if (deliverAddress != null) {
                                            id = R.id.deliver_card;
                                            ConstraintLayout deliverCard = ViewBindings.findChildViewById(view, R.id.deliver_card);
                                            if (deliverCard != null) {
                                                id = R.id.deliver_icon;
                                                AppCompatImageView deliverIcon = ViewBindings.findChildViewById(view, R.id.deliver_icon);
                                                if (deliverIcon != null) {
                                                    id = R.id.deliver_name;
                                                    AppCompatTextView deliverName = ViewBindings.findChildViewById(view, R.id.deliver_name);
                                                    if (deliverName != null) {
                                                        id = R.id.deliver_phone_number;
                                                        AppCompatTextView deliverPhoneNumber = ViewBindings.findChildViewById(view, R.id.deliver_phone_number);
                                                        if (deliverPhoneNumber != null) {
                                                            id = R.id.deliver_title;
                                                            AppCompatTextView deliverTitle = ViewBindings.findChildViewById(view, R.id.deliver_title);
                                                            if (deliverTitle != null) {
                                                                id = R.id.dotted_line;
                                                                View dottedLine = ViewBindings.findChildViewById(view, R.id.dotted_line);
                                                                if (dottedLine != null) {
                                                                    id = R.id.driver_profile_card;
                                                                    ConstraintLayout driverProfileCard = ViewBindings.findChildViewById(view, R.id.driver_profile_card);
                                                                    if (driverProfileCard != null) {
                                                                        id = R.id.driver_profile_data_card;
                                                                        ConstraintLayout driverProfileDataCard = ViewBindings.findChildViewById(view, R.id.driver_profile_data_card);
                                                                        if (driverProfileDataCard != null) {
                                                                            id = R.id.iv_driver_Image;
                                                                            // Each step repeats the same pattern: set id, look
                                                                            // up, test for null. Adding a view needs a new step
                                                                            // nested at some depth here, a new field and
                                                                            // constructor parameter, and a matching argument in
                                                                            // the final constructor call.
                                                                            AppCompatImageView driverImage = ViewBindings.findChildViewById(view, R.id.iv_driver_Image);
                                                                            if (driverImage != null) {
                                                                                id = R.id.navigationIcon;
                                                                                AppCompatImageView navigationIcon = ViewBindings.findChildViewById(view, R.id.navigationIcon);
                                                                                if (navigationIcon != null) {
                                                                                    id = R.id.support_card;
                                                                                    ConstraintLayout supportCard = ViewBindings.findChildViewById(view, R.id.support_card);
                                                                                    if (supportCard != null) {
                                                                                        id = R.id.support_icon;
                                                                                        AppCompatImageView supportIcon = ViewBindings.findChildViewById(view, R.id.support_icon);
                                                                                        if (supportIcon != null) {
                                                                                            id = R.id.toolbar;
                                                                                            Toolbar toolbar = ViewBindings.findChildViewById(view, R.id.toolbar);
                                                                                            if (toolbar != null) {
                                                                                                id = R.id.toolbar_container;
                                                                                                ConstraintLayout toolbarContainer = ViewBindings.findChildViewById(view, R.id.toolbar_container);
                                                                                                if (toolbarContainer != null) {
                                                                                                    // tv_Cancel sorts after toolbar_container, so
                                                                                                    // cancelText is found late here while the
                                                                                                    // constructor takes it third. This is why the final
                                                                                                    // call cannot simply list the locals in lookup
                                                                                                    // order.
                                                                                                    id = R.id.tv_Cancel;
                                                                                                    AppCompatTextView cancelText = ViewBindings.findChildViewById(view, R.id.tv_Cancel);
                                                                                                    if (cancelText != null) {
                                                                                                        id = R.id.tv_date;
                                                                                                        AppCompatTextView dateText = ViewBindings.findChildViewById(view, R.id.tv_date);
                                                                                                        if (dateText != null) {
                                                                                                            id = R.id.tv_delivery_type;
                                                                                                            AppCompatTextView deliveryType = ViewBindings.findChildViewById(view, R.id.tv_delivery_type);
                                                                                                            if (deliveryType != null) {
                                                                                                                id = R.id.tv_driver_name;
                                                                                                                AppCompatTextView driverName = ViewBindings.findChildViewById(view, R.id.tv_driver_name);
                                                                                                                if (driverName != null) {
                                                                                                                    id = R.id.tv_order_details;
                                                                                                                    AppCompatTextView orderDetails = ViewBindings.findChildViewById(view, R.id.tv_order_details);
                                                                                                                    if (orderDetails != null) {
                                                                                                                        id = R.id.tv_support_text;
                                                                                                                        AppCompatTextView supportText = ViewBindings.findChildViewById(view, R.id.tv_support_text);
                                                                                                                        if (supportText != null) {
                                                                                                                            id = R.id.view_line3;
                                                                                                                            View viewLine3 = ViewBindings.findChildViewById(view, R.id.view_line3);
                                                                                                                            if (viewLine3 != null) {
                                                                                                                                // Reached only when all 30 lookups have succeeded.
                                                                                                                                // Arguments follow the constructor's order, not the
                                                                                                                                // lookup order above. The root cast throws
                                                                                                                                // ClassCastException if the layout root is not a
                                                                                                                                // ScrollView.
                                                                                                                                return new FragmentHistoryParcelDetailsBinding(
                                                                                                                                        (ScrollView) view, addressCard, billingDetailsCard,
                                                                                                                                        cancelText, collectAddress, collectCard, collectIcon,
                                                                                                                                        collectName, collectPhoneNumber, collectTitle,
                                                                                                                                        dateText, deliverAddress, deliverCard, deliverIcon,
                                                                                                                                        deliverName, deliverPhoneNumber, deliverTitle,
                                                                                                                                        deliveryType, dottedLine, driverProfileCard,
                                                                                                                                        driverImage, driverName, driverProfileDataCard,
                                                                                                                                        navigationIcon, orderDetails, supportCard, supportIcon,
                                                                                                                                        supportText, toolbar, toolbarContainer, viewLine3);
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
        // Reached when any lookup returned null, with id naming that lookup. Only the first
        // missing view in lookup order is reported. If both collect_card and tv_date are absent,
        // the message names collect_card, because the nesting stops before tv_date is ever
        // checked.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    @NonNull
    public static FragmentHistoryParcelDetailsBinding inflate(@NonNull LayoutInflater inflater,
                                                              ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false, so the call returns the new ScrollView rather than parent and
        // bind always receives the layout root. parent is still used for layout params.
        View root = inflater.inflate(R.layout.fragment_history_parcel_details, parent, false);
        // When attachToParent is true, parent must be non-null or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the same ScrollView on every call. When it comes from inflate, it has a parent only
     * if attachToParent was true or the caller has since added it.
     */
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }
}
