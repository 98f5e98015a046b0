/*
 * Stand-in for the document upload SDK (fileupload.sdk.core / upload.lib.core), which is not in the tree and not
 * served: the capture and review screens of com.lorvinor.fileupload read its request models, helpers and resource
 * holders. Written from those callers.
 */
package fileupload.sdk.core;

import com.lorvinor.customer.R;

/** Layouts of the capture screen and its info sheet. */
public final class Layouts {
    public static final int layout_camera = R.layout.layout_camera;
    public static final int review_info_sheet = R.layout.review_info_sheet;
    public static final int review_info_sheet_item = R.layout.review_info_sheet_item;

    private Layouts() {
    }
}
