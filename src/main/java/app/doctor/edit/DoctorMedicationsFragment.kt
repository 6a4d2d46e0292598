/*
 * Lets the user choose which medications belong to a doctor and saves the choice through the host
 * activity's save button. setupViewModel runs in onCreateView and builds a MedicationViewModel for
 * the doctor's id. onViewCreated binds its medication LiveData to a MedicationListAdapter that
 * takes this fragment as its listener. The adapter reports ids back through
 * onMedicationPreselected and onMedicationToggled. initialMedIds keeps the ids reported as
 * preselected and selectedMedIds keeps the current selection. The save handler compares the two
 * sets only to pick which toast to show, then navigates back.
 */
package app.doctor.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import adapters.MedicationListAdapter
import app.alarm.ReminderUtils
import app.binding.DoctorMedicationsBinding
import app.history3.MedicationViewModel
import app.history3.MedicationsViewModelFactory
import app.medical.Doctor
import selnerex.com.selnerex.R
import selnerex.com.selnerex.activities.DoctorsActivity
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

class DoctorMedicationsFragment : Fragment(), MedicationListAdapter.MedicationSelectListener {
    private var binding: DoctorMedicationsBinding? = null
    private var viewModel: MedicationViewModel? = null
    private var adapter: MedicationListAdapter? = null
    private var doctor: Doctor? = null
    /**
     * Filled only by onMedicationPreselected.
     */
    private val initialMedIds = mutableSetOf<Int>()
    /**
     * Starts as the preselected ids and then follows every toggle.
     */
    private val selectedMedIds = mutableSetOf<Int>()

    companion object {
        fun newInstance(doctor: Doctor?): DoctorMedicationsFragment {
            val fragment = DoctorMedicationsFragment()
            val bundle = Bundle()
            bundle.putParcelable("Doctor", doctor)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * A list not yet emitted counts as empty. When empty, the list, its caption and the host's
     * save button are hidden.
     */
    private fun updateEmptyState(){
        val isEmpty = viewModel?.medication?.value.isNullOrEmpty()

        binding?.let { binding ->
            // Toggle visibility of main UI components
            binding.tvSelectMedications.visibility = if (isEmpty) View.GONE else View.VISIBLE
            binding.rvDoctorMedications.visibility = if (isEmpty) View.GONE else View.VISIBLE
            (requireActivity() as DoctorsActivity).binding.btnSave.visibility = if (isEmpty) View.GONE else View.VISIBLE

            // Show empty state instead if needed
            binding.tvEmptyScreen.visibility = if (isEmpty) View.VISIBLE else View.GONE
        }
    }

    private fun setupViewModel(){
        arguments?.let { doctor = DoctorsActivity.getDoctorFromBundle(it) }
        doctor?.let { doctor ->
            val factory = MedicationsViewModelFactory(SelneRexRoomDB.getInstance(requireContext()), doctor.doctorId)
            viewModel = ViewModelProvider(this, factory)[MedicationViewModel::class.java]
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DoctorMedicationsBinding.inflate(inflater, container, false)
        setupViewModel()
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        doctor?.let { doctor ->
            binding?.let { binding ->
                binding.tvSelectMedications.text = getString(R.string.select_medications) +" "+ doctor.doctorName
                adapter = MedicationListAdapter(requireContext(), true, doctor.doctorId, this)
                binding.rvDoctorMedications.layoutManager = LinearLayoutManager(requireContext())
                binding.rvDoctorMedications.adapter = adapter

                // Null emissions are ignored, so the empty state is only updated when a list
                // arrives.
                viewModel?.medication?.observe(viewLifecycleOwner) { meds ->
                    meds?.let {
                        adapter?.submitList(it)
                        updateEmptyState()
                    }
                }
                (requireActivity() as DoctorsActivity).binding.fabAdd.visibility = View.GONE
                (requireActivity() as DoctorsActivity).binding.btnSave.setOnClickListener {
                    // This is the adapter's current list, not the selected id sets, so the toast
                    // fires only when no medications are loaded.
                    val selectedList = adapter?.currentList
                    if (selectedList.isNullOrEmpty()) {
                        Toast.makeText(requireContext(), getString(R.string.please_select_medications), Toast.LENGTH_SHORT).show()
                    } else {
                        viewModel?.saveMedications(selectedList)

                        // Example: initial {1,2} and selected {2,3} gives the saved message
                        // because 3 is new. Initial {1,2} and selected {2} gives the deleted
                        // message. An unchanged {1,2} falls to the else branch, which also says
                        // saved.
                        when {
                            selectedMedIds.isNotEmpty() && !initialMedIds.containsAll(selectedMedIds) -> {
                                ReminderUtils.showToast(requireContext(), getString(R.string.medication_notes_saved_successfully_message))
                            }

                            initialMedIds.size > selectedMedIds.size -> {
                                ReminderUtils.showToast(requireContext(), getString(R.string.selected_medication_deleted_successfully_message))
                            }

                            else -> {
                                ReminderUtils.showToast(requireContext(), getString(R.string.medication_notes_saved_successfully_message))
                            }
                        }
                        // Triggers back navigation once saveMedications has been called.
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                    }
                }
            }
        }
    }

    /**
     * Sets ignore duplicates, so repeated adds or removes of the same id leave the selection
     * unchanged.
     */
    override fun onMedicationToggled(isAdded: Boolean, medId: Int) {
        if(isAdded) {
            selectedMedIds.add(medId)
        }else{
            selectedMedIds.remove(medId)
        }
    }

    /**
     * Putting the id in both sets means a save with no toggles falls through to the else branch.
     */
    override fun onMedicationPreselected(medId: Int) {
        initialMedIds.add(medId)
        selectedMedIds.add(medId)
    }
}
