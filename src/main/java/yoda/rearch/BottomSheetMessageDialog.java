package yoda.rearch;

import android.content.Context;

/**
 * The bottom sheet message dialog under the name most screens use for it; all of its work is done
 * by DialogHelper, whose listener types it shares.
 */
public class BottomSheetMessageDialog extends DialogHelper {

    public BottomSheetMessageDialog(Context context, boolean vertical) {
        super(context, vertical);
    }

    public BottomSheetMessageDialog(Context context) {
        super(context);
    }
}
