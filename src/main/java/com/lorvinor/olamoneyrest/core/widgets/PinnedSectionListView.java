package com.lorvinor.olamoneyrest.core.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose section header stays drawn at the top once it has scrolled out of view, until
 * the next section comes up. The adapter tells which rows are section headers.
 */
public class PinnedSectionListView extends ListView {

    /**
     * An adapter that marks its section header rows.
     */
    public interface PinnedSectionAdapter extends ListAdapter {
        boolean isSectionHeader(int position);
    }

    private boolean shadowVisible = true;
    private GradientDrawable shadow;
    private View pinnedView;
    private int pinnedViewType = -1;

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Whether a shadow is drawn under the pinned header.
     */
    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        invalidate();
    }

    /**
     * The last header at or above the first visible row, or -1.
     */
    private int findPinnedPosition(PinnedSectionAdapter adapter) {
        int first = getFirstVisiblePosition();
        for (int position = Math.min(first, adapter.getCount() - 1); position >= 0; position--) {
            if (adapter.isSectionHeader(position)) {
                return position;
            }
        }
        return -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof PinnedSectionAdapter) || getChildCount() == 0) {
            return;
        }
        PinnedSectionAdapter sections = (PinnedSectionAdapter) adapter;
        int position = findPinnedPosition(sections);
        // Nothing to pin while the header row itself is still on screen at the top.
        if (position < 0 || (position == getFirstVisiblePosition() && getChildAt(0).getTop() >= getPaddingTop())) {
            return;
        }
        int viewType = adapter.getItemViewType(position);
        View view = adapter.getView(position, viewType == pinnedViewType ? pinnedView : null, this);
        pinnedView = view;
        pinnedViewType = viewType;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // The next header pushes the pinned one up as it arrives.
        int offset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            int childPosition = getFirstVisiblePosition() + i;
            if (childPosition < sections.getCount() && sections.isSectionHeader(childPosition)) {
                int top = getChildAt(i).getTop();
                if (top < view.getHeight()) {
                    offset = top - view.getHeight();
                }
                break;
            }
        }

        int save = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        canvas.clipRect(0, 0, view.getWidth(), view.getHeight() + (shadowVisible ? shadowHeight() : 0));
        view.draw(canvas);
        if (shadowVisible) {
            if (shadow == null) {
                shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{0x40000000, 0x00000000});
            }
            shadow.setBounds(0, view.getHeight(), view.getWidth(), view.getHeight() + shadowHeight());
            shadow.draw(canvas);
        }
        canvas.restoreToCount(save);
    }

    private int shadowHeight() {
        return (int) (4 * getResources().getDisplayMetrics().density);
    }
}
