/*
 * Shares a link with a quote through the share SDK's MessageDialog. The text and url are read from
 * the bundle only when the share type is 1. When no url is present or the dialog cannot show link
 * content, a one-button error dialog is shown instead. action casts the inherited mContext to
 * Activity, so it must be one.
 */
package com.lorvinor.customer.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.lorvinor.customer.R;

public class MessengerShareAction extends ShareAction {

  public MessengerShareAction(Context mContext) {
    super(mContext);
  }


  /**
   * Builds the dialog from a layout with a header, a message and an OK button that dismisses it.
   * Nothing is shown if the inflater service is unavailable.
   */
  private void showErrorDialog(String message, String hdr) {
    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    if (inflater != null) {
      final View dialogView = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
      final AlertDialog alertDialog = new AlertDialog.Builder(mContext).setView(dialogView)
          .create();
      TextView headerText = (TextView) dialogView.findViewById(R.id.item_header);
      headerText.setText(hdr);
      ((TextView) dialogView.findViewById(R.id.item_message)).setText(message);
      ((View) dialogView.findViewById(R.id.button_ok))
          .setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
              alertDialog.dismiss();
            }
          });
      alertDialog.show();
    }
  }

  @Override
  public void action(String pkgName, int mShareTyp, Bundle data) {
    PreferenceManager.getDefaultSharedPreferences(mContext);
    String aborURL = "";
    String aborMessage = "";
    if (mShareTyp == 1) {
      aborMessage = data.getString("text");
      aborURL = data.getString("url");

    }
    // Both a missing url and an unavailable share dialog end in the same "not found" message.
    if (aborURL == null || !MessageDialog.canShow(ShareLinkContent.class)) {
      showErrorDialog(mContext.getString(R.string.fbmessenger_not_found),
          mContext.getString(R.string.sorry_header));
      return;
    }
    final ShareLinkContent linkContent = new ShareLinkContent.Builder()
            .setContentUrl(Uri.parse(aborURL))
            .setQuote(aborMessage)
            .build();
    // Throws ClassCastException if the context is not an Activity.
    MessageDialog dialog = new MessageDialog((Activity) mContext);
    dialog.show(linkContent);

  }

}
