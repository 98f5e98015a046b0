/*
 * Shows a bottom-sheet prompt for a credit soft block, built from SoftBlockAttributes, and passes
 * the user's choice to a SoftBlockCallback. The constructor inflates one content view, fills the
 * header, message and two buttons from the UI config, and wires the click handlers. Each later
 * show() puts that same view into a new BottomSheetDialog. Clear dues locks the sheet and shows a
 * loader before calling onClearDues, while skip dismisses the sheet first and then calls
 * onSkipAndBook. saveSoftBlockState and trackCardShown are separate helpers the caller uses to
 * record that the block was shown.
 */
package yoda.rearch.olacreditsoftblock.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.olamoneyrest.core.KYCActivity;
import com.lorvinor.olamoneyrest.models.SoftBlockAttributes;
import com.lorvinor.olamoneyrest.models.SoftBlockUiConfig;

import daltetia.loaders.NoCabsLoader;
import daltetia.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;
import yoda.utils.ObjectsUtils;
import yoda.utils.datetime.EpochClock;

public class CreditsSoftBlockFragment {
  private BottomSheetDialog dialog;
  private View contentView;
  private AppCompatTextView clearDueBtn;
  private NoCabsLoader loader;
  private Context context;
  private SoftBlockAttributes softBlockAttributes;
  private final SoftBlockCallback softBlockCallback;
  private AppCompatTextView skipBtn;

  public CreditsSoftBlockFragment(Context context,
                                  SoftBlockAttributes softBlockAttributes,
                                  SoftBlockCallback softBlockCallback) {
    this.context = context;
    this.softBlockAttributes = softBlockAttributes;
    this.softBlockCallback = softBlockCallback;
    // Created here so dismissDialog and clearDues have a non-null dialog before the first show(),
    // which replaces it.
    this.dialog = new BottomSheetDialog(context, R.style.bottomSheetDialogStyle);
    View contentView = LayoutInflater.from(context).inflate(R.layout.layout_new_credit_softblock, null);
    this.contentView = contentView;
    TextView header = contentView.findViewById(com.razorpay.R.id.title);
    TextView desc = contentView.findViewById(R.id.desc);
    // The message text is tappable: the URL is read at click time and, only when it is non-empty,
    // passed as the "url" extra to KYCActivity; otherwise the tap does nothing.
    desc.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (Utils.isNotEmpty(getTexActionUrl())) {
          Intent intent = new Intent(context, KYCActivity.class);
          intent.putExtra("url", getTexActionUrl());
          // If KYCActivity is already in the task, CLEAR_TOP closes the activities above it rather
          // than pushing a second copy.
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          context.startActivity(intent);
        }
      }
    });
    this.clearDueBtn = contentView.findViewById(R.id.clearDueBtn);
    this.loader = contentView.findViewById(R.id.loader);
    this.skipBtn = contentView.findViewById(R.id.skipBtn);
    final SoftBlockUiConfig uiConfigData = softBlockAttributes.softBlockUiConfig;
    // With no UI config, the header, message and both buttons keep what the layout defines; with
    // one, each button is shown only when its text is present.
    if (uiConfigData != null) {
      if (ObjectsUtils.isNonNull(uiConfigData.header))
        header.setText(uiConfigData.header.toString());
      if (ObjectsUtils.isNonNull(uiConfigData.message))
        desc.setText(uiConfigData.message);
      if (ObjectsUtils.isNonNull(uiConfigData.cta1Text)) {
        this.clearDueBtn.setVisibility(View.VISIBLE);
        this.clearDueBtn.setText(uiConfigData.cta1Text.toString());
      } else {
        this.clearDueBtn.setVisibility(View.GONE);
      }
      if (ObjectsUtils.isNonNull(uiConfigData.cta2Text)) {
        this.skipBtn.setVisibility(View.VISIBLE);
        this.skipBtn.setText(uiConfigData.cta2Text);
      } else {
        this.skipBtn.setVisibility(View.GONE);
      }
    }
    // Analytics.trackClick wraps each handler with its click event name and an empty HashMap
    // supplier for the event attributes.
    this.clearDueBtn.setOnClickListener(Analytics.trackClick("clear_dues_button_clicked", HashMap::new, v ->
        onClearDuesClick(v)));
    this.skipBtn.setOnClickListener(Analytics.trackClick("skip_and_book_button_clicked", HashMap::new, v ->
        onSkipClick(v)));
  }

  /**
   * Returns null when no UI config is set.
   */
  private String getTexActionUrl() {
    SoftBlockUiConfig uiConfig = this.softBlockAttributes.softBlockUiConfig;
    return uiConfig != null ? uiConfig.texActionUrl : null;
  }

  private void onClearDuesClick(View v) {
    clearDues();
  }

  private void onSkipClick(View v) {
    skipAndBook();
  }

  public View getContentView() {
    return contentView;
  }

  /**
   * Dismisses before notifying, so the callback runs with the sheet already closed; dismissDialog
   * does nothing if the sheet was not showing.
   */
  private void skipAndBook() {
    dismissDialog();
    if (softBlockCallback != null) {
      softBlockCallback.onSkipAndBook();
    }
  }

  /**
   * Puts the sheet into a busy state before onClearDues runs: the clear button is hidden and the
   * loader shown, back and outside taps no longer cancel, the views are disabled and the skip text
   * is greyed. Nothing here restores these views, so a later show() reuses them in this state.
   */
  private void clearDues() {
    clearDueBtn.setVisibility(View.GONE);
    loader.show();
    if (dialog != null) {
      dialog.setCanceledOnTouchOutside(false);
      dialog.setCancelable(false);
    }

   if (contentView != null)
    contentView.setEnabled(false);

    skipBtn.setTextColor(context.getResources().getColor(R.color.dk_black_36));
    if (softBlockCallback != null) {
      softBlockCallback.onClearDues();
    }
  }

  public void dismissDialog() {
    if (this.dialog.isShowing()) {
      this.dialog.dismiss();
    }
  }

  /**
   * Does nothing when contentView is null. The view is first removed from any earlier parent,
   * because a View can have only one parent and setContentView would otherwise throw.
   */
  public void show(DialogInterface.OnDismissListener dismissListener) {
    if (contentView != null) {
      dialog = new BottomSheetDialog(context, R.style.bottomSheetDialogStyle);
      dialog.setOnDismissListener(dismissListener);
      if (contentView.getParent() instanceof ViewGroup) {
        ((ViewGroup) contentView.getParent()).removeView(contentView);
      }
      dialog.setContentView(contentView);
      // Each new dialog starts cancelable again, even after clearDues turned cancelling off on the
      // previous one.
      dialog.setCanceledOnTouchOutside(true);
      dialog.setCancelable(true);
      dialog.show();
    }
  }

  /**
   * Reports the state from the argument, not from the attributes held by this instance.
   */
  public void trackCardShown(SoftBlockAttributes attributes) {
    Map<String, String> attrs = new HashMap<>();
    attrs.put("state", attributes.softBlockState);
    Analytics.trackEvent("Card Shown", attrs);
  }

  /**
   * Stores the current epoch time, the count plus one (a softBlockCount of 2 is saved as 3) and
   * the given state.
   */
  public void saveSoftBlockState(UserProfile userProfile, int softBlockCount, String softBlockState) {
    userProfile.setSoftBlockShownDate(EpochClock.now());
    userProfile.setPrefSoftBlockCount(softBlockCount + 1);
    userProfile.setPrefSoftBlockState(softBlockState);
  }

  /**
   * Receives the two button outcomes; with a null callback, both buttons only change the sheet.
   */
  public interface SoftBlockCallback {
    void onSkipAndBook();

    void onClearDues();
  }
}
