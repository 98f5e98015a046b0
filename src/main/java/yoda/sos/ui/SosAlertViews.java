/*
 * Holds the SOS screen's views and switches them between the trying and alerted states, playing
 * the entry slide and a looping breath pulse. The constructor finds the views under rootView,
 * loads the breath animation and sets it to restart itself at each end. The state field is shared
 * by setState and the entry listener: if alerted arrives before the slide-in ends, the pulse
 * starts in setState and pulseStarted makes the later start a no-op. setNotifyContacts must be
 * called before setState("alerted") for the description to match.
 */
package yoda.sos.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import com.lorvinor.customer.R;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.utils.DefaultAnimationListener;

public class SosAlertViews {

    private Animation breathAnimation;
    private String state = "trying";
    private SosAlertActivity activity;
    private boolean notifyContacts;
    private boolean pulseStarted;
    private View rootView;
    private View contentView;
    private View duplicateBackground;
    private TextView callPoliceButton;
    private AppCompatButton safeButton;
    private View whiteIcon;
    private View closeButton;
    private TextView headerText;
    private TextView descriptionText;

    SosAlertViews(View view, SosAlertActivity activity) {
        this.rootView = view;
        this.activity = activity;
        contentView = findView(R.id.contentParent);
        duplicateBackground = findView(R.id.duplicateBackGround);
        callPoliceButton = findView(R.id.callPoliceButton);
        safeButton = findView(R.id.i_am_safe_btn);
        whiteIcon = findView(R.id.whiteEmergencyIcon);
        closeButton = findView(R.id.closeButton);
        headerText = findView(R.id.emergencyHeader);
        descriptionText = findView(R.id.emergencyDescription);
        breathAnimation = AnimationUtils.loadAnimation(activity, R.anim.breath_disappear);
        setupViews();
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
     * where the result is assigned, not here.
     */
    @SuppressWarnings("unchecked")
    public final <T extends View> T findView(int id) {
        return (T)rootView.findViewById(id);
    }

    private void startContentAnimation(@NonNull Animation animation) {
        contentView.startAnimation(animation);
    }

    private void setupViews() {
        // Restarting the same animation at each end makes the pulse loop until the activity is
        // finishing, which ends the loop.
        breathAnimation.setAnimationListener(new DefaultAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                if (!activity.isFinishing()) {
                    duplicateBackground.startAnimation(breathAnimation);
                }
            }
        });
        callPoliceButton.setText(CustomerSession.getInstance(activity).getSOSText());
    }

    private void startPulse() {
        if (!pulseStarted) { // don't restart the pulse if it's already running
            pulseStarted = true;
            duplicateBackground.startAnimation(breathAnimation);
        }
    }

    View getCallPoliceButton() {
        return callPoliceButton;
    }

    View getCloseButton() {
        return closeButton;
    }

    View getSafeButton() {
        return safeButton;
    }

    public void setNotifyContacts(boolean notifyContacts) {
        this.notifyContacts = notifyContacts;
    }

    void startEntryAnimation() {
        Animation slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_up_page);
        slideInAnimation.setAnimationListener(new DefaultAnimationListener() {
            @Override
            public void onAnimationEnd(@NonNull Animation animation) {
                super.onAnimationEnd(animation);
                if ("alerted".equals(state)) {
                    startPulse();
                }
            }

            @Override public void onAnimationStart(Animation animation) {
                contentView.setVisibility(View.VISIBLE);
            }
        });
        // The slide-in starts 200 ms later, and the content is made visible only when the
        // animation starts.
        contentView.postDelayed(() -> startContentAnimation(slideInAnimation), 200);
    }

    /**
     * Any string other than trying or alerted is stored but changes no view; only alerted starts
     * the pulse.
     */
    void setState(@NonNull String state) {
        this.state = state;
        switch (state){
            case "trying":
                duplicateBackground.setVisibility(View.GONE);
                // Half opacity dims the icon while the alert is still being sent; alerted sets it
                // back to full.
                whiteIcon.setAlpha((float) 0.5);
                headerText.setText(R.string.sos_trying_header);
                descriptionText.setText(R.string.sos_trying_desc);
                break;
            case "alerted":
                duplicateBackground.setVisibility(View.VISIBLE);
                whiteIcon.setAlpha((float)1);
                headerText.setText(R.string.sos_alerted_header);
                if(notifyContacts)
                    descriptionText.setText(R.string.sos_alerted_desc_with_contacts);
                else
                    descriptionText.setText(R.string.sos_alerted_desc_without_contacts);
                startPulse();
                break;

        }
    }
}
