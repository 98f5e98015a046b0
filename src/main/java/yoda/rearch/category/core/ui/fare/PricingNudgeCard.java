package yoda.rearch.category.core.ui.fare;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import yoda.rearch.models.pricing.PricingNudge;

/**
 * The card a pricing nudge is shown in: its text, one line per info entry and a button with the
 * nudge's CTA text. The button calls the listener.
 */
public class PricingNudgeCard {

    public interface NudgeListener {
        void onCtaClicked();
    }

    private final LinearLayout rootView;

    public PricingNudgeCard(Context context, PricingNudge nudge, NudgeListener listener) {
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(context);
        textView.setText(nudge.getText());
        rootView.addView(textView);
        if (nudge.getInfo() != null) {
            for (String info : nudge.getInfo()) {
                TextView infoView = new TextView(context);
                infoView.setText(info);
                rootView.addView(infoView);
            }
        }
        TextView ctaView = new TextView(context);
        ctaView.setText(nudge.getCtaText());
        ctaView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCtaClicked();
            }
        });
        rootView.addView(ctaView);
    }

    public View getView() {
        return rootView;
    }
}
