/*
 * Exposes map items to accessibility services as virtual views whose ids are their indexes in a
 * list fetched from the delegate. The list is refetched whenever visible views are requested, and
 * again when an event asks for an index past its end. Touch lookup, event text and node data all
 * read the same cached list, so an id stays meaningful only until the next refetch.
 */
package com.google.android.maps.view;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import com.google.android.m4b.maps.util.StringUtil;

import java.util.List;

public final class MapExploreByTouchHelper extends ExploreByTouchHelper {

  private final AccessibilityItems.Provider delegate;
  private List<AccessibleItem> items;
  /**
   * A 1-by-1 rectangle at negative coordinates, reported for items that are gone or have no screen
   * bounds.
   */
  private static final Rect EMPTY_BOUNDS = new Rect(-2, -2, -1, -1);

  public MapExploreByTouchHelper(View host, AccessibilityItems.Provider delegate) {
    super(host);
    this.delegate = delegate;
  }

  /**
   * Before any list has been fetched, only the root is invalidated.
   */
  public void refresh() {
    invalidateRoot();
    if (items == null) {
      return;
    }
    for (int i = 0; i < items.size(); i++) {
      invalidateVirtualView(i);
    }
  }

  @Override
  protected int getVirtualViewAt(float x, float y) {
    if (items != null) {
      for (int i = 0; i < items.size(); i++) {
        Rect bounds = items.get(i).getScreenBounds();
        // Items are scanned in list order, so where bounds overlap, the lowest index wins.
        if (bounds != null && bounds.contains((int) x, (int) y)) {
          return i;
        }
      }
    }
    // Integer.MIN_VALUE is ExploreByTouchHelper's invalid id, meaning no item is under the point.
    return Integer.MIN_VALUE;
  }

  @Override
  protected void getVisibleVirtualViews(List<Integer> virtualViewIds) {
    items = delegate.getItems();
    if (items == null) {
      return;
    }

    // Ids run from 0 to size-1, matching list indexes.
    int itemCount = items.size();
    for (int i = 0; i < itemCount; i++) {
      virtualViewIds.add(i);
    }
  }

  @Override
  protected boolean onPerformActionForVirtualView(
      int virtualViewId, int action, Bundle arguments) {
    // No action is handled here, so every request reports false.
    return false;
  }

  @Override
  protected void onPopulateEventForVirtualView(
      int virtualViewId, AccessibilityEvent event) {
    // A stale or missing list is refetched once. If the id is still out of range, an empty
    // description is sent.
    if (items == null || virtualViewId >= items.size()) {
      items = delegate.getItems();
    }
    if (items == null || virtualViewId >= items.size()) {
      event.setContentDescription("");
    } else {
      event.setContentDescription(describe(items.get(virtualViewId)));
    }
  }

  /**
   * Example: the title "Cafe" and the snippet "Open" give "Cafe. Open.". A title alone gives
   * "Cafe. ". A null or empty item gives "".
   */
  private static String describe(AccessibleItem item) {
    if (item == null) {
      return "";
    }
    String title = item.getTitle();
    String snippet = item.getSnippet();
    String desc = "";
    if (!StringUtil.isNullOrEmpty(title)) {
      desc = title + ". ";
    }
    if (!StringUtil.isNullOrEmpty(snippet)) {
      desc += snippet + ".";
    }
    return desc;
  }

  @Override
  protected void onPopulateNodeForVirtualView(
      int virtualViewId, AccessibilityNodeInfoCompat node) {
    // Unlike event population, node population does not refetch the list and falls back to empty
    // values at once.
    if (items == null || virtualViewId >= items.size()) {
      node.v0("");
      node.n0(EMPTY_BOUNDS);
      return;
    }
    AccessibleItem item = items.get(virtualViewId);
    node.v0(describe(item));
    // Click action.
    node.a(16);
    Rect bounds = item.getScreenBounds();
    if (bounds == null) {
      node.n0(EMPTY_BOUNDS);
      return;
    }
    node.n0(bounds);
    node.B0(true);
  }
}
