/*
 * Shows a vertical list of app entries and tutorial/utility entries, chosen by the package id
 * passed in through newInstance. onCreateView reads that id, and setUpAppList matches it to one
 * list builder and hands the result to MoreAppsAdapter on the RecyclerView. Each list builder
 * combines per-entry builder methods. Entries come in two kinds, tagged 1 and 3, and the first
 * entry of each kind carries a header string through a Boolean extension. All builders read
 * resources through the fragment's context, so they only work while the fragment is attached, as
 * it is during onCreateView.
 */
package app.promo

import adapter.MoreAppsAdapter
import databinding.FragmentMoreAppsBinding
import com.example.commoncodelibrary.R.drawable
import com.example.commoncodelibrary.R.string

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.example.commoncodelibrary.model.MoreAppsModel

class MoreAppsFragment : Fragment() {

    companion object {
        /**
         * Stores the host's package id under the "appname" key, the same key onCreateView reads.
         * If the fragment is created without this factory it has no arguments, and
         * requireArguments() then throws.
         */
        fun newInstance(appName: String): MoreAppsFragment {
            val fragment = MoreAppsFragment()
            val args = Bundle().apply {
                putString("appname", appName)
            }
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var binding: FragmentMoreAppsBinding
    private var appName: String = "com.call_for_help"
    /**
     * A fresh list is assigned on each setUpAppList call, so recreating the view does not append
     * duplicates to earlier entries.
     */
    private lateinit var moreAppsModels: MutableList<MoreAppsModel>


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentMoreAppsBinding.inflate(layoutInflater, container, false)

        // If the key is absent, getString yields null and toString() turns it into the text
        // "null". That text matches no branch in setUpAppList, so the list stays empty.
        appName = requireArguments().getString("appname").toString()
        setUpAppList()

        return binding.root
    }

    // Picks the apps to promote depending on which app hosts this screen.
    private fun setUpAppList() {
        // Each call starts from a new, empty list. This same list object is what the adapter
        // receives below.
        moreAppsModels = mutableListOf()
        // There is no else branch, so an id not listed here yields an empty list and an empty
        // RecyclerView. Some ids share a builder: "com.pscandroid" gets the same entries as
        // "deskshare.com.pctomobiletransfer", and "com.facialauthenticator" the same as
        // "com.ipphonecamera". Each builder leaves out the model whose package id matches the
        // builder's own name.
        when (appName) {
            "deskshare.com.pctomobiletransfer" -> {
                moreAppsModels.addAll(pctoMobileTransferList())
            }

            "com.pscandroid" -> {
                moreAppsModels.addAll(pctoMobileTransferList())
            }

            "com.ipphonecamera" -> {
                moreAppsModels.addAll(ipPhoneCameraList())
            }

            "com.facialauthenticator" -> {
                moreAppsModels.addAll(ipPhoneCameraList())
            }

            "com.senior_safety_phone" -> {
                moreAppsModels.addAll(seniorSafetyPhoneList())
            }

            "com.medical_reminder" -> {
                moreAppsModels.addAll(selneRexList())
            }

            "com.call_for_help" -> {
                moreAppsModels.addAll(callForHelpList())
            }

            "com.ip_camera_monitor" -> {
                moreAppsModels.addAll(ipCameraMonitorList())
            }

            "com.vision_enhancer" -> {
                moreAppsModels.addAll(visionEnhancerList())
            }

            "com.screencast" -> {
                moreAppsModels.addAll(screenCastList())
            }
        }

        val recyclerView = binding.recyclerView
        // A LinearLayoutManager created with only a context lays items out vertically, one per
        // row.
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter =MoreAppsAdapter(requireContext(), moreAppsModels)
    }

    /**
     * Kind-1 entries share one argument layout: a header from labelOrNull, a title string, an icon
     * drawable, a description string, the app's package id, the value 1, and a video address.
     */
    private fun callForHelpModel(showLabel: Boolean): MoreAppsModel {
        return MoreAppsModel(
            showLabel.labelOrNull(),
            requireContext().getString(string.com_facial_authenticator_call_for_help_title),
            drawable.com_facial_authenticator_ic_call_for_help,
            requireContext().getString(string.com_facial_authenticator_call_for_help_desc),
            "com.call_for_help",
            1,
            "https://www.vendor.example/tutorials/cfh/" + "CallForHelp.mp4"
        )
    }

    /**
     * The video file name comes from a string resource, so it can differ by locale. The address is
     * the base path, then the resource value, then ".mp4"; a value of "guide_en" would give a file
     * named "guide_en.mp4".
     */
    private fun seniorSafetyPhoneModel(showLabel: Boolean): MoreAppsModel {
        return MoreAppsModel(
            showLabel.labelOrNull(),
            requireContext().getString(string.com_facial_authenticator_senior_safety_phone_title),
            drawable.com_facial_authenticator_ic_senior_safety,
            requireContext().getString(string.com_facial_authenticator_senior_safety_phone_desc),
            "com.senior_safety_phone",
            1,
            "https://www.vendor.example/tutorials/SSP/" + resources.getString(string.com_facial_authenticator_senior_safety_tutorial) + ".mp4"
        )
    }

    /**
     * Here a fixed "pctm-" prefix goes before the resource value, so a value of "en" gives a file
     * named "pctm-en.mp4".
     */
    private fun pctoMobileTransferModel(showLabel: Boolean): MoreAppsModel {
        return MoreAppsModel(
            showLabel.labelOrNull(),
            requireContext().getString(string.com_facial_authenticator_pctm_title),
            drawable.com_facial_authenticator_ic_pctm,
            requireContext().getString(string.com_facial_authenticator_pctm_desc),
            "deskshare.com.pctomobiletransfer",
            1,
            "https://www.vendor.example/tutorials/pctm/" + "pctm-" + resources.getString(string.com_facial_authenticator_pctm_tutorial) + ".mp4"
        )
    }

    /**
     * Reads its video resource through requireActivity() rather than the context used for the
     * other fields. Both calls throw if the fragment is not attached.
     */
    private fun screenCastModel(showLabel: Boolean): MoreAppsModel {
        return MoreAppsModel(
            showLabel.labelOrNull(),
            requireContext().getString(string.com_facial_authenticator_screen_cast_title),
            drawable.com_facial_authenticator_ic_screen_cast,
            requireContext().getString(string.com_facial_authenticator_screen_cast_desc),
            "com.screencast",
            1,
            "https://www.vendor.example/tutorials/sc/" + requireActivity().getString(string.com_facial_authenticator_screen_stream_tutorial) + ".mp4"
        )
    }

    /**
     * The video address here is a fixed string with no resource lookup, so unlike the other kind-1
     * entries it does not vary by locale.
     */
    private fun ipPhoneCameraModel(showLabel: Boolean): MoreAppsModel {
        return MoreAppsModel(
            showLabel.labelOrNull(),
            requireContext().getString(string.com_facial_authenticator_ippc_title),
            drawable.com_facial_authenticator_ic_ippc,
            requireContext().getString(string.com_facial_authenticator_ippc_desc),
            "com.ipphonecamera",
            1,
            "https://www.vendor.example/Tutorials/IPPC/IPPC_en.mp4"
        )
    }

    private fun selneRexModel(showLabel: Boolean): MoreAppsModel {
        return MoreAppsModel(
            showLabel.labelOrNull(),
            requireContext().getString(string.com_facial_authenticator_medical_reminder_title),
            drawable.com_facial_authenticator_ic_medical_reminder,
            requireContext().getString(string.com_facial_authenticator_medical_reminder_desc),
            "com.medical_reminder",
            1,
            "https://www.vendor.example/tutorials/mr/" + resources.getString(string.com_facial_authenticator_medical_reminder_tutorial) + ".mp4"
        )
    }

    /**
     * getString here is the Fragment's own method, which resolves through the attached context
     * just as requireContext().getString does.
     */
    private fun ipCameraMonitorModel(showLabel: Boolean): MoreAppsModel {
        return MoreAppsModel(
            showLabel.labelOrNull(),
            requireContext().getString(string.com_facial_authenticator_ip_camera_monitor_title),
            drawable.com_facial_authenticator_ic_ipcm,
            requireContext().getString(string.com_facial_authenticator_ip_camera_monitor_desc),
            "com.ip_camera_monitor",
            1,
            "https://www.vendor.example/tutorials/IPCM/" + getString(string.com_facial_authenticator_ipcm_tutorial) + ".mp4"
        )
    }

    /**
     * This is the only kind-1 entry whose video argument is an empty string.
     */
    private fun visionEnhancerModel(showLabel: Boolean): MoreAppsModel {
        return MoreAppsModel(
            showLabel.labelOrNull(),
            requireContext().getString(string.com_facial_authenticator_vision_enhancer_title),
            drawable.com_facial_authenticator_ic_vision_enhancer,
            requireContext().getString(string.com_facial_authenticator_vision_enhancer_desc),
            "com.vision_enhancer",
            1,
            ""
        )
    }

    /**
     * Each list has two groups: kind-1 entries first, then kind-3 entries. Only the first entry of
     * each group gets true, so a header appears twice per list. Here that is at positions 0 and 4
     * of 7 entries.
     */
    private fun screenCastList(): List<MoreAppsModel> {
        return listOf(
            ipPhoneCameraModel(true),
            pctoMobileTransferModel(false),
            ipCameraMonitorModel(false),
            callForHelpModel(false),
            msrTutorialModel(true),
            afmTutorialModel(false),
            smpTutorialModel(false)
        )
    }

    private fun ipCameraMonitorList(): List<MoreAppsModel> {
        return listOf(
            ipPhoneCameraModel(true),
            pctoMobileTransferModel(false),
            screenCastModel(false),
            callForHelpModel(false),
            smpTutorialModel(true),
            msrTutorialModel(false)
        )
    }

    private fun ipPhoneCameraList(): List<MoreAppsModel> {
        return listOf(
            ipCameraMonitorModel(true),
            pctoMobileTransferModel(false),
            screenCastModel(false),
            callForHelpModel(false),
            smpTutorialModel(true),
            afmTutorialModel(false),
            msrTutorialModel(false)
        )
    }

    /**
     * This is the longest list, with 11 entries. Its kind-3 group opens with defaultModel, which
     * always carries the "more apps" header, so every kind-3 entry after it passes false.
     */
    private fun pctoMobileTransferList(): List<MoreAppsModel> {
        return listOf(
            ipCameraMonitorModel(true),
            ipPhoneCameraModel(false),
            screenCastModel(false),
            callForHelpModel(false),
            defaultModel(),
            afmTutorialModel(false),
            smpTutorialModel(false),
            utilityModel(false),
            supportModel(false),
            extraModel(false),
            msrTutorialModel(false),
        )
    }

    /**
     * Same two-group pattern: 3 kind-1 entries, then 4 kind-3 entries, with the second header on
     * msrTutorialModel at position 3.
     */
    private fun visionEnhancerList(): List<MoreAppsModel> {
        return listOf(
            callForHelpModel(true),
            seniorSafetyPhoneModel(false),
            selneRexModel(false),
            msrTutorialModel(true),
            utilityModel(false),
            extraModel(false),
            supportModel(false),
        )
    }

    /**
     * Matches visionEnhancerList entry for entry, except that visionEnhancerModel takes the place
     * of seniorSafetyPhoneModel.
     */
    private fun seniorSafetyPhoneList(): List<MoreAppsModel> {
        return listOf(
            callForHelpModel(true),
            visionEnhancerModel(false),
            selneRexModel(false),
            msrTutorialModel(true),
            utilityModel(false),
            extraModel(false),
            supportModel(false),
        )
    }

    private fun selneRexList(): List<MoreAppsModel> {
        return listOf(
            callForHelpModel(true),
            visionEnhancerModel(false),
            seniorSafetyPhoneModel(false),
            smpTutorialModel(true),
            msrTutorialModel(false),
            afmTutorialModel(false),
        )
    }

    /**
     * Differs from selneRexList only in its first entry: selneRexModel here, callForHelpModel
     * there. Both have the header at positions 0 and 3.
     */
    private fun callForHelpList(): List<MoreAppsModel> {
        return listOf(
            selneRexModel(true),
            visionEnhancerModel(false),
            seniorSafetyPhoneModel(false),
            smpTutorialModel(true),
            msrTutorialModel(false),
            afmTutorialModel(false),
        )
    }

    /**
     * Kind-3 entries use titleOrNull for the header and pass a string resource value, not a
     * package id, as the fifth argument. The sixth argument is 3 in every one of them.
     */
    private fun afmTutorialModel(showLabel: Boolean): MoreAppsModel {
        return MoreAppsModel(
            showLabel.titleOrNull(),
            requireContext().getString(string.com_facial_authenticator_afm),
            drawable.com_facial_authenticator_ic_afm,
            requireContext().getString(string.com_facial_authenticator_afm_click_to_view),
            resources.getString(string.com_facial_authenticator_afm_tutorial),
            3,
            "https://www.vendor.example/tutorials/afm/afm_tut.mp4"
        )
    }

    private fun msrTutorialModel(showLabel: Boolean): MoreAppsModel {
        return MoreAppsModel(
            showLabel.titleOrNull(),
            requireContext().getString(string.com_facial_authenticator_msr),
            drawable.com_facial_authenticator_ic_msr,
            requireContext().getString(string.com_facial_authenticator_msr_click_to_view),
            resources.getString(string.com_facial_authenticator_screen_cast_tutorial),
            3,
            "https://www.vendor.example/tutorials/msr/msr_tut.mp4"
        )
    }

    private fun smpTutorialModel(showLabel: Boolean): MoreAppsModel {
        return MoreAppsModel(
            showLabel.titleOrNull(),
            requireContext().getString(string.com_facial_authenticator_smp),
            drawable.com_facial_authenticator_ic_smp,
            requireContext().getString(string.com_facial_authenticator_smp_click_to_view),
            resources.getString(string.com_facial_authenticator_smp_tutorial),
            3,
            "https://www.vendor.example/tutorials/smp/smp_tut.mp4"
        )
    }

    /**
     * utilityModel, extraModel and supportModel take icons from drawables without the
     * com_facial_authenticator prefix, and each passes an empty video string.
     */
    private fun utilityModel(showLabel: Boolean): MoreAppsModel {
        return MoreAppsModel(
            showLabel.titleOrNull(),
            requireContext().getString(string.com_facial_authenticator_utility),
            drawable.ic_utility,
            requireContext().getString(string.com_facial_authenticator_so_much_utility),
            resources.getString(string.com_facial_authenticator_utility_del),
            3,
            ""
        )
    }

    private fun extraModel(showLabel: Boolean): MoreAppsModel {
        return MoreAppsModel(
            showLabel.titleOrNull(),
            requireContext().getString(string.com_facial_authenticator_extra),
            drawable.ic_extra_utility,
            requireContext().getString(string.com_facial_authenticator_all_in_one),
            resources.getString(string.com_facial_authenticator_extra_utility_del),
            3,
            ""
        )
    }

    private fun supportModel(showLabel: Boolean): MoreAppsModel {
        return MoreAppsModel(
            showLabel.titleOrNull(),
            requireContext().getString(string.com_facial_authenticator_support),
            drawable.ic_support,
            requireContext().getString(string.com_facial_authenticator_support_title),
            resources.getString(string.com_facial_authenticator_support_desc),
            3,
            ""
        )
    }

    /**
     * Takes no flag: the header is always the "more apps" string, the same value titleOrNull(true)
     * returns, so this entry carries a header wherever it is placed.
     */
    private fun defaultModel(): MoreAppsModel {
        return MoreAppsModel(
            requireContext().getString(string.com_facial_authenticator_more_apps),
            requireContext().getString(string.com_facial_authenticator_default_app),
            drawable.ic_default,
            requireContext().getString(string.com_facial_authenticator_default_desc),
            resources.getString(string.com_facial_authenticator_default_del),
            3,
            ""
        )
    }


    // Header text for the first entry of a group; other entries carry the literal "null".
    private fun Boolean.titleOrNull(): String {

        // Declared inside the fragment so the extension can call requireContext(), which throws if
        // the fragment is detached.
        return if (this) {
            requireContext().getString(string.com_facial_authenticator_more_apps)
        } else {
            "null"
        }
    }

    // Header text for the first entry of a group; other entries carry the literal "null".
    private fun Boolean.labelOrNull(): String {

        return if (this) {
            // Returns a different string resource from titleOrNull, so the kind-1 group's header
            // differs from the kind-3 group's header.
            requireContext().getString(string.com_facial_authenticator_title)
        } else {
            "null"
        }
    }
}
