/*
 * Shows a countdown screen before the SOS alert opens. onCreate reads the configured buffer time,
 * preloads the matching ripple animation and slides the content in, either after the
 * shared-element enter transition ends (API 21+) or right away. When the slide-in ends the ripple
 * plays, and when the ripple ends the screen marks the countdown done, slides the content out,
 * opens OneSosAlertActivity with the incoming extras plus a timer_screen_shown flag, and finishes
 * with RESULT_OK. A back press or the cancel button before that point closes the screen and logs a
 * cancel event. The countdown completes through the animation end listener, which is added only
 * when Lottie is enabled.
 */
package yoda.olaone.sos.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.SharedElementCallback;

import com.airbnb.lottie.LottieComposition;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.utils.DefaultAnimationListener;

import yoda.sos.SosEventHelper;
import yoda.sos.model.SosData;

import yoda.utils.StringUtils;
import yoda.widget.ProgressLottieAnimationView;

public final class OneSosCountdownActivity extends AppCompatActivity {

    /**
     * Two ripple lengths exist, and getRippleAnimRes picks between them by bufferTime.
     */
    private static final int EMERGENCY_RIPPLE_ANIM_3 =
            R.raw.emergency_ripple_anim_3;
    private static final int EMERGENCY_RIPPLE_ANIM_5 =
            R.raw.emergency_ripple_anim_5;
    private View parentView;
    private View cancelButton;
    private View contentView;
    private ProgressLottieAnimationView animationView;
    private LottieComposition composition;
    private SosData analytics;
    /**
     * Set by finishCountdown, after which back presses are ignored.
     */
    private boolean countdownDone;
    /**
     * True from the start of the ripple until it finishes, so that onResume resumes only a ripple
     * still in progress.
     */
    private boolean rippleStarted;
    private Bundle extras;
    private int bufferTime;
    private AppComponent appSession;

    static {
        new Companion();
    }

    /**
     * A bufferTime of 5 gives the 5 variant; any other value, such as 3, 4 or 10, gives the 3
     * variant.
     */
    private final int getRippleAnimRes() {
        return bufferTime == 5 ? EMERGENCY_RIPPLE_ANIM_5 : EMERGENCY_RIPPLE_ANIM_3;
    }

    private final int readBufferTime() {
        AppComponent appComponent = AppComponent.getInstance(this);
        return appComponent.getAppConfig().getSosBufferTime();
    }

    /**
     * Returns null until onCreate has stored the session.
     */
    private final Location getLastLocation() {
        AppComponent session = this.appSession;
        if (session == null) {
            return null;
        }
        return session.getCurrentLocation();
    }

    /**
     * The load is asynchronous, so composition stays null until the callback runs;
     * startRippleAnimation falls back to loading by resource id if it is still null then.
     */
    private final void loadRippleAnimation() {
        LottieComposition.Factory.fromRawFile(this, getRippleAnimRes(), (LottieComposition composition) -> {
            this.composition = composition;
        });
    }


    /**
     * The flag is set first so that back presses during the slide-out are ignored, and the cancel
     * button's listener is cleared so it can no longer trigger a cancel.
     */
    private final void finishCountdown() {
        this.countdownDone = true;
        this.rippleStarted = false;
        if (this.animationView != null) {
            this.animationView.setVisibility(View.INVISIBLE);
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(null);
        }
        slideOutAndLaunchAlert();
    }

    private final void startRippleAnimation() {
        boolean isLottieEnabled = false;
        if (com.lorvinor.customer.utils.StringUtils.isLottieEnabled()) {
            isLottieEnabled = true;
            // Uses the preloaded composition if it has arrived, otherwise makes the view load the
            // same resource itself.
            if (this.composition != null) {
                LottieComposition composition = this.composition;
                if (composition != null) {
                    if (this.animationView != null) {
                        this.animationView.setComposition(composition);
                    }
                }
            } else if (this.animationView != null) {
                this.animationView.setAnimation(getRippleAnimRes());
            }
            if (this.animationView != null) {
                // The end of the ripple is what completes the countdown; this method runs once per
                // slide-in end, so one listener is added.
                this.animationView.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        finishCountdown();
                    }
                });
            }
            if (animationView != null) {
                this.animationView.setVisibility(View.VISIBLE);
            }
            if (this.animationView != null) {
                this.animationView.playAnimation();
            }
            rippleStarted = true;
        } else if (this.animationView != null) {
            this.animationView.setVisibility(View.GONE);
        }

        // Records whether Lottie was used, the buffer time and the last location, but only when
        // the intent carried extras.
        if (StringUtils.isNotNull(analytics)) {
            SosEventHelper.logCountdownTimerStatus(analytics, isLottieEnabled, bufferTime, getLastLocation());
        }
    }

    private final void slideOutAndLaunchAlert() {
        Animation animation =
                AnimationUtils.loadAnimation(this, R.anim.slide_out_down_page);
        animation.setAnimationListener(new DefaultAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                if (contentView != null) {
                    contentView.setVisibility(View.GONE);
                }
                Intent alertIntent =
                        new Intent(OneSosCountdownActivity.this, OneSosAlertActivity.class);
                if (extras != null) {
                    // Marks the extras so the alert screen can tell that the countdown was shown.
                    extras.putBoolean("timer_screen_shown", true);
                }
                if (extras != null) {
                    alertIntent.putExtras(extras);
                }
                startActivity(alertIntent);
                // No transition animation plays, so the alert replaces this screen immediately.
                OneSosCountdownActivity.this.overridePendingTransition(
                        R.anim.noanimation,
                        R.anim.noanimation);
                // RESULT_OK tells the caller that the countdown ran to completion instead of being
                // cancelled.
                OneSosCountdownActivity.this.setResult(RESULT_OK);
                OneSosCountdownActivity.this.finish();
            }
        });
        if (contentView != null) {
            contentView.startAnimation(animation);
        }
    }

    /**
     * Runs the runnable when the shared-element enter transition reaches its end.
     */
    private final void setSharedCallback(final Runnable runnable) {
        RunnableSharedElementCallback callback =
                new RunnableSharedElementCallback(runnable);
        setEnterSharedElementCallback(callback);
    }

    private final void slideInContent() {
        Animation animation =
                AnimationUtils.loadAnimation(this, R.anim.slide_in_up_page);
        animation.setAnimationListener(new DefaultAnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (contentView != null) {
                    contentView.setVisibility(View.VISIBLE);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Removing the callback stops later shared-element end events from starting
                    // another slide-in.
                    setEnterSharedElementCallback((SharedElementCallback) null);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                startRippleAnimation();
            }
        });
        if (contentView != null) {
            // The slide-in starts 300 ms after this call, and the ripple then begins when the
            // slide-in ends.
            contentView.postDelayed(() -> {
                if (contentView != null) {
                    contentView.startAnimation(animation);
                }
            }, 300);
        }
    }

    @Override
    public void onBackPressed() {
        // Once the countdown has ended, back does nothing, so the launch of the alert cannot be
        // interrupted.
        if (countdownDone) {
            return;
        } else {
            super.onBackPressed();
            if (analytics != null) {
                SosEventHelper.logCountdownCancel(analytics, bufferTime, getLastLocation());
            }
            // Stops the ripple on cancel so it does not keep playing while the screen closes.
            if (com.lorvinor.customer.utils.StringUtils.isLottieEnabled() && this.animationView != null) {
                this.animationView.cancelAnimation();
            }
            // On API 21+ the content is hidden before the shared-element return; older versions
            // use a left-to-right slide for the exit instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (contentView != null) {
                    contentView.setVisibility(View.GONE);
                }
            } else {
                overridePendingTransition(
                        R.anim.slide_in_left_to_right_no_alpha,
                        R.anim.slide_out_left_to_right_no_alpha);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_activity_sos_countdown);
        // Shortens the shared-element enter transition to 200 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                getWindow().getSharedElementEnterTransition() != null) {
            getWindow().getSharedElementEnterTransition().setDuration(200);
        }
        parentView = findViewById(R.id.parent);
        contentView = findViewById(R.id.contentParent);
        cancelButton = findViewById(R.id.cancelAlertButton);
        if (cancelButton != null) {
            // The cancel button takes the same path as a back press, including the cancel log.
            cancelButton.setOnClickListener(view -> onBackPressed());
        }
        animationView = findViewById(R.id.animation_view);
        // Must run before loadRippleAnimation, because the choice of ripple resource depends on
        // bufferTime.
        bufferTime = readBufferTime();
        loadRippleAnimation();
        extras = getIntent().getExtras();
        appSession = AppComponent.getInstance(this);
        if (extras != null) {
            analytics = new SosData(extras);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The slide-in waits for the shared-element transition to end, and the parent's
            // transition name has to match the one used by the launching screen for that
            // transition to run.
            setSharedCallback(() -> slideInContent());
            if (parentView != null) {
                parentView.setTransitionName(
                        "sharedElement");
            }
        } else {
            slideInContent();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the ripple only if it is currently running.
        if (com.lorvinor.customer.utils.StringUtils.isLottieEnabled()) {
            if (animationView != null) {
                if (animationView.isAnimating()) {
                    if (animationView != null) {
                        animationView.pauseAnimation();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // rippleStarted is false once the countdown has finished, so a completed ripple is never
        // resumed.
        if (com.lorvinor.customer.utils.StringUtils.isLottieEnabled() && rippleStarted) {
            if (animationView != null) {
                if (!animationView.isAnimating()) {
                    if (animationView != null) {
                        animationView.resumeAnimation();
                    }
                }
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
