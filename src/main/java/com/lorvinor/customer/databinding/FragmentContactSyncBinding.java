/*
 * Binds the contact sync layout: a back arrow, search field, contact list, empty and progress
 * layouts, a shimmer placeholder, a header, a syncing text and an invite button, each exposed as a
 * final public field. A caller either inflates fragment_contact_sync or binds an already inflated
 * root, and on both paths bind looks up the ten children in a fixed order. It builds the instance
 * only when every child is present. getRoot returns the outer ConstraintLayout.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.lorvinor.customer.R;

public final class FragmentContactSyncBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView backArrow;

  @NonNull
  public final RecyclerView contactRecyclerView;

  @NonNull
  public final AppCompatEditText contactSearchView;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final TextView header;

  @NonNull
  public final AppCompatTextView inviteButton;

  /**
   * progressLayout and progressBar are separate views: the layout is found under progress_layout
   * and the bar under progressbar.
   */
  @NonNull
  public final LinearLayout progressLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ShimmerFrameLayout shimmerLoader;

  /**
   * Bound from the id txtSyncing, so searching the layout for syncingText finds nothing; the field
   * and id names differ here, as for emptyView with empty_view.
   */
  @NonNull
  public final TextView syncingText;

  private FragmentContactSyncBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView backArrow, @NonNull RecyclerView contactRecyclerView,
      @NonNull AppCompatEditText contactSearchView, @NonNull LinearLayout emptyView,
      @NonNull TextView header, @NonNull AppCompatTextView inviteButton,
      @NonNull LinearLayout progressLayout, @NonNull ProgressBar progressBar,
      @NonNull ShimmerFrameLayout shimmerLoader, @NonNull TextView syncingText) {
    this.rootView = rootView;
    this.backArrow = backArrow;
    this.contactRecyclerView = contactRecyclerView;
    this.contactSearchView = contactSearchView;
    this.emptyView = emptyView;
    this.header = header;
    this.inviteButton = inviteButton;
    this.progressLayout = progressLayout;
    this.progressBar = progressBar;
    this.shimmerLoader = shimmerLoader;
    this.syncingText = syncingText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContactSyncBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent forced to false so that the single addView call below is the
    // only attach; with attachToParent true and a null parent, that call fails with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_contact_sync, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContactSyncBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first and breaks out of this labeled block on null, skipping the
    // constructor; the lookups run in the order listed, so if several views are missing only the
    // first is reported, backArrow before contactRecyclerView and so on.
    missingId: {
      id = R.id.backArrow;
      AppCompatImageView backArrow = ViewBindings.findChildViewById(rootView, id);
      if (backArrow == null) {
        break missingId;
      }

      id = R.id.contactRecyclerView;
      RecyclerView contactRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (contactRecyclerView == null) {
        break missingId;
      }

      id = R.id.contactSearchView;
      AppCompatEditText contactSearchView = ViewBindings.findChildViewById(rootView, id);
      if (contactSearchView == null) {
        break missingId;
      }

      id = R.id.empty_view;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.inviteButton;
      AppCompatTextView inviteButton = ViewBindings.findChildViewById(rootView, id);
      if (inviteButton == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      LinearLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.shimmer_loader;
      ShimmerFrameLayout shimmerLoader = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLoader == null) {
        break missingId;
      }

      id = R.id.txtSyncing;
      TextView syncingText = ViewBindings.findChildViewById(rootView, id);
      if (syncingText == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned non-null views, which is what lets every field
      // carry @NonNull; the root itself must be a ConstraintLayout for the cast to succeed.
      return new FragmentContactSyncBinding((ConstraintLayout) rootView, backArrow,
          contactRecyclerView, contactSearchView, emptyView, header, inviteButton, progressLayout,
          progressBar, shimmerLoader, syncingText);
    }
    // getResourceName turns the numeric id back into its package:type/entry form for the message,
    // so a layout without txtSyncing reports that entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
