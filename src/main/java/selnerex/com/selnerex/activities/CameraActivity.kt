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

import androidx.appcompat.app.d_2
import androidx.camera.core.f_2
import androidx.camera.core.n_2
import androidx.camera.lifecycle.e_2
import androidx.lifecycle.lifecycleScope

import helpers.AppSettings
import app.alarm.DialogHelper
import app.binding.CameraScanBinding
import app.common.CoroutineDispatchers

import b0.a_2

import com.google.android.material.button.MaterialButton

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.ByteArrayOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import listeners.PreviewLayoutListener

import selnerex.com.selnerex.R

import w.B_2
import w.T_2
import w.U_2
import w.i_2
import w.j_2
import w.o0_2
import w.o_2
import w.p_2
import w.t0_2

class  CameraActivity : d_2() {
    private var messageJob: Job? = null
    lateinit var binding : CameraScanBinding
    private lateinit var cameraExecutor: ExecutorService
    private var imageCapture: T_2? = null
    private lateinit var imageAnalysis: f_2
    private var latestImageProxy: n_2? = null
    private lateinit var preview : o0_2


    // 1 = back lens, 0 = front lens
    private var lensFacing = 1
    private var camera: i_2? = null
    private var cameraControl: j_2? = null
    private var cameraInfo: o_2? = null
    private var torchEnabled = false
    private var zoomRatio = 1f
    private var minZoomRatio = 1f
    private lateinit var scaleGestureListener: ScaleGestureDetector.SimpleOnScaleGestureListener


    /**
     * Reads only plane 0 and decodes it with BitmapFactory, so the image must hold encoded bytes.
     * For 90 or 270 degrees the result has width and height swapped.
     */
    fun Image.toRotatedBitmap(rotationDegrees: Int): Bitmap {
        val buffer = planes[0].buffer
        val bytes = ByteArray(buffer.remaining())
        // get() moves the buffer position to its end, so a second read of the same buffer yields
        // no bytes.
        buffer.get(bytes)

        val rawBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, null)

        val matrix = Matrix().apply { postRotate(rotationDegrees.toFloat()) }
        return Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.width, rawBitmap.height, matrix, true)


    }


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
        binding.llCameraFlip.visibility = if (AppSettings.getSoundEnabled()) View.VISIBLE else View.GONE
        binding.toolbar.title = getString(if (AppSettings.getSoundEnabled()) R.string.full_screen else R.string.camera)
        // On every resume the torch state goes back to false, with the orange tint that
        // updateTorchIcon uses for off.
        cameraControl?.f(false)
        torchEnabled = false
        binding.flashImage.imageTintList = a_2.e(this@CameraActivity, R.color.orange)
        // With the flag false, CameraEditActivity.exitEditor starts a new CameraActivity instead
        // of only finishing.
        AppSettings.setMusicEnabled(false)
    }

    private fun setupCamera() {
       cameraExecutor =  Executors.newSingleThreadExecutor()
       imageCapture = T_2.b_2().f(0)
           .i(2)
           .c()
       imageAnalysis = f_2.c_2()
           .f(0)
           .j(L.c_2.a_2().a())
           .c()
       preview = o0_2.a_2().c()
       preview.j0(binding.previewView.surfaceProvider)

        // Only the most recent proxy is kept. Frames are delivered one at a time on the
        // single-thread cameraExecutor.
        imageAnalysis.o0(cameraExecutor) { imageProxy ->
           latestImageProxy = imageProxy
       }
   }


    private fun setupControls() {
        createScaleListener()
        val detector = ScaleGestureDetector(this, scaleGestureListener)

        binding.previewView.setOnTouchListener { v, event ->
            return@setOnTouchListener when (event.action) {
                MotionEvent.ACTION_UP -> {
                    v.performClick()
                    // ACTION_UP is not passed to the detector. A lift while a pinch is in progress
                    // returns false and sets no focus point.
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
            // Before the first layout the size is 0. The work is then left to
            // PreviewLayoutListener.
            if (measuredWidth > 0 && measuredHeight > 0) {
                val factory = t0_2(1f, 1f)
                // (0.5, 0.5) is the middle of the 1f by 1f space given to t0_2.
                val point = factory.b(0.5f, 0.5f)

                val action = B_2.a_2(point, 1)
                    .d(2, TimeUnit.SECONDS)
                    .b()

                cameraControl?.i(action)
            } else {
                viewTreeObserver.addOnGlobalLayoutListener(PreviewLayoutListener)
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
            // The button stays disabled until the capture callback or the error callback enables
            // it again, so only one capture runs at a time.
            it.isEnabled = false
           takePicture()
        }

    }

    private fun takePicture() {

        val shutter = MediaActionSound()

        imageCapture?.B0(
            cameraExecutor,
            object : T_2.d_2() {
                override fun c(imageProxy: n_2) {
                    shutter.play(MediaActionSound.SHUTTER_CLICK)
                    lifecycleScope.launch(CoroutineDispatchers.main) {

                        var bitmap: Bitmap? = null

                        imageProxy.d1()?.let { media ->
                            bitmap = media.toRotatedBitmap(imageProxy.V0().c())
                        }

                        bitmap!!.let {
                            // Each side is capped on its own, so the aspect ratio can change. For
                            // example, 1080x1920 becomes 720x1020, while 600x800 is kept as it is.
                            val finalWidth = if (it.width < 720) it.width else 720
                            val finalHeight = if (it.height < 1020) it.height else 1020
                            val resized = Bitmap.createScaledBitmap(it, finalWidth, finalHeight, true)

                            val output = ByteArrayOutputStream()
                            resized.compress(Bitmap.CompressFormat.JPEG, 60, output)
                            // The resized bitmap, not the JPEG bytes, is handed over.
                            // CameraEditActivity reads it back with getLogoBitmap.
                            AppSettings.setLogoBitmap(resized)

                        }

                        withContext(CoroutineDispatchers.io){
                            binding.backImage.isEnabled = true
                            val intent = Intent(this@CameraActivity, CameraEditActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            startActivity(intent)
                            finish()
                        }
                    }
                    super.c(imageProxy)
                }

                override fun d(exception: U_2) {
                    binding.backImage.isEnabled = true
                    Log.d("TAG", "onError: ${exception.a()}")
                }
            })
    }

    private fun showMessage(message: String) {
        binding.titleText.text = message
        binding.titleText.visibility = View.VISIBLE

        messageJob?.cancel()
        // Cancelling the previous job keeps the label up for 2000 ms after the latest message, not
        // the first one.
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

    private fun exitCamera() {
        // The background bitmap is cleared, so leaving this way passes no image on.
        AppSettings.setBackgroundBitmap(null)
        finish()
    }

    private fun toggleTorch(){
        // the front lens has no torch
        if(lensFacing == 0) {
            showMessage(getString(R.string.not_available))
            return
        }
        torchEnabled = !torchEnabled
        cameraControl?.f(torchEnabled)
        updateTorchIcon()
    }

    private fun toggleCameraFacing(){

        // The animation always starts from 1f, so every tap plays the same mirror flip.
        val switch = ObjectAnimator.ofFloat(binding.switchImage, "scaleX",  1f, -1f).apply {
            duration = 300
        }
        switch.start()

        lensFacing = if (lensFacing == 0) {
            binding.flashImage.isEnabled = true
            binding.flashImage.imageTintList = a_2.e(this@CameraActivity, R.color.orange)
            binding.zoomRow.visibility = View.GONE
            showMessage(getString(R.string.back))
            1
        } else {
            binding.flashImage.isEnabled = false
            binding.zoomRow.visibility = View.VISIBLE
            showMessage(getString(R.string.front))
            // This must run while lensFacing is still 1. Once it is 0, toggleTorch returns early
            // and torchEnabled would stay true.
            if (torchEnabled)
                toggleTorch()
            binding.flashImage.imageTintList = a_2.e(this@CameraActivity, R.color.grey)
            0
        }
        bindCamera()
    }

    private fun updateTorchIcon() {
        val message = if(torchEnabled) {
            binding.flashImage.imageTintList = a_2.e(this@CameraActivity, R.color.black)
            getString(R.string.flash_on)
        } else
        {
            binding.flashImage.imageTintList = a_2.e(this@CameraActivity, R.color.orange)
            getString(R.string.flash_off)
        }

        showMessage(message)
    }

    private fun bindCamera() {

       val cameraProviderFuture = e_2.i.b(this)

        cameraProviderFuture.addListener({
          val cameraProvider = cameraProviderFuture.get()
          try {
              cameraProvider.y()
              val cameraSelector = p_2.a_2()
                  .b(lensFacing)
                  .a()
              camera = cameraProvider.n(
                  this,
                  cameraSelector,
                  preview,
                  imageAnalysis,
                  imageCapture
              )
              cameraControl = camera?.a()
              cameraInfo = camera?.b()

              // Each bind replaces cameraControl and cameraInfo, so exposure is set again after
              // every lens switch.
              applyExposureCompensation()
          } catch (exc: Exception) {
              Log.d("TAG", "openCamera: ${exc.localizedMessage}")
          }
      }, a_2.j(this))
    }


    private fun applyExposureCompensation() {
        cameraInfo?.let {
            val exposureCompensation = it.i()
            if (exposureCompensation?.a() == true) {
                val range = exposureCompensation.b()
                val validExposureIndex = computeExposureIndex(range)
                cameraControl?.k(validExposureIndex)
            }
        }
    }

    /**
     * Picks the point 70% of the way from lower to upper. For -12..12 this gives -12 + (24 * 0.7 =
     * 16.8, truncated to 16) = 4.
     */
    private fun computeExposureIndex(range: Range<Int>): Int {
        val lower = range.lower
        val upper = range.upper
        val percentage = 0.7
        return lower + ((upper - lower) * percentage).toInt()
    }


    private fun createScaleListener(){
        scaleGestureListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                val newZoom = zoomRatio * detector.scaleFactor
                // One scale step can raise the ratio by at most 1 and never takes it below
                // minZoomRatio. For example, at 2f a factor of 1.6 gives 3.2, which is rejected. A
                // rejected step leaves zoomRatio unchanged.
                if(newZoom <= (zoomRatio +1) && newZoom >= minZoomRatio) {
                    cameraControl?.c(newZoom)
                    zoomRatio = newZoom
                }
                return true
            }
        }
    }

    private fun focusAt(event: MotionEvent) {
        val mpFactory = binding.previewView.meteringPointFactory
        // The tap is given in view pixels. The preview's own metering factory maps it to the
        // camera frame.
        val point = mpFactory.b(event.x, event.y)
        val limit = B_2.a_2(point).b()
        cameraControl?.i(limit)
    }

}
