/*
 * Runs a multi-step image capture flow in which each step shows a camera preview under a mask, and
 * the user either shoots a photo or picks one from the gallery. The steps come as a JSON array in
 * the camera_data extra; only its first entry is used, and that entry's file attributes define the
 * steps, indexed by currentStep. Each captured or picked image goes to ReviewActivity along with
 * the step number and the files collected so far. Its result either advances to the next step's
 * attribute or, once currentStep reaches stepCount, returns the files as a success JSON response.
 * The camera is opened in onResume after the permission check and released in onPause.
 */
package com.lorvinor.fileupload.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.fileupload.ui.widgets.CameraPreview;
import com.lorvinor.fileupload.ui.widgets.RectangleMask;

import java.io.ByteArrayOutputStream;
import java.io.File;

import kotlin.text.StringsKt;

import fileupload.sdk.core.Ids;
import fileupload.sdk.core.Layouts;
import fileupload.sdk.core.Strings;
import fileupload.sdk.core.Styles;
import fileupload.sdk.core.model.CameraData;
import fileupload.sdk.core.model.FileAttributes;
import fileupload.sdk.core.model.PreviewData;
import fileupload.sdk.core.util.FileUtils;
import fileupload.sdk.core.util.ViewUtils;

public final class CaptureActivity extends AppCompatActivity implements View.OnClickListener, CameraPreview.Listener {
    /**
     * These request codes tell apart the review result, the gallery result and the camera
     * permission answer.
     */
    private static final int INTENT_REQUEST_CODE_REVIEW = 103;
    private static final int INTENT_REQUEST_CODE_GALLERY = 102;
    private static final int REQUEST_CAMERA_PERMISSION = 101;
    /**
     * Index into the file attributes; it starts from the step extra and is replaced by each review
     * result.
     */
    private int currentStep;
    private CameraData captureRequest;
    /**
     * Count of file attributes; the flow finishes when currentStep reaches it.
     */
    private int stepCount;
    private CameraPreview cameraPreview;
    private Camera camera;
    /**
     * Set from the step's preview data; the flash button is enabled only when this is true and the
     * camera supports flash.
     */
    private boolean torchAvailable;
    /**
     * True when the step's frame type maps to the FREE mask orientation; passed to
     * ViewUtils.getCameraRotation when the camera is reopened.
     */
    private boolean freeOrientation;
    private boolean hasCamera(Context context){
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Receives the JPEG bytes, since this is the third takePicture callback, and crops them to the
     * mask rectangle. It then re-encodes the result as PNG, where the quality of 100 has no effect
     * because PNG is lossless, saves it to a generated file name and sends the file URI to review.
     */
    private final Camera.PictureCallback pictureCallback =  (data,camera) -> {
        Bitmap croppedImage = ((RectangleMask) findViewById(Ids.maskView)).cropImage(data);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        croppedImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
        String fileName = FileUtils.generateFileName();
        byte[] fileData = stream.toByteArray();
        File file = FileUtils.saveImage(this, fileName, fileData);
        Uri fileUri = Uri.fromFile(file);
        openReviewActivity(fileUri);
    };

    /**
     * Listener callback from CameraPreview; GONE removes the hint from layout instead of just
     * hiding it.
     */
    @Override
    public void setFocusHintVisible(boolean visible) {
        ((AppCompatTextView) findViewById(Ids.focusHint)).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The picked image comes back to onActivityResult under the gallery request code.
     */
    private void openGallery() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, INTENT_REQUEST_CODE_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the presence of returned data is checked, not resultCode, so any result that
        // carries data is handled.
        switch (requestCode) {
            case INTENT_REQUEST_CODE_GALLERY:
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        handleGalleryUri(selectedImage);
                    }
                }
                break;
            case INTENT_REQUEST_CODE_REVIEW:
                if (data != null) {
                    handleCaptureResult(data);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A null view maps to -1, which matches no id, so the click is ignored.
        int id = v == null ? -1 : v.getId();
        if (id == Ids.galleryImage || id == Ids.gallery) {
            openGallery();
        } else if (id == Ids.flashButton) {
            toggleFlash();
        } else if (id == Ids.cameraButton) {
            takePicture(v);
        } else if (id == Ids.backView) {
            onBackPressed();
        } else if (id == Ids.infoIcon) {
            showInfoSheet(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.layout_camera);
        // Selects which file attribute the flow starts at; 0 when the extra is absent.
        currentStep = getIntent().getIntExtra("step", 0);
        parseCaptureRequest();
    }

    private void parseCaptureRequest() {
        try {
            // A missing extra parses to null, and malformed JSON throws JsonSyntaxException; both
            // reach the error path.
            CameraData[] captureDataRequest = new Gson()
                    .fromJson(getIntent().getStringExtra("camera_data"), CameraData[].class);

            if (captureDataRequest != null && captureDataRequest.length > 0 && captureDataRequest[0] != null) {
                captureRequest = captureDataRequest[0];
                // Missing file attributes give a stepCount of 0.
                stepCount = captureRequest.getFileAttributes() == null ? 0 : captureRequest.getFileAttributes().length;
                init();
            } else {
                showErrorAndFinish(getString(Strings.invalid_data_format));
            }
        } catch (JsonSyntaxException syntaxException) {
            showErrorAndFinish(getString(Strings.invalid_data_format));
        }
    }

    /**
     * Calling finish from onCreate makes the system go straight to onDestroy, so onResume never
     * runs without a parsed captureRequest.
     */
    private void showErrorAndFinish(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        finish();
    }

    private void init() {
        // The shutter starts disabled until setCameraButtonEnabled is called by the preview
        // listener.
        findViewById(Ids.cameraButton).setEnabled(false);
        findViewById(Ids.cameraButton).setOnClickListener(this);
        ((AppCompatImageView) findViewById(Ids.galleryImage)).setOnClickListener(this);
        ((AppCompatImageView) findViewById(Ids.backView)).setOnClickListener(this);
        ((AppCompatImageView) findViewById(Ids.infoIcon)).setOnClickListener(this);
        ((AppCompatImageView) findViewById(Ids.infoIcon)).setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here lets other clients open the camera; onResume opens it again.
        releaseCamera();
    }

    private void releaseCamera() {
        if (cameraPreview != null) {
            // The preview is detached before release so it no longer refers to the released
            // camera.
            cameraPreview.setCamera(null);
        }
        if (camera != null) {
            camera.release();
        }
        // Cleared in every case, so the next startPreview sees no open camera and uses id 0.
        camera = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }

        // An empty result array, which is what an interrupted request gives, counts as a denial
        // and closes the activity.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            updatePermissionState();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasCamera(this)) {
            // Reapplied on every resume so the mask and texts match the current step.
            FileAttributes currentAttribute = currentFileAttribute(captureRequest);
            if (currentAttribute != null) {
                applyFileAttribute(currentAttribute);
            }
            checkCameraPermission();
        } else {
            String errorMessage = getResources().getString(Strings.camera_required_text);
            showErrorAndFinish(errorMessage);
        }
    }

    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult; when the permission is already
            // held, the preview starts at once.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
        } else {
            updatePermissionState();
        }
    }

    private void toggleFlash() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters != null) {
                // The comparison ignores case; any mode other than torch, including null, turns
                // the torch on and marks the button selected.
                if (StringsKt.equals(parameters.getFlashMode(), Camera.Parameters.FLASH_MODE_TORCH, true)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    ((AppCompatImageView) findViewById(Ids.flashButton)).setSelected(false);
                } else {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    ((AppCompatImageView) findViewById(Ids.flashButton)).setSelected(true);
                }
                camera.setParameters(parameters);
                camera.startPreview();
            }
        }
    }

    private void updatePermissionState() {
        // Rechecks the permission, so both the result callback and the direct path go through one
        // decision.
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            findViewById(Ids.permissionLayout).setVisibility(View.GONE);
            startPreview();
        } else {
            findViewById(Ids.permissionLayout).setVisibility(View.VISIBLE);
            findViewById(Ids.cameraButton).setEnabled(false);
            ViewUtils.setViewEnabled(((AppCompatImageView) findViewById(Ids.flashButton)), false);
        }
    }

    private void startPreview() {
        // With no open camera, id 0 is used; otherwise the value from ViewUtils.getCameraRotation
        // is handed to openCamera and then to Camera.open as its camera id.
        camera = openCamera(camera == null ? 0 : ViewUtils.getCameraRotation(camera, freeOrientation));
        if (camera != null) {
            // The preview view is created once and added at index 0, so it draws beneath the
            // frame's other children; later opens only hand it the new camera.
            if (this.cameraPreview == null) {
                cameraPreview = new CameraPreview(this, camera, this);
                ((FrameLayout) findViewById(Ids.cameraPreviewView)).addView(cameraPreview, 0);
            } else if (cameraPreview != null) {
                cameraPreview.setCamera(camera);
            }

            // Flash stays disabled unless the hardware supports it and the step allows the torch;
            // the selection is reset to off.
            if (ViewUtils.supportsFlash(camera)) {
                AppCompatImageView flashButton = (AppCompatImageView) findViewById(Ids.flashButton);
                ViewUtils.setViewEnabled((ImageView) flashButton, torchAvailable);
                flashButton.setSelected(false);
                flashButton.setOnClickListener(this);
            } else {
                ViewUtils.setViewEnabled(((AppCompatImageView) findViewById(Ids.flashButton)), false);
            }
        }
    }

    private Camera openCamera(int rotation) {
        // Any held camera is released first, because Camera.open throws while another client holds
        // the device.
        releaseCamera();
        try {
            return camera = Camera.open(rotation);
        } catch (Exception e) {
            return null;
        }
    }


    @Override
    public void setCameraButtonEnabled(boolean status) {
        findViewById(Ids.cameraButton).setEnabled(status);
    }

    private void applyFileAttribute(FileAttributes fileAttribute) {
        ((RectangleMask) findViewById(Ids.maskView)).setOrientation(FileUtils.frameTypeToOrientation(fileAttribute.getFrameType()));
        // Stored for the next camera open in startPreview.
        freeOrientation = FileUtils.frameTypeToOrientation(fileAttribute.getFrameType()) == RectangleMask.ORIENTATION.FREE;
        TextView stepTextView = (AppCompatTextView) findViewById(Ids.stepText);
        CharSequence stepText = fileAttribute.getStepText();
        // Null or empty step text hides the view rather than showing a blank line.
        if (stepText != null && stepText.length() != 0) {
            ((AppCompatTextView) findViewById(Ids.stepText)).setText(fileAttribute.getStepText());
            stepTextView.setVisibility(View.VISIBLE);
        } else {
            stepTextView.setVisibility(View.GONE);
        }
        PreviewData previewData = fileAttribute.getPreviewData();
        if (previewData != null) {
            ((AppCompatTextView) findViewById(Ids.scanText)).setText(previewData.getInfoText());
            // Only updated when preview data exists, so a step without it keeps the previous
            // step's torch setting.
            torchAvailable = previewData.getEnableTorch();
            ViewUtils.setViewEnabled( (ImageView) findViewById(Ids.galleryImage), previewData.getEnableGallery());

            ((RectangleMask) findViewById(Ids.maskView)).post(() -> updateScanPreview(previewData));
        }
    }

    private void updateScanPreview(final PreviewData previewData) {
        ((RectangleMask) findViewById(Ids.maskView)).setOverlayText(previewData.getMaskHeader(), ((AppCompatImageView) findViewById(Ids.backView)).getBottom(),
                ((AppCompatImageView) findViewById(Ids.backView)).getRight());
    }

    private FileAttributes currentFileAttribute(CameraData captureRequest) {
        // currentStep must be below the attribute count, and handleCaptureResult checks it against
        // stepCount before calling this.
        return captureRequest.getFileAttributes() == null ? null : captureRequest.getFileAttributes()[currentStep];
    }

    private void handleGalleryUri(Uri data) {
        openReviewActivity(data);
    }

    private void openReviewActivity(Uri capturedFileUri) {
        Intent intent = new Intent(this, ReviewActivity.class);
        intent.putExtra("fileName", capturedFileUri.toString());
        // The original request and the files collected so far go along unchanged, so the review
        // screen sees the whole flow state.
        intent.putExtra("camera_data", getIntent().getStringExtra("camera_data"));
        intent.putExtra("step", currentStep);
        intent.putExtra("files", getIntent().getStringExtra("files"));
        // CLEAR_TOP closes any activities above an existing ReviewActivity in the task and
        // delivers this intent to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, INTENT_REQUEST_CODE_REVIEW);
    }

    private void takePicture(final View button) {
        // Shutter and flash are disabled so a second tap cannot start another capture while one is
        // in progress.
        button.setEnabled(false);
        ViewUtils.setViewEnabled(((AppCompatImageView) findViewById(Ids.flashButton)), false);
        if (camera != null) {
            // With no camera the buttons simply stay disabled.
            camera.takePicture(null, null, pictureCallback);
        }
    }

    private void handleCaptureResult(Intent data) {
        currentStep = data.getIntExtra("step", 0);
        // The files returned by review are written back into this activity's intent, so the next
        // openReviewActivity forwards the growing list.
        getIntent().putExtra("files", data.getStringExtra("files"));
        // Example: with stepCount 2, a review returning step 2 ends the flow, while step 1 shows
        // the second attribute.
        if (currentStep >= stepCount) {
            // final step completed, return final response
            String stringResult = data.getStringExtra("files");
            // A missing or empty string becomes an empty array; getAsJsonArray throws if the text
            // is not a JSON array.
            JsonArray responseArray = (stringResult == null || stringResult.length() == 0) ? new JsonArray() : new JsonParser().parse(stringResult).getAsJsonArray();
            JsonObject finalResponse = new JsonObject();
            finalResponse.addProperty("status", "success");
            finalResponse.add("files", responseArray);
            OLog.d("***** FINAL RESPONSE -" + finalResponse);
            // The caller receives one string extra, "response", holding
            // {"status":"success","files":[...]}.
            setResult(Activity.RESULT_OK, new Intent().putExtra("response", finalResponse.toString()));
            finish();
        } else {
            FileAttributes currentAttribute = currentFileAttribute(captureRequest);
            if (currentAttribute != null) {
                applyFileAttribute(currentAttribute);
            }
        }
    }

    private void showInfoSheet(final View view) {
        View bottomSheetLayout;
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(view.getContext(), Styles.bottomSheetDialogStyle);
        bottomSheetLayout = LayoutInflater.from(view.getContext()).inflate(Layouts.review_info_sheet, null, false);
        // The done button only dismisses the sheet.
        bottomSheetLayout.findViewById(Ids.doneButton).setOnClickListener(clickedView -> bottomSheetDialog.dismiss());
        FileAttributes currentAttribute = currentFileAttribute(captureRequest);
        PreviewData data = currentAttribute == null ? null : currentAttribute.getPreviewData();
        if (data != null) {
            ((AppCompatTextView) bottomSheetLayout.findViewById(Ids.infoHeader)).setText(data.getInfoSheetHeader());
            // Each message is inflated as its own item row and appended in array order to the
            // notes list.
            String[] messages = data.getInfoSheetMessages() != null ? data.getInfoSheetMessages() : null;
            if (messages != null) {
                for (String message : messages) {
                    View messageLayout = LayoutInflater
                            .from(getBaseContext())
                            .inflate(Layouts.review_info_sheet_item, null, false);
                    ((AppCompatTextView) messageLayout.findViewById(Ids.message)).setText(message);
                    ((LinearLayout) bottomSheetLayout.findViewById(Ids.notesInfo)).addView(messageLayout);
                }
            }
        }
        // Full width and content height; the sheet is shown even when the step has no preview
        // data, with only the base layout.
        bottomSheetDialog.addContentView(bottomSheetLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bottomSheetDialog.show();
    }
}
