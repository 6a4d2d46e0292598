/*
 * Shows one doctor's medications as two lists, upcoming reminders and past doses, for a Doctor
 * taken from the fragment arguments. onCreateView reads the doctor and, only if there is one,
 * builds a MedicationViewModel for that doctor's id. onViewCreated then sets up both lists,
 * observes both LiveData sources and wires the view-doctor button, and it skips all of this when
 * no doctor was found. Each emission updates its own list and then works out which sections and
 * the empty screen show from both current values.
 */
package app.doctor.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.history3.MedicationViewModel
import app.history3.MedicationsViewModelFactory
import app.medical.Doctor
import app.medical.Medication
import selnerex.com.selnerex.activities.DoctorsActivity
import selnerex.com.selnerex.roomdb.SelneRexRoomDB
import adapters.MedicationListAdapter
import app.binding.FragmentMedicationsBinding

class MedicationsFragment : Fragment() {

    companion object FACTORY {
        /**
         * The doctor, which may be null, is stored as a parcelable under "Doctor". A null doctor
         * leaves the fragment with no view model, no lists and no click handling.
         */
        fun newInstance(doctor: Doctor?): MedicationsFragment {
            val medicationsFragment = MedicationsFragment().apply {
                val bundle = Bundle().apply {
                    putParcelable("Doctor", doctor)
                }
                arguments = bundle
            }
            return medicationsFragment
        }
    }


    lateinit var binding: FragmentMedicationsBinding
    private var doctor: Doctor? = null
    private var viewModel: MedicationViewModel? = null


    private fun updateEmptyState() {
        // A missing view model or a missing value counts as empty. Example: doses empty and two
        // reminders: the scroll view shows, the empty screen hides, the old section hides and the
        // upcoming section shows.
        val noDoses = viewModel?.doses?.value?.isEmpty() ?: true
        val noReminders = viewModel?.reminders?.value?.isEmpty() ?: true

        binding.layoutMedications.apply {
            nestedScrollView.visibility = if (noDoses && noReminders) View.GONE else View.VISIBLE
            svEmptyScreen.visibility = if (noDoses && noReminders) View.VISIBLE else View.GONE
            llOldMedication.visibility = if (noDoses) View.GONE else View.VISIBLE
            llUpcomingMedication.visibility = if (noReminders) View.GONE else View.VISIBLE
        }
    }

    private fun initViewModel(){
        // This runs in onCreateView, so doctor is set before onViewCreated checks it.
        doctor = arguments?.let { DoctorsActivity.getDoctorFromBundle(it) }
        doctor?.let { doctor ->
            val db = SelneRexRoomDB.getInstance(requireContext())
            val factory = MedicationsViewModelFactory(db, doctor.doctorId)
            // The provider is scoped to this fragment, so the same view model is returned when the
            // view is recreated.
            viewModel = ViewModelProvider(this, factory)[MedicationViewModel::class.java]

        }
    }

    private fun onOldMedicationsChanged(adapter: MedicationListAdapter, list: List<Medication>?) {
        // A null list leaves the adapter unchanged, but visibility is still recalculated.
        list?.let { adapter.submitList(it) }
        updateEmptyState()
    }

    private fun onUpcomingMedicationsChanged(adapter: MedicationListAdapter, list: List<Medication>?) {
        list?.let { adapter.submitList(it) }
        updateEmptyState()
    }


    private fun setupClicks() {
        binding.btnViewDoctor.setOnClickListener { onViewDoctorClick(it) }
    }

    private fun onViewDoctorClick(view: View) {
        (requireActivity() as DoctorsActivity).openDoctorOptions(doctor)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentMedicationsBinding.inflate(inflater, container , false)
        initViewModel()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        doctor?.let { doctor ->
            val oldAdapter = MedicationListAdapter(requireContext(), false, doctor.doctorId)
            // Both adapters get the same arguments; only the data source observed below tells them
            // apart.
            val upcomingAdapter = MedicationListAdapter(requireContext(), false, doctor.doctorId)
            binding.layoutMedications.apply {
                rvUpcoming.layoutManager = LinearLayoutManager(requireContext())
                rvOld.layoutManager = LinearLayoutManager(requireContext())
                rvUpcoming.adapter = upcomingAdapter
                rvOld.adapter = oldAdapter
                // With nested scrolling off, both lists scroll as part of the enclosing
                // nestedScrollView instead of on their own.
                rvUpcoming.isNestedScrollingEnabled = false
                rvOld.isNestedScrollingEnabled = false
            }
            // Reminders feed the upcoming list, and doses feed the old list below.
            viewModel?.reminders?.observe(viewLifecycleOwner, ListObserver(
                function = {
                    onUpcomingMedicationsChanged(upcomingAdapter, it as List<Medication>?)
                }
            ))
            viewModel?.doses?.observe(viewLifecycleOwner, ListObserver(function = {
                onOldMedicationsChanged(oldAdapter, it as List<Medication>?)
            }))
            setupClicks()
        }
    }
}
