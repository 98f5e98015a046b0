/*
 * Lists the levels of an IndoorState for the level picker, with an optional placeholder row first.
 * Rows are built once per recycled layout and cached in an ItemViewHolder tag. Each bind restyles
 * the row from MapController's shared selectedPosition, busyPosition and errorLevelIds, so the
 * look of a row depends on those fields at the moment getView runs.
 */
package com.google.android.maps.view;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.m4b.maps.ColorResources;
import com.google.android.m4b.maps.DrawableResources;
import com.google.android.m4b.maps.StringResources;

import java.text.MessageFormat;

/**
 * An {@link ArrayAdapter} for displaying a ListView of levels for the level
 * picker. The picker lists all levels by name, including a placeholder
 * level, if needed.
 */
final class LevelListAdapter extends ArrayAdapter<LevelItem> {
  private MapController mapController;
  private final ContextManager contextManager;

  LevelListAdapter(MapController mapController, ContextManager contextManager,
      IndoorState indoorState) {
    // The resource id -1 is never inflated, because getView is overridden and builds its rows in
    // code.
    super(contextManager.getContext(), -1);
    this.mapController = mapController;
    this.contextManager = contextManager;

    // Adds a placeholder level, shown as "1".
    if (indoorState.needsPlaceholderLevel()) {
      // The placeholder goes first, so when it is present the real levels start at position 1.
      // Positions compared in getView against selectedPosition and busyPosition count the
      // placeholder too.
      add(new LevelItem(null));
    }

    for (IndoorLevelInfo level : indoorState.getLevels()) {
      add(new LevelItem(level));
    }
  }

  /**
   * Converts dp to whole pixels using the display density. For example, at density 2.0, 44 dp
   * gives 88 px; at 1.5, 1 dp gives 1.5, which rounds to 2.
   */
  private int dpToPx(int value) {
    return Math.round(TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, value, contextManager.getContext().getResources().getDisplayMetrics()));
  }

  /**
   * Icons are 16 dp tall, wrap their width and have 1 dp of side padding. They are appended in
   * call order, so the busy icon sits left of the error icon.
   */
  private ImageView addIcon(ViewGroup container, Drawable drawable) {
    ImageView iv = new ImageView(contextManager.getContext());
    iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, dpToPx(16)));
    iv.setPadding(dpToPx(1), 0, dpToPx(1), 0);
    iv.setImageDrawable(drawable);
    container.addView(iv);
    return iv;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A null convertView casts without error. A non-null one is assumed to be a layout that this
    // method built earlier.
    RelativeLayout layout = (RelativeLayout) convertView;

    if (convertView == null) {
      layout = new RelativeLayout(contextManager.getContext());
      layout.setLayoutParams(new AbsListView.LayoutParams(
          RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(44)));
    }

    // A missing tag marks a freshly created layout, because the tag is set as soon as its child
    // views are built.
    ItemViewHolder holder = (ItemViewHolder) layout.getTag();
    if (holder == null) {
      // Builds the row views the first time this layout is used.
      TextView levelName = new TextView(contextManager.getContext());
      levelName.setPadding(0, 0, 0, 0);
      levelName.setClickable(false);
      levelName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
      levelName.setTextColor(contextManager.getColor(ColorResources.levelText));
      levelName.setGravity(Gravity.CENTER);
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(36));
      lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      layout.addView(levelName, lp);

      LinearLayout icons = new LinearLayout(contextManager.getContext());
      RelativeLayout.LayoutParams iconsLp = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      iconsLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      iconsLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
      layout.addView(icons, iconsLp);

      ImageView busyView = addIcon(icons, contextManager.getDrawable(DrawableResources.levelBusy));
      ImageView errorView = addIcon(icons, contextManager.getDrawable(DrawableResources.levelError));

      holder = new ItemViewHolder(levelName, busyView, errorView);
      layout.setTag(holder);
    }

    // The text comes from LevelItem.toString: the level name, or "1" for the placeholder.
    holder.levelName.setText(String.valueOf(getItem(position)));
    // MessageFormat formats the LevelItem argument through toString, so the description uses the
    // same label as the text.
    holder.levelName.setContentDescription(
        MessageFormat.format(contextManager.getString(StringResources.levelContentDescription), getItem(position)));

    // The drawing cache is dropped after the background changes, so a stale cached image of the
    // row is not reused.
    if (position == mapController.selectedPosition) {
      holder.levelName.setTextColor(contextManager.getColor(ColorResources.levelTextSelected));
      layout.setBackgroundDrawable(contextManager.getDrawable(DrawableResources.levelSelectedBackground));
      layout.destroyDrawingCache();
    } else {
      holder.levelName.setTextColor(contextManager.getColor(ColorResources.levelText));
      // The background is cleared only when one is set. This removes a highlight left on a
      // recycled row without dropping the cache of rows that were never selected.
      if (layout.getBackground() != null) {
        layout.setBackgroundDrawable(null);
        layout.destroyDrawingCache();
      }
    }

    // Show the busy icon only on the busy level.
    if (position == mapController.busyPosition) {
      // GONE rather than INVISIBLE, so a hidden icon takes no space in the centred icon row.
      holder.busyIcon.setVisibility(View.VISIBLE);
    } else {
      holder.busyIcon.setVisibility(View.GONE);
    }

    // The placeholder has no IndoorLevelInfo, so a null here always hides the error icon. A real
    // level shows it only when its id is in errorLevelIds.
    IndoorLevelInfo info = getItem(position).getLevel();
    // If we are showing the fake level, the icons should be hidden.
    holder.errorIcon.setVisibility((info == null || !mapController.errorLevelIds.contains(info.getId()))
        ? View.GONE : View.VISIBLE);

    return layout;
  }

  @Override
  public boolean hasStableIds() {
    // ArrayAdapter returns the position as the item id, so ids stay stable only while the list
    // contents do not change.
    return true;
  }
}
