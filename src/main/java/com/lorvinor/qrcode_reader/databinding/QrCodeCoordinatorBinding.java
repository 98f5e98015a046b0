package com.lorvinor.qrcode_reader.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.qrcode_reader.IdRes;
import com.lorvinor.qrcode_reader.QrReaderRaws;

/**
 * View binding for a coordinator layout holding a camera preview and a footer.
 */
public final class QrCodeCoordinatorBinding {
  /**
   * Always the inflated root; getRoot hands it out typed as a CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  public final AppCompatImageView scanIcon;

  public final ConstraintLayout contentLayout;

  public final AppCompatImageView backIcon;

  public final ScannerFooterBinding footer;

  public final SurfaceView cameraPreview;

  /**
   * Only bind calls this, after every lookup has succeeded, so none of the public fields is ever
   * null.
   */
  private QrCodeCoordinatorBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppCompatImageView scanIcon, @NonNull ConstraintLayout contentLayout,
      @NonNull AppCompatImageView backIcon, @NonNull ScannerFooterBinding footer,
      @NonNull SurfaceView cameraPreview) {
    this.rootView = rootView;
    this.scanIcon = scanIcon;
    this.contentLayout = contentLayout;
    this.backIcon = backIcon;
    this.footer = footer;
    this.cameraPreview = cameraPreview;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates the layout without a parent and binds it.
   *
   * @param inflater a {@link LayoutInflater}, which allows instantiating layout xml file
   * @return {@link QrCodeCoordinatorBinding} binding of the root view layout
   */
  @NonNull
  public static QrCodeCoordinatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and optionally attaches it to the parent.
   *
   * @param inflater an instance of layout inflater
   * @param parent optional view to be the parent of the generated hierarchy
   * @param attachToParent whether the inflated hierarchy should be attached to
   *     the parent parameter
   * @return binding of the inflated layout
   */
  @NonNull
  public static QrCodeCoordinatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false lets it generate layout params; attaching happens
    // separately below.
    View root = inflater.inflate(com.lorvinor.qrcode_reader.R.layout.qr_code_coordinator, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind an existing view to the {@link QrCodeCoordinatorBinding}.
   *
   * @param rootView root view of the inflated layout
   * @return {@link QrCodeCoordinatorBinding} of the inflated view
   */
  @NonNull
  public static QrCodeCoordinatorBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // Lookups run in this fixed order, so the error names the first missing id, and id holds the
    // last id tried when a break leaves the block.
    missingId: {
      id = IdRes.scan_icon;
      // findChildViewById searches only below the root, so an id set on the root itself is never
      // found.
      AppCompatImageView scanIcon = ViewBindings.findChildViewById(rootView, id);
      if (scanIcon == null) {
        break missingId;
      }

      id = IdRes.content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = IdRes.back_icon;
      AppCompatImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = IdRes.footer;
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }
      // This can throw on its own, naming a missing child of the footer; camera_preview is checked
      // only afterwards.
      ScannerFooterBinding binding_footer = ScannerFooterBinding.bind(footer);

      id = IdRes.camera_preview;
      SurfaceView cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a CoordinatorLayout.
      return new QrCodeCoordinatorBinding((CoordinatorLayout) rootView, scanIcon, contentLayout,
          backIcon, binding_footer, cameraPreview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
