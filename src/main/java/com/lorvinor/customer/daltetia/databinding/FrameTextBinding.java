/*
 * Binds the frame_text layout, whose root is a FrameLayout holding one required text view. inflate
 * creates the layout and passes its root to bind, which finds message_text or throws.
 */
package com.lorvinor.customer.daltetia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.daltetia.R;

public final class FrameTextBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The same object as rootView, offered as a public field in addition to getRoot.
   */
  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final AppCompatTextView textView;

  private FrameTextBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout frameLayout,
      @NonNull AppCompatTextView textView) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.textView = textView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrameTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrameTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root that bind casts. Attaching, if
    // asked, is done by addView and then needs a non-null parent.
    View root = inflater.inflate(R.layout.frame_text_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrameTextBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child that is missing.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a FrameLayout fails with
      // ClassCastException instead of the missing-view message.
      FrameLayout frameLayout = (FrameLayout) rootView;

      id = R.id.message_text;
      AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new FrameTextBinding((FrameLayout) rootView, frameLayout, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
