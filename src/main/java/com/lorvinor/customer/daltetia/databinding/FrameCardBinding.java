/*
 * Gives typed access to a card whose root is a FrameLayout holding an icon, a nested content
 * frame, and title and subtitle texts. inflate builds the layout and hands its root to bind. bind
 * resolves the four views by id in order and throws, naming the first id it cannot find.
 */
package com.lorvinor.customer.daltetia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;

public final class FrameCardBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView iconImage;

  /**
   * A separate FrameLayout found by id inside the root. It is not the root itself, which getRoot
   * returns.
   */
  @NonNull
  public final FrameLayout frameContent;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final AppCompatTextView titleText;

  private FrameCardBinding(@NonNull FrameLayout rootView, @NonNull AppCompatImageView iconImage,
      @NonNull FrameLayout frameContent, @NonNull AppCompatTextView titleText,
      @NonNull AppCompatTextView subtitleText) {
    this.rootView = rootView;
    this.iconImage = iconImage;
    this.frameContent = frameContent;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrameCardBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater. Passing false keeps the returned view as
    // the inflated root, and the addView below performs the attach when asked.
    View root = inflater.inflate(LayoutIds.frameCard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrameCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ViewIds.frameIcon;
      AppCompatImageView iconImage =
          (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = ViewIds.frameContent;
      FrameLayout frameContent = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameContent == null) {
        break missingId;
      }

      id = ViewIds.frameTitle;
      AppCompatTextView titleText =
          (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.frameSubtitle;
      AppCompatTextView subtitleText =
          (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeds, so a missing view is reported before a
      // wrong root type would be.
      return new FrameCardBinding((FrameLayout) rootView, iconImage, frameContent, titleText,
          subtitleText);
    }
    // Reached only by a break; id names the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
