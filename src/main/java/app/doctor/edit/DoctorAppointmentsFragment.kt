/*
 * Shows a doctor's upcoming and past appointments in two lists, swaps in an empty screen when both
 * lists are empty, and offers a button to book another appointment. onCreateView reads the doctor
 * from the arguments and builds a DoctorViewModel for that doctor. onViewCreated then binds both
 * lists to the view model's doctorAppointments and doctorRecords LiveData. Each emission refreshes
 * one adapter and then recomputes visibility from both values. When the arguments hold no doctor,
 * the doctor and view model stay null and onViewCreated sets nothing up.
 */
package app.doctor.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.OldAppointmentsAdapter
import app.adapter.AppointmentAdapter
import app.alarm.AppointmentNavigator
import app.binding.AppointmentsBinding
import app.history3.DoctorViewModel
import app.history3.DoctorViewModelFactory
import app.medical.Doctor
import selnerex.com.selnerex.R
import selnerex.com.selnerex.activities.DoctorsActivity
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

class DoctorAppointmentsFragment : Fragment() {
    private lateinit var binding: AppointmentsBinding
    private var viewModel: DoctorViewModel? = null
    private var doctor: Doctor? = null

    companion object {
        /**
         * The doctor is stored under the "Doctor" key and read back in initViewModel through
         * DoctorsActivity.getDoctorFromBundle.
         */
        fun newInstance(doctor: Doctor): DoctorAppointmentsFragment {
            val fragment = DoctorAppointmentsFragment()
            val bundle = Bundle().apply {
                putParcelable("Doctor", doctor)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Reads both LiveData values on every call, so the result is the same whichever observer fires
     * first; a value not yet emitted counts as empty. Example: no records and two upcoming
     * appointments shows the scroll view, hides the old-appointments section and shows the
     * upcoming one.
     */
    private fun updateVisibility() {
        val doctorRecords = viewModel?.doctorRecords?.value
        val hasOldAppointments = !doctorRecords.isNullOrEmpty()
        val doctorAppointments = viewModel?.doctorAppointments?.value
        val hasAppointments = !doctorAppointments.isNullOrEmpty()

        if(hasOldAppointments || hasAppointments){
            binding.content.nestedScrollView.visibility = View.VISIBLE
            binding.content.svEmptyScreen.visibility = View.GONE
            binding.content.llOldAppointment.visibility = if (hasOldAppointments) View.VISIBLE else View.GONE
            binding.content.llUpComingAppointment.visibility = if (hasAppointments) View.VISIBLE else View.GONE
        }else{
            binding.content.nestedScrollView.visibility = View.GONE
            binding.content.svEmptyScreen.visibility = View.VISIBLE
            binding.content.llOldAppointment.visibility = View.GONE
            binding.content.llUpComingAppointment.visibility = View.GONE
        }
    }

    /**
     * The doctor!! is only reached from inside the doctor?.let block in onViewCreated, so the
     * doctor is non-null when the listener is attached.
     */
    private fun setupBookButton(){
        binding.btnBook.setOnClickListener {
            AppointmentNavigator.saveDoctorWithUpgradeCheck(
                context = requireContext(),
                scope = lifecycleScope,
                medicalRoomDB = SelneRexRoomDB.getInstance(requireContext()),
                doctor = doctor!!
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AppointmentsBinding.inflate(inflater, container, false)
        // Must run before onViewCreated, because the observers and the book button there depend on
        // viewModel and doctor being set.
        initViewModel()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val upcomingAppointmentsAdapter = AppointmentAdapter(requireContext(), mutableListOf())
        val oldAppointmentsAdapter = OldAppointmentsAdapter(requireContext())
        // Without a doctor the lists get no adapters, no observers are registered and the book
        // button gets no listener.
        doctor?.let {
            binding.content.captionOne.text = getString(R.string.appointments_title)
            binding.content.listTwo.layoutManager = LinearLayoutManager(requireContext())
            binding.content.listOne.layoutManager = LinearLayoutManager(requireContext())
            // listTwo holds upcoming appointments and listOne holds past records.
            binding.content.listTwo.adapter = upcomingAppointmentsAdapter
            binding.content.listOne.adapter = oldAppointmentsAdapter


            // Turning off nested scrolling leaves the outer nestedScrollView to scroll both lists
            // as one page.
            binding.content.listTwo.isNestedScrollingEnabled = false
            binding.content.listOne.isNestedScrollingEnabled = false

            // A null emission skips the adapter update but still recomputes visibility.
            viewModel?.doctorAppointments?.observe(viewLifecycleOwner){ appointments ->
                appointments?.let {
                    upcomingAppointmentsAdapter.updateAppointments(it)
                }
                updateVisibility()
            }

            // Past records go through submitList, while upcoming ones use the adapter's own
            // updateAppointments.
            viewModel?.doctorRecords?.observe(viewLifecycleOwner){ appointments ->
                appointments?.let {
                    oldAppointmentsAdapter.submitList(it)
                }
                updateVisibility()
            }

            setupBookButton()
        }
    }

    //setting view model
    fun initViewModel(){
        // requireContext is valid here because this runs from onCreateView, after the fragment is
        // attached.
        arguments?.let { doctor = DoctorsActivity.getDoctorFromBundle(it) }
        doctor?.let {
            val viewModelFactory = DoctorViewModelFactory(SelneRexRoomDB.getInstance(requireContext()), it)
            viewModel = ViewModelProvider(this, viewModelFactory)[DoctorViewModel::class.java]
        }
    }
}
