/*
 * Shows a login-error dialog whose title, description, CTA label, footer question and dialing code
 * come from the fragment arguments. onCreate reads the arguments, onCreateView inflates the
 * layout, finds the views and builds the clickable support footer, and onViewCreated fills in the
 * texts and wires the CTA. Clicks are forwarded to the hosting activity, which must implement
 * LoginErrorListener.
 */
package yoda.ui.login;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvinor.customer.R;

import yoda.ui.SupportContactSpanBuilder;

import quanolor.clicklistener.DebounceClickListener;

public class LoginErrorDialogFragment extends DialogFragment {

    private String title;
    private String description;
    private String footerQuestion;
    private String ctaText;
    private String dialingCode;
    private LoginErrorListener listener;
    private TextView descriptionView;
    private TextView infoTextView;
    private TextView ctaButton;
    private TextView footerQuestionView;
    private TextView footerTextView;

    /**
     * Activity needs to implement these listener(s)
     */
    public interface LoginErrorListener {
        void onCrossClicked();

        /**
         * Has an empty default body, so hosts that only handle closing need not implement it.
         */
        default void onSecondaryAction() {
            // Do nothing
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogTheme);
        Bundle args = getArguments();
        // getArguments must be non-null here; each missing key defaults to an empty string.
        title = args.getString("title", "");
        description = args.getString("description", "");
        footerQuestion = args.getString("footer_question", "");
        ctaText = args.getString("cta", "");
        dialingCode = args.getString("dialingCode", "");
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.unable_to_login, container, false);
        /*Setup UI*/
        descriptionView = view.findViewById(R.id.infoDescription);
        infoTextView = view.findViewById(R.id.infoText);
        ctaButton = view.findViewById(R.id.ctaButton);
        footerQuestionView = view.findViewById(R.id.footerQuestionText);
        footerTextView = view.findViewById(R.id.footerText);

        // When the fragment has no activity, the listener stays null, the close button is not
        // wired and the footer keeps its layout text, so the CTA then does nothing.
        Context activity = this.getActivity();
        if (activity != null) {
            // Throws ClassCastException if the host activity does not implement
            // LoginErrorListener.
            listener = (LoginErrorListener) activity;

            View crossButton = view.findViewById(R.id.crossButton);
            crossButton.setOnClickListener(v -> dispatchCrossClick(activity, v));

            SupportContactSpanBuilder supportContactSpanBuilder = new SupportContactSpanBuilder(activity);
            footerTextView.setText(supportContactSpanBuilder.buildClickableText(dialingCode));
        }

        // LinkMovementMethod makes the footer's clickable spans respond to taps; the transparent
        // highlight colour hides the tap highlight.
        footerTextView.setMovementMethod(LinkMovementMethod.getInstance());
        footerTextView.setHighlightColor(Color.TRANSPARENT);
        return view;
    }

    /**
     * Casts the context again rather than using the listener field.
     */
    private static void dispatchCrossClick(Context activity, View v) {
        ((LoginErrorListener) activity).onCrossClicked();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses views found in onCreateView, which the fragment lifecycle always calls before this
        // method.
        infoTextView.setText(title);
        ctaButton.setText(ctaText);
        descriptionView.setText(description);
        footerQuestionView.setText(footerQuestion);

        ctaButton.setOnClickListener(
                (DebounceClickListener) view1 ->
                        dispatchCtaClick(view1)
        );
    }

    private void dispatchCtaClick(View v) {
        if (null != listener) {
            listener.onSecondaryAction();
        }
    }
}
