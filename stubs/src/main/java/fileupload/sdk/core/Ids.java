/*
 * Stand-in for the document upload SDK (fileupload.sdk.core / upload.lib.core), which is not in the tree and not
 * served: the capture and review screens of com.lorvinor.fileupload read its request models, helpers and resource
 * holders. Written from those callers.
 */
package fileupload.sdk.core;

import com.lorvinor.customer.R;

/** View ids of the capture screen and its info sheet. */
public final class Ids {
    public static final int maskView = R.id.maskView;
    public static final int focusHint = R.id.focusHint;
    public static final int galleryImage = R.id.galleryImage;
    public static final int gallery = R.id.gallery;
    public static final int flashButton = R.id.flashButton;
    public static final int cameraButton = R.id.cameraButton;
    public static final int backView = R.id.backView;
    public static final int infoIcon = R.id.infoIcon;
    public static final int permissionLayout = R.id.permissionLayout;
    public static final int cameraPreviewView = R.id.cameraPreviewView;
    public static final int stepText = R.id.stepText;
    public static final int scanText = R.id.scanText;
    public static final int doneButton = R.id.doneButton;
    public static final int infoHeader = R.id.infoHeader;
    public static final int message = R.id.message;
    public static final int notesInfo = R.id.notesInfo;

    private Ids() {
    }
}
