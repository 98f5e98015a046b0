/*
 * Stand-in for the document upload SDK (fileupload.sdk.core / upload.lib.core), which is not in the tree and not
 * served: the capture and review screens of com.lorvinor.fileupload read its request models, helpers and resource
 * holders. Written from those callers.
 */
package fileupload.sdk.core;

import com.lorvinor.customer.R;

/** Styles of the capture screen. */
public final class Styles {
    public static final int bottomSheetDialogStyle = R.style.bottomSheetDialogStyle;

    private Styles() {
    }
}
