/*
 * Shows the photo just taken for one capture step and lets the user retake it or submit it. It
 * uploads all of the step's images once the last one is accepted. Steps come from the JSON "data"
 * extra as an array of capture requests, selected by the "step" extra. Retake, submit and
 * advancing all hand the intent's extras back to CameraActivity with an updated step and
 * "kill_times" count, while a finishing upload launches KYCActivity. Upload results arrive in
 * uploadCallback, which advances to the next request, ends the flow, or shows an error dialog or
 * sheet.
 */
package com.lorvinor.olamoneyrest.kyc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.ColorRes;
import com.lorvinor.olamoneyrest.CommonResourceIds;
import com.lorvinor.olamoneyrest.DimenRes;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.StyleRes;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.activities.BaseOMActivity;
import com.lorvinor.olamoneyrest.core.KYCActivity;
import com.lorvinor.olamoneyrest.core.bottomsheet.BottomSheetCameraError;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.VolleyMultipartRequest;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.P_Loan.UploadPLImageResponse;
import com.lorvinor.olamoneyrest.models.responses.UploadImageResponse;
import com.lorvinor.olamoneyrest.presentation.PLViewModel;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class ReviewActivity extends BaseOMActivity implements View.OnClickListener {

    private static final String TAG = ReviewActivity.class.getSimpleName();
    /**
     * Read from the "step" extra in onCreate; every lookup into captureRequests divides it by 10.
     */
    private int stepIndex;
    private CaptureRequest[] captureRequests;
    private String imagePath;
    private String currentStepName;
    private CaptureRequest currentRequest;
    private TextView retakeButton;
    private ProgressButton submitButton;
    private BottomSheetCameraError errorSheet;
    private PLViewModel viewModel;
    /**
     * The failure dialog uses this when it has no action text, so its button retries the upload.
     */
    private View.OnClickListener uploadListener = view -> onUploadClick(view);

    /**
     * The failure dialog uses this when the server supplied an error, so its button returns to the
     * camera.
     */
    private View.OnClickListener cameraListener = view -> onCameraClick(view);

    private void bindStepText(ImageCaptureAttributes attributes) {
        TextView stepText = findViewById(ViewIds.stepText);
        TextView confirmationHeader = findViewById(ViewIds.confirmationHeader);
        TextView confirmationInfo = findViewById(ViewIds.confirmationInfo);

        stepText.setText(attributes.stepText);
        confirmationHeader.setText(attributes.confirmationData.confirmationHeader);
        confirmationInfo.setText(attributes.confirmationData.confirmationInfo);
        // Server-supplied button labels replace the defaults set in onCreate only when they are
        // non-empty.
        if(!TextUtils.isEmpty(attributes.confirmationData.negativeButtonText))
        retakeButton.setText(attributes.confirmationData.negativeButtonText);
        if(!TextUtils.isEmpty(attributes.confirmationData.positiveButtonText))
        submitButton.setText(attributes.confirmationData.positiveButtonText);
    }

    /**
     * Fills the caller's map in place, or a new map when it is null; source, session_id and type
     * overwrite any keys of the same name.
     */
    private HashMap<String, String> buildParams(HashMap<String, String> params) {
        if (params == null){
            params = new HashMap<>();
        }

        CaptureRequest step = captureRequests[stepIndex / 10];

        params.put("source", step.source);
        params.put("session_id", step.sessionId);
        params.put("type", step.typeForEvent);

        return params;
    }

    private void launchKyc(final String nextStepUrl, final HashMap<String, String> nextStepParams) {
        Intent i = new Intent(this, KYCActivity.class);

        i.putExtra("url", nextStepUrl);
        i.putExtra("params", buildParams(nextStepParams));
        // This static flag was last set by start and is shared by every instance.
        i.putExtra("isFromPL", singleStepMode);
        startActivity(i);
    }

    private boolean isLastStep(CaptureRequest[] requests, int stepIndex) {
        // With 3 requests of 2 images each, step 21 is last: 21/10 is 2 and 21%10 is 1.
        return (stepIndex / 10 == requests.length - 1) && isLastImageInStep(requests, stepIndex);
    }

    private boolean isLastImageInStep(CaptureRequest[] requests, int stepIndex) {
        return ((stepIndex % 10) == (requests[stepIndex / 10].imageCaptureAttributes.length - 1));
    }

    private void onUploadClick(View view) {
        upload();
    }

    private void onCameraClick(View view) {
        // Restarts the whole request from its first image (step 23 becomes 20), with kill_times
        // set to that request's image count.
        getIntent().putExtra("step", (stepIndex / 10) * 10);
        getIntent().putExtra("kill_times", captureRequests[stepIndex / 10].imageCaptureAttributes.length);
        CameraActivity.start(this, getIntent().getExtras(), true);
    }

    private OlaMoneyCallback uploadCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse response) {
            // The response can arrive after the activity is closing; this guard skips all UI work
            // in that case.
            if(!isFinishing() && !isDestroyed()) {
                retakeButton.setEnabled(true);
                submitButton.stopLoading();
                // An UploadPLImageResponse ends the flow even when more requests remain.
                if (isLastStep(captureRequests, stepIndex)||response.data instanceof UploadPLImageResponse) {
                    EventTagger.tagEvent("Pl_Reg_Selfie_Verified","","",getBaseContext(),TAG);
                    // Stored captures are cleared before KYCActivity is launched with the
                    // request's success URL and parameters.
                    FileUtil.clearCaptures(ReviewActivity.this);
                    CaptureRequest step = captureRequests[stepIndex / 10];
                    launchKyc(step.successUrl, step.successAttributes);
                } else {
                    // Moves to the first image of the next request: step 12 becomes 20.
                    getIntent().putExtra("step", (stepIndex / 10 + 1) * 10);
                    getIntent().putExtra("kill_times", captureRequests[stepIndex / 10].imageCaptureAttributes.length);
                    CameraActivity.start(ReviewActivity.this, getIntent().getExtras(), true);
                }
            }

        }

        @Override
        public void onFailure(OlaResponse olaResponse) {
            if(!isFinishing() && !isDestroyed()) {
                // Requests with otherFlowAttr show the response data in a bottom sheet, passing an
                // UploadPLImageResponse with its own type.
                if (currentRequest.otherFlowAttr!=null) {
                    if(olaResponse.data instanceof UploadPLImageResponse) {
                        displayErrorSheet((UploadPLImageResponse)olaResponse.data);
                    } else {
                        displayErrorSheet(olaResponse.data);
                    }
                } else {
                    retakeButton.setEnabled(true);
                    submitButton.stopLoading();
                    String header = null;
                    String message = null;
                    String buttonText = null;

                    // Status 637 keeps header, message and button text null, so the dialog's
                    // button retries the upload. Other UploadImageResponse errors get an action
                    // text whose button reopens the camera.
                    if (olaResponse.status != 637 && olaResponse.data instanceof UploadImageResponse) {
                        UploadImageResponse data = (UploadImageResponse) olaResponse.data;

                        header = data.header;
                        message = data.message;
                        buttonText = getString(StringIds.errorActionText);
                    }
                    EventTagger.tagUploadFailure(currentStepName,
                            currentRequest.typeForEvent,
                            currentRequest.sessionId,
                            currentRequest.source,
                            olaResponse.status == 637 ? "internet_issue" : TextUtils.isEmpty(message) ? getString(StringIds.defaultErrorMessage) : message);
                    View errorView = CommonUtils.createMessageSheet(ReviewActivity.this, header, message, buttonText);
                    View button = errorView.findViewById(ViewIds.submitButton);
                    CommonUtils.createDialogWithClick(ReviewActivity.this, errorView, button, TextUtils.isEmpty(buttonText) ? uploadListener : cameraListener, null);
                }
            }
        }
    };

    private void updateScrollHint() {
        if (!isFinishing()) {
            final ScrollView scrollView = findViewById(ViewIds.scrollView);
            View content = findViewById(ViewIds.scrollContent);
            // The room needed is the content height plus the scroll padding; the hint appears when
            // the scroll view is shorter than that, and nothing here hides it again.
            final int max = content.getHeight() + scrollView.getPaddingTop() + scrollView.getPaddingBottom();
            final int available = scrollView.getHeight();

            if (available < max) {
                findViewById(ViewIds.scrollHint).setVisibility(View.VISIBLE);
            }
        }
    }

    private void displayErrorSheet(Object error) {
        // Kept in a field after it is shown.
        errorSheet = new BottomSheetCameraError(error);
        errorSheet.show(getSupportFragmentManager(), "Data");
    }

    /**
     * Static, so the value from the latest start call applies to every instance until the next
     * call.
     */
    public static boolean singleStepMode;
    Observer<Boolean> stepObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean aBoolean) {
            getIntent().putExtra("step", (stepIndex / 10) * 10);
            getIntent().putExtra("kill_times", captureRequests[stepIndex / 10].imageCaptureAttributes.length);
            CameraActivity.start(ReviewActivity.this, getIntent().getExtras(), true);
        }
    };
    public static void start(Context context, Bundle extras, boolean clearTop, boolean smsModeLaunch,int... flags) {
        Intent i = new Intent(context, ReviewActivity.class);

        i.putExtras(extras);
        singleStepMode = smsModeLaunch;

        if (clearTop) {
            // setFlags replaces any existing flags, so it runs before the extra flags are added.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if(flags!=null){
            for(int flag: flags){
                i.addFlags(flag);
            }
        }
        context.startActivity(i);
    }

    private void upload() {
        retakeButton.setEnabled(false);
        submitButton.startLoading();
        // Paths for every image already captured in this request; if none are found, nothing is
        // sent.
        List<String> files = FileUtil.getImagePaths(getIntent());

        if (files != null && !files.isEmpty()) {
            // Parts are keyed p1, p2, and so on, in list order.
            int i = 1;

            HashMap pdfs = new HashMap<>();

            for (String file : files) {
                byte[] pdfBytes = FileUtil.readBytes(Uri.parse(file).getPath());
                String fileName = new File(file).getName();
                // Base64 with no padding and no line breaks, sent as a text part with the file
                // name.
                String encodedPdf = Base64.encodeToString(pdfBytes, Base64.NO_PADDING | Base64.NO_WRAP);

                pdfs.put("p" + (i++), new VolleyMultipartRequest.TextPart(fileName, encodedPdf));
            }

            CaptureRequest step = captureRequests[stepIndex / 10];

            // The result comes back through uploadCallback, which re-enables retake and stops
            // loading on success and on dialog failures.
            OlaClient.getInstance(this).uploadCaptureMultipart(step.endPoint, pdfs, uploadCallback,currentRequest.otherFlowAttr, new VolleyTag(ReviewActivity.class.getSimpleName(), null, "upload"));
        }
    }

    @Override
    protected void applyTheme() {
        // One particular session app name selects the cabs style; every other name gets the
        // default.
        if ("CabsAPP".equals(OMSessionInfo.getInstance().getAppName())) {
            setTheme(StyleRes.cabsTheme);
        } else {
            setTheme(StyleRes.defaultTheme);
        }
    }

    @Override
    public void exitActivity() {
        // Tagged before super so the current step is still recorded.
        EventTagger.tagReviewExit(currentStepName, currentRequest.typeForEvent, currentRequest.sessionId, currentRequest.source);
        super.exitActivity();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.backButton) {

            getOnBackPressedDispatcher().onBackPressed();

        } else if (view.getId() == ViewIds.retakeButton) {
            EventTagger.tagRetakeClick(currentStepName, currentRequest.typeForEvent, currentRequest.sessionId, currentRequest.source);
            // Keeps the same step, so the camera retakes only this image; the old file is deleted
            // before the camera opens.
            getIntent().putExtra("step", stepIndex);

            FileUtil.deleteFile(Uri.parse(imagePath));
            CameraActivity.start(ReviewActivity.this, getIntent().getExtras(), true);
        } else if (view.getId() == ViewIds.submitButton) {
            EventTagger.tagSubmitClick(currentStepName, currentRequest.typeForEvent, currentRequest.sessionId, currentRequest.source);

            if (isLastImageInStep(captureRequests, stepIndex)) {
                upload();
            } else {
                // Next image in the same request (10 becomes 11), opened with false instead of
                // true.
                getIntent().putExtra("step", stepIndex + 1);
                CameraActivity.start(ReviewActivity.this, getIntent().getExtras(), false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityReview);
        ReviewActivity activity = ReviewActivity.this;
        findViewById(ViewIds.backButton).setOnClickListener(v -> activity.getOnBackPressedDispatcher().onBackPressed());
        // Without extras nothing is parsed, and only the back button gets a listener.
        if (getIntent().getExtras() == null) {
            return;
        }
        // Defaults the count to 0, so the check below only redirects when a caller stored a
        // positive count.
        if(!getIntent().getExtras().containsKey("kill_times"))
            getIntent().putExtra("kill_times",0);

        // A positive kill_times means this instance shows nothing: it reopens the camera and
        // finishes.
        if(getIntent().getIntExtra("kill_times",0) > 0) {
            CameraActivity.start(this, getIntent().getExtras(), true);
            finish();
            return;
        }

        // The tens of "step" select the capture request, the units the image within it
        stepIndex = getIntent().getIntExtra("step", 0);

        int imageIndex = stepIndex % 10;

        Gson gson = new Gson();

        captureRequests = gson.fromJson(getIntent().getStringExtra("data"), CaptureRequest[].class);
        // For example, step 12 selects captureRequests[1] and image 2 within it.
        currentRequest = captureRequests[stepIndex / 10];

        ImageCaptureAttributes imageCaptureAttributes = currentRequest.imageCaptureAttributes[imageIndex];

        // The request type with the image digit appended, used in every event tag.
        currentStepName = currentRequest.requestType + (stepIndex % 10);
        EventTagger.tagReviewShown(currentStepName, currentRequest.typeForEvent, currentRequest.sessionId, currentRequest.source);

        retakeButton = (TextView)findViewById(ViewIds.retakeButton);
        submitButton = (ProgressButton)findViewById(ViewIds.submitButton);

        // Defaults are set before bindStepText so that non-empty server labels can override them.
        retakeButton.setText(getString(StringIds.retakeText));
        retakeButton.setTextColor(ContextCompat.getColor(this, ColorRes.buttonColor));
        submitButton.setText(getString(StringIds.submitText));
        submitButton.setBackgroundColor(getResources().getColor(ColorRes.buttonColor));
        retakeButton.setTypeface(ResourcesCompat.getFont(this, CommonResourceIds.appFont));
        submitButton.setTypeface(ResourcesCompat.getFont(this, CommonResourceIds.appFont));

        viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(PLViewModel.class);
        viewModel.getSmsConsentLoading().observe(this,stepObserver);

        bindStepText(imageCaptureAttributes);
        
        // With no path there is no preview, but the buttons are still wired below.
        imagePath = FileUtil.getImagePath(getIntent(), imageIndex);

        if (imagePath != null) {

            ImageView preview = (ImageView) findViewById(ViewIds.previewImage);

            try {
                // A null bitmap or an IOException from either read shows a toast and closes the
                // screen.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(imagePath));

                if (bitmap == null) {
                    Utils.showToast(ReviewActivity.this, "Unable to read image. Please try again.");
                    finish();
                    return;
                }

                int orientation;
                // A second stream is opened only for EXIF and closed by try-with-resources.
                try (InputStream inputStream = getContentResolver().openInputStream(Uri.parse(imagePath))) {
                    ExifInterface ei = new ExifInterface(inputStream);
                    orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                }
                Matrix matrix = new Matrix();
                // Any other EXIF value leaves the matrix unrotated.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;
                }

                // Scale the preview to the screen width
                float ratio = (float) getResources().getDisplayMetrics().widthPixels/(float)bitmap.getWidth();
                // The ratio uses the unrotated width: a 3000x4000 image on a 1080 px screen scales
                // by 0.36, to 1080x1440.
                matrix.postScale(ratio,ratio);

                // Filtering is on, which smooths the scaled preview.
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), rotated);


                roundedBitmapDrawable.setCornerRadius(getResources().getDimension(DimenRes.smallSpacing));
                preview.setImageDrawable(roundedBitmapDrawable);
                // Posted so the check runs after layout, when the heights reflect the new image.
                preview.post(() -> activity.updateScrollHint());
            } catch (IOException exp) {
                exp.printStackTrace();
                Utils.showToast(ReviewActivity.this, "Unable to read image. Please try again.");
                finish();
                return;
            }
        }
        // Listeners are attached only after setup succeeds; the early returns above skip them.
        retakeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("handleback","review");
    }

    @Override
    protected boolean shouldShowProgress() {
        // This screen opts out of the base activity's progress display.
        return false;
    }
}
