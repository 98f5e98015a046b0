/*
 * Scans QR codes with the device camera and turns the decoded text into a request for the matching
 * payment screen. A barcode detector built in onStart feeds barcodeProcessor. On the first
 * detection while isScanning is set, it stops the 8-second scan timer, shows a progress dialog and
 * sends the raw text to OlaClient. onSuccess and onFailure then post an EventBus event or show an
 * options dialog. The camera starts only when the preview surface exists, the fragment is visible
 * to the user and the permissions are held, and it stops when the surface is lost, in onStop, or
 * when the fragment becomes hidden. The shared flags userVisible, surfaceReady, cameraStarted,
 * isScanning and flashOn tie these callbacks together.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.lorvinor.olamoneyrest.DrawableIds;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.CodeEvent;
import com.lorvinor.olamoneyrest.core.events.KeyValueEvent;
import com.lorvinor.olamoneyrest.core.events.ShowP2MFragmentEvent;
import com.lorvinor.olamoneyrest.core.events.ShowP2PviaP2MFragmentEvent;
import com.lorvinor.olamoneyrest.models.enums.QRMerchantEnum;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.QRcodeResponse;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.PermissionUtil;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Field;

public class QRCodeFragment extends Fragment implements View.OnClickListener, OlaMoneyCallback {

    private static final String TAG = QRCodeFragment.class.getSimpleName();
    private AlertDialog loadingDialog;
    private AlertDialog messageDialog;

    private SurfaceView surfaceView;
    private View previewContainer;
    private ImageButton flashButton;

    private CameraSource cameraSource;
    private OlaClient olaClient;
    private OMSessionInfo sessionInfo;
    private Camera camera;

    /**
     * Starts true so the camera can still start from surfaceCreated when setUserVisibleHint is
     * never called.
     */
    private boolean userVisible = true;
    private boolean flashOn;
    /**
     * Gates receiveDetections so that only one scan result is sent per scan. It is cleared on
     * detection, on timeout and on a failed start, and set again by startCamera and by the retry
     * actions.
     */
    private boolean isScanning;
    /**
     * Mirrors the SurfaceHolder lifecycle. onStart and setUserVisibleHint check it so that
     * startCamera is never asked to draw into a surface that does not exist yet.
     */
    private boolean surfaceReady;
    private boolean permissionRequested;
    /**
     * Makes startCamera and stopCamera act at most once per run. surfaceCreated, onStart and
     * setUserVisibleHint can all ask for a start within the same visible period.
     */
    private boolean cameraStarted;

    // Modern permission launcher
    private ActivityResultLauncher<String> cameraPermissionLauncher;

    /**
     * Makes the preview container square after the first layout pass, for example a container
     * measured at 1080 px wide becomes 1080 px tall. The listener removes itself first, so the
     * relayout caused by setLayoutParams does not run it again.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            previewContainer.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
            lp.height = previewContainer.getMeasuredWidth();
            previewContainer.setLayoutParams(lp);
        }
    };

    private Detector.Processor<Barcode> barcodeProcessor = new Detector.Processor<Barcode>() {
        @Override
        public void release() {
        }

        @Override
        public void receiveDetections(Detector.Detections<Barcode> detections) {
            SparseArray<Barcode> barcodeSparseArray = detections.getDetectedItems();
            // isScanning is cleared at once, so later frames showing the same code are ignored
            // until a retry re-arms scanning.
            if (barcodeSparseArray.size() != 0 && isScanning) {
                isScanning = false;
                // Cancelling here keeps the timeout dialog from appearing while the code is being
                // looked up.
                scanTimer.cancel();
                if (getActivity() != null) {
                    // Detections arrive off the main thread, so the dialog is posted to the UI
                    // thread. If the fragment has no activity, no dialog is shown, but the lookup
                    // still goes out.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading();
                        }
                    });
                }
                sessionInfo.tagEvent("Pay scan successful");
                // Only the first detected barcode's raw text is sent. The reply comes back to this
                // fragment through onSuccess or onFailure.
                olaClient.fetchQrCodeDetails(barcodeSparseArray.valueAt(0).rawValue, QRCodeFragment.this);
            }
        }
    };

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            surfaceReady = true;
            if (userVisible) {
                checkPermissionsAndStart();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            surfaceReady = false;
            // Passing true also hides the SurfaceView. onStart and setUserVisibleHint make it
            // visible again.
            stopCamera(true);
        }
    };

    /**
     * Used only by the request-code path in onRequestPermissionsResult. Launcher results go to
     * onCameraPermissionResult instead.
     */
    private final PermissionUtil.PermissionCallback permissionCallback = new PermissionUtil.PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.dismiss();
            }
            startCamera();
        }

        @Override
        public void onPermissionDenied() {
            showOptionsDialog(StringIds.alertTitle,
                    StringIds.cameraDeniedMessage,
                    getString(StringIds.openSettingsButton),
                    this::openSettings);
        }

        @Override
        public void onShowRationale() {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
        }

        private void openSettings(View v) {
            PermissionUtil.openAppSettings(getContext());
        }
    };

    /**
     * A single 8000 ms countdown whose tick interval equals its length, so only onFinish matters.
     * It is started with each scan and cancelled on detection or stop.
     */
    private CountDownTimer scanTimer = new CountDownTimer(8000, 8000) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            // A timeout does nothing while the fragment is hidden. The isAdded check keeps
            // getString from running on a detached fragment.
            if (userVisible) {
                isScanning = false;
                sessionInfo.tagEvent("Pay scan timeout");
                if (isAdded()) {
                    showOptionsDialog(StringIds.alertTitle,
                            StringIds.scanTimeoutMessage,
                            getString(StringIds.tryAgainButton),
                            this::retryFromTimer);
                }
            }
        }

        private void retryFromTimer(View v) {
            sessionInfo.tagEvent("Pay qr option - try again clicked");
            // Re-arms detection and restarts the full 8 seconds.
            isScanning = true;
            scanTimer.start();
        }
    };

    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Acts only while the dialog is still up. The dialog is dismissed first, and then the
            // screen is chosen by which option view was tapped.
            if (messageDialog.isShowing()) {
                messageDialog.dismiss();
                int id = view.getId();
                if (id == ViewIds.mobileNumberOptionId) {
                    sessionInfo.tagEvent("Pay qr option - mobile no clicked");
                    EventBus.getDefault().post(new ShowP2PviaP2MFragmentEvent());
                } else if (id == ViewIds.codeOptionId) {
                    sessionInfo.tagEvent("Pay qr option - code clicked");
                    EventBus.getDefault().post(new ShowP2MFragmentEvent());
                }
            }
        }
    };


    private void showLoading() {
        // The progress dialog is created once and reused for later lookups.
        if (loadingDialog == null) {
            loadingDialog = LollipopAlertDialog.showProgressDialog(getContext(), getString(StringIds.loadingMessage));
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    // CameraSource does not expose its Camera, so it is read by reflection to control the flash.
    private Camera extractCamera(@NonNull CameraSource cameraSource) {
        Camera camera = null;
        // Takes the first declared field of type Camera. The result is null when there is no such
        // field or the read fails, and toggleFlash then does nothing.
        Field[] declaredFields = CameraSource.class.getDeclaredFields();
        for (Field field : declaredFields) {
            if (field.getType() == Camera.class) {
                field.setAccessible(true);
                try {
                    camera = (Camera) field.get(cameraSource);
                    break;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }
        }
        return camera;
    }

    private void requestCameraPermission(View v) {
        cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
    }

    private void openAppSettings(View v) {
        PermissionUtil.openAppSettings(getContext());
    }

    /**
     * Granted starts the camera directly. On a denial where a rationale should be shown, the
     * dialog button asks again; otherwise the only way forward the dialog offers is the app
     * settings screen.
     */
    private void onCameraPermissionResult(Boolean isGranted) {
        if (isGranted) {
            startCamera();
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                showOptionsDialog(StringIds.alertTitle,
                        StringIds.cameraDeniedMessage,
                        getString(StringIds.cameraRationaleMessage),
                        this::requestCameraPermission);
            } else {
                showOptionsDialog(StringIds.alertTitle,
                        StringIds.cameraDeniedMessage,
                        getString(StringIds.openSettingsButton),
                        this::openAppSettings);
            }
        }
    }

    private void retryScan(View v) {
        sessionInfo.tagEvent("Pay qr option - try again clicked");
        isScanning = true;
        scanTimer.start();
    }

    /**
     * Dismissing first means the button always closes the dialog. A null listener only closes it.
     */
    private void dismissAndRun(View.OnClickListener listener, View v) {
        messageDialog.dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }

    public QRCodeFragment() {
        // Required empty public constructor
    }

    public static QRCodeFragment newInstance() {
        return new QRCodeFragment();
    }

    /**
     * Builds a non-cancelable dialog. Its two option views always lead to the mobile-number or
     * code screens, and a null or empty buttonText hides the action button.
     */
    private void showOptionsDialog(int titleId, int messageId, String buttonText, View.OnClickListener buttonClickListener) {
        View dialogContent = LayoutInflater.from(getContext()).inflate(LayoutIds.optionsDialogLayoutId, null, false);
        ((TextView) dialogContent.findViewById(ViewIds.dialogTitleId)).setText(titleId);
        ((TextView) dialogContent.findViewById(ViewIds.dialogMessageId)).setText(messageId);

        // Option click listeners
        dialogContent.findViewById(ViewIds.mobileNumberOptionId).setOnClickListener(this.optionClickListener);
        dialogContent.findViewById(ViewIds.codeOptionId).setOnClickListener(this.optionClickListener);

        if (TextUtils.isEmpty(buttonText)) {
            dialogContent.findViewById(ViewIds.dialogActionButtonId).setVisibility(View.GONE);
        } else {
            ((TextView) dialogContent.findViewById(ViewIds.dialogActionButtonId)).setText(buttonText);
            dialogContent.findViewById(ViewIds.dialogActionButtonId).setOnClickListener(v -> dismissAndRun(buttonClickListener, v));
        }

        // Closes any dialog still on screen before messageDialog is replaced, so only one options
        // dialog from this fragment is shown at a time.
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }

        // requireContext throws when the fragment is detached.
        Context context = requireContext();
        messageDialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .create();
        messageDialog.setView(dialogContent);
        messageDialog.show();
    }

    @SuppressLint("MissingPermission")
    private void startCamera() {
        if (!cameraStarted) {
            try {
                cameraSource.start(this.surfaceView.getHolder());
                cameraStarted = true;
                // The camera handle is read only after the source has started, and it is kept for
                // flash control.
                camera = extractCamera(cameraSource);
                isScanning = true;
                scanTimer.start();
                // Closes any permission or timeout dialog once the preview is running.
                if (messageDialog != null && messageDialog.isShowing()) {
                    messageDialog.dismiss();
                }
            } catch (IOException | RuntimeException ioex) {
                OlaLog.logInfo(TAG, ioex.getMessage());
                isScanning = false;
            }
        }
    }

    private void toggleFlash() {
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (flashOn) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                } else {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
                // The state and icon flip only after setParameters succeeds; the toast path runs if
                // the camera rejects the torch mode.
                camera.setParameters(parameters);
                flashOn = !flashOn;
                flashButton.setImageResource(flashOn ? DrawableIds.flashOnIcon : DrawableIds.flashOffIcon);
            } catch (Exception ex) {
                if (isAdded()) {
                    Toast.makeText(getContext(), StringIds.flashUnavailableMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The torch is switched off first, while the camera handle is still live. hideSurface is false
     * only from onStop, whose matching onStart shows the surface again. The timer is cancelled so
     * that no timeout dialog appears after stopping.
     */
    private void stopCamera(boolean hideSurface) {
        if (flashOn) {
            toggleFlash();
        }
        if (cameraStarted) {
            if (cameraSource != null) {
                cameraSource.stop();
            }
            cameraStarted = false;
            if (hideSurface) {
                surfaceView.setVisibility(View.GONE);
            }
            scanTimer.cancel();
        }
    }

    private void checkPermissionsAndStart() {
        // Returns without asking for anything and without showing a dialog.
        if (!PermissionUtil.isPermissionGranted(getContext(), Manifest.permission.READ_PHONE_STATE)) {
            // The camera is only started once the phone state permission is granted
            return;
        }

        if (PermissionUtil.isPermissionGranted(getContext(), Manifest.permission.CAMERA)) {
            startCamera();
        } else {
            // The answer arrives in onCameraPermissionResult.
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(LayoutIds.qrCodeLayoutId, container, false);
        this.surfaceView = rootView.findViewById(ViewIds.surfaceViewId);
        this.previewContainer = rootView.findViewById(ViewIds.previewContainerId);

        this.flashButton = rootView.findViewById(ViewIds.flashButtonId);

        this.surfaceView.getHolder().addCallback(surfaceCallback);
        this.previewContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        this.flashButton.setOnClickListener(this);

        this.sessionInfo = OMSessionInfo.getInstance();
        this.olaClient = OlaClient.getInstance(requireContext());

        // Initialize permission launcher
        cameraPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                this::onCameraPermissionResult
        );

        permissionRequested = false;

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Releases the detector and camera source. Nulling the field makes a later onStart build a
        // new one.
        if (cameraSource != null){
            cameraSource.release();
            cameraSource = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The source and detector are built once and reused across stop and start. isScanning is
        // armed here for the first scan.
        if (cameraSource == null) {
            isScanning = true;
            BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(getContext())
                    .setBarcodeFormats(Barcode.QR_CODE)
                    .build();

            barcodeDetector.setProcessor(barcodeProcessor);

            cameraSource = new CameraSource.Builder(requireContext(), barcodeDetector)
                    .setAutoFocusEnabled(true)
                    .build();
        }

        if (surfaceView != null) {
            surfaceView.setVisibility(View.VISIBLE);
        }

        // After onStop, this restarts the camera when the surface survived and the fragment is
        // still visible.
        if (surfaceReady && userVisible) {
            checkPermissionsAndStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Keeps the surface visible, because onStart starts again only while surfaceReady is true.
        stopCamera(false);
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(OlaResponse response) {
        // Replies that arrive after the fragment has detached are dropped.
        if (!isAdded()) {
            return;
        }
        // Only responses whose which is 759 and whose data is a QRcodeResponse are handled, and
        // only then is the loading dialog hidden. An unknown merchant type records an analytics
        // event only.
        if (response.which == 759) {
            if (response.data instanceof QRcodeResponse) {
                hideLoading();
                QRcodeResponse qrCodeResponse = (QRcodeResponse) response.data;
                QRMerchantEnum merchantEnum = QRMerchantEnum.getMerchantEnum(qrCodeResponse.type);
                if (merchantEnum != null) {
                    switch (merchantEnum) {
                        // Merchant codes post a CodeEvent with the name, the identifier and 100.
                        // Every other known type posts a KeyValueEvent. An empty identifier shows
                        // a toast in either case.
                        case p2mMerchant:
                            if (!TextUtils.isEmpty(qrCodeResponse.merchantIdentifier)) {
                                sessionInfo.tagEvent("Pay Qr code for merchant");
                                EventBus.getDefault().post(new CodeEvent(qrCodeResponse.name, qrCodeResponse.merchantIdentifier, 100));
                            } else {
                                Utils.showToast(getContext(), getString(StringIds.invalidMerchantMessage));
                            }
                            break;
                        default:
                            if (!TextUtils.isEmpty(qrCodeResponse.merchantIdentifier)) {
                                sessionInfo.tagEvent("Pay Qr code for p2p");
                                EventBus.getDefault().post(new KeyValueEvent(qrCodeResponse.name, qrCodeResponse.merchantIdentifier));
                            } else {
                                Utils.showToast(getContext(), getString(StringIds.invalidMerchantMessage));
                            }
                    }
                } else {
                    sessionInfo.tagEvent("Pay scan successful - invalid");
                }
            }
        }
    }

    @Override
    public void onFailure(OlaResponse response) {
        if (!isAdded()) {
            return;
        }
        // Any failure with which equal to 759 shows the invalid-QR dialog, whose button calls
        // retryScan to re-arm scanning and the timer.
        if (response.which == 759) {
            hideLoading();
            sessionInfo.tagEvent("Pay scan successful - invalid");
            showOptionsDialog(StringIds.invalidQrTitle,
                    StringIds.invalidQrMessage,
                    getString(StringIds.tryAgainButton),
                    this::retryScan);
        }
    }

    @Override
    public void onClick(View view) {
        toggleFlash();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            Utils.hideKeyboard(getActivity());
            if (this.surfaceView != null) {
                surfaceView.setVisibility(View.VISIBLE);
            }
        }
        if (userVisible && surfaceReady) {
            checkPermissionsAndStart();
        } else {
            stopCamera(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 8080 is routed through PermissionUtil, which calls permissionCallback.
        if (requestCode == 8080) {
            permissionRequested = true; // Mark that we've requested permission
            PermissionUtil.handlePermissionResult(getActivity(), Manifest.permission.CAMERA,
                    grantResults, permissionCallback);
        }
    }
}
