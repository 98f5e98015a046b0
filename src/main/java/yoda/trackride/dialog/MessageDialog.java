package yoda.trackride.dialog;

import android.content.Context;

import yoda.trackride.bottomsheetdialog.BottomMessageDialog;

/**
 * A message with an OK button, shown in the bottom message sheet.
 */
public class MessageDialog {

    private final BottomMessageDialog dialog;

    public MessageDialog(Context context) {
        dialog = new BottomMessageDialog(context);
    }

    public void show(String title, String message) {
        dialog.showOk(title, message);
    }

    public void show(String title, String message, int iconRes) {
        dialog.showOkWithIcon(title, message, iconRes);
    }
}
