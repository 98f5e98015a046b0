/*
 * A ScrollView that reports each vertical scroll change to an optional listener as either up or
 * down.
 */
package yoda.rearch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

  private ScrollChangeListener scrollChangeListener;

  public CustomScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onScrollChanged(int x, int y, int oldX, int oldY) {
    super.onScrollChanged(x, y, oldX, oldY);
    if (scrollChangeListener == null) return;
    // A smaller y means the view scrolled up; an equal y, as with a horizontal-only change, calls
    // neither method. The listener receives the new y and the old x.
    if (y < oldY) {
      scrollChangeListener.onScrolledUp(y, oldX);
    } else if (y > oldY) {
      scrollChangeListener.onScrolledDown(y,oldX);
    }
  }

  public void setScrollChangeListener(ScrollChangeListener scrollChangeListener) {
    this.scrollChangeListener = scrollChangeListener;
  }

  public interface ScrollChangeListener {
    void onScrolledUp(int y, int oldX);
    void onScrolledDown(int y, int oldX);
  }
}
