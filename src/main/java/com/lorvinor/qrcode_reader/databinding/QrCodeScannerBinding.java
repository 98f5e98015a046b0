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
import com.lorvinor.qrcode_reader.RectangleMask;

/**
 * A view binding class for the QR code scanner layout.
 */
public final class QrCodeScannerBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  public final AppCompatImageView scanIcon;

  public final ConstraintLayout contentLayout;

  public final ScannerOverlayBinding overlay;

  public final AppCompatImageView backIcon;

  public final RectangleMask scanMask;

  public final ScannerFooterBinding footer;

  public final SurfaceView cameraPreview;

  /**
   * Only bind calls this, with every view already found, so no public field is null.
   */
  private QrCodeScannerBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppCompatImageView scanIcon, @NonNull ConstraintLayout contentLayout,
      @NonNull ScannerOverlayBinding overlay, @NonNull AppCompatImageView backIcon,
      @NonNull RectangleMask scanMask, @NonNull ScannerFooterBinding footer,
      @NonNull SurfaceView cameraPreview) {
    this.rootView = rootView;
    this.scanIcon = scanIcon;
    this.contentLayout = contentLayout;
    this.overlay = overlay;
    this.backIcon = backIcon;
    this.scanMask = scanMask;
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
   * @return {@link QrCodeScannerBinding} binding of the root view layout
   */
  @NonNull
  public static QrCodeScannerBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static QrCodeScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the view is attached below if requested.
    View root = inflater.inflate(com.lorvinor.qrcode_reader.R.layout.qr_code_scanner, parent, false);
    // With attachToParent true, parent must be non-null or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind an existing view to the {@link QrCodeScannerBinding}.
   *
   * @param rootView root view of the inflated layout
   * @return {@link QrCodeScannerBinding} of the inflated view
   */
  @NonNull
  public static QrCodeScannerBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // Order matters: the first id missing in this order is the one reported, and id always holds
    // the last id tried when a break exits.
    missingId: {
      id = IdRes.scan_icon;
      AppCompatImageView scanIcon = ViewBindings.findChildViewById(rootView, id);
      if (scanIcon == null) {
        break missingId;
      }

      id = IdRes.content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = IdRes.overlay;
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }
      // Overlay children are checked here, before back_icon, so a missing overlay child is
      // reported ahead of any later id of this layout.
      ScannerOverlayBinding binding_overlay = ScannerOverlayBinding.bind(overlay);

      id = IdRes.back_icon;
      AppCompatImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = IdRes.scan_mask;
      // A view with this id but of another type fails with ClassCastException, not the
      // missing-view error.
      RectangleMask scanMask = ViewBindings.findChildViewById(rootView, id);
      if (scanMask == null) {
        break missingId;
      }

      id = IdRes.footer;
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }
      // Footer children are checked before camera_preview; a missing one throws from the footer
      // binding.
      ScannerFooterBinding binding_footer = ScannerFooterBinding.bind(footer);

      id = IdRes.camera_preview;
      SurfaceView cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout or the cast throws.
      return new QrCodeScannerBinding((CoordinatorLayout) rootView, scanIcon, contentLayout,
          binding_overlay, backIcon, scanMask, binding_footer, cameraPreview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
