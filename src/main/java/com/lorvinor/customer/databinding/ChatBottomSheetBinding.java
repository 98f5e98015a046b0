/*
 * Builds and binds the chat bottom-sheet layout, R.layout.fragment_chat, whose root is a
 * CoordinatorLayout. The layout has twenty-seven required children: buttons, text fields, four
 * guidelines plus an outer one, two RecyclerViews, a MotionLayout and a TextSwitcher. inflate
 * creates the view tree, optionally adds it to a parent, and then calls bind. bind looks up each
 * child by id in a fixed order and throws a NullPointerException naming the first one it cannot
 * find. getRoot returns the root so the caller can place it in a window or container.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

import daltetia.widget.CurvedView;

/**
 * One instance wraps one inflated tree; inflate twice to get two independent sheets.
 */
public final class ChatBottomSheetBinding {
    /**
     * The same view that was passed to bind, cast to CoordinatorLayout; getRoot exposes it.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    /**
     * Both this field and titleBackground use the same CurvedView class but different ids,
     * bottomSheetView and titleBackground.
     */
    @NonNull
    public final CurvedView bottomSheetView;

    /**
     * Filled from R.id.call, so the field name and the layout id differ.
     */
    @NonNull
    public final AppCompatImageView callButton;

    @NonNull
    public final MotionLayout chatMotionLayout;

    /**
     * closeView, dragBar, editMessageMask, separator and topSeparator are typed as plain View, so
     * any view class under those ids binds without a cast failure.
     */
    @NonNull
    public final View closeView;

    @NonNull
    public final AppCompatImageView dot;

    @NonNull
    public final View dragBar;

    @NonNull
    public final AppCompatTextView driverDescriptionView;

    @NonNull
    public final AppCompatImageView driverImageView;

    /**
     * This field and editMessageMask are separate views with separate ids; replacing one in the
     * layout does not affect the other's lookup.
     */
    @NonNull
    public final AppCompatEditText editMessage;

    @NonNull
    public final View editMessageMask;

    /**
     * guidelineBottom, guidelineLeft, guidelineRight and guidelineTop come from ids written with
     * underscores, such as guideline_bottom, while most other ids here are camel case.
     */
    @NonNull
    public final Guideline guidelineBottom;

    @NonNull
    public final Guideline guidelineLeft;

    @NonNull
    public final Guideline guidelineRight;

    @NonNull
    public final Guideline guidelineTop;

    @NonNull
    public final AppCompatImageView imgCross;

    @NonNull
    public final AppCompatTextView inTripMessageView;

    @NonNull
    public final ConstraintLayout messageContainer;

    @NonNull
    public final LinearLayout messagesPlaceholderView;

    /**
     * Bound from outer_guideline_right, a separate id from guideline_right, so both must be
     * present.
     */
    @NonNull
    public final Guideline outerGuidelineRight;

    /**
     * Two RecyclerViews are bound, from recyclerView and smartReplyView; each id must point to a
     * RecyclerView or a subclass.
     */
    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Filled from R.id.sendMessage, not from an id named after the field.
     */
    @NonNull
    public final AppCompatImageView sendMessageButton;

    @NonNull
    public final View separator;

    @NonNull
    public final RecyclerView smartReplyView;

    /**
     * Filled from R.id.title; the field name adds "View".
     */
    @NonNull
    public final AppCompatTextView titleView;

    @NonNull
    public final CurvedView titleBackground;

    @NonNull
    public final View topSeparator;

    @NonNull
    public final TextSwitcher txtSwitcher;

    /**
     * Takes the twenty-seven children in the same order bind finds them; a change to either list
     * must be matched in the other, since most parameters share types and a swap would still
     * compile.
     */
    private ChatBottomSheetBinding(@NonNull CoordinatorLayout rootView,
            @NonNull CurvedView bottomSheetView, @NonNull AppCompatImageView callButton,
            @NonNull MotionLayout chatMotionLayout, @NonNull View closeView,
            @NonNull AppCompatImageView dot, @NonNull View dragBar,
            @NonNull AppCompatTextView driverDescriptionView,
            @NonNull AppCompatImageView driverImageView, @NonNull AppCompatEditText editMessage,
            @NonNull View editMessageMask, @NonNull Guideline guidelineBottom,
            @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
            @NonNull Guideline guidelineTop, @NonNull AppCompatImageView imgCross,
            @NonNull AppCompatTextView inTripMessageView,
            @NonNull ConstraintLayout messageContainer,
            @NonNull LinearLayout messagesPlaceholderView,
            @NonNull Guideline outerGuidelineRight, @NonNull RecyclerView recyclerView,
            @NonNull AppCompatImageView sendMessageButton, @NonNull View separator,
            @NonNull RecyclerView smartReplyView, @NonNull AppCompatTextView titleView,
            @NonNull CurvedView titleBackground, @NonNull View topSeparator,
            @NonNull TextSwitcher txtSwitcher) {
        this.rootView = rootView;
        this.bottomSheetView = bottomSheetView;
        this.callButton = callButton;
        this.chatMotionLayout = chatMotionLayout;
        this.closeView = closeView;
        this.dot = dot;
        this.dragBar = dragBar;
        this.driverDescriptionView = driverDescriptionView;
        this.driverImageView = driverImageView;
        this.editMessage = editMessage;
        this.editMessageMask = editMessageMask;
        this.guidelineBottom = guidelineBottom;
        this.guidelineLeft = guidelineLeft;
        this.guidelineRight = guidelineRight;
        this.guidelineTop = guidelineTop;
        this.imgCross = imgCross;
        this.inTripMessageView = inTripMessageView;
        this.messageContainer = messageContainer;
        this.messagesPlaceholderView = messagesPlaceholderView;
        this.outerGuidelineRight = outerGuidelineRight;
        this.recyclerView = recyclerView;
        this.sendMessageButton = sendMessageButton;
        this.separator = separator;
        this.smartReplyView = smartReplyView;
        this.titleView = titleView;
        this.titleBackground = titleBackground;
        this.topSeparator = topSeparator;
        this.txtSwitcher = txtSwitcher;
    }

    /**
     * Returns the CoordinatorLayout that bind received, the same object each call.
     */
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * No overload without a parent is declared, so callers pass a parent, or null with
     * attachToParent false.
     */
    @NonNull
    public static ChatBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false. With true, LayoutInflater would return the parent instead
        // of the inflated root, and bind would search and cast the wrong view. Passing the parent
        // still lets the root's layout params be built for that parent.
        View root = inflater.inflate(R.layout.fragment_chat, parent, false);
        // If attachToParent is true, parent must be non-null, or addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after addView. A missing child therefore throws while the root is already
        // attached to the parent.
        return bind(root);
    }

    /**
     * Precondition: rootView is a CoordinatorLayout holding all twenty-seven ids, each of the
     * declared class. A missing id gives the NullPointerException below; a wrong class gives a
     * ClassCastException.
     */
    @NonNull
    public static ChatBottomSheetBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // A break leaves this block with id set to the failing lookup. If call and txtSwitcher are
        // both absent, the message names call, because it is looked up second and txtSwitcher
        // last.
        missingId: {
            id = R.id.bottomSheetView;
            // The generic return type is inferred from this declaration. A view with this id that
            // is not a CurvedView raises ClassCastException at this assignment.
            CurvedView bottomSheetView = ViewBindings.findChildViewById(rootView, id);
            if (bottomSheetView == null) {
                break missingId;
            }
            id = R.id.call;
            AppCompatImageView callButton = ViewBindings.findChildViewById(rootView, id);
            if (callButton == null) {
                break missingId;
            }
            id = R.id.chatMotionLayout;
            MotionLayout chatMotionLayout = ViewBindings.findChildViewById(rootView, id);
            if (chatMotionLayout == null) {
                break missingId;
            }
            id = R.id.closeView;
            View closeView = ViewBindings.findChildViewById(rootView, id);
            if (closeView == null) {
                break missingId;
            }
            id = R.id.dot;
            AppCompatImageView dot = ViewBindings.findChildViewById(rootView, id);
            if (dot == null) {
                break missingId;
            }
            id = R.id.dragBar;
            View dragBar = ViewBindings.findChildViewById(rootView, id);
            if (dragBar == null) {
                break missingId;
            }
            id = R.id.driverDescriptionView;
            AppCompatTextView driverDescriptionView = ViewBindings.findChildViewById(rootView, id);
            if (driverDescriptionView == null) {
                break missingId;
            }
            id = R.id.driverImageView;
            AppCompatImageView driverImageView = ViewBindings.findChildViewById(rootView, id);
            if (driverImageView == null) {
                break missingId;
            }
            id = R.id.editMessage;
            AppCompatEditText editMessage = ViewBindings.findChildViewById(rootView, id);
            if (editMessage == null) {
                break missingId;
            }
            id = R.id.editMessageMask;
            View editMessageMask = ViewBindings.findChildViewById(rootView, id);
            if (editMessageMask == null) {
                break missingId;
            }
            id = R.id.guideline_bottom;
            Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
            if (guidelineBottom == null) {
                break missingId;
            }
            id = R.id.guideline_left;
            Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
            if (guidelineLeft == null) {
                break missingId;
            }
            id = R.id.guideline_right;
            Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
            if (guidelineRight == null) {
                break missingId;
            }
            id = R.id.guideline_top;
            Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
            if (guidelineTop == null) {
                break missingId;
            }
            id = R.id.imgCross;
            AppCompatImageView imgCross = ViewBindings.findChildViewById(rootView, id);
            if (imgCross == null) {
                break missingId;
            }
            id = R.id.inTripMessageView;
            AppCompatTextView inTripMessageView = ViewBindings.findChildViewById(rootView, id);
            if (inTripMessageView == null) {
                break missingId;
            }
            id = R.id.message_container;
            ConstraintLayout messageContainer = ViewBindings.findChildViewById(rootView, id);
            if (messageContainer == null) {
                break missingId;
            }
            id = R.id.messagesPlaceholderView;
            LinearLayout messagesPlaceholderView = ViewBindings.findChildViewById(rootView, id);
            if (messagesPlaceholderView == null) {
                break missingId;
            }
            id = R.id.outer_guideline_right;
            Guideline outerGuidelineRight = ViewBindings.findChildViewById(rootView, id);
            if (outerGuidelineRight == null) {
                break missingId;
            }
            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }
            id = R.id.sendMessage;
            AppCompatImageView sendMessageButton = ViewBindings.findChildViewById(rootView, id);
            if (sendMessageButton == null) {
                break missingId;
            }
            id = R.id.separator;
            View separator = ViewBindings.findChildViewById(rootView, id);
            if (separator == null) {
                break missingId;
            }
            id = R.id.smartReplyView;
            RecyclerView smartReplyView = ViewBindings.findChildViewById(rootView, id);
            if (smartReplyView == null) {
                break missingId;
            }
            id = R.id.title;
            AppCompatTextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }
            id = R.id.titleBackground;
            CurvedView titleBackground = ViewBindings.findChildViewById(rootView, id);
            if (titleBackground == null) {
                break missingId;
            }
            id = R.id.top_separator;
            View topSeparator = ViewBindings.findChildViewById(rootView, id);
            if (topSeparator == null) {
                break missingId;
            }
            id = R.id.txtSwitcher;
            TextSwitcher txtSwitcher = ViewBindings.findChildViewById(rootView, id);
            if (txtSwitcher == null) {
                break missingId;
            }

            // The root is cast only after every lookup has succeeded.
            return new ChatBottomSheetBinding((CoordinatorLayout) rootView, bottomSheetView,
                    callButton, chatMotionLayout, closeView, dot, dragBar, driverDescriptionView,
                    driverImageView, editMessage, editMessageMask, guidelineBottom, guidelineLeft,
                    guidelineRight, guidelineTop, imgCross, inTripMessageView, messageContainer,
                    messagesPlaceholderView, outerGuidelineRight, recyclerView, sendMessageButton,
                    separator, smartReplyView, titleView, titleBackground, topSeparator,
                    txtSwitcher);
        }
        // getResourceName gives the "package:id/entry" name of the failing id, which the message
        // then shows.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
