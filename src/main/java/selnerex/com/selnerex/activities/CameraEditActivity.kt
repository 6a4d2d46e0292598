/*
 * Shows an image in a crop view where it can be rotated, flipped and cropped, then stores the crop
 * in AppSettings.backgroundBitmap and finishes with RESULT_OK. AppSettings.musicEnabled chooses
 * the source: when it is true, the file path in selectedImage is decoded, otherwise the bitmap
 * that CameraActivity left in logoBitmap is used. Leaving without cropping clears
 * backgroundBitmap; for the camera source it also starts CameraActivity again so another photo can
 * be taken.
 */
package selnerex.com.selnerex.activities

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity

import app.alarm.AppSettings
import app.binding.CropImageBinding

import selnerex.com.selnerex.R

class CameraEditActivity : AppCompatActivity() {
   lateinit var binding: CropImageBinding
    /**
     * Total rotation applied so far, in steps of 90, wrapping from 360 back to 0.
     */
    private var rotationDegrees = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CropImageBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // From the gallery the picked file is shown; from the camera, the photo it handed over.
        val image = if (AppSettings.musicEnabled) AppSettings.selectedImage?.let { BitmapFactory.decodeFile(it) } else AppSettings.logoBitmap
        // If there is no path, no stored bitmap, or the decode fails, the crop view stays empty
        // and only a log line is written.
        image?.let{
            binding.cropImageView.setImageBitmap(it)
        } ?: run {
            Log.d("CustomImgCropActivity", "Image bitmap is null, cannot set image.")
        }

        setupListeners()
    }

    private fun setupListeners(){

        binding.hintText.setOnClickListener{
            rotateImage()
        }

        binding.titleText.setOnClickListener{
          binding.cropImageView.flipImageHorizontally()
        }

        binding.cropButton.setOnClickListener {
            // The caller receives the crop through AppSettings, not through the result intent,
            // which carries only the MESSAGE text.
            AppSettings.backgroundBitmap = binding.cropImageView.getCroppedImage()
            val returnIntent = Intent()
            returnIntent.putExtra("MESSAGE", getString(R.string.discard))
            setResult(RESULT_OK, returnIntent)
            Toast.makeText(this@CameraEditActivity, getString(R.string.closing_), Toast.LENGTH_SHORT).show()
            finish()
        }

        binding.toolbar.setNavigationOnClickListener {
            exitEditor()
        }

        // The system back action takes the same path as the toolbar's navigation button.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                exitEditor()
            }
        })
    }


    private fun exitEditor(){
        AppSettings.backgroundBitmap = null
        if(AppSettings.musicEnabled)
            finish()
        else {
            startActivity(Intent(this@CameraEditActivity, CameraActivity::class.java))
            finish()
        }

    }

    /**
     * After four taps the counter is back at 0, while the view has been turned four times.
     */
    private fun rotateImage(){
        rotationDegrees += 90
        binding.cropImageView.rotateImage(90)
        if(rotationDegrees == 360)
            rotationDegrees = 0
    }

}
