/*
 * Draws a horizontal divider drawable between RecyclerView rows, spanning the list's width inside
 * its left and right padding.
 */
package com.razorpay.upi.turbo_view;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public final class DividerDecoration extends RecyclerView.ItemDecoration {

   public final Drawable divider;

   public DividerDecoration(Drawable divider) {
      this.divider = divider;
   }

   /**
    * onDrawOver runs after the children are drawn, so dividers paint over row content; with three
    * children, dividers go under the first two only.
    */
   @Override
   public final void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
      int left = parent.getPaddingLeft();
      int right = parent.getWidth() - parent.getPaddingRight();
      int childCount = parent.getChildCount();
      // Draws a divider below every child except the last one
      for (int i = 0; i < childCount - 1; i++) {
         View child = parent.getChildAt(i);
         ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
         // Each divider starts at the row's bottom edge plus its bottom margin and is as tall as
         // the drawable's intrinsic height.
         int top = child.getBottom() + params.bottomMargin;
         int bottom = this.divider.getIntrinsicHeight() + top;
         this.divider.setBounds(left, top, right, bottom);
         this.divider.draw(canvas);
      }
   }
}
