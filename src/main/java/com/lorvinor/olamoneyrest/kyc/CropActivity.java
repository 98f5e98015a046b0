/*
 * Shows the image for one capture step, lets the user confirm it and passes it on to
 * ReviewActivity. onCreate decodes a JSON array of CaptureRequest from the "data" extra and uses
 * the "step" extra to pick one ImageCaptureAttributes, which supplies the title. A background
 * thread downscales the stored image into a new PNG and points imageUri at it. It then re-enables
 * both buttons on the UI thread. If loading fails, the buttons are re-enabled and imageUri keeps
 * the original path.
 */
package com.lorvinor.olamoneyrest.kyc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.ColorRes;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.StyleRes;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.activities.BaseOMActivity;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import java.io.File;
import java.io.IOException;

public class CropActivity extends BaseOMActivity {
    private TextView confirmButton;
    private TextView cancelButton;
    private ProgressBar progressBar;
    /**
     * Position within the chosen request's imageCaptureAttributes: the step extra modulo 10.
     */
    private int stepIndex;
    /**
     * Number of attribute entries in the chosen request, passed along when the crop is saved.
     */
    private int stepCount;
    /**
     * Starts as the step's stored path, then is replaced by the PNG written on the loader thread.
     * confirmCrop reads it on the UI thread.
     */
    private Uri imageUri;

    @Override
    protected boolean shouldShowProgress() {
        return false;
    }

    /**
     * Copies all of payload's extras onto the intent, so it needs the "data" and "step" keys that
     * onCreate reads.
     */
    public static void launch(Context context, Bundle payload) {
        Intent intent = new Intent(context, CropActivity.class);
        intent.putExtras(payload);
        context.startActivity(intent);
    }

    @Override
    protected void applyTheme() {
        // Compares the session app name with one literal. Any other name, including null, gets
        // defaultTheme.
        if("CabsAPP".equals(OMSessionInfo.getInstance().getAppName())){
            setTheme(StyleRes.cabsTheme);
        }else{
            setTheme(StyleRes.defaultTheme);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.cropLayout);

        // A missing intent, missing extras or empty "data" leaves only the inflated layout, with
        // no text and no listeners.
        if (getIntent() == null || getIntent().getExtras() == null ||
                TextUtils.isEmpty(getIntent().getExtras().getString("data"))) {
            return;
        }

        CaptureRequest[] requests = new Gson().fromJson(getIntent().getExtras()
                .getString("data"), CaptureRequest[].class);
        int step = getIntent().getIntExtra("step", 0);
        // step packs two indices: the tens select the request and the last digit selects the
        // image, so 12 gives request 1, image 2. The default 0 picks the first image of the first
        // request. Indices past either array throw.
        int subStep = step / 10;

        stepIndex = step % 10;
        ImageCaptureAttributes attr = requests[subStep].imageCaptureAttributes[stepIndex];
        stepCount = requests[subStep].imageCaptureAttributes.length;

        String filename = FileUtil.getStepImagePath(getIntent(), stepIndex);
        TextView title = findViewById(ViewIds.cropHeaderText);

        confirmButton = findViewById(ViewIds.buttonTwo);
        cancelButton = findViewById(ViewIds.buttonOne);

        progressBar = findViewById(ViewIds.progressIndicator);

        title.setText(attr.cropData.cropHeader);

        confirmButton.setText(StringIds.cropConfirmText);
        confirmButton.setTextColor(ContextCompat.getColor(this, ColorRes.primaryTextColor));
        // Both buttons start disabled; the load enables them again once it ends.
        confirmButton.setEnabled(false);

        cancelButton.setText(StringIds.cropCancelText);
        cancelButton.setEnabled(false);

        // With no stored path, both buttons stay disabled and no load starts.
        if (!TextUtils.isEmpty(filename)) {
            imageUri = Uri.parse(filename);
            confirmButton.setOnClickListener((View v) -> confirmCrop());
            // Cancel only disables its own button.
            cancelButton.setOnClickListener((View v) -> disableCancel(v));
            new Thread(loadImageTask).start();
        }
    }

    private void resetControls() {
        confirmButton.setEnabled(true);
        cancelButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }

    private void disableCancel(View v) {
        cancelButton.setEnabled(false);
    }

    /**
     * Stores the current imageUri string for this step through FileUtil. It then opens
     * ReviewActivity with the same extras and both flags false. Since the buttons stay disabled
     * until loading ends, this sees either the PNG's URI or, after a failed load, the original
     * one.
     */
    private void confirmCrop() {
        String cropped = imageUri.toString();
        FileUtil.saveCrop(getIntent(), cropped, stepIndex, stepCount);
        ReviewActivity.start(this, getIntent().getExtras(), false, false);
    }

    /**
     * Runs on a plain thread. A null bitmap is turned into an IOException, so every failure path
     * ends in onLoadFailed.
     */
    private final Runnable loadImageTask = new Runnable() {
        @Override
        public void run() {
            try {
                Bitmap bitmap = ImageUtils.loadSampledBitmap(CropActivity.this, getImageUri(CropActivity.this));
                if (bitmap == null) {throw new IOException("Unable to load image");}
                // Save the downscaled bitmap as a PNG file and use that file from now on
                File file = FileUtil.saveBitmapToFile(getBaseContext(), FileUtil.generateFileName() + ".png", bitmap);
                // The URI is swapped before the buttons are re-enabled, so confirmCrop cannot see
                // the old path after a successful load.
                setImageUri(CropActivity.this, Uri.fromFile(file));

                // View changes must happen on the UI thread, hence runOnUiThread.
                runOnUiThread(() -> resetControlsOnUi(CropActivity.this));
            } catch (IOException ex) {
                runOnUiThread(() -> onLoadFailed());
            }
        }

        private void onLoadFailed() {
            resetControlsOnUi(CropActivity.this);
        }
    };

    /**
     * Static helpers through which the anonymous Runnable reads and writes the activity's private
     * state.
     */
    static void setImageUri(CropActivity activity, Uri imageUri) {
        activity.imageUri = imageUri;
    }

    static void resetControlsOnUi(CropActivity activity) {
        activity.resetControls();
    }

    static Uri getImageUri(CropActivity activity) {
        return activity.imageUri;
    }
}
