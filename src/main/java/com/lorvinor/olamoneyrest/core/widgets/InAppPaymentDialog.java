/*
 * Shows an in-app payment as a non-cancelable dialog that moves from a first summary, through an
 * in-progress view, to a success, pending or failure result. The Builder collects texts, string
 * resource ids, an icon source and a flow type. create() passes them to the private constructor,
 * which copies them and calls initViews() to inflate the layout, bind the views, attach one shared
 * click listener and draw the starting state. Later calls to showProgress() and showResult() go
 * through setViewsVisibility(), which queues changes on a ViewAnimationQueue that startQueue()
 * then runs. A pending result with a transaction id starts a handler-driven countdown that polls
 * through PollingEvents and ends in a final result, based on the status set through setStatus().
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.utils.Utils;
import com.lorvinor.olamoneyrest.utils.ViewAnimationQueue;

import java.lang.ref.WeakReference;

public class InAppPaymentDialog extends Dialog {
   private TextView resultText;
   private TextView errorText;
   private TextView statusText;
   private TextView messageText;
   private TextView titleText;
   private TextView subtitleText;
   private Button primaryButton;
   private Button secondaryButton;
   private TextView helpText;
   private TextView footnoteText;
   private HorizontalProgressBar progressBar;
   /**
    * Created only when a pending result starts polling in applyResult(); stopTimer() and the next
    * polling start both check it for null before using it.
    */
   private Handler handler;
   private View divider;
   private TextView timerText;
   private LinearLayout extraLayout;
   private RelativeLayout successLayout;
   private RelativeLayout errorLayout;
   private RelativeLayout infoLayout;
   private RelativeLayout bottomLayout;
   private Button tertiaryButton;
   private TextView statusTitleText;
   private TextView amountText;
   private RelativeLayout reasonLayout1;
   private TextView reasonText1;
   private TextView reasonLabel;
   private Button retryButton;
   private RelativeLayout reasonLayout2;
   private TextView reasonText2;
   private TextView hintText;
   private int titleRes;
   private int progressRes;
   private int successRes;
   private int errorRes;
   private int pendingRes;
   private int primaryTextRes;
   private String subMessage;
   private String message;
   private String detail;
   private String amount;
   private String reference;
   private String extra;
   private int flowType;
   private String headerText;
   /**
    * Chosen in the Builder; initViews() draws NORMAL_STATE or PROGRESS_STATE, and
    * showProgressState() fills in the texts itself only when the dialog was built in
    * PROGRESS_STATE.
    */
   private PaymentState state;
   private int iconRes;
   private BitmapDrawable drawable;
   private Bitmap bitmap;
   private String imageUrl;
   /**
    * Every listener ref here is weak, so the dialog does not keep a listener alive; once the
    * caller drops it, get() returns null and the matching callback is skipped.
    */
   private WeakReference<PollingEvents> pollingListenerRef;
   private WeakReference<ActionListener> actionListenerRef;
   private WeakReference<ProgressListener> resultListenerRef;
   private WeakReference<RetryListener> retryListenerRef;
   private String transactionId;
   /**
    * Built in initViews(); any call that passes true for wasProcessed queues its changes here, and
    * they take effect only when startQueue() is called.
    */
   private ViewAnimationQueue viewHelper;

   // Counts down from 60 seconds, polling for the payment status on every other tick.
   private Runnable timerRunnable = new Runnable() {
      // Counts the runs of this single Runnable instance; nothing resets it, so posting the
      // Runnable again after an earlier countdown continues from the old value instead of 0.
      int counter = 0;

      // Each run either ends the countdown or reschedules itself one second later. Odd counts only
      // update the timer text. Even counts, and any count above 60, check the status: Completed
      // gives result 100 with the transaction id, Failed gives 103 with the extra layout, a count
      // above 60 gives pending 101, and otherwise onPoll() is called. Example: counter 0 shows 60
      // and polls, 1 shows 59 and waits, 60 shows 0 and polls, and 61 reports 101.
      public void run() {
         PollingEvents proxy = null;
         if (pollingListenerRef != null) {
            proxy = pollingListenerRef.get();
         }

         // A polling listener that reports itself inactive ends the loop: polling stops and the
         // dialog is cancelled without posting another run.
         if (proxy != null && !proxy.isActive()) {
            proxy.stop();
            InAppPaymentDialog.this.cancel();
         } else {
            if (timerText != null) {
               timerText.setText(String.valueOf(60 - counter));
            }

            if (counter > 60 || counter % 2 == 0) {
               if (isCompleted()) {
                  // Status is set to Completed before showResult() because applyResult() reads it.
                  // Completed keeps a 101 result from starting a new countdown, clears the message
                  // for some results, and hides the divider.
                  status = "Completed";
                  InAppPaymentDialog.InAppResultWrapper wrapper = new InAppPaymentDialog.InAppResultWrapper();
                  wrapper.resultCode = 100;
                  wrapper.transactionId = transactionId;
                  wrapper.isSuccess = true;
                  InAppPaymentDialog.this.showResult(wrapper);
               } else if (isFailed()) {
                  status = "Completed";
                  InAppPaymentDialog.InAppResultWrapper wrapper = new InAppPaymentDialog.InAppResultWrapper();
                  wrapper.resultCode = 103;
                  wrapper.showExtraLayout = true;
                  InAppPaymentDialog.this.showResult(wrapper);
               } else if (counter > 60) {
                  status = "Completed";
                  InAppPaymentDialog.InAppResultWrapper wrapper = new InAppPaymentDialog.InAppResultWrapper();
                  wrapper.resultCode = 101;
                  wrapper.transactionId = transactionId;
                  InAppPaymentDialog.this.showResult(wrapper);
               } else {
                  if (proxy != null) {
                     proxy.onPoll(transactionId);
                  }

                  handler.postDelayed(this, 1000L);
               }
            } else {
               handler.postDelayed(this, 1000L);
            }

            ++counter;
         }
      }
   };
   /**
    * One listener serves every clickable view and branches on the view id. Action callbacks run
    * before the dialog's own reaction, so a listener still sees the dialog showing.
    */
   private View.OnClickListener clickListener = new View.OnClickListener() {
      public void onClick(View v) {
         ActionListener proxy = null;
         if (actionListenerRef != null && actionListenerRef.get() != null) {
            proxy = actionListenerRef.get();
         }

         int id = v.getId();
         if (id == ViewIds.primaryButton) {
            if (proxy != null) {
               proxy.onPrimaryClick();
            }

            // Disabled after the callback, so repeated taps cannot fire onPrimaryClick() a second
            // time.
            primaryButton.setEnabled(false);
         } else if (id == ViewIds.bottomLayout) {
            if (proxy != null) {
               proxy.onBottomClick();
            }

            // release() drops the action and progress listener refs before dismissing, so no later
            // callback reaches them.
            InAppPaymentDialog.this.release();
         } else if (id == ViewIds.secondaryButton) {
            if (proxy != null) {
               proxy.onSecondaryClick();
            }

            InAppPaymentDialog.this.release();
         } else if (id == ViewIds.helpText) {
            try {
               // Opens a mail app with a SENDTO intent built from the support address string. If
               // no app can handle it, a toast is shown and the ActivityNotFoundException goes no
               // further.
               Uri uri = Uri.parse(InAppPaymentDialog.this.getContext().getString(StringIds.supportEmailUri));
               Intent intent = new Intent("android.intent.action.SENDTO", uri);
               // startActivity needs FLAG_ACTIVITY_NEW_TASK when the dialog's
               // context is not an Activity.
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               InAppPaymentDialog.this.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
               String message = InAppPaymentDialog.this.getContext().getString(StringIds.noEmailAppMessage);
               Utils.showToast(InAppPaymentDialog.this.getContext(), message);
            }
         } else if (id == ViewIds.tertiaryButton) {
            if (proxy != null) {
               proxy.onTertiaryClick();
            }
         } else if (id == ViewIds.retryButton) {
            // Retry uses its own listener ref, which release() leaves in place.
            if (retryListenerRef != null && retryListenerRef.get() != null) {
               retryListenerRef.get().onRetry();
            }
         }

      }
   };

   // Sets the message and sizes the line count to fit the dialog's width.
   private void fitTextLines(String text) {
      messageText.setText(text);
      Rect bounds = new Rect();
      Paint textPaint = new Paint();
      textPaint.setTextSize(messageText.getTextSize());
      textPaint.setTextAlign(Paint.Align.CENTER);
      int textLength = text.length();
      // Measures the whole string with a paint at the message view's text size. The text must be
      // non-null, which showMessage() ensures by calling this only for non-empty text.
      textPaint.getTextBounds(text, 0, textLength, bounds);
      int textWidth = bounds.width();
      if (getWindow() != null) {
         int screenWidth = getWindow().getDecorView().getMeasuredWidth();
         // Usable width is the decor view's measured width minus the message view's left and right
         // padding, so this relies on the window having been laid out already.
         int processedTextLength = screenWidth - messageText.getPaddingLeft() - messageText.getPaddingRight();
         // Line count is the ceiling of text width over usable width: 900 px of text in 400 px
         // gives 2 full lines plus 1 for the 100 px remainder, so 3 lines.
         int lines = textWidth / processedTextLength;
         messageText.setLines(lines + (textWidth % processedTextLength != 0 ? 1 : 0));
      }

   }

   /**
    * Compared case-insensitively with Completed and Failed. It is set from outside through
    * setStatus(), and set to Completed by the countdown before it shows a final result.
    */
   private String status = "Pending";

   /**
    * When changes apply at once, codes 100, 102 and 104 show the views and every other code hides
    * them. With wasProcessed true, the code and views go to the animation queue unchanged instead.
    * Example: during initViews(), code 105 on the primary button hides it at once.
    */
   private void setViewsVisibility(boolean wasProcessed, int delay, View... views) {
      if (wasProcessed) {
         viewHelper.enqueueWithDefaultDelay(delay, views);
      } else if (delay != 100 && delay != 104 && delay != 102) {
         View[] viewArray = views;
         int count = views.length;

         for(int index = 0; index < count; ++index) {
            View v = viewArray[index];
            v.setVisibility(View.GONE);
         }
      } else {
         View[] viewArray = views;
         int count = views.length;

         for(int index = 0; index < count; ++index) {
            View v = viewArray[index];
            v.setVisibility(View.VISIBLE);
         }
      }

   }

   /**
    * Clears and nulls the action and progress listener refs, then dismisses. The polling and retry
    * refs stay as they are.
    */
   private void release() {
      if (actionListenerRef != null) {
         actionListenerRef.clear();
      }

      actionListenerRef = null;
      if (resultListenerRef != null) {
         resultListenerRef.clear();
      }

      resultListenerRef = null;
      this.dismiss();
   }

   /**
    * Non-empty text is fitted and shown with code 100; null or empty text hides the message with
    * code 101.
    */
   private void showMessage(boolean wasProcessed, String dialogMessage) {
      if (!TextUtils.isEmpty(dialogMessage)) {
         this.fitTextLines(dialogMessage);
         this.setViewsVisibility(wasProcessed, 100, messageText);
      } else {
         this.setViewsVisibility(wasProcessed, 101, messageText);
      }

   }

   private boolean isFailed() {
      return "Failed".equalsIgnoreCase(status);
   }

   private boolean isCompleted() {
      return "Completed".equalsIgnoreCase(status);
   }

   /**
    * Draws the starting summary without animation: the progress bar and status text are hidden and
    * the primary button is shown. Flow 101 swaps the status title, and flow 102 shows each reason
    * row only when its value is non-empty.
    */
   private void showNormalState() {
      statusText.setText(titleRes);
      progressBar.setVisibility(View.GONE);
      statusText.setVisibility(View.GONE);
      primaryButton.setVisibility(View.VISIBLE);
      titleText.setText(message);
      subtitleText.setText(subMessage);
      // The amount is passed through the amountFormat string; with the Builder default it formats
      // "0".
      amountText.setText(getContext().getResources().getString(StringIds.amountFormat, amount));
      if (flowType == 101) {
         statusTitleText.setText(StringIds.alternateFlowTitle);
      } else if (flowType == 102) {
         if (!TextUtils.isEmpty(reference)) {
            reasonLayout1.setVisibility(View.VISIBLE);
            reasonText1.setText(getContext().getString(StringIds.amountFormat, reference));
         }

         if (!TextUtils.isEmpty(extra)) {
            reasonLayout2.setVisibility(View.VISIBLE);
            reasonText2.setText(getContext().getString(StringIds.amountFormat, extra));
         }
      }

      if (!TextUtils.isEmpty(detail)) {
         footnoteText.setVisibility(View.VISIBLE);
         footnoteText.setText(detail);
      }

   }

   /**
    * When the dialog was built directly in PROGRESS_STATE, showNormalState() never ran, so the
    * texts are filled in first. Then the subtitle is hidden, the title is shaped by flow type, and
    * the status text and progress bar replace the primary button.
    */
   private void showProgressState(boolean wasProcessed) {
      if (state == PaymentState.PROGRESS_STATE) {
         titleText.setText(message);
         subtitleText.setText(subMessage);
         amountText.setText(getContext().getResources().getString(StringIds.amountFormat, amount));
         reasonText2.setText(getContext().getString(StringIds.amountFormat, extra));
         // 0 is View.VISIBLE, so the footnote is set only when it is not already showing.
         if (!TextUtils.isEmpty(detail) && footnoteText.getVisibility() != 0) {
            footnoteText.setVisibility(View.VISIBLE);
            footnoteText.setText(detail);
         }
      }

      this.setViewsVisibility(wasProcessed, 101, subtitleText);
      if (flowType == 101) {
         // Flow 101 merges both texts: message Pay and subMessage Wallet give Pay (Wallet). With
         // one of them empty the other is used, and with both empty the title is hidden.
         if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(subMessage)) {
            titleText.setText(message + " (" + subMessage + ")");
         } else if (!TextUtils.isEmpty(message) || !TextUtils.isEmpty(subMessage)) {
            if (TextUtils.isEmpty(message)) {
               titleText.setText(subMessage);
            } else if (TextUtils.isEmpty(subMessage)) {
               titleText.setText(message);
            }
         } else {
            this.setViewsVisibility(wasProcessed, 101, titleText);
         }
      } else if (flowType == 102) {
         // Flow 102 puts the reference in the amount field and hides both reason rows.
         amountText.setText(getContext().getResources().getString(StringIds.amountFormat, reference));
         this.setViewsVisibility(wasProcessed, 101, reasonLayout1);
         this.setViewsVisibility(wasProcessed, 101, reasonLayout2);
      } else {
         this.setViewsVisibility(wasProcessed, 101, titleText);
      }

      statusText.setText(progressRes);
      this.setViewsVisibility(wasProcessed, 100, statusText);
      progressBar.setVisibility(View.VISIBLE);
      // Code 105 hides the primary button. The bottom layout goes INVISIBLE rather than GONE, so
      // it keeps its space.
      this.setViewsVisibility(wasProcessed, 105, primaryButton);
      bottomLayout.setVisibility(View.INVISIBLE);
      // Runs the changes queued above when wasProcessed is true.
      viewHelper.startQueue(null);
      ProgressListener progressListener = null;
      if (resultListenerRef != null) {
         progressListener = resultListenerRef.get();
      }

      if (progressListener != null) {
         progressListener.onProgressShown();
      }

   }

   /**
    * The countdown reads this on its next check; Completed or Failed, in any letter case, ends it
    * there.
    */
   public void setStatus(String status) {
      this.status = status;
   }

   /**
    * Stops the polling listener and removes every pending run and message from the handler, which
    * ends the countdown. The dialog stays open.
    */
   public void stopTimer() {
      PollingEvents proxy = null;
      if (pollingListenerRef != null) {
         proxy = pollingListenerRef.get();
      }

      if (proxy != null) {
         proxy.stop();
      }

      if (handler != null) {
         handler.removeCallbacksAndMessages(null);
      }

   }

   /**
    * Called once from the constructor, so the layout is inflated and the views are bound when
    * create() returns, before the dialog is shown. Neither the back key nor an outside tap closes
    * it.
    */
   public void initViews() {
      // FEATURE_NO_TITLE must be requested before setContentView.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.setContentView(LayoutIds.inAppPaymentDialog);
      Window window = this.getWindow();
      if (window != null) {
         window.setWindowAnimations(android.R.style.Animation_Dialog);
         window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      }

      this.setCanceledOnTouchOutside(false);
      this.setCancelable(false);
      ImageView imageView = this.findViewById(ViewIds.headerImage);
      // The header image is shown for any non-empty header text and otherwise kept INVISIBLE, so
      // its space remains; the text itself is not put into any view.
      if (!TextUtils.isEmpty(headerText)) {
         imageView.setVisibility(View.VISIBLE);
      } else {
         imageView.setVisibility(View.INVISIBLE);
      }

      imageView = this.findViewById(ViewIds.iconImage);
      // An empty URL is replaced with a fixed non-URL string, so Glide is still called and the
      // placeholder chosen below stays in view.
      String uri = imageUrl;
      if (TextUtils.isEmpty(imageUrl)) {
         uri = "NON_URL_FOR_FAILURE";
      }

      // Placeholder order: a bitmap is used before a drawable, and a drawable before the icon
      // resource id.
      Drawable defaultDrawable = null;
      if (bitmap != null) {
         defaultDrawable = new BitmapDrawable(this.getContext().getResources(), bitmap);
      } else if (drawable != null) {
         defaultDrawable = drawable;
      } else {
         defaultDrawable = ContextCompat.getDrawable(this.getContext(), iconRes);
      }

      Glide.with(imageView).load(uri).apply(RequestOptions.placeholderOf(defaultDrawable)).into(imageView);
      viewHelper = new ViewAnimationQueue(this.getContext());
      titleText = this.findViewById(ViewIds.titleText);
      subtitleText = this.findViewById(ViewIds.subtitleText);
      amountText = this.findViewById(ViewIds.amountText);
      statusTitleText = this.findViewById(ViewIds.statusTitleText);
      statusText = this.findViewById(ViewIds.statusText);
      messageText = this.findViewById(ViewIds.messageText);
      resultText = this.findViewById(ViewIds.resultText);
      errorText = this.findViewById(ViewIds.errorText);
      progressBar = this.findViewById(ViewIds.progressBar);
      footnoteText = this.findViewById(ViewIds.footnoteText);
      primaryButton = this.findViewById(ViewIds.primaryButton);
      secondaryButton = this.findViewById(ViewIds.secondaryButton);
      bottomLayout = this.findViewById(ViewIds.bottomLayout);
      tertiaryButton = this.findViewById(ViewIds.tertiaryButton);
      successLayout = this.findViewById(ViewIds.successLayout);
      helpText = this.findViewById(ViewIds.helpText);
      extraLayout = this.findViewById(ViewIds.extraLayout);
      errorLayout = this.findViewById(ViewIds.errorLayout);
      infoLayout = this.findViewById(ViewIds.infoLayout);
      divider = this.findViewById(ViewIds.divider);
      timerText = this.findViewById(ViewIds.timerText);
      reasonLayout1 = this.findViewById(ViewIds.reasonLayout1);
      reasonText1 = this.findViewById(ViewIds.reasonText1);
      reasonLabel = this.findViewById(ViewIds.reasonLabel);
      reasonLayout2 = this.findViewById(ViewIds.reasonLayout2);
      reasonText2 = this.findViewById(ViewIds.reasonText2);
      retryButton = this.findViewById(ViewIds.retryButton);
      hintText = this.findViewById(ViewIds.hintText);
      primaryButton.setOnClickListener(clickListener);
      bottomLayout.setOnClickListener(clickListener);
      secondaryButton.setOnClickListener(clickListener);
      helpText.setOnClickListener(clickListener);
      tertiaryButton.setOnClickListener(clickListener);
      retryButton.setOnClickListener(clickListener);
      // The layout's label stays unless the caller set one through the Builder.
      if (primaryTextRes != StringIds.defaultPrimaryText) {
         primaryButton.setText(primaryTextRes);
      }
      // RESULT_STATE draws nothing here; results arrive only through applyResult().
      if (state == PaymentState.NORMAL_STATE) {
         this.showNormalState();
      } else if (state == PaymentState.PROGRESS_STATE) {
         this.showProgressState(false);
      }

   }

   /**
    * Animated form of the progress view, for a dialog that is already built.
    */
   public void showProgress() {
      this.showProgressState(true);
   }

   /**
    * Animated form of applyResult().
    */
   public void showResult(InAppResultWrapper result) {
      this.applyResult(result, true);
   }

   /**
    * Builds the result view in order: transaction and error rows, success-only rows by flow type,
    * the action buttons and divider, then the status text and icon by result code, and last the
    * message. With wasProcessed true, startQueue() at the end runs everything queued.
    */
   public void applyResult(InAppResultWrapper result, boolean wasProcessed) {
      progressBar.setVisibility(View.GONE);
      String formattedText;
      if (!TextUtils.isEmpty(result.transactionId)) {
         resultText.setText(result.transactionId);
         this.setViewsVisibility(wasProcessed, 100, successLayout);
      }

      if (!TextUtils.isEmpty(result.errorText)) {
         // An error replaces the info panel with the error row, whose text goes through
         // amountFormat.
         this.setViewsVisibility(wasProcessed, 101, infoLayout);
         formattedText = getContext().getResources().getString(StringIds.amountFormat, result.errorText);
         errorText.setText(formattedText);
         this.setViewsVisibility(wasProcessed, 100, errorLayout);
      }

      if (result.isSuccess) {
         if (flowType == 100) {
            statusTitleText.setText(StringIds.successFlowTitle);
            if (!TextUtils.isEmpty(amount)) {
               formattedText = getContext().getString(StringIds.amountFormat, amount);
               amountText.setText(formattedText);
            }
         } else if (flowType == 102) {
            reasonLabel.setText(StringIds.successReasonLabel);
            if (!TextUtils.isEmpty(amount)) {
               formattedText = getContext().getString(StringIds.amountFormat, amount);
               reasonText1.setText(formattedText);
            }

            this.setViewsVisibility(wasProcessed, 100, reasonLayout1);
            this.setViewsVisibility(wasProcessed, 100, reasonLayout2);
            this.setViewsVisibility(wasProcessed, 101, infoLayout);
         }
      }

      int drawableRes;
      // For result 100, the extra layout is later hidden directly, which overrides this flag.
      if (result.showExtraLayout) {
         this.setViewsVisibility(wasProcessed, 100, extraLayout);
      }

      // Without a secondary action, the secondary button is queued to show with code 104, and only
      // when it is not already VISIBLE.
      if (result.showSecondaryAction) {
         this.setViewsVisibility(wasProcessed, 100, tertiaryButton);
         bottomLayout.setVisibility(View.VISIBLE);
      } else {
         tertiaryButton.setVisibility(View.GONE);
         bottomLayout.setVisibility(View.INVISIBLE);
         if (secondaryButton.getVisibility() != 0) {
            this.setViewsVisibility(wasProcessed, 104, secondaryButton);
         }
      }

      // The divider shown while polling is hidden once the status is Completed.
      if (divider.getVisibility() == 0 && status.equalsIgnoreCase("Completed")) {
         this.setViewsVisibility(wasProcessed, 101, divider);
      }

      // Codes other than 100, 101 and 103 leave the status text and icon unchanged.
      switch(result.resultCode) {
         case 100:
            statusText.setText(successRes);
            drawableRes = ResourceIdTable.successIcon;

            statusText.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
            extraLayout.setVisibility(View.GONE);
            // Once the status is Completed, the caller's message is cleared, so the message view
            // is hidden.
            if (status.equalsIgnoreCase("Completed")) {
               result.dialogMessage = null;
            }
            break;
         case 101:
            // A pending result with a polling listener and a transaction id either starts polling
            // or, when the status is already Completed (as after a timeout), shows the final
            // pending text. Without both, it just shows the pending text.
            if (pollingListenerRef != null && !TextUtils.isEmpty(result.transactionId)) {
               if (status.equalsIgnoreCase("Completed")) {
                  if (flowType == 100) {
                     result.dialogMessage = this.getContext().getString(StringIds.completedPendingMessage);
                  } else {
                     result.dialogMessage = null;
                  }

                  statusText.setText(pendingRes);
               } else {
                  // Starting to poll: the transaction id is saved for onPoll(), the status reads
                  // as in progress, and a pending message is chosen by flow.
                  this.setViewsVisibility(wasProcessed, 100, divider);
                  transactionId = result.transactionId;
                  statusText.setText(progressRes);
                  if (flowType == 102) {
                     result.dialogMessage = this.getContext().getString(StringIds.splitPendingMessage);
                  } else {
                     result.dialogMessage = this.getContext().getString(StringIds.pendingMessage);
                  }

                  // The Runnable is removed from the old handler before a new one is made, so only
                  // one countdown chain runs; its counter carries over.
                  if (handler != null) {
                     handler.removeCallbacks(timerRunnable);
                  }

                  handler = new Handler();
                  handler.post(timerRunnable);
               }
            } else {
               statusText.setText(pendingRes);
            }

            drawableRes = ResourceIdTable.pendingIcon;

            statusText.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
            break;
         case 103:
            statusText.setText(errorRes);
            drawableRes = ResourceIdTable.failureIcon;

            statusText.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
            // After a failure once the status is Completed, flows other than 100 drop the message.
            if (status.equalsIgnoreCase("Completed") && flowType != 100) {
               result.dialogMessage = null;
            }
      }

      // The message is shown only if dialogMessage is still non-empty after the overrides above.
      this.showMessage(wasProcessed, result.dialogMessage);
      viewHelper.startQueue(null);
      ProgressListener progressListener = null;
      if (resultListenerRef != null) {
         progressListener = resultListenerRef.get();
      }

      if (progressListener != null) {
         progressListener.onResultShown();
      }

   }

   /**
    * Switches straight, without animation, to an informational view: in-progress status with no
    * icon, all four action controls hidden, the raw amount without amountFormat, and the info
    * panel and progress bar shown. Flow 101 gets its own status title; other flows share the
    * default one.
    */
   public void showInfoState() {
      statusText.setText(progressRes);
      statusText.setCompoundDrawables(null, null, null, null);
      messageText.setVisibility(View.GONE);
      if (!TextUtils.isEmpty(detail)) {
         footnoteText.setVisibility(View.VISIBLE);
      }

      primaryButton.setVisibility(View.GONE);
      secondaryButton.setVisibility(View.GONE);
      bottomLayout.setVisibility(View.INVISIBLE);
      tertiaryButton.setVisibility(View.GONE);
      amountText.setText(amount);
      if (flowType == 101) {
         statusTitleText.setText(StringIds.alternateFlowTitle);
      } else if (flowType == 102) {
         statusTitleText.setText(StringIds.defaultFlowTitle);
      } else {
         statusTitleText.setText(StringIds.defaultFlowTitle);
      }

      successLayout.setVisibility(View.GONE);
      extraLayout.setVisibility(View.GONE);
      errorLayout.setVisibility(View.GONE);
      infoLayout.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.VISIBLE);
   }

   public void setRetryListener(RetryListener listener) {
      // Held weakly: the caller must keep the listener itself, or retry taps do nothing.
      retryListenerRef = new WeakReference(listener);
   }

   public void setPollingListener(PollingEvents listener) {
      // The countdown polls and checks isActive() through this listener. It must be set before a
      // pending result with a transaction id arrives, or polling does not start.
      pollingListenerRef = new WeakReference(listener);
   }

   public void setActionListener(ActionListener listener) {
      // Held weakly like the other listeners, so the caller must keep its own reference.
      actionListenerRef = new WeakReference(listener);
   }

   /**
    * Copies the Builder's values and builds the views at once, so Builder changes made after
    * create() do not affect this dialog.
    */
   private InAppPaymentDialog(Context context, Builder builder) {
      super(context);
      flowType = builder.flowType;
      state = builder.state;
      iconRes = builder.iconRes;
      drawable = builder.drawable;
      imageUrl = builder.imageUrl;
      bitmap = builder.bitmap;
      headerText = builder.headerText;
      titleRes = builder.titleRes;
      progressRes = builder.progressRes;
      successRes = builder.successRes;
      errorRes = builder.errorRes;
      pendingRes = builder.pendingRes;
      primaryTextRes = builder.primaryTextRes;
      message = builder.message;
      subMessage = builder.subMessage;
      detail = builder.detail;
      amount = builder.amount;
      extra = builder.extra;
      reference = builder.reference;
      this.initViews();
   }

   /**
    * Collects settings, with defaults from its constructor: flow 100, NORMAL_STATE, the default
    * icon and string ids, and "0" for the amount, extra and reference.
    */
   public static final class Builder {
      private int flowType;
      private String amount;
      private String extra;
      private String detail;
      private String reference;
      private PaymentState state;
      private int titleRes;
      private int progressRes;
      private int successRes;
      private int errorRes;
      private int pendingRes;
      private int primaryTextRes;
      private int secondaryTextRes;
      private String headerText;
      private String subMessage;
      private String message;

      public Builder setFlowType(int type) {
         this.flowType = type;
         return this;
      }

      public Builder setAmount(String amount) {
         this.amount = amount;
         return this;
      }

      /**
       * Each id replaces its default only if Utils.isValidResId() accepts it, so a rejected id
       * leaves the default in place.
       */
      public Builder setResourceIds(int titleId, int progressId, int successId, int errorId, int pendingId) {
         if (Utils.isValidResId(titleId)) {
            this.titleRes = titleId;
         }

         if (Utils.isValidResId(progressId)) {
            this.progressRes = progressId;
         }

         if (Utils.isValidResId(successId)) {
            this.successRes = successId;
         }

         if (Utils.isValidResId(errorId)) {
            this.errorRes = errorId;
         }

         if (Utils.isValidResId(pendingId)) {
            this.pendingRes = pendingId;
         }

         return this;
      }

      public Builder setPrimaryTextRes(int primaryTextRes) {
         // initViews() applies this only when it differs from the default primary text id.
         this.primaryTextRes = primaryTextRes;
         return this;
      }

      public Builder setHeaderText(String text) {
         this.headerText = text;
         return this;
      }

      public Builder setMessage(String message, String subMessage) {
         this.message = message;
         this.subMessage = subMessage;
         return this;
      }

      public Builder setDetail(String detail) {
         this.detail = detail;
         return this;
      }

      public Builder setState(PaymentState state) {
         this.state = state;
         return this;
      }

      public Builder setIconRes(int resId) {
         this.iconRes = resId;
         return this;
      }

      public Builder setBitmap(Bitmap bitmap) {
         this.bitmap = bitmap;
         return this;
      }

      public Builder setDrawable(BitmapDrawable drawable) {
         this.drawable = drawable;
         return this;
      }

      public Builder setImageUrl(String imageUrl) {
         this.imageUrl = imageUrl;
         return this;
      }

      public InAppPaymentDialog create(Context context) {
         // Returns null for a null context instead of building a dialog.
         return context != null ? new InAppPaymentDialog(context, this) : null;
      }

      private int iconRes;
      private BitmapDrawable drawable;
      private Bitmap bitmap;
      private String imageUrl;

      public Builder() {
         this.flowType = 100;
         this.state = PaymentState.NORMAL_STATE;
         this.iconRes = ResourceIdTable.defaultIcon;
         this.titleRes = StringIds.defaultTitle;
         this.progressRes = StringIds.defaultProgressText;
         this.successRes = StringIds.defaultSuccessText;
         this.errorRes = StringIds.defaultFailureText;
         this.pendingRes = StringIds.defaultPendingText;
         this.primaryTextRes = StringIds.defaultPrimaryText;
         this.secondaryTextRes = StringIds.pendingMessage;
         this.amount = "0";
         this.extra = "0";
         this.reference = "0";
      }
   }

   /**
    * Called on retry-button taps; release() does not clear this listener.
    */
   public interface RetryListener {
      void onRetry();
   }

   /**
    * Primary taps leave the dialog open with the button disabled; bottom and secondary taps
    * dismiss it after the callback; tertiary taps only notify.
    */
   public interface ActionListener {
      void onPrimaryClick();

      void onBottomClick();

      void onSecondaryClick();

      void onTertiaryClick();
   }

   /**
    * onProgressShown() fires at the end of showProgressState(), and onResultShown() at the end of
    * applyResult().
    */
   public interface ProgressListener {
      void onProgressShown();

      void onResultShown();
   }

   /**
    * The result codes applyResult() acts on are 100 success, 101 pending and 103 failure.
    * dialogMessage may be replaced or cleared there before it is shown.
    */
   public static class InAppResultWrapper {
      public int resultCode;
      public String errorText;
      public String transactionId;
      public boolean isSuccess;
      public boolean showSecondaryAction;
      public String dialogMessage;
      public String subMessage;
      public boolean showExtraLayout;
   }

   /**
    * Starting state chosen in the Builder; initViews() draws only the first two.
    */
   public static enum PaymentState {
      NORMAL_STATE,
      PROGRESS_STATE,
      RESULT_STATE;
   }
}
