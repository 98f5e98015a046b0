package yoda.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvinor.customer.R;

import v2.foodpanda.FoodPandaIntro;

/**
 * The food delivery intro over the booking sheet: its title and text, and a CTA (id fp_intro_cta)
 * whose tap goes to the click listener.
 */
public class FoodPandaFtue extends FrameLayout {

    private View.OnClickListener clickListener;

    public FoodPandaFtue(Context context) {
        super(context);
    }

    public FoodPandaFtue(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /** Shows the intro with the given top margin (it sits below the sheet's panel and footer). */
    public void show(FoodPandaIntro intro, int topMargin) {
        if (intro == null) {
            return;
        }
        removeAllViews();
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setText(intro.title);
        content.addView(title);
        TextView text = new TextView(getContext());
        text.setText(intro.text);
        content.addView(text);
        TextView cta = new TextView(getContext());
        cta.setId(R.id.fp_intro_cta);
        cta.setText(intro.ctaText);
        cta.setOnClickListener(v -> {
            setVisibility(GONE);
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        });
        content.addView(cta);
        addView(content);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = topMargin;
            setLayoutParams(params);
        }
        setVisibility(VISIBLE);
    }
}
