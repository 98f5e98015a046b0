/*
 * Shows a countdown before the SOS alert opens. The screen is entered through a shared-element
 * transition; when that transition ends the content slides in and a Lottie ripple plays, and the
 * ripple's end slides the content out, opens SosAlertActivity with extras marked
 * timer_screen_shown and finishes with RESULT_OK. Back or cancel during the countdown stops the
 * ripple and logs the cancel, while back after the countdown is ignored. animationTriggered is
 * saved across recreation so a restored screen resumes the ripple rather than replaying it.
 */
package yoda.sos.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.utils.DefaultAnimationListener;

import java.util.List;

import yoda.sos.SosEventHelper;
import yoda.sos.model.SosData;
import yoda.utils.ObjectsUtils;
import yoda.widget.ProgressLottieAnimationView;

public class SosCountdownActivity extends AppCompatActivity {

    /**
     * Countdown length from the booking session; it picks the ripple file and is logged with the
     * timer and cancel events.
     */
    private int bufferTime;
    private LottieComposition composition;
    private ProgressLottieAnimationView animationView;

    private View rootView;
    private View contentView;
    private View cancelButton;
    private boolean countdownFinished;
    private boolean animationTriggered;
    private SosData sosData;
    private DataManager dataManager;
    private Bundle extras;

    /**
     * Only exactly 5 picks the five-second ripple; any other value, such as 3 or 10, gets the
     * three-second one.
     */
    private int getRippleAnimRes() {
        return bufferTime == 5
                ? R.raw.emergency_ripple_anim_5 : R.raw.emergency_ripple_anim_3;
    }

    private int getBufferTime() {
        return DataManager.getInstance(this)
                .getCurrentBooking()
                .getSosBufferTime();
    }

    private Location getLastLocation() {
        return dataManager.getLocation();
    }

    private void startContentAnimation(Animation animation) {
        contentView.startAnimation(animation);
    }

    /**
     * Loads the ripple in the background; if it has not arrived by the time playRippleAnimation
     * runs, the view loads the same raw resource itself.
     */
    private void loadComposition() {

        LottieComposition.Factory.fromRawFile(this, getRippleAnimRes(), new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition lottieComposition) {
                composition = lottieComposition;
            }
        });
    }

    /**
     * countdownFinished makes back a no-op and the cancel listener is removed, so the user cannot
     * back out while the content slides away and the alert opens.
     */
    private void finishCountdown() {
        countdownFinished = true;
        animationTriggered = false;
        animationView.setVisibility(View.INVISIBLE);
        cancelButton.setOnClickListener(null);
        slideOutAndOpenAlert();
    }

    /**
     * The action runs once the shared-element enter transition ends; slideInContent clears the
     * callback when its animation starts so it does not run again.
     */
    private void runOnSharedElementEnter(Runnable action) {
        setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onSharedElementEnd(List<String> names, List<View> sharedElements, List<View> sharedElementSnapshots) {
                super.onSharedElementEnd(names, sharedElements, sharedElementSnapshots);
                action.run();
            }
        });
    }

    /**
     * The transition name must match the one onCreate sets on rootView; the caller gets RESULT_OK
     * under request code 10001 when the alert opens.
     */
    public static void startWithSharedElement(final View sharedElement, Activity activity, Bundle extras) {
        Intent intent = new Intent(activity, SosCountdownActivity.class);
        intent.putExtras(extras);
        ActivityCompat.startActivityForResult(activity, intent, 10001,
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedElement, "sharedElement").toBundle());
    }

    // Just to make sure that slide in animation finishes before pulse animation begins
    private void playRippleAnimation() {
        if (composition != null) {
            animationView.setComposition(composition);
        } else {
            animationView.setAnimation(getRippleAnimRes());
        }
        // The ripple's end is what moves on to the alert, so this listener must stay attached
        // until the countdown completes.
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                finishCountdown();
            }
        });

        animationView.setVisibility(View.VISIBLE);
        // After recreation animationTriggered is restored as true, so the ripple resumes; a fresh
        // start plays it from the beginning.
        if (animationTriggered) {
            animationView.resumeAnimation();
        } else {
            animationView.playAnimation();
        }
        animationTriggered = true;

        if (ObjectsUtils.isNonNull(sosData)) {
            SosEventHelper.logCountdownTimerStatus(sosData, true, bufferTime, getLastLocation());
        }
    }

    private void slideOutAndOpenAlert() {
        Animation slideOutAnim = AnimationUtils.loadAnimation(SosCountdownActivity.this, R.anim.slide_out_down_page);
        slideOutAnim.setAnimationListener(new DefaultAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                contentView.setVisibility(View.GONE);
                Intent sosAlertActivity = new Intent(SosCountdownActivity.this, SosAlertActivity.class);
                // Without extras the alert screen gets none either, so there sosData stays null
                // and no SOS request is sent.
                if (extras != null) {
                    extras.putBoolean("timer_screen_shown", true);
                    sosAlertActivity.putExtras(extras);
                }
                startActivity(sosAlertActivity);
                overridePendingTransition(R.anim.noanimation, R.anim.noanimation);
                setResult(RESULT_OK);
                finish();
            }
        });
        contentView.startAnimation(slideOutAnim);
    }

    private void slideInContent() {
        Animation slideInAnim = AnimationUtils.loadAnimation(SosCountdownActivity.this, R.anim.slide_in_up_page);
        slideInAnim.setAnimationListener(new DefaultAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                playRippleAnimation();
            }

            @Override
            public void onAnimationStart(Animation animation) {
                contentView.setVisibility(View.VISIBLE);
                setEnterSharedElementCallback((SharedElementCallback) null);
            }
        });

        // The slide-in starts 300 ms after the shared-element transition ends.
        contentView.postDelayed(() -> startContentAnimation(slideInAnim), 300);
    }

    @Override
    public void onBackPressed() {
        if (countdownFinished) {
            // countdown finished already.
            return;
        }
        // super finishes the activity; the animator listeners are removed before cancelling so the
        // cancel cannot reach the end listener that would open the alert.
        super.onBackPressed();

        if (sosData != null) {
            SosEventHelper.logCountdownCancel(sosData, bufferTime, getLastLocation());
        }

        animationView.removeAllAnimatorListeners();
        animationView.cancelAnimation();
        contentView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos_countdown);
        // Shortens the shared-element enter transition to 200 ms when the window has one.
        if (getWindow().getSharedElementEnterTransition() != null) {
            getWindow().getSharedElementEnterTransition().setDuration(200L);
        }

        if (savedInstanceState != null) {
            animationTriggered = savedInstanceState.getBoolean("isAnimationTriggered");
        }

        rootView = findViewById(com.razorpay.R.id.parent);
        contentView = findViewById(R.id.contentParent);
        cancelButton = findViewById(R.id.cancelAlertButton);
        // Cancel goes through onBackPressed, so it is ignored once the countdown has finished.
        cancelButton.setOnClickListener(view -> onBackPressed());
        animationView = (ProgressLottieAnimationView) findViewById(R.id.animation_view);
        bufferTime = getBufferTime();
        loadComposition();
        extras = getIntent().getExtras();
        dataManager = DataManager.getInstance(this);
        if (extras != null) {
            sosData = new SosData(extras);
        }
        runOnSharedElementEnter(this::slideInContent);
        rootView.setTransitionName("sharedElement");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (animationView.isAnimating()) {
            animationView.pauseAnimation();
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After recreation the content is slid in directly rather than waiting for the
        // shared-element callback.
        slideInContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes a ripple that onPause paused; a ripple that was never started is left for
        // slideInContent.
        if (animationTriggered && !animationView.isAnimating()) {
            animationView.resumeAnimation();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isAnimationTriggered", animationTriggered);
    }

    /**
     * Opens the countdown from the given view, as startWithSharedElement does.
     */
    public static void start(final View sharedElement, Activity activity, Bundle extras) {
        startWithSharedElement(sharedElement, activity, extras);
    }
}
