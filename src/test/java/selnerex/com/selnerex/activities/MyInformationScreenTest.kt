/*
 * Tests the profile screen reached from the home header, checking what is saved through Room and
 * what is handed back to the home screen. openProfile clicks the header, keeps the for-result
 * intent in request, and builds MyInformationScreen from it. save submits and, if the screen
 * finishes, feeds its result back to main by hand so the header updates. main and request are
 * shared lateinit state, so openProfile(start = false) reuses the earlier home activity and needs
 * an earlier openProfile() in the same test. The photo flows chain screens the same way through
 * next and started, delivering each result with receiveResult.
 */
package selnerex.com.selnerex.activities

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.provider.MediaStore
import android.widget.GridView
import org.robolectric.util.ReflectionHelpers
import android.os.Build
import app.alarm.TimeFormatter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.camera.view.PreviewView
import com.google.android.gms.auth.api.identity.PhoneNumberHintActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import selnerex.com.selnerex.AppStart
import selnerex.com.selnerex.R
import selnerex.com.selnerex.Steps
import selnerex.com.selnerex.roomdb.SelneRexRoomDB
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/** My information, opened from MainActivity's header as a user does after the start. */
@RunWith(RobolectricTestRunner::class)
class MyInformationScreenTest {
    /**
     * Taken once when the test instance is built.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: Activity
    private lateinit var request: Intent

    /**
     * Runs both before and after each test, so no database state passes from one test to the next.
     */
    @Before @After
    fun closeDatabase() = SelneRexRoomDB.resetDatabase()

    /** Lets the main looper and the app's IO coroutines run: 12 rounds, or up to 60 until [done]. */
    private fun settle(done: () -> Boolean = { true }) {
        // Each round sleeps 50 ms of real time before idling the looper. done is consulted only
        // after 12 rounds, so the default runs exactly 12 rounds and a false done stops at 60,
        // about 3 s.
        var rounds = 0
        do {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        } while (++rounds < 12 || (!done() && rounds < 60))
    }

    private fun openProfile(start: Boolean = true): MyInformationScreen {
        if (start) main = AppStart.launch()
        settle()
        main.findViewById<View>(R.id.profileContainer).performClick()
        // Kept so save and the later checks can answer this same request.
        request = shadowOf(main).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(MyInformationScreen::class.java, request).setup().get().also { settle() }
    }

    /** Picks a row of the bottom-sheet list in front (DialogHelper.showBottomSheetList). */
    private fun pick(index: Int) {
        // Clicks through the ListView itself, passing a null view and id 0.
        ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.listLayout).performItemClick(null, index, 0L)
        settle()
    }

    private fun save(screen: MyInformationScreen) {
        screen.binding.submitButton.performClick()
        settle { screen.isFinishing }
        // A finished screen passed validation. Its result code goes to main with no data, as
        // Android would deliver it.
        if (screen.isFinishing) shadowOf(main).receiveResult(request, shadowOf(screen).resultCode, null)
        settle()
    }

    private fun profiles() = runBlocking { SelneRexRoomDB.getInstance(app).doseDao.getAllInformation() }

    /** Starts the activity [from] asked for (kept in [started]), as Android would. */
    private lateinit var started: Intent
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        // Prefers an intent started for a result and falls back to a plain start. Either way the
        // intent is kept in started for a later receiveResult.
        started = shadowOf(from).nextStartedActivityForResult?.intent ?: shadowOf(from).nextStartedActivity
        assertEquals(type.name, started.component!!.className)
        return Robolectric.buildActivity(type, started).setup().get().also { settle() }
    }

    @Test
    fun savedProfileShowsInHeaderAndLoadsBack() {
        val screen = openProfile()
        with(screen.binding) {
            // The name typed in lower case is stored title-cased with a trailing space and shown
            // trimmed in the header.
            thirdInput.setText("jane doe")
            fifthEdit.setText("70")
            firstEdit.setText("170")
            sixthInput.setText("Acme")
            seventhInput.setText("X-1")
            // Row 0 of each sheet: blood group A+ and the male gender.
            txtBloodGroup.performClick(); pick(0)
            txtGender.performClick(); pick(0)
            // Opening the date picker and confirming its preselected day fills captionOne with the
            // birth date.
            captionOne.performClick(); settle()
            (screen.supportFragmentManager.findFragmentByTag("date_picker") as androidx.fragment.app.DialogFragment)
                .requireDialog().findViewById<View>(com.google.android.material.R.id.confirm_button).performClick()
        }
        save(screen)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val saved = profiles().single()
        assertEquals("Jane Doe ", saved.userName)
        assertEquals(listOf("70", "170", "Acme", "X-1", "A+"), listOf(saved.weight, saved.height, saved.medicalInsurance, saved.medicalInsuranceId, saved.bloodGroup))
        assertEquals(4, saved.weightUnitType)
        assertEquals(screen.getString(R.string.male), saved.gender)
        assertEquals(screen.binding.captionOne.text.toString(), TimeFormatter.formatDate(saved.dateOfBirth, app))
        assertEquals("Jane Doe", main.findViewById<TextView>(R.id.nameText).text.toString())

        // Reopening from the same home activity loads every saved field back into the form.
        val again = openProfile(start = false)
        with(again.binding) {
            assertEquals("Jane Doe", thirdInput.text.toString())
            assertEquals("70", fifthEdit.text.toString())
            assertEquals("170", firstEdit.text.toString())
            assertEquals("X-1", seventhInput.text.toString())
            assertEquals(TimeFormatter.formatDate(saved.dateOfBirth, app), captionOne.text.toString())
        }
        again.onBackPressedDispatcher.onBackPressed()
        assertTrue(again.isFinishing)
    }

    @Test
    fun firstOpenOffersTheSimNumber() {
        // The SIM reports a number, so the first open requests a phone-number hint.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setLine1Number("+12015550123")
        val screen = openProfile()
        val hint = shadowOf(screen).lastIntentSenderRequest
        // Reads started activities until the hint sheet is found; first throws if none was
        // started.
        val sheetIntent = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == PhoneNumberHintActivity::class.java.name }
        val sheet = Robolectric.buildActivity(PhoneNumberHintActivity::class.java, sheetIntent).setup().get()
        (sheet.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView).performItemClick(null, 0, 0L)
        // The sheet's result is dispatched to the screen's result registry under the hint
        // request's code.
        screen.activityResultRegistry.dispatchResult(hint.requestCode, shadowOf(sheet).resultCode, shadowOf(sheet).resultIntent)
        settle()
        // The picked number appears formatted without its country code, and it is saved with a US:
        // prefix.
        assertEquals("201-555-0123", screen.binding.fourthInput.text.toString())
        screen.binding.thirdInput.setText("Jane")
        save(screen)
        assertEquals("US:201-555-0123", profiles().single().userPhoneNumber)
        // Once a number is saved, reopening makes no hint request.
        assertNull(shadowOf(openProfile(start = false)).lastIntentSenderRequest)
    }

    /**
     * Encodes a 60 × 40 red bitmap as PNG bytes to stand for a picked photo.
     */
    private fun png() = ByteArrayOutputStream().also {
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    @Test
    fun galleryPhotoIsCroppedSavedShownAndRemoved() {
        val picked = Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/1")
        // The resolver hands these bytes out for the picked URI.
        shadowOf(app.contentResolver).registerInputStream(picked, ByteArrayInputStream(png()))
        val screen = openProfile()
        screen.binding.thirdInput.setText("Jane")
        // Row 0 of the photo sheet is the gallery. On this API level it launches
        // ACTION_PICK_IMAGES for a result.
        screen.binding.avatarImage.performClick(); pick(0)
        val picker = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(android.provider.MediaStore.ACTION_PICK_IMAGES, picker.action)
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, Intent().setData(picked))
        settle()
        val crop = next(screen, CameraEditActivity::class.java)
        // The crop is cut and its screen's result is sent back against started, the intent that
        // opened it.
        crop.binding.hintText.performClick()
        crop.binding.cropButton.performClick()
        shadowOf(screen).receiveResult(started, shadowOf(crop).resultCode, null)
        settle()
        save(screen)
        assertNotNull(profiles().single().userProfilePic)
        assertTrue(main.findViewById<ImageView>(R.id.profileImage).drawable is BitmapDrawable)

        val again = openProfile(start = false)
        // Row 2 of the photo sheet removes the picture, and saving then stores none.
        again.binding.avatarImage.performClick(); pick(2)
        save(again)
        assertNull(profiles().single().userProfilePic)
    }

    /** Below API 33 the gallery is the photo picker sheet over the device's images (one in [MediaImages]). */
    @Test
    fun olderGalleryAsksStorageThenPicksFromThePickerSheet() {
        // Registers MediaImages under the authority "media", which the older picker queries.
        Robolectric.setupContentProvider(MediaImages::class.java, "media")
        shadowOf(app.contentResolver).registerInputStream(Uri.parse("content://media/external/images/media/7"), ByteArrayInputStream(png()))
        val screen = openProfile()
        // SDK_INT is 32 only around the click so the pre-33 path is chosen; finally sets it back
        // to 35 even if the click throws.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
        try {
            screen.binding.avatarImage.performClick(); pick(0)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        // The permission the screen asked for is granted, then its result is replayed by hand.
        val asked = shadowOf(screen).lastRequestedPermission
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        settle()
        // The sheet's grid lists MediaImages' single row, id 7, whose bytes are registered above.
        val grid = (ShadowDialog.getLatestDialog().findViewById<ViewGroup>(com.google.android.material.R.id.design_bottom_sheet).getChildAt(0) as ViewGroup).getChildAt(0) as GridView
        grid.performItemClick(null, 0, 0L)
        settle()
        val crop = next(screen, CameraEditActivity::class.java)
        assertNotNull(crop.binding.cropImageView.getCroppedImage())
    }

    /** The shutter of the camera (stubs/cameradevice) hands its picture to the crop; the crop is saved and shown. */
    @Test
    fun cameraPhotoIsCroppedSavedAndShown() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val screen = openProfile()
        screen.binding.thirdInput.setText("Jane")
        screen.binding.avatarImage.performClick(); pick(1)
        val camera = next(screen, CameraActivity::class.java)
        // Saved now, because the next call to next overwrites started with the crop intent.
        val cameraRequest = started
        Steps.until { camera.binding.previewView.previewStreamState.value == PreviewView.StreamState.STREAMING }
        // backImage acts as the shutter here. The camera then finishes and starts the crop screen.
        camera.binding.backImage.performClick()
        Steps.until { camera.isFinishing }
        val crop = next(camera, CameraEditActivity::class.java)
        // The cropped picture keeps the camera's 480 × 640 size.
        assertEquals(480 to 640, crop.binding.cropImageView.getCroppedImage()!!.let { it.width to it.height })
        crop.binding.cropButton.performClick()
        // The camera's own result code is delivered against the camera request.
        shadowOf(screen).receiveResult(cameraRequest, shadowOf(camera).resultCode, null)
        settle()
        save(screen)
        assertNotNull(profiles().single().userProfilePic)
        assertTrue(main.findViewById<ImageView>(R.id.profileImage).drawable is BitmapDrawable)
    }

    @Test
    fun wrongFieldsShowTheirErrorAndSaveNothing() {
        val screen = openProfile()
        with(screen.binding) {
            // Each submit shows one error: missing name, then phone 12 as invalid. Weight 30 shows
            // the pound message as typed, and height 50 makes captionTwo visible.
            submitButton.performClick()
            assertEquals(View.VISIBLE, labelTwo.visibility)
            assertEquals(screen.getString(R.string.name_required), labelTwo.text.toString())
            thirdInput.setText("Jane"); fourthInput.setText("12")
            submitButton.performClick()
            assertEquals(View.VISIBLE, labelThree.visibility)
            assertEquals(screen.getString(R.string.invalid_phone), labelThree.text.toString())
            fourthInput.setText(""); fifthEdit.setText("30")
            assertEquals(screen.getString(R.string.please_enter_weight_lb), labelFour.text.toString())
            submitButton.performClick()
            fifthEdit.setText(""); firstEdit.setText("50")
            assertEquals(View.VISIBLE, captionTwo.visibility)
            submitButton.performClick()
        }
        settle()
        // Every submit failed, so the screen stays open and no profile row exists.
        assertFalse(screen.isFinishing)
        assertTrue(profiles().isEmpty())
    }

    @Test
    fun weightAndHeightConvertBetweenUnits() {
        val screen = openProfile()
        with(screen.binding) {
            // Unit switches convert the typed value: 154 lb becomes 70 kg and back to 154. 170 cm
            // becomes 5'7" (170 / 2.54 ≈ 66.9 in, rounding to 5 ft 7 in).
            fifthEdit.setText("154")
            footnote.performClick(); pick(0)
            assertEquals("70", fifthEdit.text.toString())
            footnote.performClick(); pick(1)
            assertEquals("154", fifthEdit.text.toString())
            firstEdit.setText("170")
            captionThree.performClick(); pick(1)
            assertEquals("5'7\"", secondEdit.text.toString())
            captionThree.performClick(); pick(0)
            assertEquals("170", firstEdit.text.toString())
            captionThree.performClick(); pick(1)
            // Typed digits 511 are formatted as 5'11". They are stored as 5.11 and shown again as
            // 5'11" on reopening.
            secondEdit.setText("511")
            assertEquals("5'11\"", secondEdit.text.toString())
            thirdInput.setText("Jane")
        }
        save(screen)
        assertEquals("5.11", profiles().single().height)
        assertEquals("5'11\"", openProfile(start = false).binding.secondEdit.text.toString())
    }

    @Test
    fun leavingWithUnsavedChangesAsksFirst() {
        val screen = openProfile()
        screen.binding.thirdInput.setText("Jane")
        // Back with an edited name asks before leaving. Confirming closes the screen without
        // storing a profile.
        screen.onBackPressedDispatcher.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(screen.getString(R.string.want_to_leave_without_saving), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle { screen.isFinishing }
        assertTrue(screen.isFinishing)
        assertTrue(profiles().isEmpty())
    }
}

/** The device's image store as the picker below API 33 queries it: one picture, id 7. */
class MediaImages : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(MediaStore.Images.Media._ID)).apply { addRow(arrayOf(7L)) }
    override fun getType(uri: Uri) = "image/png"
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
