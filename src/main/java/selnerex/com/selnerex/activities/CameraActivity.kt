/*
 * Shows a CameraX preview with tap-to-focus, pinch zoom, a torch and lens switching, and captures
 * one still photo that is rotated, scaled down and handed to CameraEditActivity through
 * AppSettings.logoBitmap. onCreate builds the preview, analysis and capture use cases once in
 * setupCamera, wires the views in setupControls, then bindCamera binds those use cases to the
 * lifecycle. bindCamera runs again on every lens switch and replaces camera, cameraControl and
 * cameraInfo, so torch, zoom, focus and exposure calls act on whichever camera was bound last.
 * Capture callbacks run on the single-thread cameraExecutor, and view updates are moved back to
 * the main thread. onResume also clears AppSettings.musicEnabled, which CameraEditActivity reads
 * to choose between the camera photo and a picked file.
 */
package selnerex.com.selnerex.activities

import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.Image
import android.media.MediaActionSound
import android.os.Bundle
import android.util.Log
import android.util.Range
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewTreeObserver

import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.lifecycleScope

import app.alarm.AppSettings
import app.alarm.DialogHelper
import app.binding.CameraScanBinding
import app.common.CoroutineDispatchers

import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.ByteArrayOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import selnerex.com.selnerex.R

import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceOrientedMeteringPointFactory

class  CameraActivity : AppCompatActivity() {
    /**
     * The pending job that hides titleText; showMessage cancels it so that only the newest
     * message's timer hides the text.
     */
    private var messageJob: Job? = null
    lateinit var binding : CameraScanBinding
    /**
     * Single thread that runs the analyzer and the capture callbacks; it is shut down in
     * onDestroy.
     */
    private lateinit var cameraExecutor: ExecutorService
    private var imageCapture: ImageCapture? = null
    private lateinit var imageAnalysis: ImageAnalysis
    private var latestImageProxy: ImageProxy? = null
    private lateinit var preview : Preview


    // 1 = back lens, 0 = front lens
    private var lensFacing = 1
    /**
     * These three stay null until the first bind finishes, so every call on them goes through ?.
     * and does nothing before then.
     */
    private var camera: Camera? = null
    private var cameraControl: CameraControl? = null
    private var cameraInfo: CameraInfo? = null
    /**
     * Last torch state requested through cameraControl; onResume resets it to false.
     */
    private var torchEnabled = false
    /**
     * Zoom ratio last sent to the camera; each pinch step multiplies it by the detector's scale
     * factor, and no step here changes minZoomRatio.
     */
    private var zoomRatio = 1f
    private var minZoomRatio = 1f
    private lateinit var scaleGestureListener: ScaleGestureDetector.SimpleOnScaleGestureListener


    /**
     * Treats plane 0 as an encoded image such as the JPEG that ImageCapture delivers, decodes it,
     * then rotates it by rotationDegrees with filtering so it stands upright; for example, 90
     * turns a 1920x1080 frame into 1080x1920.
     */
    fun Image.toRotatedBitmap(rotationDegrees: Int): Bitmap {
        val buffer = planes[0].buffer
        val bytes = ByteArray(buffer.remaining())
        buffer.get(bytes)

        val rawBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, null)

        val matrix = Matrix().apply { postRotate(rotationDegrees.toFloat()) }
        return Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.width, rawBitmap.height, matrix, true)


    }


    /**
     * setupCamera has to run before bindCamera, because bindCamera passes the preview,
     * imageAnalysis and imageCapture that setupCamera builds.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CameraScanBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupCamera()
        setupControls()
        bindCamera()
    }

    override fun onResume() {
        super.onResume()
        // The flip control is shown, and the toolbar title chosen, only by
        // AppSettings.soundEnabled.
        binding.llCameraFlip.visibility = if (AppSettings.soundEnabled) View.VISIBLE else View.GONE
        binding.toolbar.title = getString(if (AppSettings.soundEnabled) R.string.full_screen else R.string.camera)
        // The torch is turned off on every resume, and the icon gets the orange tint that
        // updateTorchIcon uses for the off state.
        cameraControl?.enableTorch(false)
        torchEnabled = false
        binding.flashImage.imageTintList = ContextCompat.getColorStateList(this@CameraActivity, R.color.orange)
        // false makes CameraEditActivity show logoBitmap rather than decode selectedImage.
        AppSettings.musicEnabled = false
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
    }

    private fun setupCamera() {
       cameraExecutor =  Executors.newSingleThreadExecutor()
       // Flash stays off for the shot itself; the torch is driven separately through
       // cameraControl.enableTorch.
       imageCapture = ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
           .setFlashMode(ImageCapture.FLASH_MODE_OFF)
           .build()
       // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is still busy, instead of
       // queueing them.
       imageAnalysis = ImageAnalysis.Builder()
           .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
           .setResolutionSelector(ResolutionSelector.Builder().build())
           .build()
       preview = Preview.Builder().build()
       preview.setSurfaceProvider(binding.previewView.surfaceProvider)

        // Each frame is closed at once, because ImageAnalysis delivers no further frame until the
        // current one is closed.
        imageAnalysis.setAnalyzer(cameraExecutor) { imageProxy ->
           latestImageProxy = imageProxy
           imageProxy.close()
       }
   }


    private fun setupControls() {
        createScaleListener()
        val detector = ScaleGestureDetector(this, scaleGestureListener)

        // Every event except ACTION_UP goes to the scale detector; ACTION_UP focuses at the touch
        // point only when no pinch is under way, so lifting a finger after a pinch does not also
        // refocus.
        binding.previewView.setOnTouchListener { v, event ->
            return@setOnTouchListener when (event.action) {
                MotionEvent.ACTION_UP -> {
                    v.performClick()
                    if (!detector.isInProgress) {
                        focusAt(event)
                        true
                    } else
                        false
                }
                else -> {
                    detector.onTouchEvent(event)
                    true
                }
            }
        }

        binding.previewView.apply {
            // A preview that already has a size focuses on its centre now; otherwise
            // PreviewLayoutListener waits for the first layout to do it.
            if (measuredWidth > 0 && measuredHeight > 0) {
                val factory = SurfaceOrientedMeteringPointFactory(1f, 1f)
                // (0.5, 0.5) is the middle of the 1f by 1f space given to the factory.
                val point = factory.createPoint(0.5f, 0.5f)

                // Autofocus only, cancelled after two seconds so the camera goes back to its own
                // focusing.
                val action = FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF)
                    .setAutoCancelDuration(2, TimeUnit.SECONDS)
                    .build()

                cameraControl?.startFocusAndMetering(action)
            } else {
                viewTreeObserver.addOnGlobalLayoutListener(PreviewLayoutListener())
            }
        }

        binding.toolbar.setNavigationOnClickListener {
            exitCamera()
        }

        binding.statusText.setOnClickListener{
          showInfoDialog()
        }

        binding.controlsRow.setOnClickListener{
            toggleTorch()
        }

        binding.llCameraFlip.setOnClickListener{
            toggleCameraFacing()
        }

        binding.backImage.setOnClickListener {
            // The shutter stays disabled until onCaptureSuccess or onError enables it again, so
            // repeated taps cannot start overlapping captures.
            it.isEnabled = false
           takePicture()
        }

    }

    private fun takePicture() {

        // A new sound per capture, released on both the success path and the error path.
        val shutter = MediaActionSound()

        imageCapture?.takePicture(
            cameraExecutor,
            object : ImageCapture.OnImageCapturedCallback() {
                @androidx.annotation.OptIn(androidx.camera.core.ExperimentalGetImage::class)
                override fun onCaptureSuccess(imageProxy: ImageProxy) {
                    // This callback runs on cameraExecutor, so the bitmap and view work is
                    // launched on the main dispatcher.
                    shutter.play(MediaActionSound.SHUTTER_CLICK)
                    lifecycleScope.launch(CoroutineDispatchers.main) {

                        var bitmap: Bitmap? = null

                        imageProxy.image?.let { media ->
                            bitmap = media.toRotatedBitmap(imageProxy.imageInfo.rotationDegrees)
                        }
                        // The proxy is closed once its pixels have been copied into the bitmap,
                        // which returns the buffer to CameraX.
                        imageProxy.close()

                        bitmap!!.let {
                            // Both sides are scaled by one factor so neither exceeds its cap, keeping
                            // the aspect ratio. For example, 1080x1920 becomes 573x1020, while 600x800
                            // is kept as it is.
                            val scale = minOf(1f, 720f / it.width, 1020f / it.height)
                            val finalWidth = (it.width * scale).toInt()
                            val finalHeight = (it.height * scale).toInt()
                            val resized = Bitmap.createScaledBitmap(it, finalWidth, finalHeight, true)

                            val output = ByteArrayOutputStream()
                            resized.compress(Bitmap.CompressFormat.JPEG, 60, output)
                            // CameraEditActivity shows this bitmap whenever
                            // AppSettings.musicEnabled is false, which onResume ensures.
                            AppSettings.logoBitmap = resized

                        }

                        shutter.release()
                        // The activity finishes after starting the editor; going back from the
                        // editor starts a fresh CameraActivity through exitEditor.
                        withContext(CoroutineDispatchers.io){
                            runOnUiThread { binding.backImage.isEnabled = true }
                            val intent = Intent(this@CameraActivity, CameraEditActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            startActivity(intent)
                            finish()
                        }
                    }
                }

                // A failed capture leaves the user on this screen with the shutter enabled again,
                // and logs the CameraX error code.
                override fun onError(exception: ImageCaptureException) {
                    runOnUiThread { binding.backImage.isEnabled = true }
                    shutter.release()
                    Log.d("TAG", "onError: ${exception.imageCaptureError}")
                }
            })
    }

    /**
     * Shows text for two seconds. Because the previous job is cancelled, a second message sent one
     * second after the first still stays for its own full two seconds.
     */
    private fun showMessage(message: String) {
        binding.titleText.text = message
        binding.titleText.visibility = View.VISIBLE

        messageJob?.cancel()
        messageJob = lifecycleScope.launch {
            delay(2000)
            binding.titleText.visibility = View.GONE
        }
    }

    private fun showInfoDialog() {
        DialogHelper.showCustomDialog(this@CameraActivity, R.layout.layout_details, { view, dialog ->
            view.findViewById<MaterialButton>(R.id.dismissButton).setOnClickListener {
                dialog.dismiss()
            }
        })
    }

    /**
     * Clears any previously cropped bitmap before leaving.
     */
    private fun exitCamera() {
        AppSettings.backgroundBitmap = null
        finish()
    }

    private fun toggleTorch(){
        // the front lens has no torch
        if(lensFacing == 0) {
            showMessage(getString(R.string.not_available))
            return
        }
        torchEnabled = !torchEnabled
        cameraControl?.enableTorch(torchEnabled)
        updateTorchIcon()
    }

    private fun toggleCameraFacing(){

        // Mirrors the switch icon over 300 ms; every tap starts again from scaleX 1.
        val switch = ObjectAnimator.ofFloat(binding.switchImage, "scaleX",  1f, -1f).apply {
            duration = 300
        }
        switch.start()

        // When switching to the front lens, toggleTorch runs before lensFacing is assigned, so the
        // front-lens guard does not yet block it and the torch really turns off. The zoom row is
        // shown only for the front lens.
        lensFacing = if (lensFacing == 0) {
            binding.flashImage.isEnabled = true
            binding.flashImage.imageTintList = ContextCompat.getColorStateList(this@CameraActivity, R.color.orange)
            binding.zoomRow.visibility = View.GONE
            showMessage(getString(R.string.back))
            1
        } else {
            binding.flashImage.isEnabled = false
            binding.zoomRow.visibility = View.VISIBLE
            showMessage(getString(R.string.front))
            if (torchEnabled)
                toggleTorch()
            binding.flashImage.imageTintList = ContextCompat.getColorStateList(this@CameraActivity, R.color.grey)
            0
        }
        // Rebinding is what actually changes the lens, and it refreshes cameraControl and
        // cameraInfo.
        bindCamera()
    }

    /**
     * Black tint means on, orange means off; both cases also flash a status message.
     */
    private fun updateTorchIcon() {
        val message = if(torchEnabled) {
            binding.flashImage.imageTintList = ContextCompat.getColorStateList(this@CameraActivity, R.color.black)
            getString(R.string.flash_on)
        } else
        {
            binding.flashImage.imageTintList = ContextCompat.getColorStateList(this@CameraActivity, R.color.orange)
            getString(R.string.flash_off)
        }

        showMessage(message)
    }

    private fun bindCamera() {

       val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        // The provider future finishes asynchronously, and this listener runs on the main thread
        // once it is ready.
        cameraProviderFuture.addListener({
          val cameraProvider = cameraProviderFuture.get()
          try {
              // All use cases are unbound first, because the same preview, analysis and capture
              // objects are then bound to the newly selected lens.
              cameraProvider.unbindAll()
              val cameraSelector = CameraSelector.Builder()
                  .requireLensFacing(lensFacing)
                  .build()
              camera = cameraProvider.bindToLifecycle(
                  this,
                  cameraSelector,
                  preview,
                  imageAnalysis,
                  imageCapture
              )
              cameraControl = camera?.cameraControl
              cameraInfo = camera?.cameraInfo

              // Exposure is set again after each bind, because the camera object may be a
              // different one.
              applyExposureCompensation()
          } catch (exc: Exception) {
              Log.d("TAG", "openCamera: ${exc.localizedMessage}")
          }
      }, ContextCompat.getMainExecutor(this))
    }


    private fun applyExposureCompensation() {
        cameraInfo?.let {
            val exposureCompensation = it.exposureState
            if (exposureCompensation?.isExposureCompensationSupported == true) {
                val range = exposureCompensation.exposureCompensationRange
                val validExposureIndex = computeExposureIndex(range)
                cameraControl?.setExposureCompensationIndex(validExposureIndex)
            }
        }
    }

    /**
     * Picks the index 70% of the way from lower to upper, truncated. For a range of -12..12 that
     * is -12 + (24 × 0.7 = 16.8 → 16) = 4; for 0..0 it is 0.
     */
    private fun computeExposureIndex(range: Range<Int>): Int {
        val lower = range.lower
        val upper = range.upper
        val percentage = 0.7
        return lower + ((upper - lower) * percentage).toInt()
    }


    private fun createScaleListener(){
        scaleGestureListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            // A scale step is applied only if the capped result is no more than 1 above the
            // current zoom and not below minZoomRatio; otherwise it is dropped. For example, from
            // 2.0 a factor of 1.2 gives 2.4, which is applied, while a factor of 0.4 gives 0.8,
            // which is dropped. When the maximum zoom is unknown there is no cap. Returning true
            // makes the detector measure the next factor from this event.
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                val newZoom = (zoomRatio * detector.scaleFactor)
                    .coerceAtMost(cameraInfo?.zoomState?.value?.maxZoomRatio ?: Float.MAX_VALUE)
                if(newZoom <= (zoomRatio +1) && newZoom >= minZoomRatio) {
                    cameraControl?.setZoomRatio(newZoom)
                    zoomRatio = newZoom
                }
                return true
            }
        }
    }

    /**
     * The preview's metering point factory maps view coordinates to the camera's sensor, and the
     * action keeps the builder's default focus, exposure and white-balance flags.
     */
    private fun focusAt(event: MotionEvent) {
        val mpFactory = binding.previewView.meteringPointFactory
        val point = mpFactory.createPoint(event.x, event.y)
        val limit = FocusMeteringAction.Builder(point).build()
        cameraControl?.startFocusAndMetering(limit)
    }

    /**
     * Waits for the first layout of the preview, when it has a size, then focuses on its centre the
     * same way setupControls does for a preview that is already laid out, and removes itself.
     */
    private inner class PreviewLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val previewView = binding.previewView
            if (previewView.measuredWidth > 0 && previewView.measuredHeight > 0) {
                previewView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val point = SurfaceOrientedMeteringPointFactory(1f, 1f).createPoint(0.5f, 0.5f)
                val action = FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF)
                    .setAutoCancelDuration(2, TimeUnit.SECONDS)
                    .build()
                cameraControl?.startFocusAndMetering(action)
            }
        }
    }

}
