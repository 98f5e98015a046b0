/*
 * Collects the required child views of a chat message panel into final fields, including a
 * NoCabsLoader, the smart-reply views and the send controls. bind looks each child up by ID in a
 * fixed order and throws a NullPointerException naming the first one that is absent.
 * DriverInfoBinding binds its chat_view through this class, so a failure here also aborts binding
 * that panel.
 */
package com.lorvinor.customer.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

import daltetia.loaders.NoCabsLoader;

public final class NewMessageBinding {
  /**
   * This holds the same object as rootLayout, because bind passes the cast root for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout def;

  @NonNull
  public final AppCompatImageView imgArrow;

  @NonNull
  public final AppCompatImageView imgSend;

  /**
   * The field is typed as NoCabsLoader, so a view of another class at R.id.loader makes bind fail
   * with a ClassCastException when the lookup result is assigned.
   */
  @NonNull
  public final NoCabsLoader loader;

  /**
   * This is not a child view: bind fills it with the root itself, so it cannot be missing.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ConstraintLayout newMessageContainer;

  @NonNull
  public final AppCompatImageView rightArrowView;

  @NonNull
  public final FrameLayout smartReplyContainer;

  @NonNull
  public final AppCompatTextView smartReplySentView;

  @NonNull
  public final AppCompatTextView smartReplyTextView;

  @NonNull
  public final AppCompatTextView tvMessageDriver;

  @NonNull
  public final AppCompatTextView tvNewMessage;

  /**
   * Nothing is checked here; bind calls this only after every lookup returned non-null.
   */
  private NewMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout def, @NonNull AppCompatImageView imgArrow,
      @NonNull AppCompatImageView imgSend, @NonNull NoCabsLoader loader,
      @NonNull ConstraintLayout rootLayout, @NonNull ConstraintLayout newMessageContainer,
      @NonNull AppCompatImageView rightArrowView, @NonNull FrameLayout smartReplyContainer,
      @NonNull AppCompatTextView smartReplySentView, @NonNull AppCompatTextView smartReplyTextView,
      @NonNull AppCompatTextView tvMessageDriver, @NonNull AppCompatTextView tvNewMessage) {
    this.rootView = rootView;
    this.def = def;
    this.imgArrow = imgArrow;
    this.imgSend = imgSend;
    this.loader = loader;
    this.rootLayout = rootLayout;
    this.newMessageContainer = newMessageContainer;
    this.rightArrowView = rightArrowView;
    this.smartReplyContainer = smartReplyContainer;
    this.smartReplySentView = smartReplySentView;
    this.smartReplyTextView = smartReplyTextView;
    this.tvMessageDriver = tvMessageDriver;
    this.tvNewMessage = tvNewMessage;
  }

  @NonNull
  public static NewMessageBinding bind(@NonNull View rootView) {
    // id holds the last ID looked up, which is the one reported if a lookup fails.
    int id;
    missingId: {
      id = R.id.def;
      ConstraintLayout def = ViewBindings.findChildViewById(rootView, id);
      if (def == null) {
        break missingId;
      }

      id = R.id.img_arrow;
      AppCompatImageView imgArrow = ViewBindings.findChildViewById(rootView, id);
      if (imgArrow == null) {
        break missingId;
      }

      id = R.id.img_send;
      AppCompatImageView imgSend = ViewBindings.findChildViewById(rootView, id);
      if (imgSend == null) {
        break missingId;
      }

      id = R.id.loader;
      NoCabsLoader loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      // the root view itself is also exposed as rootLayout
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      // The root cast above runs only after the first four lookups. So a root that is not a
      // ConstraintLayout raises a ClassCastException only when def, img_arrow, img_send and loader
      // all exist.
      id = R.id.new_message_container;
      ConstraintLayout newMessageContainer = ViewBindings.findChildViewById(rootView, id);
      if (newMessageContainer == null) {
        break missingId;
      }

      id = R.id.rightArrowView;
      AppCompatImageView rightArrowView = ViewBindings.findChildViewById(rootView, id);
      if (rightArrowView == null) {
        break missingId;
      }

      id = R.id.smartReplyContainer;
      FrameLayout smartReplyContainer = ViewBindings.findChildViewById(rootView, id);
      if (smartReplyContainer == null) {
        break missingId;
      }

      id = R.id.smartReplySentView;
      AppCompatTextView smartReplySentView = ViewBindings.findChildViewById(rootView, id);
      if (smartReplySentView == null) {
        break missingId;
      }

      id = R.id.smartReplyTextView;
      AppCompatTextView smartReplyTextView = ViewBindings.findChildViewById(rootView, id);
      if (smartReplyTextView == null) {
        break missingId;
      }

      id = R.id.tv_message_driver;
      AppCompatTextView tvMessageDriver = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageDriver == null) {
        break missingId;
      }

      id = R.id.tv_new_message;
      AppCompatTextView tvNewMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvNewMessage == null) {
        break missingId;
      }

      return new NewMessageBinding(rootLayout, def, imgArrow, imgSend, loader,
          rootLayout, newMessageContainer, rightArrowView, smartReplyContainer, smartReplySentView,
          smartReplyTextView, tvMessageDriver, tvNewMessage);
    }
    // The failing ID is resolved to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
