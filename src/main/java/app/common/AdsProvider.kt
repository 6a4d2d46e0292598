/*
 * Builds the ad entries a caller shows: a fixed catalog of Android app entries, each with a store
 * deep link, a web link and an icon resource, plus a fixed list of Windows entries. Callers pick
 * Android entries by their index in the catalog and always get a Premium entry appended at the
 * end.
 */
package app.common

import com.example.commoncodelibrary.model.AndroidAds
import com.example.commoncodelibrary.model.WindowsAds
import selnerex.com.selnerex.R.drawable as AdIcons

object AdsProvider {

    /**
     * Returns a fresh list on every call, and callers index into it, so reordering or inserting
     * entries changes which entry each index selects.
     */
    private fun createAndroidAds() = listOf(
        AndroidAds(1, "Medical Reminder","market://details?id=com.medical_reminder", "https://play.google.com/store/apps/details?id=com.medical_reminder", AdIcons.selneRex),
        AndroidAds(2, "Senior Safety Phone","market://details?id=com.senior_safety_phone", "https://play.google.com/store/apps/details?id=com.senior_safety_phone", AdIcons.seniorSafetyPhone),
        AndroidAds(3, "Vision Enhancer","market://details?id=com.vision_enhancer", "https://play.google.com/store/apps/details?id=com.vision_enhancer", AdIcons.visionEnhancer),
        AndroidAds(1, "Call For Help","market://details?id=com.call_for_help", "https://play.google.com/store/apps/details?id=com.call_for_help", AdIcons.callForHelp),
        AndroidAds(1, "IP Camera Monitor","market://details?id=com.ip_camera_monitor", "https://play.google.com/store/apps/details?id=com.ip_camera_monitor", AdIcons.ipCameraMonitor),

        AndroidAds(5, "Mobile To PC File Transfer","market://details?id=com.example.pctomobiletransfer", "https://play.google.com/store/apps/details?id=com.example.pctomobiletransfer", AdIcons.mobileToPcFileTransfer),
        AndroidAds(7, "Screen Cast","market://details?id=com.screencast", "https://play.google.com/store/apps/details?id=com.screencast", AdIcons.screenCast),
        AndroidAds(2, "IP Phone Camera","market://details?id=com.ipphonecamera", "https://play.google.com/store/apps/details?id=com.ipphonecamera", AdIcons.ipPhoneCamera),
    )

    /**
     * Each value in androidAd is a zero-based catalog index, so values outside 0..7 throw
     * IndexOutOfBoundsException. For example, [0, 5] gives the entries at indexes 0 and 5, then
     * Premium, for three items; an empty list gives only Premium. premiumPosition is only the
     * Premium entry's first constructor argument, and that entry is still added last.
     */
    fun getAdsWithPremium(premiumPosition : Int, androidAd: ArrayList<Int>): List<AndroidAds> {
        // Select items from the Android ads based on the positions provided
        val selectedAds = androidAd.map { createAndroidAds()[it] }.toMutableList()

        // Add the Premium point at the specified premiumPosition
        selectedAds.add(AndroidAds(premiumPosition, "Premium", "", "",  AdIcons.premium))

        // Return the final list
        return selectedAds
    }

    fun getWindowsAds() = listOf(
        WindowsAds(1, "SMP", "this",  AdIcons.smp),
        WindowsAds(2, "AFM", "this",  AdIcons.afm),
        WindowsAds(3, "MSRP", "this",  AdIcons.msrp),
    )
}
