/*
 * Shows a full-screen booking result dialog built from a ConfirmData value and reports the user's
 * choice through RetryActionListener. A caller builds ConfirmData with ConfirmDataBuilder, which
 * rejects a missing image or category id, and passes it to bindData. bindData fills the views,
 * picks a middle layout by template, shows the dialog and plays a fixed set of entrance
 * animations. The animation's start callback decides what is visible and may add tip buttons whose
 * choice is written into the data's extras; its end callback may slide a second top image in. When
 * the cross button is hidden, delayed tasks on a shared handler slide the images back and then
 * close the dialog on their own.
 */
package com.lorvinor.customer.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.confirmation.model.RetryErrorData;
import com.lorvinor.customer.intro.SelectIntroActivity;
import com.lorvinor.customer.model.BookAnyCabData;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.DriverTipData;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.RetryButton;
import com.lorvinor.customer.share.widgets.SelectableButtonGroup;
import com.lorvinor.customer.tipping.analytics.TipAnalyticsTracker;
import com.lorvinor.customer.ui.AbstractRetryFragment;
import com.lorvinor.customer.utils.CategoryUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.analytics.Analytics;
import yoda.booking.model.ButtonDetails;
import yoda.utils.StringUtils;

public class BookingConfirmDialog {

    /**
     * Used for strings and resources, the UserProfile checks and starting the intro activity.
     */
    private Context context;

    /**
     * Application component, read for the user info sent with tip events.
     */
    private AppComponent session;

    private TextView gotItButton;

    private ImageView crossButton;

    private ImageView topImage;

    private ImageView topSelectImage;

    private TextView majorText;

    private TextView subText;

    private TextView crossSellButton;

    private TextView joinSelectText;

    private FrameLayout joinSelectLayout;

    /**
     * Set when the stamp plays, to whichever of the two stamp layouts matches the template.
     */
    private View stampView;

    private View upperLine;

    private RelativeLayout middleContainer;

    /**
     * gotItLabel is the fallback text for a CLOSE button with no text. The other three are only
     * sent as analytics values and are set through setTrackingInfo.
     */
    private String gotItLabel, selectedCategory, retryCategory, userState;

    private Dialog dialog;

    /**
     * All three are recomputed by each bindData call and read when the entrance animation starts.
     * hasButton is false exactly when the cross button is hidden, and isUpgrade with hasFeatures
     * decide whether a stamp plays and which one.
     */
    private boolean hasButton, hasFeatures, isUpgrade;

    private LinearLayout tipListLayout;

    private SelectableButtonGroup tipButtons;

    /**
     * Kept across bindData calls, so a dialog shown again preselects the last chosen tip. It falls
     * back to 0 when the new tip list is too short.
     */
    private int selectedTipIndex = 0;

    /**
     * Created each time a tip list is shown, from the data's category id and the user's id.
     */
    private TipAnalyticsTracker tipTracker;

    /**
     * Distance, read from a dimension resource, by which each sliding view starts away from its
     * rest value.
     */
    private float slideOffset;

    /**
     * Recreated by each showDialog; the previous set only has its listeners removed.
     */
    private AnimatorSet animatorSet;

    /**
     * The sixteen entrance animators, built once in the constructor and replayed together by every
     * showDialog.
     */
    private ObjectAnimator[] animators;

    /**
     * Copied from the data in bindData; an empty value hides the join-select row.
     */
    private String joinSelectLabel;

    private RetryActionListener listener;

    /**
     * Carries only the delayed auto actions, so dismissDialog and scheduleAutoActions can clear
     * them all with one call. It is bound to the looper of the thread that creates this object.
     */
    private Handler handler = new Handler();

    /**
     * The data from the last bindData. Most callbacks read it, so none of them may run before the
     * first bindData.
     */
    private ConfirmData data;

    /**
     * Copied from the data in bindData together with actions, and read by the got-it click
     * handler.
     */
    private AbstractRetryFragment.ButtonType buttonType;

    private AbstractRetryFragment.Actions actions;

    /**
     * Builds the dialog and its views first, because every animator below targets one of them.
     * Each translationY animator starts slideOffset beyond the value getY() returns while the
     * constructor runs, and ends at that value. Each alpha animator fades its view in from 0 to 1.
     * The cross-sell button only slides, the cross button only fades, and the top image only
     * scales.
     */
    public BookingConfirmDialog(Context context, RetryActionListener listener) {
        this.context = context;
        this.session = ((OlaApp) context.getApplicationContext()).getAppComponent();
        this.listener = listener;
        initViews(context);
        animators = new ObjectAnimator[16];
        animators[0] = ObjectAnimator.ofFloat(topImage, "scaleX", 0f, 1f);
        animators[1] = ObjectAnimator.ofFloat(topImage, "scaleY", 0f, 1f);
        animators[2] = ObjectAnimator.ofFloat(majorText, "translationY", majorText.getY() + slideOffset, majorText.getY());
        animators[3] = ObjectAnimator.ofFloat(subText, "translationY", subText.getY() + slideOffset, subText.getY());
        animators[4] = ObjectAnimator.ofFloat(upperLine, "translationY", upperLine.getY() + slideOffset, upperLine.getY());
        animators[5] = ObjectAnimator.ofFloat(gotItButton, "translationY", gotItButton.getY() + slideOffset, gotItButton.getY());
        animators[6] = ObjectAnimator.ofFloat(crossSellButton, "translationY", crossSellButton.getY() + slideOffset, crossSellButton.getY());
        animators[7] = ObjectAnimator.ofFloat(middleContainer, "translationY", middleContainer.getY() + slideOffset, middleContainer.getY());
        animators[8] = ObjectAnimator.ofFloat(majorText, "alpha", 0f, 1f);
        animators[9] = ObjectAnimator.ofFloat(subText, "alpha", 0f, 1f);
        animators[10] = ObjectAnimator.ofFloat(upperLine, "alpha", 0f, 1f);
        animators[11] = ObjectAnimator.ofFloat(gotItButton, "alpha", 0f, 1f);
        animators[12] = ObjectAnimator.ofFloat(crossButton, "alpha", 0f, 1f);
        animators[13] = ObjectAnimator.ofFloat(middleContainer, "alpha", 0f, 1f);
        animators[14] = ObjectAnimator.ofFloat(joinSelectLayout, "translationY", joinSelectLayout.getY() + slideOffset, joinSelectLayout.getY());
        animators[15] = ObjectAnimator.ofFloat(joinSelectLayout, "alpha", 0f, 1f);
        // Only indexes 0 and 1 overshoot. The loop from 2 gives all the others a decelerating
        // curve, so the two scale animators must stay first in the array.
        animators[0].setInterpolator(new OvershootInterpolator());
        animators[1].setInterpolator(new OvershootInterpolator());
        for (int i = 2; i < animators.length; i++) {
            animators[i].setInterpolator(new DecelerateInterpolator());
        }
    }

    /**
     * Makes a fresh AnimatorSet whose listener does all per-binding view setup when the entrance
     * starts and slides the top images when it ends. The listener reads data, hasButton,
     * hasFeatures, isUpgrade and joinSelectLabel, so bindData must set them before showDialog
     * calls this.
     */
    private void setupAnimatorListener(final Context context) {
        animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                topImage.setVisibility(View.VISIBLE);
                majorText.setVisibility(View.VISIBLE);

                // Sub text visibility is decided here rather than in bindData because the tip
                // branch below can still switch it on.
                if (StringUtils.isNotEmpty(data.subText)) {
                    subText.setVisibility(View.VISIBLE);
                } else {
                    subText.setVisibility(View.GONE);
                }
                // The got-it button, its divider line and the cross-sell button appear only when
                // the cross button is not hidden. The cross-sell button also needs its own text,
                // and showing it logs the failure-screen event.
                if (hasButton) {
                    gotItButton.setVisibility(View.VISIBLE);
                    upperLine.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(data.crossSellText)) {
                        crossSellButton.setVisibility(View.GONE);
                    } else {
                        crossSellButton.setVisibility(View.VISIBLE);
                        trackFailureScreenShown();
                    }
                } else {
                    gotItButton.setVisibility(View.GONE);
                    upperLine.setVisibility(View.GONE);
                    crossSellButton.setVisibility(View.GONE);
                }
                // Shows the cross button for data that does not hide it; the hiding itself is done
                // in bindData.
                if (!data.crossButtonHidden) {
                    crossButton.setVisibility(View.VISIBLE);
                }
                // The join-select row shows, and logs its shown event, whenever the data carried
                // join-select text.
                if (!TextUtils.isEmpty(joinSelectLabel)) {
                    joinSelectLayout.setVisibility(View.VISIBLE);
                    trackUpsellShown();
                } else {
                    joinSelectLayout.setVisibility(View.GONE);
                }
                // The stamp plays only when UserProfile reports isActiveSelect and the template is
                // an upgrade. The features template uses its own stamp layout, which is looked up
                // in the dialog each time.
                if (UserProfile.getInstance(context).isActiveSelect() && isUpgrade) {
                    final Animation stampAnimation;
                    if (hasFeatures) {
                        stampView = dialog.findViewById(R.id.stamp_layout);
                    } else {
                        stampView = dialog.findViewById(R.id.stamp_layout_simple);
                    }
                    stampAnimation = AnimationUtils.loadAnimation(context, R.anim.rubberpressanim);
                    stampView.startAnimation(stampAnimation);
                    // Replays the stamp animation if the stamp is still hidden after the first run
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on its own new Handler, so dismissDialog does not cancel it. It
                            // acts only if the stamp view is still GONE 600 ms after the animation
                            // start.
                            if (stampView.getVisibility() == View.GONE) {
                                stampView.setVisibility(View.VISIBLE);
                                stampView.startAnimation(stampAnimation);
                            }
                        }
                    }, 600);
                }
                // Used only in the tip branch, where it replaces the data's extras with a bundle
                // holding just the chosen tip value.
                Bundle bundle = new Bundle();
                // A non-empty tip list overrides the title and sub text with the tip strings and
                // shows one selectable button per tip, in list order.
                if (data.tipData != null && data.tipData.size() > 0) {
                    tipTracker = new TipAnalyticsTracker(data.getCategoryId(), session.getUserInfo().getUserId());
                    LocationData locationData = new LocationData("", data.getLocation(), "", false);
                    final List<DriverTipData> tipList = data.tipData;
                    subText.setVisibility(View.VISIBLE);
                    subText.setText(BookingConfirmDialog.this.context.getString(R.string.auto_retry_with_tip_sub_text));
                    majorText.setText(BookingConfirmDialog.this.context.getString(R.string.auto_retry_with_tip_text));
                    tipListLayout.setVisibility(View.VISIBLE);
                    tipListLayout.removeAllViews();
                    tipButtons = new SelectableButtonGroup(BookingConfirmDialog.this.context, tipListLayout, R.layout.tip_button);
                    for (int i = 0; i < tipList.size(); i++) {
                        tipButtons.addButton(tipList.get(i).mTipText);
                    }
                    // Example: a stored index of 3 with a new list of two tips resets to 0, so the
                    // get below stays in range.
                    if (selectedTipIndex >= tipList.size()) {
                        selectedTipIndex = 0;
                    }
                    tipButtons.setSelectedIndex(selectedTipIndex);
                    // The preselected tip is written into the extras at once, so a retry without
                    // any tap still carries a tip value.
                    bundle.putString("AUTO_KP_TIP", tipList.get(selectedTipIndex).mTipValue);
                    data.setExtras(bundle);
                    tipButtons.setOnButtonSelectedListener(new SelectableButtonGroup.OnButtonSelectedListener() {
                        @Override
                        public void onButtonSelected(int position, View v) {
                            // Each tap overwrites the same key, so the extras hold only the latest
                            // choice. The tap is logged with the user and a LocationData built
                            // from the data's location, with empty strings and false for its other
                            // values.
                            selectedTipIndex = position;
                            bundle.putString("AUTO_KP_TIP", tipList.get(position).mTipValue);
                            data.setExtras(bundle);
                            tipTracker.trackTipEvent("Auto Tip Chosen from Retry", tipList.get(position).mTipValue, session.getUserInfo(), locationData);
                        }
                    });
                } else {
                    tipListLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs once all sixteen animators finish, so the images move apart only after the
                // top image has fully scaled in.
                slideTopImages();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * For a select-eligible category with the cross button hidden and isActiveSelect true, shows
     * the second top image and moves the two images apart over 500 ms. The main image goes left
     * and the second one right, each by the main image's width divided by 2.4. Example: a 240 px
     * wide image gives -100 px and +100 px. resetTopImages later returns both to 0.
     */
    private void slideTopImages() {
        if (CategoryUtils.isSelectEligibleCategory(data.getCategoryId()) && data.crossButtonHidden &&
                UserProfile.getInstance(context).isActiveSelect()) {
            topSelectImage.setVisibility(View.VISIBLE);
            AnimatorSet rotateAnimator = new AnimatorSet();
            ObjectAnimator translate1 = ObjectAnimator.ofFloat(topImage, "translationX",
                    -topImage.getWidth() / 2.4f);
            ObjectAnimator translate2 = ObjectAnimator.ofFloat(topSelectImage, "translationX",
                    topImage.getWidth() / 2.4f);
            rotateAnimator.setDuration(500);
            rotateAnimator.playTogether(translate1, translate2);
            rotateAnimator.start();
        }
    }

    /**
     * Does nothing while the dialog is already showing, so a second bindData on a visible dialog
     * updates the texts without replaying the entrance. The old set loses its listeners before a
     * new set is made, so its callbacks no longer run. The new set plays all sixteen animators
     * together for 500 ms.
     */
    private void showDialog() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            if (animatorSet != null) {
                animatorSet.removeAllListeners();
            }
            // Passes the dialog's own context, which the listener uses for the UserProfile lookups
            // and for loading the stamp animation.
            setupAnimatorListener(dialog.getContext());
            animatorSet.setDuration(500);
            animatorSet.playTogether(animators);
            if (!animatorSet.isStarted()) {
                animatorSet.start();
            }
        }
    }

    /**
     * Logged from the animation start when a cross-sell button is shown. The option value is "cat"
     * for a RETRY button and "no retry" for any other type.
     */
    private void trackFailureScreenShown() {
        Map<String, String> params = new HashMap<>();
        params.put("user state", userState);
        params.put("cat selected", selectedCategory);
        params.put("retry cat", retryCategory);
        params.put("option shown", AbstractRetryFragment.ButtonType.RETRY == buttonType ? "cat" : "no retry");
        Analytics.trackEvent("Select Retry Failure Screen Shown", params);
    }

    /**
     * Logged after the join-select tap has already started the intro activity and closed the
     * dialog.
     */
    private void trackUpsellClicked() {
        Map<String, String> data = new HashMap<>();
        data.put("user state", userState);
        data.put("cat", selectedCategory);
        Analytics.trackEvent("Retry Select Upsell Clicked", data);
    }

    /**
     * Logged from the animation start each time the join-select row is shown.
     */
    private void trackUpsellShown() {
        Map<String, String> data = new HashMap<>();
        data.put("user state", userState);
        data.put("cat", selectedCategory);
        Analytics.trackEvent("Retry Select Upsell Shown", data);
    }

    /**
     * Undoes slideTopImages by animating both images to translationX 0 over 500 ms. It acts only
     * while the second image is visible and the category and isActiveSelect checks still pass, and
     * it runs as the 2.5 second auto action.
     */
    private void resetTopImages() {
        if (CategoryUtils.isSelectEligibleCategory(data.getCategoryId()) && UserProfile.getInstance(context).isActiveSelect() &&
                topSelectImage.getVisibility() == View.VISIBLE) {
            AnimatorSet rotateAnimator = new AnimatorSet();
            rotateAnimator.setDuration(500);
            ObjectAnimator translate1 = ObjectAnimator.ofFloat(topImage, "translationX", 0f);
            ObjectAnimator translate2 = ObjectAnimator.ofFloat(topSelectImage, "translationX", 0f);
            rotateAnimator.playTogether(translate1, translate2);
            rotateAnimator.start();
        }
    }

    /**
     * Replaces whatever the middle container holds with the given layout. Inflating with no parent
     * drops the layout's own root parameters, so full width and wrapped height are supplied when
     * the view is added.
     */
    private void inflateMiddleLayout(int layout) {
        if (middleContainer.getChildCount() > 0) {
            middleContainer.removeAllViews();
        }
        View view = LayoutInflater.from(context).inflate(layout, null);
        middleContainer.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Clears both pending auto actions before closing, so a dialog closed by hand is not animated
     * or closed again by them. When the dialog is not showing, only the clearing happens.
     */
    public void dismissDialog() {
        handler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Creates the dialog with a white background, no title and no closing on outside touches. It
     * then looks up every view the other methods use and wires the click and key handlers. It runs
     * once, from the constructor, and returns this.
     */
    private BookingConfirmDialog initViews(Context context) {

        dialog = new Dialog(context, R.style.IntroductionTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.ola_white)));
        dialog.setContentView(R.layout.booking_confirmation_dialog);
        dialog.setCanceledOnTouchOutside(false);

        gotItButton = (TextView) dialog.findViewById(R.id.got_it_textview);
        crossButton = (ImageView) dialog.findViewById(R.id.cross_button);
        topImage = (ImageView) dialog.findViewById(R.id.top_image);
        topSelectImage = (ImageView) dialog.findViewById(R.id.top_select_image);
        majorText = (TextView) dialog.findViewById(R.id.major_text);
        subText = (TextView) dialog.findViewById(R.id.sub_text);
        crossSellButton = (TextView) dialog.findViewById(R.id.button_cross_sell);
        joinSelectText = (TextView) dialog.findViewById(R.id.txtJoinSelect);
        joinSelectLayout = (FrameLayout) dialog.findViewById(R.id.layoutJoinSelect);
        upperLine = dialog.findViewById(R.id.upper_line);
        middleContainer = (RelativeLayout) dialog.findViewById(R.id.middle_container);
        tipListLayout = (LinearLayout) dialog.findViewById(R.id.listLayout);
        gotItLabel = context.getString(R.string.got_it);
        slideOffset = context.getResources().getDimension(R.dimen.margin_xxxxlarge);

        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener is told anything. Without a listener or a
                // button type, the tap only closes it.
                dismissDialog();
                if (listener == null || buttonType == null) {
                    return;
                }
                // RETRY passes the request action and the data's extras, which may hold the chosen
                // tip. CLOSE reports a dismissal. Any other type only closes the dialog. Each of
                // the two handled cases logs a click when trackFailureClick allows it.
                switch (buttonType) {
                    case RETRY:
                        listener.onRetry(actions, data.getExtras());
                        trackFailureClick("cat");
                        break;
                    case CLOSE:
                        listener.onDismissed();
                        trackFailureClick("no retry");
                        break;
                }
            }
        });
        crossSellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the dialog open and hands the choice to the listener, then logs it as
                // "retry cat".
                listener.onCrossSellClicked();
                trackFailureClick("retry cat");
            }
        });
        crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is also the path for the automatic close and the join-select tap, which
                // both reach it through callOnClick.
                dismissDialog();
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        });
        joinSelectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the intro activity with "retry" as the landing extra. It then closes the
                // dialog through the cross button's handler, so the listener is told of the
                // dismissal.
                Intent i = new Intent(context, SelectIntroActivity.class);
                i.putExtra("select_landing", "retry");
                context.startActivity(i);
                crossButton.callOnClick();
                trackUpsellClicked();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for every key keeps the back key from closing the dialog. On back
                // release it only tells the listener and leaves the dialog showing.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && listener != null) {
                    listener.onDismissed();
                }
                return true;
            }
        });
        return this;
    }

    /**
     * Fills the views from the data and chooses the middle layout by template. It then shows and
     * animates the dialog and schedules the auto actions. The title and sub text swap changes the
     * passed ConfirmData itself, so its getters return the swapped values afterwards.
     */
    public void bindData(ConfirmData data) {
        this.data = data;
        this.buttonType = data.buttonType;
        this.actions = data.requestType;
        // The cross button is hidden here, before showing; making it visible is left to the
        // animation start.
        if (data.crossButtonHidden) {
            crossButton.setVisibility(View.GONE);
        }
        // Without a title, the sub text is shown as the title
        if (TextUtils.isEmpty(data.title)) {
            String temp = data.subText;
            data.subText = data.title;
            data.title = temp;
        }
        // If both title and sub text are empty, the swap leaves both empty. The sub text view then
        // keeps its previous text, but it is hidden at animation start unless tips are shown.
        majorText.setText(data.title);
        if (!TextUtils.isEmpty(data.subText)) {
            subText.setText(data.subText);
        }
        // A hidden cross button also removes the got-it button and the cross-sell button, through
        // this flag read at animation start.
        if (data.crossButtonHidden) {
            hasButton = false;
        } else {
            // For CLOSE, an empty button text falls back to the got-it label. For any other type
            // the text is used as given, even if it is empty.
            gotItButton.setText(data.buttonType == AbstractRetryFragment.ButtonType.CLOSE ? TextUtils.isEmpty(data.buttonText) ? gotItLabel : data.buttonText : data.buttonText);
            hasButton = true;
            if (!TextUtils.isEmpty(data.crossSellText)) {
                crossSellButton.setText(data.crossSellText);
            }
        }

        topImage.setImageResource(data.imageResId);
        joinSelectLabel = data.joinSelectText;

        // Both upgrade templates set isUpgrade for the stamp. Fixed route gets its layout only
        // when all three walk texts exist. Any other template, including none, leaves the middle
        // container as it was.
        if (TemplateType.UPGRADE_WITH_FEATURES == data.templateType) {
            inflateMiddleLayout(R.layout.view_features_booking_confirm);
            hasFeatures = true;
            isUpgrade = true;
        } else if (TemplateType.SIMPLE_UPGRADE == data.templateType) {
            // The simple upgrade shows nothing in the middle, so views left from an earlier
            // binding are cleared.
            middleContainer.removeAllViews();
            isUpgrade = true;
            hasFeatures = false;
        } else if (TemplateType.FIXED_ROUTE == data.templateType) {
            if (hasWalkTexts(data)) {
                inflateMiddleLayout(R.layout.view_fixed_route_booking_confirm);
            }
            isUpgrade = false;
            hasFeatures = false;
        } else {
            hasFeatures = false;
            isUpgrade = false;
        }
        // Fills the three walk text views looked up inside the middle container, so the layout
        // currently in it must contain them.
        if (hasWalkTexts(data)) {
            TextView pickupWalk = (TextView) middleContainer.findViewById(R.id.pickup_walk_text);
            TextView ride = (TextView) middleContainer.findViewById(R.id.ride_text);
            TextView dropWalk = (TextView) middleContainer.findViewById(R.id.drop_walk_text);
            pickupWalk.setText(data.pickupWalkText);
            ride.setText(data.rideText);
            dropWalk.setText(data.dropWalkText);
        }
        showDialog();
        // Called after showDialog, so the delays count from this binding. Earlier pending actions
        // are dropped first.
        scheduleAutoActions(data.crossButtonHidden);
    }

    /**
     * Sets the analytics values for the retry screen events. Call it before bindData so the events
     * logged at animation start carry them.
     */
    public void setTrackingInfo(String selected, String retry, String userState) {
        this.selectedCategory = selected;
        this.retryCategory = retry;
        this.userState = userState;
    }

    /**
     * Logs nothing when there is no retry category or when the cross button is hidden.
     */
    private void trackFailureClick(String option) {
        if (TextUtils.isEmpty(retryCategory) || data.crossButtonHidden) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("user state", userState);
        params.put("cat selected", selectedCategory);
        params.put("retry cat", retryCategory);
        params.put("option selected", option);
        Analytics.trackEvent("Select Retry Failure Screen Click", params);
    }

    // Slides the top images back, then closes the dialog automatically
    private void scheduleAutoActions(boolean autoRetryFlag) {
        // Any earlier pair of actions is cleared even when the flag is false, so a binding that
        // shows the cross button cancels a pending auto close.
        handler.removeCallbacksAndMessages(null);
        if (autoRetryFlag) {
            // At 2.5 s the top images slide back. At 4 s the cross button's handler closes the
            // dialog and notifies the listener; that is 1.5 s after the slide starts, so the 500
            // ms slide has finished.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetTopImages();
                }
            }, 2500L);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    crossButton.callOnClick();
                }
            }, 4000L);
        }
    }

    /**
     * True only when the pickup walk, ride and drop walk texts are all non-empty.
     */
    private boolean hasWalkTexts(ConfirmData data1) {
        return StringUtils.isNotEmpty(data1.pickupWalkText) && StringUtils.isNotEmpty(data1.rideText) && StringUtils.isNotEmpty(data1.dropWalkText);
    }

    /**
     * bindData treats both upgrade values as upgrades for the stamp and gives
     * UPGRADE_WITH_FEATURES and FIXED_ROUTE their own middle layouts. SUCCESS_ERROR has no special
     * handling.
     */
    public enum TemplateType {
        SUCCESS_ERROR, SIMPLE_UPGRADE, UPGRADE_WITH_FEATURES, FIXED_ROUTE
    }

    /**
     * Collects the values for ConfirmData, with each setter returning the builder for chaining.
     * Unset values stay null or false, except the image resource (-1, which build rejects), the
     * button type (CLOSE) and the request type (NO_ACTION).
     */
    public static class ConfirmDataBuilder {

        /**
         * -1 marks the image as unset; build rejects -1 and anything below it.
         */
        private int imageResId = -1;

        private String title;

        private String subText;

        private String buttonText;

        private String crossSellText;

        private String joinSelectText;

        private String joinSelectSubText;

        private boolean crossButtonHidden;

        private AbstractRetryFragment.ButtonType buttonType = AbstractRetryFragment.ButtonType.CLOSE;

        private TemplateType templateType;

        private List<DriverTipData> tipData;

        private AbstractRetryFragment.Actions requestType = AbstractRetryFragment.Actions.NO_ACTION;

        private Bundle extras;

        private String categoryId;

        private String parentCategoryId;

        private String subCategoryId;

        private LatLng location;

        private String pickupWalkText;

        private String rideText;

        private String dropWalkText;

        private boolean secondaryFlag;

        private BookAnyCabData bookAnyCabData;

        private ButtonDetails bookNotifyData;

        private ButtonDetails tryAgainNewFlow;

        private ArrayList<RetryButton> retryButtonList;

        private boolean featureFlag;

        private boolean flagU;

        private boolean bookAnyV2Flow;

        private String bookAnyPercentage;

        private String dqId;

        public ConfirmDataBuilder setImageResId(int imageResId) {
            this.imageResId = imageResId;
            return this;
        }

        public ConfirmDataBuilder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public ConfirmDataBuilder setSecondaryFlag(boolean secondaryFlag) {
            this.secondaryFlag = secondaryFlag;
            return this;
        }

        public ConfirmDataBuilder setDqId(String id) {
            this.dqId = id;
            return this;
        }

        public ConfirmDataBuilder setFlagU(boolean flagU) {
            this.flagU = flagU;
            return this;
        }

        public ConfirmDataBuilder setFeatureFlag(boolean featureFlag) {
            this.featureFlag = featureFlag;
            return this;
        }

        public ConfirmDataBuilder setCrossSellText(String crossSell) {
            this.crossSellText = crossSell;
            return this;
        }

        public ConfirmDataBuilder setDropWalkText(String dropWalkText) {
            this.dropWalkText = dropWalkText;
            return this;
        }

        public ConfirmDataBuilder setJoinSelectSubText(String joinSubText) {
            this.joinSelectSubText = joinSubText;
            return this;
        }

        public ConfirmDataBuilder setJoinSelectText(String joinSelectText) {
            this.joinSelectText = joinSelectText;
            return this;
        }

        public ConfirmDataBuilder setParentCategoryId(String categoryId) {
            this.parentCategoryId = categoryId;
            return this;
        }

        public ConfirmDataBuilder setPickupWalkText(String pickupWalkText) {
            this.pickupWalkText = pickupWalkText;
            return this;
        }

        public ConfirmDataBuilder setRideText(String rideText) {
            this.rideText = rideText;
            return this;
        }

        public ConfirmDataBuilder setSubCategoryId(String subCategoryId) {
            this.subCategoryId = subCategoryId;
            return this;
        }

        public ConfirmDataBuilder setSubText(String subText) {
            this.subText = subText;
            return this;
        }

        public ConfirmDataBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ConfirmDataBuilder hideCrossButton() {
            crossButtonHidden = true;
            return this;
        }

        public ConfirmDataBuilder setBookAnyV2Flow(boolean bookAnyV2Flow) {
            this.bookAnyV2Flow = bookAnyV2Flow;
            return this;
        }

        public ConfirmDataBuilder setCategoryId(String categoryId) {
            this.categoryId = categoryId;
            return this;
        }

        public ConfirmDataBuilder setRequestType(AbstractRetryFragment.Actions actions) {
            this.requestType = actions;
            return this;
        }

        public ConfirmDataBuilder setRetryButtonList(ArrayList<RetryButton> buttonList) {
            this.retryButtonList = buttonList;
            return this;
        }

        public ConfirmDataBuilder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public ConfirmDataBuilder setBookNotifyData(ButtonDetails bookNotifyData) {
            this.bookNotifyData = bookNotifyData;
            return this;
        }

        public ConfirmDataBuilder setButtonType(AbstractRetryFragment.ButtonType actions) {
            this.buttonType = actions;
            return this;
        }

        public ConfirmDataBuilder setLocation(LatLng location) {
            this.location = location;
            return this;
        }

        public ConfirmDataBuilder setTipData(List<DriverTipData> tip) {
            this.tipData = tip;
            return this;
        }

        public ConfirmDataBuilder setBookAnyPercentage(String bookAnyPercentage) {
            this.bookAnyPercentage = bookAnyPercentage;
            return this;
        }

        public ConfirmDataBuilder setTemplateType(TemplateType templateType) {
            this.templateType = templateType;
            return this;
        }

        public ConfirmDataBuilder setBookAnyCabData(BookAnyCabData cabData) {
            this.bookAnyCabData = cabData;
            return this;
        }

        public ConfirmDataBuilder setTryAgainNewFlow(ButtonDetails newFlow) {
            this.tryAgainNewFlow = newFlow;
            return this;
        }

        /**
         * Throws IllegalArgumentException unless an image resource of 0 or more and a non-empty
         * category id are both set. Example: setImageResId(0) with setCategoryId("x") passes, but
         * omitting either call throws.
         */
        public ConfirmData build() {
            if (imageResId <= -1 || !StringUtils.isNotEmpty(categoryId)) {
                throw new IllegalArgumentException("Please set the Image Resource/Category ID");
            }
            return new ConfirmData(this);
        }
    }

    /**
     * Holds the values the dialog reads and is filled only from the builder. bindData reads the
     * private fields directly and may swap the title and sub text, and setExtras can replace the
     * extras later.
     */
    public static class ConfirmData {

        private int imageResId;

        private String title;

        private String subText;

        private String buttonText;

        private String crossSellText;

        private String joinSelectText;

        private String joinSelectSubText;

        private boolean crossButtonHidden;

        private AbstractRetryFragment.ButtonType buttonType;

        private TemplateType templateType;

        /**
         * Package-private, unlike the other fields; the dialog reads it to build the tip buttons.
         */
        List<DriverTipData> tipData;

        private AbstractRetryFragment.Actions requestType = AbstractRetryFragment.Actions.NO_ACTION;

        private Bundle extras;

        private String categoryId;

        private String parentCategoryId;

        private String subCategoryId;

        private LatLng location;

        private String pickupWalkText;

        private String rideText;

        private String dropWalkText;

        private boolean secondaryFlag;

        private BookAnyCabData bookAnyCabData;

        private ButtonDetails bookNotifyData;

        private ButtonDetails tryAgainNewFlow;

        private ArrayList<RetryButton> retryButtonList;

        private boolean featureFlag;

        private boolean flagU;

        private boolean bookAnyV2Flow;

        private String bookAnyPercentage;

        private String dqId;

        /**
         * Copies every builder field, maps a null request type to NO_ACTION, and only then derives
         * a missing button type from that request type.
         */
        private ConfirmData(ConfirmDataBuilder builder) {
            this.imageResId = builder.imageResId;
            this.title = builder.title;
            this.subText = builder.subText;
            this.buttonText = builder.buttonText;
            this.crossButtonHidden = builder.crossButtonHidden;
            this.buttonType = builder.buttonType;
            this.templateType = builder.templateType;
            this.crossSellText = builder.crossSellText;
            this.joinSelectText = builder.joinSelectText;
            this.joinSelectSubText = builder.joinSelectSubText;
            this.tipData = builder.tipData;
            this.categoryId = builder.categoryId;
            this.parentCategoryId = builder.parentCategoryId;
            this.subCategoryId = builder.subCategoryId;
            this.location = builder.location;
            this.pickupWalkText = builder.pickupWalkText;
            this.rideText = builder.rideText;
            this.dropWalkText = builder.dropWalkText;
            this.secondaryFlag = builder.secondaryFlag;
            this.bookAnyCabData = builder.bookAnyCabData;
            this.bookNotifyData = builder.bookNotifyData;
            this.tryAgainNewFlow = builder.tryAgainNewFlow;
            this.retryButtonList = builder.retryButtonList;
            this.featureFlag = builder.featureFlag;
            this.flagU = builder.flagU;
            this.bookAnyV2Flow = builder.bookAnyV2Flow;
            this.bookAnyPercentage = builder.bookAnyPercentage;
            this.dqId = builder.dqId;
            if (builder.requestType == null) {
                this.requestType = AbstractRetryFragment.Actions.NO_ACTION;
            } else {
                this.requestType = builder.requestType;
            }
            // The builder defaults the button type to CLOSE, so this applies only after
            // setButtonType(null). It checks the normalised request type.
            if (this.buttonType == null) {
                if (AbstractRetryFragment.Actions.NO_ACTION == this.requestType) {
                    this.buttonType = AbstractRetryFragment.ButtonType.CLOSE;
                } else {
                    this.buttonType = AbstractRetryFragment.ButtonType.RETRY;
                }
            }
            this.extras = builder.extras;
        }

        public String getCategoryId() {
            return categoryId;
        }

        /**
         * Maps the data to a RetryErrorData. The image comes from the category id through
         * CategoryUtils rather than from imageResId. The cross-button flag, tips, location, walk
         * texts, extras and the secondary, feature and U flags are not carried over.
         */
        public RetryErrorData toConfirmationModel() {
            return new RetryErrorData.Builder()
                    .setImageResId(CategoryUtils.getCategoryImageRes(categoryId))
                    .setCategoryId(categoryId)
                    .setSubCategoryId(subCategoryId)
                    .setParentCategoryId(parentCategoryId)
                    .setTitle(title)
                    .setSubText(subText)
                    .setButtonText(buttonText)
                    .setCrossSellText(crossSellText)
                    .setJoinSelectText(joinSelectText)
                    .setJoinSelectSubText(joinSelectSubText)
                    .setRequestType(requestType)
                    .setButtonType(buttonType)
                    .setTemplateType(templateType)
                    .setBookAnyCabData(bookAnyCabData)
                    .setBookNotifyData(bookNotifyData)
                    .setTryAgainNewFlow(tryAgainNewFlow)
                    .setRetryButtonList(retryButtonList)
                    .setBookAnyV2Flow(bookAnyV2Flow)
                    .setBookAnyPercentage(bookAnyPercentage)
                    .setDqId(dqId)
                    .build();
        }

        public int getImageResId() {
            return imageResId;
        }

        /** The booking was upgraded to another category. */
        public boolean isFlagU() {
            return flagU;
        }

        public boolean isFeatureFlag() {
            return featureFlag;
        }

        public LatLng getLocation() {
            return location;
        }

        public AbstractRetryFragment.Actions getRequestType() {
            return requestType;
        }

        public String getSubText() {
            return subText;
        }

        public String getTitle() {
            return title;
        }

        public boolean isSecondaryFlag() {
            return secondaryFlag;
        }

        /**
         * Once tips are shown, this returns the dialog's own bundle holding the chosen tip, not
         * the extras the data was built with.
         */
        public Bundle getExtras() {
            return extras;
        }

        public String getButtonText() {
            return buttonText;
        }

        public void setExtras(Bundle bundle) {
            extras = bundle;
        }
    }

    /**
     * Receives the outcomes of the dialog. onRetry comes from the got-it button for RETRY data,
     * and onCrossSellClicked from the cross-sell button. onDismissed comes from the cross button,
     * the automatic close, the join-select tap, the back key and a CLOSE got-it button.
     */
    public interface RetryActionListener {

        void onRetry(AbstractRetryFragment.Actions actions, Bundle extras);

        void onUpgradeRequested();

        void onCrossSellClicked();

        void onAutoRetry();

        void onDismissed();
    }
}
