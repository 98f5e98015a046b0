// Stand-in for Tooltip of the android-target-tooltip library (not served): a text bubble shown in a
// PopupWindow next to an anchor view or screen point, closed by touch as its ClosePolicy says or
// after its duration, reporting to its Callback.
package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class Tooltip {

    private Tooltip() {
    }

    @NonNull
    public static TooltipView make(@NonNull Context context, @NonNull Builder builder) {
        return new TooltipViewImpl(context, builder);
    }

    /** make() under the library's short name: the view for a builder of the short names. */
    @NonNull
    public static e_2 a(@NonNull Context context, @NonNull b builder) {
        return new TooltipViewImpl(context, builder.builder);
    }

    public enum Gravity {
        LEFT, RIGHT, TOP, BOTTOM, CENTER
    }

    public interface Callback {
        void onTooltipClose(TooltipView tooltip, boolean fromUser, boolean containsTouch);

        void onTooltipFailed(TooltipView view);

        void onTooltipShown(TooltipView view);

        void onTooltipHidden(TooltipView view);
    }

    public interface TooltipView {
        void show();

        void hide();

        void remove();

        boolean isShown();

        int getTooltipId();

        void setText(int resId);

        void setText(CharSequence text);

        void offsetTo(int x, int y);
    }

    /** TooltipView under the library's short name. */
    public interface e_2 extends TooltipView {
    }

    /**
     * Callback under the library's short name: a(view, fromUser, containsTouch) onTooltipClose,
     * a(view) onTooltipFailed, b(view) onTooltipShown, c(view) onTooltipHidden, and a() a tap on
     * the bubble.
     */
    public interface c {
        void a(e_2 view, boolean fromUser, boolean containsTouch);

        void a();

        void a(e_2 view);

        void b(e_2 view);

        void c(e_2 view);
    }

    /** ClosePolicy under the library's short name: a(close, consume) is insidePolicy. */
    public static final class d {
        final ClosePolicy policy = new ClosePolicy();

        public d() {
        }

        @NonNull
        public d a(boolean close, boolean consume) {
            policy.insidePolicy(close, consume);
            return this;
        }

        @NonNull
        public d b(boolean close, boolean consume) {
            policy.outsidePolicy(close, consume);
            return this;
        }
    }

    /**
     * Builder under the library's short names: a(point or view, gravity) anchor, a(text) text,
     * b(show) withArrow, b(left, top, right, bottom) the text padding, a(policy, ms) closePolicy,
     * a(callback) withCallback, a() build.
     */
    public static final class b {
        final Builder builder;

        public b(int id) {
            builder = new Builder(id);
        }

        @NonNull
        public b a(@NonNull Point point, @NonNull Gravity gravity) {
            builder.anchor(point, gravity);
            return this;
        }

        @NonNull
        public b a(@NonNull View view, @NonNull Gravity gravity) {
            builder.anchor(view, gravity);
            return this;
        }

        @NonNull
        public b a(@NonNull CharSequence text) {
            builder.text(text);
            return this;
        }

        @NonNull
        public b b(boolean withArrow) {
            builder.withArrow(withArrow);
            return this;
        }

        @NonNull
        public b b(int left, int top, int right, int bottom) {
            builder.padding = new int[]{left, top, right, bottom};
            return this;
        }

        @NonNull
        public b a(@NonNull d policy, long milliseconds) {
            builder.closePolicy(policy.policy, milliseconds);
            return this;
        }

        @NonNull
        public b a(@Nullable final c callback) {
            builder.tapCallback = callback;
            builder.withCallback(callback == null ? null : new Callback() {
                @Override
                public void onTooltipClose(TooltipView tooltip, boolean fromUser, boolean containsTouch) {
                    callback.a((e_2) tooltip, fromUser, containsTouch);
                }

                @Override
                public void onTooltipFailed(TooltipView view) {
                    callback.a((e_2) view);
                }

                @Override
                public void onTooltipShown(TooltipView view) {
                    callback.b((e_2) view);
                }

                @Override
                public void onTooltipHidden(TooltipView view) {
                    callback.c((e_2) view);
                }
            });
            return this;
        }

        @NonNull
        public b a() {
            builder.build();
            return this;
        }
    }

    public static final class ClosePolicy {
        private boolean closeInside;
        private boolean consumeInside;
        private boolean closeOutside;
        private boolean consumeOutside;

        public ClosePolicy() {
        }

        @NonNull
        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            closeInside = close;
            consumeInside = consume;
            return this;
        }

        @NonNull
        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            closeOutside = close;
            consumeOutside = consume;
            return this;
        }

        @NonNull
        public ClosePolicy clear() {
            closeInside = consumeInside = closeOutside = consumeOutside = false;
            return this;
        }
    }

    public static final class Builder {
        private final int id;
        private CharSequence text = "";
        private View anchorView;
        private Point point;
        private Gravity gravity = Gravity.BOTTOM;
        private ClosePolicy closePolicy = new ClosePolicy().insidePolicy(true, false).outsidePolicy(true, false);
        private long showDuration;
        private long showDelay;
        private int maxWidth = -1;
        private boolean withArrow = true;
        private Callback callback;
        private c tapCallback;
        private int[] padding;
        private boolean built;

        public Builder(int id) {
            this.id = id;
        }

        @NonNull
        public Builder anchor(@NonNull View view, @NonNull Gravity gravity) {
            throwIfCompleted();
            this.anchorView = view;
            this.point = null;
            this.gravity = gravity;
            return this;
        }

        @NonNull
        public Builder anchor(@NonNull Point point, @NonNull Gravity gravity) {
            throwIfCompleted();
            this.anchorView = null;
            this.point = new Point(point);
            this.gravity = gravity;
            return this;
        }

        @NonNull
        public Builder text(@NonNull CharSequence text) {
            throwIfCompleted();
            this.text = text;
            return this;
        }

        @NonNull
        public Builder text(@NonNull Resources resources, int resId) {
            return text(resources.getString(resId));
        }

        @NonNull
        public Builder withArrow(boolean show) {
            throwIfCompleted();
            withArrow = show;
            return this;
        }

        @NonNull
        public Builder maxWidth(int maxWidth) {
            throwIfCompleted();
            this.maxWidth = maxWidth;
            return this;
        }

        @NonNull
        public Builder showDelay(long ms) {
            throwIfCompleted();
            showDelay = ms;
            return this;
        }

        @NonNull
        public Builder closePolicy(@NonNull ClosePolicy policy, long milliseconds) {
            throwIfCompleted();
            closePolicy = policy;
            showDuration = milliseconds;
            return this;
        }

        @NonNull
        public Builder withCallback(@Nullable Callback callback) {
            throwIfCompleted();
            this.callback = callback;
            return this;
        }

        @NonNull
        public Builder build() {
            throwIfCompleted();
            built = true;
            return this;
        }

        private void throwIfCompleted() {
            if (built) {
                throw new IllegalStateException("Builder cannot be modified");
            }
        }
    }

    private static final class TooltipViewImpl implements e_2 {
        private final Context context;
        private final Builder builder;
        private final TextView textView;
        private final PopupWindow popup;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean removed;

        TooltipViewImpl(Context context, Builder builder) {
            this.context = context;
            this.builder = builder;
            textView = new TextView(context);
            textView.setText(builder.text);
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            if (builder.padding != null) {
                textView.setPadding(builder.padding[0], builder.padding[1], builder.padding[2], builder.padding[3]);
            } else {
                textView.setPadding(padding, padding, padding, padding);
            }
            // The bubble is a flat translucent rectangle and no arrow is ever drawn, so withArrow
            // has no effect in this stub, unlike the library, whose bubble draws an arrow pointing
            // at the anchor when withArrow is set.
            textView.setBackgroundColor(0xEE333333);
            textView.setTextColor(0xFFFFFFFF);
            if (builder.maxWidth > 0) {
                textView.setMaxWidth(builder.maxWidth);
            }
            popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setOutsideTouchable(builder.closePolicy.closeOutside);
            popup.setTouchInterceptor((v, event) -> onTouch(event));
            popup.setOnDismissListener(() -> {
                if (builder.callback != null) {
                    builder.callback.onTooltipHidden(this);
                }
            });
        }

        private boolean onTouch(MotionEvent event) {
            boolean inside = event.getAction() != MotionEvent.ACTION_OUTSIDE;
            if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_OUTSIDE) {
                return false;
            }
            if (inside && builder.tapCallback != null) {
                builder.tapCallback.a();
            }
            ClosePolicy policy = builder.closePolicy;
            boolean close = inside ? policy.closeInside : policy.closeOutside;
            if (close) {
                if (builder.callback != null) {
                    builder.callback.onTooltipClose(this, true, inside);
                }
                hide();
            }
            return inside ? policy.consumeInside : policy.consumeOutside;
        }

        @Override
        public void show() {
            if (removed || popup.isShowing()) {
                return;
            }
            handler.postDelayed(this::showNow, builder.showDelay);
        }

        private void showNow() {
            View root = builder.anchorView != null ? builder.anchorView.getRootView()
                    : context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : null;
            if (root == null || root.getWindowToken() == null) {
                if (builder.callback != null) {
                    builder.callback.onTooltipFailed(this);
                }
                return;
            }
            Point target = anchorPoint();
            textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int w = textView.getMeasuredWidth();
            int h = textView.getMeasuredHeight();
            int x = target.x - w / 2;
            int y = target.y - h / 2;
            switch (builder.gravity) {
                case TOP:
                    y = target.y - h;
                    break;
                case BOTTOM:
                    y = target.y;
                    break;
                case LEFT:
                    x = target.x - w;
                    break;
                case RIGHT:
                    x = target.x;
                    break;
                default:
                    break;
            }
            popup.showAtLocation(root, android.view.Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
            if (builder.callback != null) {
                builder.callback.onTooltipShown(this);
            }
            if (builder.showDuration > 0) {
                handler.postDelayed(() -> {
                    if (builder.callback != null && popup.isShowing()) {
                        builder.callback.onTooltipClose(this, false, false);
                    }
                    hide();
                }, builder.showDuration);
            }
        }

        private Point anchorPoint() {
            if (builder.point != null) {
                return new Point(builder.point);
            }
            int[] location = new int[2];
            View anchor = builder.anchorView;
            anchor.getLocationOnScreen(location);
            int cx = location[0] + anchor.getWidth() / 2;
            int cy = location[1] + anchor.getHeight() / 2;
            switch (builder.gravity) {
                case TOP:
                    return new Point(cx, location[1]);
                case BOTTOM:
                    return new Point(cx, location[1] + anchor.getHeight());
                case LEFT:
                    return new Point(location[0], cy);
                case RIGHT:
                    return new Point(location[0] + anchor.getWidth(), cy);
                default:
                    return new Point(cx, cy);
            }
        }

        @Override
        public void hide() {
            handler.removeCallbacksAndMessages(null);
            if (popup.isShowing()) {
                popup.dismiss();
            }
        }

        @Override
        public void remove() {
            removed = true;
            hide();
        }

        @Override
        public boolean isShown() {
            return popup.isShowing();
        }

        @Override
        public int getTooltipId() {
            return builder.id;
        }

        @Override
        public void setText(int resId) {
            textView.setText(resId);
        }

        @Override
        public void setText(CharSequence text) {
            textView.setText(text);
        }

        @Override
        public void offsetTo(int x, int y) {
            if (popup.isShowing()) {
                popup.update(x, y, -1, -1);
            }
        }
    }
}
