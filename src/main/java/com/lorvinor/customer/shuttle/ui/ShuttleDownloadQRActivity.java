/*
 * Shows a shuttle QR code fetched from the server, lets the user save it into the public Pictures
 * folder and ask the server to reset it. onCreate finds the views, then fetchTicketImage asks for
 * the image; ticketImageCallback decodes it, shrinks it to fit the screen, fills the texts and
 * enables the download button. A download click checks the storage permission, then saveQrCode
 * requests the file; downloadCallback writes it, asks the media scanner to index it and posts a
 * notification. A reset click goes through resetCallback, which fetches the image again. Feedback
 * uses a sliding bar, or a dialog that can close the screen.
 */
package com.lorvinor.customer.shuttle.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.NetworkResponse;
import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.ShuttleAnalytics;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.customer.shuttle.model.ShuttleQrResponse;
import com.lorvinor.customer.shuttle.model.ShuttleResetResponse;
import com.lorvinor.customer.ui.widgets.ShimmerLoadLayout;
import com.lorvinor.customer.utils.DialogHelper2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import yoda.analytics.Analytics;
import yoda.utils.StringUtils;

/**
 * Each view field is looked up once in initViews, and each callback field is the target of one
 * request type.
 */
public class ShuttleDownloadQRActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = ShuttleDownloadQRActivity.class.getSimpleName();
    /**
     * Set in onCreate before any request is sent; every server call goes through its shuttle
     * requests.
     */
    private AppComponent requestController;
    /**
     * Filled only by a successful QR fetch. While it is null or empty, the download click shows a
     * failure message instead of asking for permission.
     */
    private String downloadUrl;
    private ImageView qrImageView;
    private Button downloadButton;
    private TextView notificationBar;
    private RelativeLayout containerLayout;
    private ProgressDialog progressDialog;

    private Button resetButton;
    private TextView topTextView;
    private TextView referralTextView;
    private TextView knowMoreTextView;
    private TextView bottomTextView;
    /**
     * Assigned by fetchTicketImage and read again by computeScreenWidth, so the width must not be
     * computed before the first fetch.
     */
    private Display display;
    private DisplayMetrics displayMetrics;
    /**
     * Never reset, so a failed fetch started after a reset counts toward the same limit as the
     * failures of the first load.
     */
    private int fetchFailureCount = 0;
    private DialogHelper2 dialogHelper;

    /**
     * Width the QR may take: the screen width less four times the container's left margin. The
     * cast means the container must sit inside a FrameLayout.
     */
    private float computeScreenWidth() {
        display.getMetrics(displayMetrics);
        FrameLayout.LayoutParams layoutParams =
            (FrameLayout.LayoutParams) containerLayout.getLayoutParams();
        // Example: a 1080 px wide screen with a 40 px margin gives 1080 - 160 = 920.
        float screenwidth = displayMetrics.widthPixels - (4 * layoutParams.leftMargin);
        OLog.logWithTag(TAG, " Download QR Screen width screenWidth  : " + screenwidth);
        return screenwidth;
    }


    /**
     * Retries the fetch once; after the second failure shows an error dialog that closes the screen
     */
    private void handleFetchFailure() {
        // First failure: the count goes 0 to 1, and 1 < 2 retries at once. Second failure: the
        // count reaches 2 and the dialog closes the screen when dismissed.
        fetchFailureCount++;
        if (fetchFailureCount < 2) {
            fetchTicketImage();
        } else {
            showErrorDialog(getString(R.string.sorry_header), getString(R.string.qr_fetch_failure),
                true);
        }
    }

    /**
     * Calls networkController to fetch QR image data from server
     */
    private void fetchTicketImage() {
        // Refreshes the shared display fields that computeScreenWidth reads once the response
        // arrives.
        WindowManager windowManager = getWindowManager();
        display = windowManager.getDefaultDisplay();
        this.displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float screenDensityXDpi = displayMetrics.xdpi;
        float screenDensityYDpi = displayMetrics.ydpi;
        // Y density is passed before X. The callback is a field of the activity, so the weak
        // reference stays reachable while the activity lives.
        requestController.getShuttleRequests().fetchQrCode(new WeakReference<ResultCallback>(ticketImageCallback),
            screenDensityYDpi, screenDensityXDpi, TAG);

    }

    /* DownLoad Intent */
    private PendingIntent buildViewImageIntent() {

        // Builds the tap action for the download notification, which opens the saved PNG in an
        // image viewer.
        Intent mConfirmIntent = new Intent();
        mConfirmIntent.setAction(Intent.ACTION_VIEW);

        // This path must match the folder and file name that downloadCallback writes, or the
        // notification opens a missing file.
        String dirPath =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + File.separator + "OlaShuttle" + File.separator
                + "olashuttle_qrcode.png";
        File mediaFile = new File(dirPath);
        mConfirmIntent.setDataAndType(com.lorvinor.customer.utils.StringUtils.getFileUri(this, mediaFile), "image/*");
        mConfirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mConfirmIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mConfirmIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Request code 0 with FLAG_ONE_SHOT, so the pending intent can be used once only.
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, mConfirmIntent,
            PendingIntent.FLAG_ONE_SHOT);
        return mPendingIntent;
    }

    /**
     * Callback for Fetching image response
     */
    private final ResultCallback ticketImageCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            // Counts the failure, which may retry or end the screen, and keeps download off,
            // because no image or URL arrived.
            OLog.logWithTag(TAG, "Fetching ticketImage failed");
            handleFetchFailure();
            setViewEnabled(downloadButton, false);
        }

        @Override
        public void onSuccess(Object result) {
            ShuttleQrResponse shuttleQrResponse = (ShuttleQrResponse) result;
            // Only an exact "SUCCESS" status with a non-null body is shown. Any other reply counts
            // as a failed fetch.
            if (shuttleQrResponse != null && "SUCCESS".equals(shuttleQrResponse.status)) {
                ShuttleQrResponse.QrDetails qrDetails = shuttleQrResponse.response;
                if (qrDetails == null) {
                    setViewEnabled(downloadButton, false);
                    handleFetchFailure();

                } else {
                    String textAbove = qrDetails.topText;
                    String textBelow = qrDetails.bottomText;
                    String QrCode = qrDetails.qrCode;
                    downloadUrl = qrDetails.downloadUrl;
                    topTextView.setText(textAbove);

                    // When referral is on, the top text gets new margins and the referral block is
                    // shown with server texts. When it is off, the layout keeps its XML defaults.
                    if (shuttleQrResponse.response.referralEnable) {
                        LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        int left = (int) getResources()
                            .getDimension(R.dimen.ola_driver_detail_height);
                        int top = (int) getResources().getDimension(R.dimen.margin_xylarge);
                        int right = (int) getResources()
                            .getDimension(R.dimen.ola_driver_detail_height);
                        int bottom = 0;
                        layoutParams.setMargins(left, top, right, bottom);
                        topTextView.setLayoutParams(layoutParams);
                        findViewById(R.id.referral_container).setVisibility(View.VISIBLE);
                        knowMoreTextView.setText(shuttleQrResponse.response.referralClickText);
                        referralTextView.setText(shuttleQrResponse.response.referralMsg);
                    }
                    bottomTextView.setText(textBelow);
                    // The server decides whether the reset button appears. Each response sets its
                    // visibility again.
                    if (shuttleQrResponse.response.resetEnable) {
                        resetButton.setVisibility(View.VISIBLE);
                    } else {
                        resetButton.setVisibility(View.GONE);
                    }

                    // The QR arrives as Base64 PNG bytes and is decoded into a bitmap in memory.
                    byte[] imageBytes = Base64.decode(QrCode, Base64.DEFAULT);
                    Bitmap qrCodeBitmap = BitmapFactory.decodeByteArray(imageBytes, 0,
                        imageBytes.length);
                    int screenWidth = (int) computeScreenWidth();

                    // Only images wider than the space are scaled, and only when both sides are
                    // non-zero. Narrower images are shown at their own size.
                    if (qrCodeBitmap.getWidth() != 0 && qrCodeBitmap.getHeight() != 0
                        && qrCodeBitmap.getWidth() > screenWidth) {
                        // The aspect ratio is kept. Example: a 1200x1500 image with a width of 920
                        // becomes 1500 * 920 / 1200 = 1150 high.
                        int scaledHeight = qrCodeBitmap.getHeight() * screenWidth / qrCodeBitmap.getWidth();
                        Bitmap resizedQrCodeBitmap = Bitmap.createScaledBitmap(qrCodeBitmap,
                            screenWidth, scaledHeight, true);
                        qrImageView.setImageBitmap(resizedQrCodeBitmap);
                        ((ShimmerLoadLayout) qrImageView.getParent()).hideShimmer();
                    } else {
                        qrImageView.setImageBitmap(qrCodeBitmap);
                        ((ShimmerLoadLayout) qrImageView.getParent()).hideShimmer();
                    }
                    // The only place download is enabled after a fetch; until then the button
                    // stays off from initViews.
                    setViewEnabled(downloadButton, true);
                }
            } else {
                setViewEnabled(downloadButton, false);
                handleFetchFailure();

            }
        }
    };

    /**
     * Handles the reset request. A network failure is only logged and tracked, with no message to
     * the user.
     */
    private final ResultCallback resetCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            OLog.log("mResetQRCodeRequester failed " + ShuttleAnalytics.getErrorReason(error));
            ShuttleAnalytics.trackFailure("Shuttle Reset QR Code", ShuttleAnalytics.getErrorReason(error));
        }

        @Override
        public void onSuccess(Object result) {

            // Skips all UI work once the screen is closing.
            if (!isFinishing()) {
                OLog.log("mResetQRCodeRequester Success");
                ShuttleResetResponse shResetResponse = (ShuttleResetResponse) result;
                // A successful reset reloads the QR through the normal fetch path and then shows
                // the server message if one is set.
                if (("SUCCESS").equals(shResetResponse.getStatus())
                    && null != shResetResponse.getResponse()) {
                    fetchTicketImage();
                    if (StringUtils.isNotEmpty(shResetResponse.getResponse().getMsg())) {
                        showMessage(shResetResponse.getResponse().getMsg());
                    }

                } else {
                    // Server error
                    if (StringUtils.isNotEmpty(shResetResponse.getToast())) {
                        showMessage(shResetResponse.getToast());
                    } else {
                        // With no toast text, a dialog is shown. Its title is the server header,
                        // or a generic title when the header is empty.
                        String errorMsgHeader = "";
                        if (StringUtils.isNotEmpty(shResetResponse.getHeader())) {
                            errorMsgHeader = shResetResponse.getHeader();
                        } else {
                            errorMsgHeader = getResources().getString(
                                R.string.error_generic_ofd_title);
                        }
                        // Passes false, so this dialog leaves the screen open, unlike fetch
                        // failures.
                        showErrorDialog(errorMsgHeader, shResetResponse.getText(),
                            false);
                        // Logs the rejection as an API error with code 200, since the request
                        // itself succeeded.
                        ShuttleAnalytics.trackApiError("Shuttle Reset QR Code",
                            shResetResponse.getReason(), 200, true, shResetResponse.getText());
                    }

                }
            }
        }
    };

    /**
     * Initializes All views that are necessary
     */
    private void initViews() {
        // Must run before fetchTicketImage, because the callbacks write to these views.
        downloadButton = (Button) findViewById(R.id.btn_download_qr);
        qrImageView = (ImageView) findViewById(R.id.iv_barCode);
        topTextView = findViewById(R.id.tv_scan_qr);
        bottomTextView = findViewById(R.id.tv_unique_qr);
        containerLayout = (RelativeLayout) findViewById(R.id.container_frame_layout);
        notificationBar = (TextView) findViewById(R.id.notification_bar);
        dialogHelper = new DialogHelper2(this);
        referralTextView = findViewById(R.id.pass_gift_text);
        knowMoreTextView = findViewById(R.id.know_more_text);
        resetButton = findViewById(R.id.button_right);
        resetButton.setOnClickListener(this);
        knowMoreTextView.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        // Download stays disabled until a QR fetch succeeds and supplies downloadUrl.
        setViewEnabled(downloadButton, false);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Uses local display objects, so the shared fields that computeScreenWidth reads stay
     * unchanged. The densities are passed in the same order as in the fetch.
     */
    private void resetQrCode() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float screenDensityXDpi = displayMetrics.xdpi;
        float screenDensityYDpi = displayMetrics.ydpi;
        requestController.getShuttleRequests().resetQrCode(new WeakReference<ResultCallback>(resetCallback),
            screenDensityYDpi, screenDensityXDpi, "Shuttle Reset QR Code");
    }

    /**
     * Shows the non-cancelable progress dialog; downloadCallback dismisses it on both success and
     * failure.
     */
    private void downloadQrImage() {
        showProgress();
        requestController.getShuttleRequests().downloadQrCode(new WeakReference<ResultCallback>(downloadCallback),
            downloadUrl, TAG);

    }

    /**
     * Guards against showing the dialog twice if a download is started again.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Null-checked because a callback may arrive in any state.
     */
    private void dismissProgress() {
        ProgressDialog dialog = this.progressDialog;
        if (dialog != null && dialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Shows a single message through the sliding bar at index 0.
     */
    private void showMessage(String message) {
        showMessageAt(0, message);

    }

    /**
     * Handles Download button click functionality
     */
    void saveQrCode() {
        // The button is disabled while the request runs, which blocks duplicate downloads.
        // downloadCallback enables it again.
        downloadQrImage();
        setViewEnabled(downloadButton, false);
        ShuttleAnalytics.trackEvent("Shuttle_save_qrcode", "source", "reserve_a_seat");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_download_qr:
                if (StringUtils.isNotEmpty(downloadUrl)) {
                    // Storage permission is required before saving. If it is refused, nothing
                    // happens and the button stays enabled.
                    PermissionController.INSTANCE.requestPermissionsWithoutPrimer(PermissionController.STORAGE_PERMISSIONS, this,
                            (permissions, granted) -> {
                                if (granted)
                                    saveQrCode();
                            });

                } else {
                    showMessage(
                        getResources().getString(R.string.ticket_download_failed));
                }
                break;

            case R.id.know_more_text:
                startActivity(new Intent(this, ShuttlePassReferralActivity.class));
                Analytics.AnalyticsTracker.trackEvent("Shuttle_pass_referral_know_more");
                break;

            case R.id.title_bar_drawable_left:
                finish();
                break;

            case R.id.button_right:
                resetQrCode();
                ShuttleAnalytics.trackClick("reset_qrcode");
                break;
            default:
                break;

        }
    }

    /**
     * Receives the raw PNG bytes for the QR and saves them. Both branches return early when the
     * screen is finishing, so no view or dialog is touched after finish.
     */
    private final ResultCallback downloadCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            if (isFinishing()) {
                return;
            }
            dismissProgress();
            showMessage(getResources().getString(R.string.ticket_download_failed));
            setViewEnabled(downloadButton, true);

        }

        @Override
        public void onSuccess(Object result) {
            if (isFinishing()) {
                return;
            }
            dismissProgress();

            // Enabled before the bytes are checked, so the user can retry even when the write
            // fails.
            setViewEnabled(downloadButton, true);
            if (result != null) {
                byte[] qrImageBytes = ((NetworkResponse) result).data;
                String filePath =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        + File.separator + "OlaShuttle";
                File externalDir = new File(filePath);
                // Creates the Pictures subfolder on first use. The result of mkdirs is not
                // checked; a failure shows up as an IOException when the file is opened.
                if (!externalDir.exists()) {
                    externalDir.mkdirs();
                }

                // A fixed file name, so each download overwrites the previous QR.
                File externalFile = new File(externalDir, "olashuttle_qrcode.png");
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(externalFile);
                    outputStream.write(qrImageBytes);
                    Intent intent;

                    Uri contentUri;
                 /*TO add qr code saved in gallery*/
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // From KitKat on, only the new file is scanned. Older versions broadcast a
                        // mount event for the whole external storage root.
                        intent =
                            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        contentUri = com.lorvinor.customer.utils.StringUtils.getFileUri(ShuttleDownloadQRActivity.this,
                            externalFile);

                    } else {
                        intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);

                        contentUri = com.lorvinor.customer.utils.StringUtils
                            .getFileUri(ShuttleDownloadQRActivity.this,
                                Environment.getExternalStorageDirectory());
                    }
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setData(contentUri);
                    ShuttleDownloadQRActivity.this.sendBroadcast(intent);

                    // The toast and notification come only after the write succeeds; an
                    // IOException skips both and shows a failure message instead.
                    showMessage(getResources().getString(R.string.ticket_saved_to_gallery));

                    showDownloadNotification(
                        getResources().getString(R.string.notification_title_QR_Code),
                        getResources().getString(
                            R.string.notification_message_QR_Code), buildViewImageIntent());

                } catch (IOException e) {
                    // Reached when the file cannot be opened or written; only a failure message is
                    // shown.
                    OLog.log("ParseException" + e.getMessage());
                    showMessage(getResources().getString(R.string.ticket_download_failed));
                } finally {
                    // Closes the stream on every path; a close error is only logged.
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            OLog.log("IOException" + e.getMessage());
                        }

                    }
                }
            } else {
                // A null result is treated like a failed fetch, and the dialog closes the screen
                // when dismissed.
                showErrorDialog(getString(R.string.sorry_header),
                    getString(R.string.qr_fetch_failure), true);

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuttle_download_qr);
        OlaApp application = (OlaApp) getApplication();
        requestController = application.getAppComponent();
        // Not cancelable, so it stays until downloadCallback dismisses it.
        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminateDrawable(
            ContextCompat.getDrawable(getBaseContext(), R.drawable.custom_progress_background));
        progressDialog.setCancelable(false);
        initViews();
        // Must follow initViews and the setup of requestController; the callback needs both.
        fetchTicketImage();


    }

    /**
     *Shows Error Dialogs. Closes the activity if finishOnError is set to true
     */
    private void showErrorDialog(final String title, final String message,
        final boolean finishOnError) {
        // The dismiss listener is set after the dialog is shown. With finishOnError true,
        // dismissing the dialog ends the activity.
        dialogHelper.showDialog(title, message);
        dialogHelper.setDismissListener(new DialogHelper2.DismissListener() {
            @Override
            public void onDismiss() {
                if (finishOnError) {
                    finish();
                }
            }
        });
    }

    private void setViewEnabled(View view, boolean isEnabled) {
        view.setEnabled(isEnabled);
    }

    /**
     *
     * @param mContentTitle Content Title
     * @param mContentText Content Text
     * @param mIntent PendingIntent {@link NotificationCompat.Builder}
     */
    private void showDownloadNotification(String mContentTitle, String mContentText,
        android.app.PendingIntent mIntent) {
        // Posts on the "updates" channel. Its tap action is the one-shot viewer intent built for
        // the saved file.
        NotificationManager mNotificationManager =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(this, "updates");
        mBuilder.setSmallIcon(2131233282);
        mBuilder.setLargeIcon(largeIcon);
        mBuilder.setContentTitle((CharSequence) mContentTitle);
        mBuilder.setTicker(mContentTitle);
        NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle();
        s.bigText(mContentText);
        mBuilder.setStyle(s);
        mBuilder.setCategory("msg");
        mBuilder.setVisibility(1);
        mBuilder.setColor(ContextCompat.getColor(ShuttleDownloadQRActivity.this, R.color.small_icon_bg));
        mBuilder.setPriority(2);
        mBuilder.setContentText((CharSequence) mContentText);
        mBuilder.setContentIntent(mIntent);
        Notification notification = mBuilder.build();
        // Sound and lights come from the defaults, and the LED is set to yellow. Auto-cancel
        // removes the notification once it is tapped.
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        notification.ledARGB = Color.YELLOW;
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        // Fixed id 1, so a later download replaces the earlier notification instead of adding
        // another.
        mNotificationManager.notify(1, notification);
    }


    /**
     *
     * @param messageIndex Index of the message to be displayed
     * @param messages Messages shown one after another
     */
    private void showMessageAt(final int messageIndex, String... messages) {
        // Messages are shown one at a time, starting from messageIndex. Each message slides in,
        // stays, slides out, and then the next one starts.
        final String message = messages[messageIndex];
        notificationBar.setText(message);
        notificationBar.setVisibility(View.VISIBLE);

        Animation slidedown = AnimationUtils.loadAnimation(this,
            R.anim.slidedown_title_bar);
        final Animation slideup = AnimationUtils.loadAnimation(this,
            R.anim.slideup_title_bar);

        // A 300 ms slide in, then slide out after 3300 ms, so the text stays about three seconds
        // before it leaves.
        slidedown.setDuration(300);
        slideup.setDuration(300);
        notificationBar.startAnimation(slidedown);
        notificationBar.postDelayed(new Runnable() {

            @Override
            public void run() {
                notificationBar.startAnimation(slideup);
            }
        }, 3300L);

        slideup.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                notificationBar.setVisibility(View.GONE);
                // Once the bar is hidden, the next message starts; after the last one the chain
                // stops.
                if (messageIndex + 1 < messages.length) {
                    showMessageAt(messageIndex + 1, messages);
                }
            }
        });
    }
}
