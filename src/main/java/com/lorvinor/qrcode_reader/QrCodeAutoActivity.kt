/*
 * Full-screen activity that scans a QR code with the back camera and returns its raw text to the
 * caller as the "key_captured_barcode" extra with RESULT_OK. onCreate inflates the layout and
 * hides the SurfaceView. Each onStart checks for a camera and for permission; once permission is
 * granted, startCamera builds a fresh BarcodeDetector, a CameraController that feeds it, and a
 * surface callback that starts the preview when the surface exists. onStop stops and releases the
 * controller. Detections reach handleBarcodeResult, where resultDelivered lets only the first
 * non-blank value finish the activity. After a denial, a footer button asks for permission again
 * or, once the denial is permanent, opens settings.
 */
package com.lorvinor.qrcode_reader

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.SparseArray
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.lorvinor.qrcode_reader.databinding.QrCodeCoordinatorBinding
import java.util.concurrent.atomic.AtomicBoolean

class QrCodeAutoActivity : AppCompatActivity(), View.OnClickListener {

    companion object {
        /**
         * Request code sent with the permission request and matched again in
         * onRequestPermissionsResult.
         */
        private const val RC_HANDLE_CAMERA_PERM = 101
    }

    /**
     * Recreated by every startScanning call; it must exist before createCameraSource, which passes
     * it to the controller.
     */
    private var barcodeDetector: BarcodeDetector? = null
    private lateinit var binding: QrCodeCoordinatorBinding
    private var cameraManager: CameraManager? = null
    /**
     * First id from the camera service's list; it stays null if the list is empty or access fails.
     */
    private var cameraId: String? = null
    lateinit var surfaceView: SurfaceView
    /**
     * Rebuilt by every startScanning call. The surface callback starts and stops it, and onStop
     * both stops and releases it.
     */
    private var cameraSource: CameraController? = null

    /**
     * Set only after a denial for which no rationale should be shown; it switches the footer
     * button from asking again to opening app settings.
     */
    private var cameraPermanentlyDenied = false

    /**
     * Detections arrive off the UI thread (hence runOnUiThread below) and can repeat for later
     * frames, so compareAndSet lets exactly one valid result be delivered.
     */
    private val resultDelivered = AtomicBoolean(false)

    /**
     * Kept so that setupSurfaceCallback can remove the previous callback first; otherwise each
     * onStart would add another callback to the same holder, and surfaceCreated would start the
     * camera more than once.
     */
    private var surfaceCallback: SurfaceHolder.Callback? = null

    

    private fun hasCameraFeature(context: Context): Boolean {
        // Check for rear-facing camera
        val packageManager: PackageManager = context.packageManager
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
    }

    private fun checkCameraPermission() {
        // Called from every onStart, so returning from settings with the permission now granted
        // goes straight to startCamera; without permission, the footer stays visible while the
        // system dialog is shown.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestCameraPermission()
            binding.footer.contentLayout.visibility = View.VISIBLE
        } else {
            startCamera()
        }

    }

    /**
     * Tries this app's details screen first and falls back to the general settings screen; a toast
     * appears only when neither intent resolves to an activity.
     */
    private fun openAppSettings() {
        ScanAnalytics.trackPermissionSettingsNavigation("qr_code_auto")
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Resolving before startActivity avoids launching an intent that nothing can handle.
        val targetsJson = packageManager.queryIntentActivities(intent, 0)
        if (targetsJson.isNotEmpty()) {
            startActivity(intent)
        } else {
            intent.action = Settings.ACTION_SETTINGS
            // The package URI is cleared so that the intent is just the plain settings action.
            intent.data = null
            val targetsJsonSettings = packageManager.queryIntentActivities(intent, 0)
            if (targetsJsonSettings.isNotEmpty()) {
                startActivity(intent)
            } else {
                Toast.makeText(
                    this,
                    R.string.settings_not_available,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    private fun setUpBarcodeProcessor() {
         // The processor has nothing to free on release, and empty detection batches are dropped,
         // so handleBarcodeResult only sees frames that contain at least one code.
         barcodeDetector?.setProcessor(object : Detector.Processor<Barcode> {
             override fun release() {
             }
             override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                 val barcodes = detections.detectedItems
                 if (barcodes.size() != 0) {
                     handleBarcodeResult(barcodes)
                 }
             }
         })
     }

    private fun handleBarcodeResult(barcode: SparseArray<Barcode>) {
        // Only the item at index 0 is read, even when several codes are detected in the same
        // frame.
        val url = barcode.valueAt(0).rawValue
        if (!url.isNullOrBlank()) {
            // A later frame that arrives before finish takes effect fails compareAndSet here, so
            // the result and the "valid" event are sent once.
            if (!resultDelivered.compareAndSet(false, true)) return
            val intent = Intent().apply {
                putExtra("key_captured_barcode", url)
            }
            ScanAnalytics.trackOfflineQrScanned("valid", url)
            // setResult and finish are posted to the UI thread because this method runs on the
            // detector's thread.
            runOnUiThread {
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        } else {
            // A null or blank value is logged as invalid, and scanning continues with the next
            // frame.
            ScanAnalytics.trackOfflineQrScanned("invalid", "url_null")
        }
    }

    private fun setupClickListeners() {
        // All three views route to onClick, which tells them apart by id.
        binding.scanIcon.setOnClickListener(this)
        binding.backIcon.setOnClickListener(this)
        binding.footer.actionButton.setOnClickListener(this)
    }

    private fun setupSurfaceView() {
        surfaceView = findViewById(R.id.surfaceView)
        // The surface stays hidden until startCamera has confirmed the permission.
        surfaceView.visibility = View.GONE
        initCamera()
    }

    private fun releaseCamera() {
        // Deselects the torch icon so that it matches the controller rebuilt on the next start,
        // which has no flash mode set.
        binding.scanIcon.isSelected = false
        cameraSource?.stop()
        cameraSource?.release()
    }

    private fun requestCameraPermission() {
        val permissions = arrayOf(Manifest.permission.CAMERA)
        // The answer comes back asynchronously in onRequestPermissionsResult under
        // RC_HANDLE_CAMERA_PERM.
        ActivityCompat.requestPermissions(
            this,
            permissions,
            RC_HANDLE_CAMERA_PERM
        )
    }

    private fun createBarcodeDetector() {
        // Restricting the detector to QR_CODE means other barcode formats are never reported.
        barcodeDetector = BarcodeDetector.Builder(this)
            .setBarcodeFormats(Barcode.QR_CODE)
            .build()
    }

    private fun createCameraSource() {
        // Reads barcodeDetector, so createBarcodeDetector must run first; it asks for the back
        // camera, a 1920x1080 preview and continuous focus.
        cameraSource = CameraController.Builder(this, barcodeDetector)
            .setFacing(CameraSource.CAMERA_FACING_BACK)
            .setRequestedPreviewSize(1920, 1080)
            .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
            .build()
    }

    private fun initCamera() {
        packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
        cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            // firstOrNull leaves cameraId null when no camera is listed; a CameraAccessException
            // is printed and also leaves the field unchanged.
            cameraId = cameraManager?.cameraIdList?.firstOrNull()
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
    }

    private fun setupSurfaceCallback() {
        // Detaches the callback from the previous start so that only the newest controller is
        // started by this holder.
        surfaceCallback?.let { surfaceView.holder?.removeCallback(it) }
        surfaceCallback = object : SurfaceHolder.Callback {
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            }

            override fun surfaceCreated(holder: SurfaceHolder) {
                // The camera cannot be opened without the permission, so surfaceCreated starts the
                // preview only when the permission is held.
                if (ActivityCompat.checkSelfPermission(
                        this@QrCodeAutoActivity,
                        Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    // Starting the preview into this holder makes frames flow to barcodeDetector
                    // and on to the processor.
                    cameraSource?.start(surfaceView.holder)
                }
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // Only stop is called here; release is left to onStop through releaseCamera.
                cameraSource?.stop()
            }
        }
        surfaceView.holder?.addCallback(surfaceCallback)
    }

    private fun startCamera() {
        // Checked again because this method is also reached from onRequestPermissionsResult.
        // Making the surface visible lets it create its Surface, and the surfaceCreated callback
        // registered by startScanning then starts the preview.
        if (ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED
        ) {
            binding.footer.contentLayout.visibility = View.GONE
            surfaceView.visibility = View.VISIBLE
            binding.scanIcon.visibility = View.VISIBLE
            startScanning()

        }
    }

    private fun startScanning() {
        // The order matters: the detector is built before the controller that takes it, and the
        // callback and processor are attached to the new instances.
        createBarcodeDetector()
        createCameraSource()
        setupSurfaceCallback()
        setUpBarcodeProcessor()
    }

    private fun setTorch(status: Boolean) {
        if (status) {
            // The event is logged before the flash mode changes; if cameraSource is null, only the
            // event is sent.
            ScanAnalytics.trackFlashToggled("ON")
            cameraSource?.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH)
        } else {
            ScanAnalytics.trackFlashToggled("OFF")
            cameraSource?.setFlashMode(Camera.Parameters.FLASH_MODE_OFF)
        }
    }

    override fun finish() {
        super.finish()
        // Every finish, including the one after a scan, plays this exit animation.
        overridePendingTransition(R.anim.invisible, R.anim.ola_bottom_to_top)
    }


    override fun onClick(v: View) {
        when(v.id){
            R.id.back_icon -> {
                ScanAnalytics.trackOfflineScanningClosed()
                finish()
                overridePendingTransition(R.anim.invisible, R.anim.ola_bottom_to_top)
            }
            R.id.scan_icon ->{
                // The selected state records whether the torch is on, so a tap on a selected icon
                // turns the torch off, and a tap on an unselected icon turns it on.
                if (v.isSelected) {
                    binding.scanIcon.isSelected  = false
                    setTorch(false)
                } else {
                    binding.scanIcon.isSelected  = true
                    setTorch(true)
                }
            }
            R.id.action_button ->{
                // After a permanent denial the system dialog no longer appears, so the button
                // opens settings instead of asking again.
                if (cameraPermanentlyDenied) {
                    // Open app settings
                    openAppSettings()
                } else {
                    // Request permissions again
                    requestCameraPermission()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = QrCodeCoordinatorBinding.inflate(layoutInflater)
        val view: View = binding.root
        setContentView(view)
        // Must come after setContentView, because findViewById needs the inflated layout.
        setupSurfaceView()
        setupClickListeners()
        ScanAnalytics.trackOfflineScanningLoaded()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == RC_HANDLE_CAMERA_PERM) {
            // An empty grantResults means the request was interrupted, and it is treated as a
            // denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ScanAnalytics.trackPermissionGranted()
                startCamera()
            } else {
                ScanAnalytics.trackPermissionDenied()
                binding.footer.contentLayout.visibility = View.VISIBLE
                binding.scanIcon.visibility = View.GONE

                // A false rationale after a denial means the system will not prompt again, so the
                // footer button is switched to opening settings.
                val shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.CAMERA
                )
                if (!shouldShowRationale) {
                    cameraPermanentlyDenied = true
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs every time the activity becomes visible, so the camera is rebuilt after onStop
        // released it. A device without a camera only gets an analytics event, and the footer and
        // surface stay as they were.
        if (hasCameraFeature(this)) {
            // Device has a camera
            checkCameraPermission()
        } else {
            // Device does not have a camera
            ScanAnalytics.trackHardwareCameraUnsupported("qr_code_auto")
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops and releases the controller whenever the activity leaves the screen; the next
        // onStart builds a new one.
        releaseCamera()
    }

}
