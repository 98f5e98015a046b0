/*
 * Builds a rating bottom-sheet view from a layout, with both buttons wired to one debounced click
 * listener. The constructor calls setupViews, which inflates the layout and starts an asynchronous
 * Lottie composition load. setHeaderText sets the header and plays the animation, using the
 * preloaded composition if it has arrived and otherwise loading the raw resource directly. getView
 * exposes the inflated root for the caller to attach.
 */
package yoda.rearch.rating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.lorvinor.customer.R;

import yoda.widget.ProgressLottieAnimationView;

import quanolor.clicklistener.DebounceClickListener;

public class RatingView {

    private View view;
    private DebounceClickListener clickListener;
    private AppCompatTextView headerText;
    private LottieComposition composition;
    private ProgressLottieAnimationView animationView;
    private AppCompatTextView rateAppButton;
    private AppCompatTextView maybeLaterButton;
    private LayoutInflater inflater;
    private Animator.AnimatorListener animatorListener;


    public RatingView(Context context, DebounceClickListener onClickListener) {
        clickListener = onClickListener;
        setupViews(context);
    }

    private int getAnimationResId() {
        return R.raw.rating_animation;
    }

    /**
     * Both buttons forward to the same listener, which gets the clicked view to tell them apart.
     */
    private void onRateAppClick(View view) {
        clickListener.deBounceOnClick(view);
    }

    private void onMaybeLaterClick(View view) {
        clickListener.deBounceOnClick(view);
    }

    // Preloads the composition so playAnimation can reuse it
    private void loadAnimation() {
        // The callback fires later, so composition stays null until it does.
        LottieComposition.Factory.fromRawFile(view.getContext(), getAnimationResId(), new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition lottieComposition) {
                composition = lottieComposition;
            }
        });
    }

    /**
     * If called before the load finishes, it plays the same raw resource via setAnimation. The
     * listener is created and added once, so repeated calls do not stack listeners.
     */
    private void playAnimation() {
        if (null != composition) {
            animationView.setComposition(composition);
        } else {
            animationView.setAnimation(getAnimationResId());
        }
        if (null == animatorListener) {
            animatorListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            };
            animationView.addAnimatorListener(animatorListener);
        }
        animationView.playAnimation();
    }


    public View getView() {
        return view;
    }


    public void setupViews(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so layout params from the root XML element are not applied
        // here.
        view = inflater.inflate(R.layout.app_feedback_rating_bottomsheet, null);
        animationView = view.findViewById(R.id.animation_view);
        headerText = view.findViewById(R.id.header_txt);
        rateAppButton = view.findViewById(R.id.btn_rate_app);
        maybeLaterButton = view.findViewById(R.id.btn_maybe_later);
        rateAppButton.setOnClickListener(this::onRateAppClick);
        maybeLaterButton.setOnClickListener(this::onMaybeLaterClick);
        // Must come after view is assigned, because loadAnimation reads view.getContext().
        loadAnimation();
    }

    /**
     * Each call replays the animation as well as updating the text.
     */
    public void setHeaderText(String text) {
        headerText.setText(text);
        playAnimation();
    }


}
