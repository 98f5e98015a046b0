/*
 * Lets each child payment view build, style and trigger the shared CTA button.
 */
package daltetia.payment;

import androidx.appcompat.widget.AppCompatButton;

public interface CtaListener {
    CtaInfo buildCta(InstrumentUiModel model);
    void styleButton(AppCompatButton button, boolean enabled);
    void onCtaClicked();
}
