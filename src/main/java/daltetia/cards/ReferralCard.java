package daltetia.cards;

import android.graphics.Color;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.lorvinor.customer.R;

import daltetia.model.ColorThemeModel;
import daltetia.utils.Utils;

/**
 * Referral card of the inbox: a title, a subtitle, the user's referral code and a message, on
 * the campaign's colors when a theme is given.
 */
public class ReferralCard {

    private final View view;
    private final AppCompatTextView titleText;
    private final AppCompatTextView subtitleText;
    private final AppCompatTextView codeText;
    private final AppCompatTextView messageText;

    public static class UiModel {
        public String title;
        public String subtitle;
        public String code;
        public String message;
        public ColorThemeModel colorTheme;
    }

    public ReferralCard(@NonNull View view) {
        this.view = view;
        titleText = view.findViewById(R.id.title);
        subtitleText = view.findViewById(R.id.subtitle);
        codeText = view.findViewById(R.id.referral_code_text);
        messageText = view.findViewById(R.id.message);
    }

    public View getView() {
        return view;
    }

    /**
     * A null model leaves the card as it is. Texts that are empty hide their view. Theme colors
     * that do not parse are skipped: colorOne is the card background, colorTwo the text color.
     */
    public void bind(UiModel model) {
        if (model == null) {
            return;
        }
        setText(titleText, model.title);
        setText(subtitleText, model.subtitle);
        setText(codeText, model.code);
        setText(messageText, model.message);
        ColorThemeModel theme = model.colorTheme;
        if (theme != null) {
            if (Utils.isValidColor(theme.colorOne)) {
                view.setBackgroundColor(Color.parseColor(theme.colorOne));
            }
            if (Utils.isValidColor(theme.colorTwo)) {
                int textColor = Color.parseColor(theme.colorTwo);
                for (AppCompatTextView text : new AppCompatTextView[]{titleText, subtitleText, codeText, messageText}) {
                    if (text != null) {
                        text.setTextColor(textColor);
                    }
                }
            }
        }
    }

    private static void setText(AppCompatTextView view, String text) {
        if (view == null) {
            return;
        }
        view.setText(text);
        view.setVisibility(Utils.hasText(text) ? View.VISIBLE : View.GONE);
    }
}
