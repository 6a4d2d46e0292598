/*
 * Shows one doctor's contact details, makes them tappable, and hosts a two-tab pager below them.
 * populateDetails runs from onCreateView and does the setup in order. It sets the host's toolbar
 * title, reads the doctor from the arguments and fills the text views, hiding blank optional
 * fields. It then hides the host's save and add buttons and builds the tabs and click listeners.
 * The host activity is cast to DoctorsActivity, so the cast throws under any other activity. Taps
 * on the phone number, email and address go to the dialer, Gmail and Google Maps, and each shows a
 * toast when no app handles the intent. When the arguments hold no doctor, only the toolbar title
 * is set.
 */
package app.doctor.edit

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.adapter.DoctorTabsAdapter
import app.alarm.AppointmentNavigator
import app.alarm.ReminderUtils
import app.binding.DoctorDetailsBinding
import app.common.ScreenUtils
import app.medical.Doctor
import com.google.android.material.tabs.TabLayoutMediator
import selnerex.com.selnerex.R
import selnerex.com.selnerex.roomdb.SelneRexRoomDB
import selnerex.com.selnerex.activities.DoctorsActivity

class DoctorDetailsFragment : Fragment() {
    lateinit var binding: DoctorDetailsBinding
    private var doctor: Doctor? = null

    companion object {
        /**
         * A null doctor is stored as-is, and populateDetails then skips everything after the
         * toolbar title.
         */
        fun newInstance(doctor: Doctor?): DoctorDetailsFragment {
            val fragment = DoctorDetailsFragment()
            val bundle = Bundle().apply {
                putParcelable("Doctor", doctor)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DoctorDetailsBinding.inflate(layoutInflater, container, false)
        populateDetails()
        return binding.root
    }

    private fun openMaps(){
        // Relies on the doctor field set in populateDetails, and does nothing when the address is
        // null.
        doctor?.let{ doctoDetails ->
            doctoDetails.doctorAddress?.let { fullAddress ->
                val gmmIntentUri: Uri = Uri.parse("geo:0,0?q="+Uri.encode(fullAddress))
                // The geo:0,0?q= form asks the maps app to search for the encoded address text
                // rather than open fixed coordinates.
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                // Restricting the intent to the Google Maps package means startActivity throws
                // ActivityNotFoundException when it is missing; that exception is caught below.
                mapIntent.setPackage("com.google.android.apps.maps")
                try {
                    startActivity(mapIntent)
                }catch (e: ActivityNotFoundException){
                    Log.d("DoctorDetailsScreen", "setOnClickListener: e= " + e.localizedMessage)
                    Toast.makeText(requireContext(), getString(R.string.google_map_not_found_message),
                        Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    //Setting tabs
    private fun setupTabs(doctor: Doctor) {
        // The pager pages come from DoctorTabsAdapter, built for this fragment and doctor.
        val adapter = DoctorTabsAdapter(this, doctor)
        binding.pager.adapter = adapter

        // Titles tabs by position: 0 is appointments, 1 is prescriptions, and any other position
        // gets no text.
        val tabLayoutMediator = TabLayoutMediator(binding.tabLayout, binding.pager,
            { tab, position ->
                tab.text = when (position) {
                    0 -> getString(R.string.appointments)
                    1 -> getString(R.string.prescriptions)
                    else -> null
                }

            })
        // attach links the tab strip to the pager and must come after the pager's adapter is set,
        // or TabLayoutMediator throws.
        tabLayoutMediator.attach()
        // Keeps the selected tab in step with the page when the user swipes.
        binding.pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                binding.tabLayout.getTabAt(position)?.select()
            }
        })
    }

    private fun populateDetails() {
        (requireActivity() as DoctorsActivity).binding.toolbar.title = getString(R.string.doctor_appointments)
        // The doctor field is only set here, so openMaps, openBooking and the click listeners all
        // depend on this having run first.
        arguments?.let { doctor = DoctorsActivity.getDoctorFromBundle(it) }

        doctor?.let { doctorDetails ->
            val doctorNumber = ReminderUtils.parsePhoneNumber(doctorDetails.doctorNumber.toString()).second
            binding.tvDoctorName.text = doctorDetails.doctorName
            binding.tvDoctorNumber.text = doctorNumber

            // Blank or null optional fields are hidden, and the text is written only when the view
            // is visible. The same pattern repeats for speciality and address.
            binding.tvDoctorEmail.visibility = if(doctorDetails.doctorEmail.isNullOrBlank()){
                View.GONE
            }else View.VISIBLE
            if(binding.tvDoctorEmail.isVisible) binding.tvDoctorEmail.text = doctorDetails.doctorEmail

            binding.tvDoctorSpeciality.visibility = if(doctorDetails.doctorSpeciality.isNullOrBlank()){
                View.GONE
            }else View.VISIBLE
            if(binding.tvDoctorSpeciality.isVisible) binding.tvDoctorSpeciality.text = doctorDetails.doctorSpeciality

            binding.tvDoctorAddress.visibility = if(doctorDetails.doctorAddress.isNullOrBlank()){
                View.GONE
            }else View.VISIBLE
            if(binding.tvDoctorAddress.isVisible) binding.tvDoctorAddress.text = doctorDetails.doctorAddress

            //Hiding save , add button in parents activity
            (requireActivity() as DoctorsActivity).binding.btnSave.visibility = View.GONE
            (requireActivity() as DoctorsActivity).binding.fabAdd.visibility = View.GONE

            // Tabs and listeners are set up only when a doctor is present.
            setupTabs(doctorDetails)
            setupClickListeners()
        }
    }

    /**
     * Saves or books through the same AppointmentNavigator call used by the appointments fragment,
     * tied to this fragment's lifecycleScope.
     */
    private fun openBooking(){
        doctor?.let { doctor ->
            AppointmentNavigator.saveDoctorWithUpgradeCheck(requireContext(), lifecycleScope, SelneRexRoomDB.getInstance(requireContext()), doctor)
        }
    }


    private fun setupClickListeners() {
        binding.btnBook.setOnClickListener { openBooking() }

        binding.tvDoctorNumber.setOnClickListener {
            // On tablets, tapping the number does nothing.
            val isTabletBoolean = ScreenUtils.isTablet(requireContext())
            if(!isTabletBoolean){
                doctor?.let { doc ->
                    try {
                        // ACTION_DIAL opens the dialer with the formatted number filled in but
                        // does not place the call.
                        val intent = Intent(
                            Intent.ACTION_DIAL,
                            Uri.parse("tel:" + ReminderUtils.formatPhoneNumber(doc.doctorNumber.toString())))
                        requireActivity().startActivity(intent)
                    }catch (e: ActivityNotFoundException){
                        Log.d("AppointmentListAdapter", "setClickListener: e = "+ e)
                        Toast.makeText(requireContext(), requireContext().getString(R.string.phone_number_not_found_message)
                            , Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        binding.tvDoctorEmail.setOnClickListener {
            doctor?.let { doctorDetails ->
                doctorDetails.doctorEmail?.let { email ->
                    val intent = Intent(Intent.ACTION_SENDTO).apply {
                        data = "mailto:".toUri()
                        putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
                        setPackage("com.google.android.gm")
                    }
                    try {
                        requireActivity().startActivity(intent)
                    }catch (e: ActivityNotFoundException){
                        Log.d("DoctorDetailsScreen", "setOnClickListener: e= " + e.localizedMessage)
                        Toast.makeText(requireContext(), getString(R.string.email_app_not_found_message)
                            , Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        // The address view is hidden when the address is blank, so this tap only fires for a
        // non-blank address.
        binding.tvDoctorAddress.setOnClickListener { openMaps() }
    }
}
