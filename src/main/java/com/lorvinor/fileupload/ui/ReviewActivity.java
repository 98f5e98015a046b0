/*
 * Shows one captured image for review, then either uploads it or hands control back for a retake.
 * onCreate takes the first CameraData from the "camera_data" JSON extra and the FileAttributes at
 * index "step". It scales the image at the "fileName" URI into the preview and binds the buttons
 * and texts. Next runs uploadFile, which sends the scaled preview through Retrofit; a document id
 * in the response makes finishWithResult append it to the "files" extra, advance "step" and finish
 * with RESULT_OK. Retake finishes with the intent unchanged, and other outcomes show a failure
 * sheet while the activity stays open.
 */
package com.lorvinor.fileupload.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.fileupload.api.FileUploadApi;
import com.lorvinor.fileupload.api.Upload;
import com.lorvinor.fileupload.ui.widgets.ProgressButton;

import java.io.IOException;
import java.util.Objects;

import kotlin.Unit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import upload.lib.core.R;
import upload.lib.core.model.CameraData;
import upload.lib.core.model.ConfirmationData;
import upload.lib.core.model.FileAttributes;
import upload.lib.core.model.UploadId;
import upload.lib.core.model.UploadResponse;
import upload.lib.core.util.ImageUtils;

/**
 * Activity to review a captured file.
 * This shows back option, retake option, next option, confirmation header and
 * sub header info.
 * Retake - finishes with the current intent as result, without a document id.
 */
public final class ReviewActivity extends AppCompatActivity implements View.OnClickListener {
  /**
   * First element of the "camera_data" array; only its file attributes and upload URL are read.
   */
  private CameraData cameraData;
  /**
   * Number of file attributes; the step at index fileCount - 1 labels the next button Upload.
   */
  private int fileCount;
  /**
   * Index into the file attributes, written back as step + 1 after a successful upload.
   */
  private int currentStep;
  /**
   * Scaled copy shown in the preview; uploadFile sends this bitmap, not the full-size source
   * image.
   */
  private Bitmap previewBitmap;
  private int sequenceId;

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.layout_review);

    if (getIntent().getExtras() != null) {
      try {
        CameraData[] cameraDataArray = new Gson()
            .fromJson(getIntent().getStringExtra("camera_data"),
                CameraData[].class);
        // Gson returns null for a null string, so a missing extra leaves cameraData null.
        cameraData = cameraDataArray == null ? null : cameraDataArray[0];
      } catch (JsonSyntaxException e) {
        Toast.makeText(this, getString(R.string.invalid_data_format), Toast.LENGTH_LONG).show();
        finish();
        return;
      }

      currentStep = getIntent().getIntExtra("step", 0);
      // requireNonNull throws NullPointerException here when cameraData is null.
      fileCount = Objects.requireNonNull(cameraData != null ? cameraData.getFileAttributes() : null).length;
      FileAttributes attributes = cameraData != null ?
          cameraData.getFileAttributes()[currentStep] : null;
      // Returning here leaves the screen without a preview and without click listeners.
      if (attributes == null) {
        return;
      }

      sequenceId = attributes.getSequenceId();
      // The preview is loaded from the "fileName" URI. On IOException a message is shown and the
      // activity finishes without a result.
      try {
        showScaledImage(MediaStore.Images.Media.getBitmap(getContentResolver(),
            Uri.parse(getIntent().getStringExtra("fileName"))));
      } catch (IOException e) {
        Toast.makeText(this, getString(R.string.invalid_data_format), Toast.LENGTH_LONG).show();
        finish();
        return;
      }

      bindConfirmation(attributes);
    }
  }

  /**
   * Fits the longer side to the screen width minus 32dp and keeps the aspect ratio. With density 2
   * and 1080 px, the target is 1016; a 4000x3000 image becomes 1016x762 and a 3000x4000 one
   * 762x1016. A square image takes the else branch and becomes 1016x1016.
   */
  private void showScaledImage(Bitmap bitmap) {
    float density = getResources().getDisplayMetrics().density;
    int width = getResources().getDisplayMetrics().widthPixels - (int) (32 * density);
    int resizedWidth;
    int resizedHeight;
    if (bitmap.getWidth() > bitmap.getHeight()) {
      resizedWidth = width;
      resizedHeight = (int) ((float) width / bitmap.getWidth() * bitmap.getHeight());
    } else {
      resizedHeight = width;
      resizedWidth = (int) ((float) width / bitmap.getHeight() * bitmap.getWidth());
    }

    // Filtering is off; the result is kept in a field because the upload reuses it.
    previewBitmap = Bitmap.createScaledBitmap(bitmap, resizedWidth, resizedHeight, false);

    RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(),
        previewBitmap);
    imageDrawable.setCornerRadius(getResources().getDimension(R.dimen.margin_4));
    ((AppCompatImageView) findViewById(R.id.reviewImage)).setImageDrawable(imageDrawable);
  }

  /**
   * All three controls route to onClick. With fileCount 3, only currentStep 2 shows Upload; the
   * others show Next.
   */
  private void bindConfirmation(FileAttributes attributes) {
    findViewById(R.id.backImg).setOnClickListener(this);
    findViewById(R.id.retakeButton).setOnClickListener(this);
    findViewById(R.id.nextButton).setOnClickListener(this);

    ((AppCompatTextView) findViewById(R.id.retakeButton)).setText(getString(R.string.retake));
    ((ProgressButton) findViewById(R.id.nextButton)).setText(getString(currentStep
        == fileCount - 1 ? R.string.upload : R.string.next));
    ConfirmationData confirmationData = attributes.getConfirmationData();

    // Without confirmation data the header texts keep their layout defaults.
    if (confirmationData != null) {
      ((AppCompatTextView) findViewById(R.id.headerText)).setText(confirmationData.getConfirmationHeader());
      ((AppCompatTextView) findViewById(R.id.subHeaderText)).setText(confirmationData.getConfirmationInfo());
    }

    ((AppCompatTextView) findViewById(R.id.sequenceText)).setVisibility(attributes
        .getStepText() == null || attributes.getStepText().length() == 0 ? View.GONE : View.VISIBLE);

    // Step text is shown and set only when it is non-null and non-empty; otherwise the view is
    // GONE.
    if (attributes.getStepText() != null && attributes.getStepText().length() != 0) {
      ((AppCompatTextView) findViewById(R.id.sequenceText)).setText(attributes.getStepText());
    }
  }

  /**
   * Uploads file to server
   */
  private void uploadFile() {
    // Retake is disabled and progress starts before the request; onUploadComplete undoes both in
    // either callback.
    disableUploadControls();

    FileUploadApi uploadApi = Upload.INSTANCE.getRetrofit().create(FileUploadApi.class);
    // The last segment of the content URI becomes the file name passed to the API.
    String filePath = Uri.parse(getIntent().getStringExtra("fileName")).getLastPathSegment();
    if (filePath == null) {
      return;
    }

    if (previewBitmap == null) {
      return;
    }

    byte[] fileBytes = ImageUtils.bitmapToBytes(previewBitmap);
    // The bytes are sent as image/jpeg, with their count passed as a separate argument.
    RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), fileBytes);
    // A missing upload URL is sent as an empty string.
    String uploadUrl = cameraData == null || cameraData.getUploadUrl() == null ? "" : cameraData.getUploadUrl();
    uploadApi.upload(uploadUrl, requestBody, filePath, fileBytes.length).enqueue(new Callback<UploadResponse>() {
      @Override
      public void onResponse(Call<UploadResponse> call, Response<UploadResponse> response) {
        onUploadComplete();
        // unit works as a flag set only after finishWithResult runs. A response with no body, and
        // so any unsuccessful Retrofit response, no id, or no document id falls through to the
        // failure sheet.
        Unit unit = null;

        UploadId id = response != null && response.body() != null ? response.body().getId() : null;
        if (id != null) {
          String documentId = id.getDocumentId();
          if (documentId != null) {
            finishWithResult(documentId);
            unit = Unit.INSTANCE;
          }
        }
        if (unit == null) {
          onUploadFailed();
        }
      }

      @Override
      public void onFailure(Call<UploadResponse> call, Throwable error) {
        // The failure sheet is shown first, then the controls are restored so Next can be tried
        // again.
        onUploadFailed();
        onUploadComplete();
      }
    });
  }

  /**
   * Appends the uploaded document to the files result, if a document id is given,
   * and finishes with RESULT_OK
   *
   * @param documentId Document id, null when retaking
   */
  private void finishWithResult(String documentId) {
    // A null id skips every intent edit, so a retake returns the incoming "files" and "step"
    // untouched. With files [{"sequence_id":1,...}], step 1 and sequenceId 2, the result has two
    // entries and step 2.
    if (documentId != null) {
      String filesData = getIntent().getStringExtra("files");
      JsonArray jsonArray = filesData == null || filesData.length() == 0 ? new JsonArray() :
          new JsonParser().parse(filesData).getAsJsonArray();

      JsonObject fileData = new JsonObject();
      fileData.addProperty("sequence_id", sequenceId);
      fileData.addProperty("document_id", documentId);
      jsonArray.add(fileData);

      Intent intent = getIntent();
      intent.putExtra("files", jsonArray.toString());
      intent.putExtra("step", currentStep + 1);
    }

    // Both paths return the same starting intent, carrying all its extras, with RESULT_OK.
    setResult(RESULT_OK, getIntent());
    finish();
  }

  /**
   * Triggered when upload failed
   */
  private void onUploadFailed() {
    showUploadFailureDialog();
  }

  /**
   * Shows upload failure dialog with done button
   */
  private void showUploadFailureDialog() {
    BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(ReviewActivity.this,
        R.style.bottomSheetDialogStyle);
    View view = LayoutInflater.from(this).inflate(R.layout.upload_failure_layout,
        null, false);
    ((AppCompatTextView) view.findViewById(R.id.doneButton)).setText(getString(R.string.done));
    ((AppCompatTextView) view.findViewById(R.id.doneButton))
        .setOnClickListener(v -> onDoneClicked(bottomSheetDialog, v));
    bottomSheetDialog.setContentView(view);
    bottomSheetDialog.show();
  }

  /**
   * Only dismisses the sheet; the activity stays on the review screen.
   */
  private static void onDoneClicked(BottomSheetDialog bottomSheetDialog, View v) {
    bottomSheetDialog.dismiss();
  }

  /**
   * Callback when upload completed
   */
  private void onUploadComplete() {
    resetUploadControls();
  }

  /**
   * click handler
   */
  @Override
  public void onClick(View view) {
    // A null view maps to id 0, which matches no branch.
    int id = view != null ? view.getId() : 0;
    if (id == R.id.backImg) {
      // Back uses the default behaviour, so this method sets no result.
      onBackPressed();
    } else if (id == R.id.retakeButton) {
      onRetakeClicked();
    } else if (id == R.id.nextButton) {
      onNextClicked();
    }
  }

  private void onNextClicked() {
    uploadFile();
  }

  private void onRetakeClicked() {
    finishWithResult(null);
  }

  private void disableUploadControls() {
    ((AppCompatTextView) findViewById(R.id.retakeButton)).setEnabled(false);
    ((ProgressButton) findViewById(R.id.nextButton)).startProgress();
  }

  private void resetUploadControls() {
    ((AppCompatTextView) findViewById(R.id.retakeButton)).setEnabled(true);
    ((ProgressButton) findViewById(R.id.nextButton)).stopProgress();
  }
}
