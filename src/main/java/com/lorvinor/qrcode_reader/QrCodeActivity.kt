/*
 * Full-screen QR scanner that returns the mapped value of a scanned code when that code is a key
 * in the VALID_DOMAIN map from the launching intent. onCreate reads the map, hides the preview
 * surface and binds clicks. Each onResume asks for camera permission unless it was denied earlier;
 * once permission is granted, startCamera shows the surface and startScanning builds a QR-only
 * BarcodeDetector and a CameraController around it. onPause releases both, so every resume
 * rebuilds them. A valid detection sets the result once and finishes. An invalid one stops the
 * preview and shows a dialog whose OK button restarts the camera.
 */
package com.lorvinor.qrcode_reader

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraManager
import android.os.Bundle
import android.util.SparseArray
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorvinor.qrcode_reader.databinding.QrCodeScannerBinding
import java.util.concurrent.atomic.AtomicBoolean

class QrCodeActivity : AppCompatActivity(), View.OnClickListener {

    companion object {

    }

    /**
     * Rebuilt on every startScanning and set to null in releaseCamera, so it only lives between a
     * resume and the next pause.
     */
    private var barcodeDetector: BarcodeDetector?= null
    private var cameraSource: CameraController?= null
    private var cameraManager: CameraManager?= null
    private var cameraId : String?= null
    /**
     * Assigned in setupSurfaceView during onCreate, and every later method relies on that having
     * run.
     */
    lateinit var surfaceView: SurfaceView

    /**
     * Keeps repeated invalid detections from stacking dialogs; it is cleared only when the
     * dialog's OK button is pressed.
     */
    private var errorShown = false
    /**
     * Keys are raw scanned values and values are what gets returned; with {"abc" -> "x"}, scanning
     * "abc" returns "x" under key_captured_barcode.
     */
    private var validDomains : HashMap<String,String> = HashMap()
    /**
     * Set only on denial, after which onResume stops re-prompting for the rest of this instance's
     * life.
     */
    private var permissionDenied: Boolean = false
    /**
     * startScanning runs on every resume, and this flag keeps the holder to a single registered
     * callback.
     */
    private var surfaceCallbackAdded = false
    /**
     * Atomic because detections arrive off the UI thread and consecutive frames can report the
     * same valid code before finish takes effect.
     */
    private val resultDelivered = AtomicBoolean(false)
    private lateinit var binding : QrCodeScannerBinding


    private fun hasCameraFeature(context: Context) =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)

    private fun readValidDomains(){
        if (intent.extras != null){
            // Without extras the map stays empty, so every scan counts as invalid.
            validDomains = intent.extras?.getSerializable("VALID_DOMAIN") as HashMap<String, String>
        }
    }

    // Sets the detector's processor, which handles detected barcodes
    private fun setupDetector(){
        barcodeDetector?.setProcessor(object : Detector.Processor<Barcode> {
            override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                val barcodes = detections.detectedItems
                // Empty frames are dropped here, which guarantees handleBarcode at least one item
                // at index 0.
                if (barcodes.size() != 0) {

                    handleBarcode(barcodes)
                }
            }

            override fun release() {}
        })
    }

    // Accepts barcode & verifies it confirms validity
    private fun handleBarcode(barcodes: SparseArray<Barcode>){
        // Only the first item of the frame is checked; other codes in the same frame are ignored.
        val barcodeValue = barcodes.valueAt(0).rawValue
        if(validDomains.containsKey(barcodeValue)){
            // The first valid caller flips false to true and continues; later callers return, so
            // setResult and finish run once.
            if (!resultDelivered.compareAndSet(false, true)) return
            val intent = Intent()
            intent.putExtra("key_captured_barcode", validDomains[barcodeValue])
            QrCodeAnalytics.trackQrCodeScanned("valid", barcodeValue)
            setResult(RESULT_OK, intent)
            finish()
        }
        else{
            QrCodeAnalytics.trackQrCodeScanned("invalid", barcodeValue)
            // The dialog and view changes must run on the main thread, so they are posted there
            // from the detection callback.
            runOnUiThread(java.lang.Runnable {
                if(!errorShown){
                    errorShown = true;
                    showErrorDialog()
                }
                // Stopping the camera halts further detections until the dialog's OK button
                // restarts it.
                hidePreview()
            });
        }
    }

    private fun bindClickListeners(){
        binding.backIcon.setOnClickListener(this)
        binding.scanIcon.setOnClickListener(this)
        binding.footer.actionButton.setOnClickListener(this)
    }

    // Initializes surface view to be populated for preview layout
    private fun setupSurfaceView(){
        surfaceView = findViewById(IdRes.surfaceView)
        // Kept hidden until startCamera confirms the permission.
        surfaceView.visibility = View.GONE
        initCamera()
    }

    private fun releaseCamera(){
        cameraSource?.stop()
        cameraSource?.release()
        // The camera source has released its detector too, so startScanning must not release it again.
        barcodeDetector = null
    }


    /**
     * Request code 101 must match the branch in onRequestPermissionsResult; the footer is shown
     * while the prompt is open.
     */
    private fun requestCameraPermission(){
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA), 101
            )
            binding.footer.contentLayout.visibility = View.VISIBLE
        }
        else{
            startCamera()
        }
    }

    private fun createBarcodeDetector(){
        barcodeDetector = BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build()
    }

    private fun createCameraSource(){
        // Binds to the current detector, so createBarcodeDetector has to run first, as
        // startScanning does.
        cameraSource = CameraController.Builder(this, barcodeDetector)
            .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
            .setRequestedPreviewSize(1920,1080)
            .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
            .build();
    }

    // Gets the camera manager and the ID of the first camera
    private fun initCamera(){
        val useFrontCamera = packageManager
            .hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
        cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            // On CameraAccessException the trace is printed and cameraId stays null.
            cameraId = cameraManager?.cameraIdList?.get(0)
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
    }

    private fun addSurfaceCallback(){
        if (surfaceCallbackAdded) return
        surfaceCallbackAdded = true
        // The camera starts when the surface exists and stops when it is destroyed, so showing or
        // hiding surfaceView drives the preview.
        surfaceView.holder?.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceChanged(
                holder: SurfaceHolder,
                format: Int,
                width: Int,
                height: Int
            ) {

            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                cameraSource?.stop()
            }

            override fun surfaceCreated(holder: SurfaceHolder) {
                // Permission is checked again at surface creation, and without it the surface
                // stays without a preview.
                if (ActivityCompat.checkSelfPermission(
                        this@QrCodeActivity,
                        Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    cameraSource?.start(surfaceView.holder)
                }
            }
        })
    }

    private fun startCamera(){
        // Does nothing without permission. Because the surface is only created on a later layout
        // pass, the callback that startScanning registers is in place before surfaceCreated fires.
        if (ActivityCompat.checkSelfPermission(
                this.applicationContext,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            binding.footer.contentLayout.visibility = View.GONE
            surfaceView.visibility = View.VISIBLE
            binding.backIcon.visibility = View.VISIBLE
            startScanning()
        }
    }

    // Initiates bottom sheet dialog
    private fun showErrorDialog(){
        // The dialog cannot be cancelled, so only the IdRes.errorOk button closes it.
        val errDialog = BottomSheetDialog(this, QrReaderStrings.stringId)
        val sheetView: View = layoutInflater.inflate(QrReaderRaws.rawThird, null)
        val cancelButton = sheetView.findViewById<AppCompatTextView>(IdRes.errorOk)
        errDialog.setContentView(sheetView)
        errDialog.setCancelable(false);
        errDialog.show()

        cancelButton.setOnClickListener(View.OnClickListener {
            // Restarts the camera before clearing errorShown, so later invalid scans can show the
            // dialog again.
            restartCamera()
            errorShown = false
            errDialog.dismiss()
        })

    }

    private fun restartCamera(){
        if (ActivityCompat.checkSelfPermission(
                this.applicationContext,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            surfaceView.visibility = View.VISIBLE
            // Unlike surfaceCreated, this calls start without passing a holder.
            cameraSource?.start()
        }
    }

    private fun startScanning(){
        // After onPause the detector is already null, so this release only takes effect on a
        // detector that was not released by releaseCamera.
        barcodeDetector?.release()
        createBarcodeDetector()
        createCameraSource()
        addSurfaceCallback()
        // The processor is attached last, to the detector the new camera source was built with.
        setupDetector()
    }

    private fun hidePreview(){
        surfaceView.visibility = View.GONE
        cameraSource?.stop()
    }

    private fun setTorch(status: Boolean){
        if(status){
            // "torch" and "off" are the Camera.Parameters flash mode values.
            cameraSource?.setFlashMode("torch")
        }
        else{
            cameraSource?.setFlashMode("off")
        }
    }

    override fun finish() {
        // Every finish, including the one after a valid scan, applies the QrReaderAttrs exit
        // transition.
        super.finish()
        overridePendingTransition(QrReaderAttrs.attrFirst, QrReaderAttrs.attrThird);
    }

    override fun onClick(v: View) {
        when (v.id) {
            IdRes.backButton -> {
                QrCodeAnalytics.trackScanningPageClosed();
                finish()
                overridePendingTransition(QrReaderAttrs.attrFirst, QrReaderAttrs.attrThird);
            }
            IdRes.torch -> {
                // The view's selected state records whether the torch is on and flips on each
                // click.
                if (v.isSelected) {
                    v.isSelected = false
                    setTorch(false)
                } else {
                    v.isSelected = true
                    setTorch(true)
                }
            }
            IdRes.permissionButton -> {
                requestCameraPermission()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The content view must be set before setupSurfaceView calls findViewById, and the domain
        // map is read before any scanning starts.
        binding = QrCodeScannerBinding.inflate(this.layoutInflater)
       setContentView(binding.root)
        readValidDomains()
        setupSurfaceView()
        bindClickListeners()
        QrCodeAnalytics.trackScanningPageLoaded();
    }

    override fun onPause() {
        super.onPause()
        // Freeing the camera here means onResume must rebuild the detector and source through
        // requestCameraPermission.
        releaseCamera()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            101 -> {
                // An empty grantResults, as from a cancelled prompt, counts as a denial.
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    QrCodeAnalytics.trackPermissionGranted();
                    startCamera()
                } else {
                    // After a denial the footer stays visible and the back icon is hidden, and
                    // onResume no longer re-prompts.
                    permissionDenied = true
                    QrCodeAnalytics.trackPermissionDenied();
                    binding.footer.contentLayout.visibility = View.VISIBLE
                    binding.backIcon.visibility = View.GONE
                }
                return
            }
            else -> {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Devices without FEATURE_CAMERA never get the prompt.
        if(hasCameraFeature(this) && !permissionDenied){
            requestCameraPermission()
        }
    }


}
