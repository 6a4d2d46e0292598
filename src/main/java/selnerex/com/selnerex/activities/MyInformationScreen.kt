package selnerex.com.selnerex.activities

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import app.alarm.AppSettings
import app.common.CoroutineDispatchers
import app.medical.UserProfile
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class MyInformationScreen : AppLockActivity() {
    private suspend fun readDatabaseRecords(): Any? {
        val goNext = medicalRoomDB
        val frame = goNext.doseDao().getInformationCount()
        return frame
    }
    private fun finishScreenRoutine(): Unit {
        finish()
    }
    private fun compressPhotoRoutine(): Unit {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // The !! throws NullPointerException when no background bitmap is set.
        val bitmap = AppSettings.getBackgroundBitmap()!!
        // Quality 30 keeps the JPEG small, because its bytes are stored as Base64 text and Base64
        // grows them by about a third.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, byteArrayOutputStream)
        val byteArray = byteArrayOutputStream.toByteArray()
        // Flag 0 is Base64.DEFAULT, which wraps lines; decodeBase64Image decodes with the same
        // flag.
        recordId = Base64.encodeToString(byteArray, 0)
        // photoPath holds the Base64 text itself, not a file path.
        photoPath = recordId
        photoSelected = false
    }
    private suspend fun readDatabaseEntries(): Any? {
        val gotoAlarmActivity = medicalRoomDB
        val information = gotoAlarmActivity.doseDao().getInformationCount()
        return information
    }
    // Inserts a new record or updates the existing one, then closes the screen with RESULT_OK.
    private suspend fun saveOrDeleteRecord(shouldCreate: Boolean, record: UserProfile): Unit {
        if (shouldCreate) {
            val userProfile = medicalRoomDB
            userProfile.doseDao().saveInformation(record)
        } else {
            val userProfile = medicalRoomDB
            userProfile.doseDao().updateInformation(record)
        }
        // The DAO calls run on the caller's dispatcher, but setResult and finish must run on the
        // main thread.
        withContext(CoroutineDispatchers.main()) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
    private suspend fun readDatabaseItems(): Any? {
        val gotoAlarmActivity = medicalRoomDB
        val information = gotoAlarmActivity.doseDao().getAllInformation()
        return information
    }
    private suspend fun CoroutineScope.decodeBase64Image(value: String): Unit {
        val byteArray = Base64.decode(value, 0)
        val bitmap = async {
            BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
        }.await()
        withContext(CoroutineDispatchers.main()) {
            // decodeByteArray returns null for bytes that are not an image, which leaves the
            // current picture in place.
            if (bitmap != null) {
                binding.photoImage.setImageBitmap(bitmap)
            }
        }
    }
    private fun showLoadedText(value: String): Unit {
        binding.valueText.setText(value)
        useKg = true
        binding.labelText.setText(getString(2131951994))
    }
    private fun showFallbackText(value: String): Unit {
        useKg = false
        binding.valueText.setText(value)
        binding.labelText.setText(getString(2131952257))
    }
}
