package selnerex.com.selnerex.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.activity.u_2
import androidx.appcompat.app.d_2

import helpers.AppSettings
import app.binding.CropImageBinding

import io.sentry.android.core.E0_2

import selnerex.com.selnerex.R

class CameraEditActivity : d_2() {
   lateinit var binding: CropImageBinding
    private var rotationDegrees = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CropImageBinding.inflate(layoutInflater)
        setContentView(binding.root)

        AppSettings.getLogoBitmap()?.let{
            binding.cropImageView.setImageBitmap(it)
        } ?: run {
            // With no stored bitmap the crop view stays empty and the screen still opens.
            E0_2.d("CustomImgCropActivity", "Image bitmap is null, cannot set image.")
        }

        setupListeners()
    }

    private fun setupListeners(){

        binding.hintText.setOnClickListener{
            rotateImage()
        }

        binding.titleText.setOnClickListener{
          binding.cropImageView.e()
        }

        binding.cropButton.setOnClickListener {
            // Only this path leaves a background bitmap set, because exitEditor clears it.
            AppSettings.setBackgroundBitmap(binding.cropImageView.getCroppedImage())
            val returnIntent = Intent()
            returnIntent.putExtra("MESSAGE", getString(R.string.discard))
            setResult(RESULT_OK, returnIntent)
            Toast.makeText(this@CameraEditActivity, getString(R.string.closing_), Toast.LENGTH_SHORT).show()
            finish()
        }

        binding.toolbar.setNavigationOnClickListener {
            exitEditor()
        }

        onBackPressedDispatcher.h(object : u_2(true){
            override fun d() {
                exitEditor()
            }
        })
    }


    private fun exitEditor(){
        AppSettings.setBackgroundBitmap(null)
        // The flag is false when this screen was reached from CameraActivity, since its onResume
        // clears it. Leaving then reopens the camera.
        if(AppSettings.getMusicEnabled())
            finish()
        else {
            startActivity(Intent(this@CameraEditActivity, CameraActivity::class.java))
            finish()
        }

    }

    private fun rotateImage(){
        rotationDegrees += 90
        binding.cropImageView.l(90)
        // The counter wraps through 0, 90, 180 and 270, then back to 0.
        if(rotationDegrees == 360)
            rotationDegrees = 0
    }

}
