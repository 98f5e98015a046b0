/*
 * Runs one photo step of a document-capture flow. It reads a JSON array of capture requests from
 * the launching intent's "data" extra, picks the request and picture for the current step, and
 * shows the camera preview under an overlay mask. The captured or gallery-picked image then goes
 * on to the review or crop screen. State travels between screens through the intent extras, which
 * are passed along whole, so the step number, saved image URIs and retry counter all live there.
 * Camera access depends on the runtime permission: onCreate requests it, onResume reopens the
 * camera when it is granted, and onPause releases it.
 */
package com.lorvinor.olamoneyrest.kyc;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.StyleIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.activities.BaseOMActivity;
import com.lorvinor.olamoneyrest.core.KYCActivity;
import com.lorvinor.olamoneyrest.core.bottomsheet.PLBottomSheetError;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class CameraActivity extends BaseOMActivity {

    private final static String tag = "CameraActivity";
    /**
     * Read from the "isFromPL" extra in onCreate and passed on to ReviewActivity; being static, it
     * keeps its last value across instances and is only overwritten when the extra is present.
     */
    public static boolean isFromPl = false;
    /**
     * True from creation until destruction, so screens resumed meanwhile know the capture flow is
     * still open.
     */
    public static boolean isRunning = false;
    PLBottomSheetError permissionSheet;
    private String requestType;
    private CaptureRequest currentRequest;
    private RectangleMask mask;
    private CameraPreview cameraPreview;
    private Camera camera;
    private View flashButton;
    private View shutterButton;
    /**
     * Whether the current picture allows the torch; reused to re-enable the flash button after a
     * preview restart or a failed save.
     */
    private boolean torchEnabled;
    /**
     * Set from the step's orientation; selects camera index 1 instead of 0 when the device has
     * more than one camera.
     */
    private boolean isLandscape;
    /**
     * Picture index within the current request (the step extra modulo 10); stepCount is that
     * request's number of pictures, and both are handed to FileUtil.saveImageUri.
     */
    private int stepIndex;
    private int stepCount;
    /**
     * True when the request carries other_flow_attr; such flows hide the step text and use a
     * bottom sheet instead of the in-layout permission panel.
     */
    private boolean otherFlowActive = false;
    /**
     * Set after a denial when Android will no longer show the permission dialog, which makes the
     * allow button open app settings instead.
     */
    private boolean permissionPermanentlyDenied;
    /**
     * Applies one picture's attributes to the screen: mask orientation, step and sub-info text,
     * document icon, gallery, torch and info-button state. The type argument is the request's
     * picture type with the step index appended, so picture type "pan" at step 0 becomes "pan0".
     * hideText forces the step text hidden even when the attributes supply some.
     */
    private void showStep(ImageCaptureAttributes attributes, String type, boolean hideText) {
        EventTagger.trackLandedOnPage(type, currentRequest.typeForEvent,
                currentRequest.sessionId, currentRequest.source);
        mask.setOrientation(attributes.getOrientation());
        Log.e("camera is_ori", " "+attributes.getOrientation());
        TextView stepTextView = (TextView) findViewById(ViewIds.stepText);

        if (TextUtils.isEmpty(attributes.stepText)) {
            stepTextView.setVisibility(View.INVISIBLE);
        } else {
            stepTextView.setText(attributes.stepText);
        }
        TextView sub_info_tv = (TextView) findViewById(ViewIds.subInfoText);
        try{
            ImageView themeIcon = (ImageView) findViewById(ViewIds.docTypeIcon);
            Log.e("Camera Exception _2", "docTypeIcon" + themeIcon);
            setDocTypeIcon(themeIcon, type);
        if(attributes.previewData!=null & attributes.previewData.subInfoText!=null & themeIcon!=null)
            sub_info_tv.setText(attributes.previewData.subInfoText);
        }catch(Exception e){
            Log.e("Camera Exception _2", e.toString());
        }


        if (mask != null) {
            // Posted so it runs after layout, when the close button's bottom and right edges are
            // measured; the mask header text is placed relative to them.
            mask.post(() -> updateMaskHeader(attributes));
        }

        ImageUtils.setViewEnabled(findViewById(ViewIds.galleryIcon), attributes.previewData.enableGallery);
        ImageUtils.setViewEnabled(findViewById(ViewIds.galleryLabel), attributes.previewData.enableGallery);
        torchEnabled = attributes.previewData.enableTorch;
        isLandscape = attributes.getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
        ImageView infoButton = (ImageView) findViewById(ViewIds.infoButton);
        updateInfoButton(infoButton, attributes);
        infoButton.setOnClickListener(clickListener2);
        // The attributes ride on the view's tag so the click handler can build the info sheet for
        // this step.
        infoButton.setTag(attributes);
        if (hideText) {
            stepTextView.setVisibility(View.INVISIBLE);
        }
    }
    private boolean hasCameraFeature(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
    /**
     * Re-applies the permission state to the UI and starts the preview when granted; without
     * permission the shutter is disabled and either the permission sheet (other flows) or the
     * in-layout permission panel is shown.
     */
    private void checkCameraPermission() {
        int permissionStatus = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            findViewById(ViewIds.permissionLayout).setVisibility(View.GONE);
            if (shutterButton != null)
                shutterButton.setEnabled(true);
            startCameraPreview();
        } else {
            if(otherFlowActive){
                if (shutterButton != null)
                    shutterButton.setEnabled(false);
                showPermissionSheet();
            }else {
                findViewById(ViewIds.permissionLayout).setVisibility(View.VISIBLE);
                if (shutterButton != null)
                    shutterButton.setEnabled(false);
                ImageUtils.setViewEnabled(flashButton, false);
            }
        }
    }

    private void detectOtherFlow(CaptureRequest req){
        if(req != null && req.otherFlowAttr != null){
            otherFlowActive = true;
        }
    }

    /**
     * Adds source, session_id, type and, for other flows, journey_id from the other-flow headers,
     * then returns the map. A non-null map is filled in place, so passing the request's failure
     * attributes changes them; a null map yields a new one.
     */
    private HashMap<String, String> addRequestParams(HashMap<String, String> params){
        if(params == null)
            params = new HashMap<>();

        params.put("source", currentRequest.source);
        params.put("session_id", currentRequest.sessionId);
        params.put("type", currentRequest.typeForEvent);
        if(currentRequest.otherFlowAttr != null && currentRequest.otherFlowAttr.headers != null)
            params.put("journey_id", currentRequest.otherFlowAttr.headers.get("journeyId"));
        return params;
    }

    private void openKycPage(String redirUrl, HashMap<String, String> params){
        Intent i = new Intent(this, KYCActivity.class);
        i.putExtra("url", redirUrl);
        i.putExtra("params", params);
        // With CLEAR_TOP plus SINGLE_TOP, an existing KYCActivity lower in the stack is brought
        // back to the front and the activities above it are finished.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    private void updateMaskHeader(ImageCaptureAttributes attributes) {
        // The post from showStep can run after finish has been requested; returning here avoids
        // touching the views of a closing screen.
        if (isFinishing()) return;

        View stubRootView = findViewById(ViewIds.closeButton);
        if (attributes != null && attributes.previewData != null && attributes.previewData.maskHeader != null)
            mask.setMaskText(attributes.previewData.maskHeader, stubRootView.getBottom(), stubRootView.getRight());
    }

    /**
     * Reads the "kill_times" extra and decrements it in the intent. When the value is still above
     * zero after decrementing, it skips capture, reopens ReviewActivity with the current extras,
     * finishes and returns true. Example: 2 stores 1 and jumps to review; 1 stores 0 and returns
     * false, so the camera screen is built; 0 stays 0 and returns false.
     */
    private boolean handleRetryCount() {
        int count = getIntent().getIntExtra("kill_times", 0);
        if (count > 0) {
            getIntent().putExtra("kill_times", --count);
        }
        if (count > 0) {
            ReviewActivity.start(this, getIntent().getExtras(), true, isFromPl, Intent.FLAG_ACTIVITY_NO_HISTORY);
            finish();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reuses one bottom sheet instance and shows it only while it is not already visible, so
     * repeated checks from onResume and the permission callback do not stack sheets.
     */
    private void showPermissionSheet() {
        if (permissionSheet == null) {
            permissionSheet = new PLBottomSheetError(true);
        }
        if (!permissionSheet.isVisible()) {
            final Bundle b = new Bundle();

            b.putBoolean("isFromCamera", true);

            permissionSheet.show(getSupportFragmentManager(), "Data");


        }
    }

    /**
     * Shows or hides the tap-to-focus hint view
     *
     * @param visible
     */
    private void setFocusHintVisible(boolean visible) {
        View focusHint = findViewById(ViewIds.focusHint);
        if (focusHint != null) {
            if (visible) {
                focusHint.setVisibility(View.VISIBLE);
            } else {
                focusHint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Detaches the camera from the preview view first, then releases the activity's handle and
     * clears it, so the next openCamera starts with no camera open.
     */
    private void releaseCamera() {
        if (cameraPreview != null) {
            cameraPreview.setCamera(null);
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Returns true only when Camera.open gave a non-null camera; any failure is logged and
     * reported as false, and camera stays null because releaseCamera ran first.
     */
    private boolean openCamera(int index) {
        boolean isOpen = false;
        try {
            releaseCamera();
            camera = Camera.open(index);
            isOpen = camera != null;

        } catch (Exception exception) {
            Log.e(getString(StringIds.cameraLogTag), "failed to open Camera");
            exception.printStackTrace();
        }

        return isOpen;
    }

    /**
     * Maps the step type to a drawable; types without a case, for example "pan1", fall back to
     * docDefault, and an empty or null type leaves the current image unchanged.
     */
    private void setDocTypeIcon(ImageView themeIcon, String type) {
        if (!TextUtils.isEmpty(type)) {
            int id = ResourceIdTable.docDefault;
            switch (type) {
                case "pan0":
                    id = ResourceIdTable.pan0;
                    break;
                case "aadhaar_multiple0":
                    id = ResourceIdTable.aadhaarMultiple0;
                    break;
                case "aadhaar_multiple1":
                    id = ResourceIdTable.aadhaarMultiple1;
                    break;
                case "passport0":
                    id = ResourceIdTable.passport0;
                    break;
                case "voter0":
                    id = ResourceIdTable.voter0;
                    break;
                case "aadhaar_long0":
                    id = ResourceIdTable.aadhaarLong0;
                    break;
                case "dl0":
                    id = ResourceIdTable.dl0;
                    break;
                case "selfie0":
                    id = ResourceIdTable.selfie0;
                    break;
                case "passport1":
                    id = ResourceIdTable.passport1;
                    break;
                case "dl1":
                    id = ResourceIdTable.dl1;
                    break;
                case "voter1":
                    id = ResourceIdTable.voter1;
                    break;
            }

            themeIcon.setImageResource(id);
        }
    }

    private void updateInfoButton(ImageView infoButton, ImageCaptureAttributes attributes) {
        if (attributes.previewData != null) {
            if(attributes.previewData.infoButtonShow){
                infoButton.setVisibility(View.VISIBLE);
            }else{
                infoButton.setVisibility(View.GONE);
            }
        } else {
            infoButton.setVisibility(View.GONE);
        }
    }

    /**
     * Extras from the bundle are copied onto the new intent; clearTop finishes activities above an
     * existing CameraActivity in the stack.
     */
    public static void start(Context context, Bundle bundle, boolean clearTop) {
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtras(bundle);
        if (clearTop)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Dismisses any permission sheet, opens the camera and attaches it to the preview, creating
     * the preview view on first use as the container's first child. The flash button is enabled
     * only when the device supports flash and the step allows the torch, and it always starts
     * deselected. Nothing changes when opening the camera fails.
     */
    private void startCameraPreview(){
        EventTagger.trackFlowEvent("Pl_Reg_Camerapermissiongranted", "" , "", CameraActivity.this, tag);

        if(permissionSheet != null){
            permissionSheet.dismiss();
        }
        // The ternary covers the whole condition: index 1 only when more than one camera exists
        // and the step is landscape, otherwise 0.
        if (openCamera(Camera.getNumberOfCameras() > 1 && isLandscape ? 1 : 0)) {
            if (cameraPreview == null) {
                cameraPreview = new CameraPreview(this, camera);
                ((ViewGroup) findViewById(ViewIds.previewContainer)).addView(cameraPreview, 0);
            } else {
                cameraPreview.setCamera(camera);
            }

            if (hasFlashSupport()) {
                if (flashButton != null) {
                    ImageUtils.setViewEnabled(flashButton, torchEnabled);
                    flashButton.setSelected(false);
                    flashButton.setOnClickListener(clickListener2);
                } else {
                    flashButton = findViewById(ViewIds.flashButton);
                    ImageUtils.setViewEnabled(flashButton, torchEnabled);
                    flashButton.setSelected(false);
                    flashButton.setOnClickListener(clickListener2);
                }
            } else {
                if (flashButton != null)
                    ImageUtils.setViewEnabled(flashButton, false);
            }
        }
    }

    /**
     * Records the picked image URI for this step in the intent extras and passes the extras on to
     * the crop screen.
     */
    private void onImagePicked(Uri uri) {
        FileUtil.saveImageUri(getIntent(), uri.toString(), stepIndex, stepCount);
        CropActivity.launch(this, getIntent().getExtras());
    }

    /**
     * Shared handler for every clickable view; it branches on the view id.
     */
    private void onBannerClick(View v) {
        int id = v.getId();
        if (id == ViewIds.captureButton) {
            // The shutter and the flash button stay disabled until the preview restarts, so a
            // second tap cannot start another capture; pictureCallback receives the JPEG data.
            v.setEnabled(false);
            EventTagger.trackFlowEvent("Pl_Reg_Selfie_Captured", "", "", this, tag);
            ImageUtils.setViewEnabled(flashButton, false);
            camera.takePicture(null, null, pictureCallback);

        } else if (id == ViewIds.flashButton) {
            if (camera == null) {
                return;
            }
            Camera.Parameters params = camera.getParameters();
            // Toggles between torch and off; when the camera reports no flash mode, the parameters
            // are written back unchanged. The preview is restarted after the parameters are set.
            if (params.getFlashMode() != null) {
                if (params.getFlashMode().equalsIgnoreCase(Camera.Parameters.FLASH_MODE_TORCH)) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    flashButton.setSelected(false);
                } else {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    flashButton.setSelected(true);
                }
            }
            camera.setParameters(params);
            camera.startPreview();
        } else if (id == ViewIds.closeButton) {
            if (stepIndex == 0) {
                // The close event is tracked only on the first picture of a request.
                EventTagger.trackCrossClicked(requestType, currentRequest.typeForEvent, currentRequest.sessionId, currentRequest.source);
            }
            getOnBackPressedDispatcher().onBackPressed();
        } else if (id == ViewIds.galleryLabel || id == ViewIds.galleryIcon) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setDataAndType(android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
            // Request code 1 is matched in onActivityResult, which forwards the returned URI to
            // onImagePicked.
            startActivityForResult(intent, 1);
        }else if (id == ViewIds.allowPermissionButton) {
            // Once the system no longer shows the permission dialog, the app settings screen is
            // the only way to grant it.
            if(permissionPermanentlyDenied){
                openAppSettings();
            }else
                requestCameraPermission();
        } else if (id == ViewIds.infoButton) {
            // Reads the attributes that showStep stored on the tag.
            ImageCaptureAttributes imageData = (ImageCaptureAttributes) v.getTag();
            ImageCaptureAttributes.PreviewAttributes previewAttributes = imageData.previewData;
            View sheetView = CommonUtils.createStepsSheet(this, previewAttributes.infoSheetMessages, previewAttributes.infoSheetHeader);
            CommonUtils.createDialog(this, sheetView, sheetView.findViewById(ViewIds.sheetCloseButton), null);
        }
    }
    public void requestCameraPermission() {
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        // Request code 777 is matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissions, 777);
    }

    @Override
    protected boolean shouldShowProgress() {
        return false;
    }

    /**
     * Trusts the package manager's flash feature first. Otherwise it reports no flash when the
     * camera has no current flash mode or its supported list is null, empty or only "off". It
     * returns false while no camera is open.
     */
    public boolean hasFlashSupport() {
        if (camera == null) return false;
        PackageManager packageManager = getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            return true;
        } else {
            Camera.Parameters params = camera.getParameters();
            if (params.getFlashMode() == null) {
                // no support for any flash mode
                return false;
            }
            params = camera.getParameters();
            if (params.getFlashMode() == null) {
                // no support for any flash mode
                return false;
            }
            List<String> modeList = params.getSupportedFlashModes();
            if (modeList == null || modeList.isEmpty() ||
                    (modeList.size() == 1 && modeList.get(0).equals(
                            Camera.Parameters.FLASH_MODE_OFF))) {
                // only supports off, so there is no flash to talk about
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    protected void applyTheme() {
        // Chooses between two themes by the app name held in the session.
        if ("CabsAPP".equals(OMSessionInfo.getInstance().getAppName()))
            setTheme(StyleIds.cabsTheme);
        else
            setTheme(StyleIds.defaultTheme);
    }

    /**
     * The package URI points the settings screen at this app's details page; NEW_TASK launches it
     * in its own task.
     */
    public void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Request 1 continues only on RESULT_OK with a returned URI; request 111 re-runs the
     * permission check and returns without touching the image. Other codes fall through and do
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1://select photo request exit
                if (resultCode != RESULT_OK)
                    return;
                break;

            case 111:
                checkCameraPermission();
                return;
        }
        if (requestCode == 1 && data != null && data.getData() != null) {
            onImagePicked(data.getData());
        }
    }

    /**
     * Builds the screen for the step encoded in the "step" extra: the tens digit selects the
     * request and the units digit selects the picture within it. Example: step 12 uses reqs[1] and
     * its picture at index 2. Malformed JSON or missing fields show a toast and finish; any other
     * exception is logged and finishes the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
        try {
            // When the retry counter sends the user straight to review, the layout and request
            // parsing are skipped.
            if (!handleRetryCount()) {

                setContentView(LayoutIds.activityCamera);
                View stubRootView = findViewById(ViewIds.closeButton);
                stubRootView.setOnClickListener(clickListener2);
                mask = (RectangleMask) findViewById(ViewIds.rectangleMask);

                //process data from intent
                try {
                    String requestString = getIntent().getExtras().getString("data");
                    if (getIntent().getExtras().containsKey("isFromPL"))
                        isFromPl = getIntent().getExtras().getBoolean("isFromPL");
                    // Writing 0 back makes the default step visible to the later screens that
                    // receive these extras.
                    if (!getIntent().getExtras().containsKey("step"))
                        getIntent().putExtra("step", 0);

                    int step = getIntent().getIntExtra("step", 0);
                    stepIndex = step % 10;

                    Gson gson = new Gson();

                    CaptureRequest[] reqs = gson.fromJson(requestString, CaptureRequest[].class);
                    currentRequest = reqs[step / 10];

                    requestType = currentRequest.requestType;
                    detectOtherFlow(currentRequest);
                    // Other flows hide the step text by passing otherFlowActive as hideText.
                    showStep(currentRequest.imageCaptureAttributes[stepIndex], requestType + stepIndex, otherFlowActive);
                    //set default contexts to same as older flow
                    if(currentRequest.successAttributes == null) {
                        // Success and failure maps default to a single context entry, so
                        // addRequestParams always has a map to fill.
                        currentRequest.successAttributes = new HashMap<>();
                        currentRequest.successAttributes.put("context", "Personal_loan");
                    }

                    if(currentRequest.failureAttributes == null) {
                        currentRequest.failureAttributes = new HashMap<>();
                        currentRequest.failureAttributes.put("context", "Personal_loan");
                    }

                    stepCount = currentRequest.imageCaptureAttributes.length;

                } catch (JsonSyntaxException e) {
                    OlaLog.logInfo(tag, e.getMessage());
                    Toast.makeText(this, "Invalid data format", Toast.LENGTH_SHORT).show();
                    finish();
                } catch (NullPointerException e) {
                    OlaLog.logInfo(tag, e.getMessage());
                    Toast.makeText(this, "Null Exception at:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            shutterButton = findViewById(ViewIds.captureButton);
            flashButton = findViewById(ViewIds.flashButton);
            // The shutter stays disabled until the preview is attached; CameraPreview.setCamera
            // and surfaceChanged enable it.
            shutterButton.setEnabled(false);
            shutterButton.setOnClickListener(clickListener2);

            findViewById(ViewIds.galleryIcon).setOnClickListener(clickListener2);
            findViewById(ViewIds.galleryLabel).setOnClickListener(clickListener2);
            findViewById(ViewIds.allowPermissionButton).setOnClickListener(clickListener2);

            // Without camera hardware the step can continue only through the gallery; when the
            // gallery is also disabled, the user is sent to the failure URL with the tracking
            // parameters.
            if (hasCameraFeature(this)) {
                requestCameraPermission();
            } else if (!currentRequest.imageCaptureAttributes[stepIndex].previewData.enableGallery) {
                Toast.makeText(this, "Camera is required for this step", Toast.LENGTH_LONG).show();
                openKycPage(currentRequest.failureUrl, addRequestParams(currentRequest.failureAttributes));
            }
        }catch (Exception e){
            Log.e("Camera Exception", e.toString());
            finish();
        }

    }

    @Override
    protected void onPause() {
        // onResume opens the camera again when permission is granted.
        super.onPause();
        // when on Pause, release camera in order to be used from other
        // applications
        releaseCamera();
    }

    /**
     * A single listener instance is used for all buttons, including the info button.
     */
    private View.OnClickListener clickListener2 = this::onBannerClick;

    /**
     * After a failed save the camera is still in its post-capture state, so the preview is
     * restarted and the shutter and flash are re-enabled as before capture.
     */
    private void onSaveFailed() {
        Toast.makeText(this, "Could not save the picture", Toast.LENGTH_SHORT).show();
        if (camera != null) {
            camera.startPreview();
            if (shutterButton != null)
                shutterButton.setEnabled(true);
            ImageUtils.setViewEnabled(flashButton, torchEnabled && hasFlashSupport());
        }
    }

    /**
     * Passed as the JPEG callback of takePicture. The mask rotates and crops the bytes into a
     * bitmap, which is saved under a generated PNG name. Its file URI is stored for this step in
     * the extras and the review screen is opened with them; I/O failures go through onSaveFailed.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Bitmap bitmap = CameraActivity.this.mask.rotateAndCrop(data);
            try {
                String fileName = FileUtil.generateFileName() + ".png";
                File pictureFile = FileUtil.saveBitmap(getBaseContext(), fileName, bitmap);
                FileUtil.saveImageUri(getIntent(), Uri.fromFile(pictureFile).toString(), stepIndex, stepCount);
                ReviewActivity.start(CameraActivity.this, getIntent().getExtras(), false, isFromPl, Intent.FLAG_ACTIVITY_NO_HISTORY);
            } catch (FileNotFoundException e) {
                Log.d(tag, "File not found: " + e.getMessage());
                onSaveFailed();
            } catch (IOException e) {
                Log.d(tag, "Error accessing file: " + e.getMessage());
                onSaveFailed();
            }
        }
    };

    /**
     * For request 777, a grant starts the preview. After a denial, other flows show the permission
     * sheet, and when Android reports that no rationale should be shown the denial is treated as
     * permanent. An empty result, which the platform delivers when the request is interrupted,
     * changes nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 777:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    startCameraPreview();
                }else{
                    if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    }

                    // Permission Denied
                    else {
                        if(otherFlowActive)
                            showPermissionSheet();
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(CameraActivity.this, Manifest.permission.CAMERA)) {
                            permissionPermanentlyDenied = true;
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Re-evaluates the permission on every return to the screen, since it can be granted or
     * revoked in settings while paused, and reopens the camera released in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int permissionStatus = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            findViewById(ViewIds.permissionLayout).setVisibility(View.GONE);
            startCameraPreview();
        } else {
            if(otherFlowActive){
                if(flashButton != null)
                    ImageUtils.setViewEnabled(flashButton, true);
                showPermissionSheet();
            }else {
                findViewById(ViewIds.permissionLayout).setVisibility(View.VISIBLE);
                if (shutterButton != null)
                    shutterButton.setEnabled(false);
                if (flashButton != null)
                    ImageUtils.setViewEnabled(flashButton, false);
            }
        }

        if (stepIndex == 0) {
            // Only the first picture of a request clears the cache, so later steps keep the
            // earlier images.
            FileUtil.clearCache(this);
        }

        if(otherFlowActive){
            // Other flows never show the in-layout permission panel; the permission sheet is used
            // instead.
            findViewById(ViewIds.permissionLayout).setVisibility(View.GONE);
        }
    }

    /**
     * A SurfaceView that renders the preview of the Camera to its surface.
     */
    public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
        /**
         * The preview's own camera reference; setCamera replaces and releases it.
         */
        private SurfaceHolder holder;
        private Camera camera;
        /**
         * Supported sizes are cached for the current camera and refreshed in setCamera;
         * configureCamera picks from them.
         */
        private List<Camera.Size> previewSizes;
        private List<Camera.Size> pictureSizes;

        /**
         * Reads the size lists immediately, so the camera passed in must be non-null and open.
         */
        public CameraPreview(Context context, Camera camera) {
            super(context);
            this.camera = camera;
            this.previewSizes = camera.getParameters().getSupportedPreviewSizes();
            this.pictureSizes = this.camera.getParameters().getSupportedPictureSizes();
            // Install a SurfaceHolder.Callback so we get notified when the
            // underlying surface is created and destroyed.
            holder = getHolder();
            holder.addCallback(this);
            // deprecated setting
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        /**
         * Triggers a single autofocus pass and ignores the result.
         */
        private void focusOnTap(View v) {
            if (camera != null)
                camera.autoFocus((success, focusedCamera) -> {
                });
        }

        /**
         * Prefers continuous picture focus, which needs no hint; otherwise it uses auto focus,
         * shows the tap-to-focus hint and focuses on each tap of the preview. If neither mode is
         * supported, focus is left as it was. Preview and picture sizes are 1280×720 when that
         * exact size is listed, else the first listed size. Rotation and display orientation are
         * fixed at 90 degrees.
         */
        private void configureCamera() {

            Camera.Parameters parameters = camera.getParameters();

            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                setFocusHintVisible(false);
            } else if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                setFocusHintVisible(true);
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                setOnClickListener(v -> focusOnTap(v));
            }
            Camera.Size big = camera.new Size(1280, 720);

            Camera.Size imageSize = previewSizes.contains(big) ? big : previewSizes.get(0);
            Camera.Size pictureSize = pictureSizes.contains(big) ? big : pictureSizes.get(0);

            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            parameters.setPreviewSize(imageSize.width, imageSize.height);
            parameters.setRotation(90);
            camera.setParameters(parameters);
            camera.setDisplayOrientation(90);
        }

        /**
         * Stops the preview and releases this view's camera, disabling the shutter because no
         * capture is possible afterwards.
         */
        private void releaseCamera() {
            if (camera != null) {
                if (shutterButton != null)
                    shutterButton.setEnabled(false);
                camera.stopPreview();
                camera.release();        // release the camera for other applications
                camera = null;
            }
        }


        /**
         * Setting the same camera returns early so a live camera is not released; otherwise the
         * old one is released before the new one is attached. With a new camera, the size lists
         * are refreshed, layout is requested, the surface is bound, the camera is configured and
         * the preview is started. A null argument only releases.
         */
        public void setCamera(Camera camera) {
            if (this.camera == camera) {
                return;
            }

            releaseCamera();
            this.camera = camera;
            if (camera != null) {
                this.previewSizes = camera.getParameters().getSupportedPreviewSizes();
                this.pictureSizes = this.camera.getParameters().getSupportedPictureSizes();
                requestLayout();

                try {
                    camera.setPreviewDisplay(holder);
                    if (shutterButton != null) {
                        shutterButton.setEnabled(true);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Important: Call startPreview() to start updating the preview
                // surface. Preview must be started before you can take a picture.
                configureCamera();
                camera.startPreview();
            }

        }


        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        /**
         * The camera cannot draw to a destroyed surface, so its preview is stopped; the camera
         * itself stays open until setCamera or releaseCamera.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (camera != null) {
                camera.stopPreview();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surf, int fmt, int w, int h) {
            // If your preview can change or rotate, take care of those events here.
            // Make sure to stop the preview before resizing or reformatting it.

            // Important: Call startPreview() to start updating the preview surface.
            // Preview must be started before you can take a picture.
            if (this.holder.getSurface() == null) {
                // preview surface does not exist
                return;
            }

            // stop preview before making changes
            try {
                // The shutter stays disabled while the preview is stopped and reconfigured, and is
                // enabled again only after startPreview succeeds.
                if (shutterButton != null) {
                    shutterButton.setEnabled(false);
                }
                camera.stopPreview();
            } catch (Exception e) {
                // ignore: tried to stop a non-existent preview
            }

            // set preview size and start preview with new settings
            try {
                // Errors here, including a null camera, are logged and leave the shutter disabled.
                configureCamera();
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                if (shutterButton != null) {
                    shutterButton.setEnabled(true);
                }

            } catch (Exception e) {
                OlaLog.logDebug("CameraPreview", "Error starting camera preview: " + e.getMessage() + "/n");
            }
        }

    }



    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy, so the flag reads false from the start of teardown.
        isRunning = false;
        super.onDestroy();
    }
}
