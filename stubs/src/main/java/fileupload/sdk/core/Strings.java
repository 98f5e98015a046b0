/*
 * Stand-in for the document upload SDK (fileupload.sdk.core / upload.lib.core), which is not in the tree and not
 * served: the capture and review screens of com.lorvinor.fileupload read its request models, helpers and resource
 * holders. Written from those callers.
 */
package fileupload.sdk.core;

import com.lorvinor.customer.R;

/** Texts of the capture screen. */
public final class Strings {
    public static final int invalid_data_format = R.string.invalid_data_format;
    public static final int camera_required_text = R.string.camera_required_text;

    private Strings() {
    }
}
