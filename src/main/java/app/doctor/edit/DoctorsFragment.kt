/*
 * Shows the doctor list inside DoctorsActivity and drives that activity's toolbar and add/save
 * buttons directly. onCreateView runs setupViewModel, which gets the database and view model and
 * then wires the list, the add button and the ad banner. The list follows
 * viewModel.subscriptionStatus, and taps hand the doctor to DoctorActions. The activity's
 * doctorListEmpty flag is shared state: a confirmed delete sets it, so the next empty list does
 * not open the doctor editor.
 */
package app.doctor.edit

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.alarm.DoctorActions
import app.alarm.ReminderUtils
import app.history3.ProfileViewModel
import app.history3.ProfileViewModelFactory
import app.medical.Doctor
import selnerex.com.selnerex.R
import selnerex.com.selnerex.activities.DoctorsActivity
import selnerex.com.selnerex.roomdb.SelneRexRoomDB
import app.common.ConfirmDialog
import ui.ads.BannerAdsController
import adapters.DoctorsAdapter
import app.binding.FragmentDoctorsBinding

class DoctorsFragment : Fragment() {


    lateinit var binding: FragmentDoctorsBinding
    /**
     * Null until setupViewModel runs; the safe calls below then do nothing.
     */
    private var viewModel: ProfileViewModel? = null
    /**
     * onAddClick and openDoctor check this with let, so taps before setup are ignored.
     */
    private var database: SelneRexRoomDB? = null
    private lateinit var adapter: DoctorsAdapter
    private var adsController: BannerAdsController? = null

    private fun setupAds() {

        (binding.adsLayout.llAds.layoutParams as ConstraintLayout.LayoutParams).apply {
            // Sizes the banner container to the height ReminderUtils computes, so the space is
            // reserved before any ad loads.
            height = ReminderUtils.getAdBannerHeight(requireContext())
        }


        // Kept so onPause and onResume can cancel retries and refresh visibility.
        adsController = BannerAdsController(binding.adsLayout.adView, binding.adsLayout.imgAd, binding.adsLayout.llAds, requireActivity())

    }

    private fun setupAddButton() {
        val activity = requireActivity() as DoctorsActivity
        // The listener goes on the activity's button, not on this fragment's view, so each setup
        // call replaces the previous listener.
        activity.binding.btnAdd.setOnClickListener {
            onAddClick(it)
        }
    }

    private fun onAddClick(view: View) {
        database?.let { db ->
            DoctorActions.openDoctors(requireActivity() as DoctorsActivity, lifecycleScope, db)
        }
    }

    /***
     * doctor items add to the recycler Adapter.
     */

    private fun setupRecyclerView() {
        // The callbacks are passed by position: item tap, delete request, then edit.
        adapter = DoctorsAdapter(
            ::onDoctorItemClick,
            ::onDoctorDeleteRequest,
            ::onDoctorEditClick
        )
        binding.rvDoctors.apply {
            this.adapter = this@DoctorsFragment.adapter
            layoutManager = LinearLayoutManager(requireContext())
        }

        // Each emission is cast to a doctor list; the observer is tied to the view lifecycle, so
        // it stops when the view is destroyed.
        viewModel?.subscriptionStatus?.observe(viewLifecycleOwner, DoctorsObserver { onDoctorsChanged(it as List<Doctor>) })
    }

    /**
     * Viewing and editing share openDoctor and differ only in the flag passed to
     * DoctorActions.addDoctor.
     */
    private fun onDoctorItemClick(doctor: Doctor) = openDoctor(doctor, false)
    private fun onDoctorDeleteRequest(doctor: Doctor) = showDeleteConfirmation(doctor)
    private fun onDoctorEditClick(doctor: Doctor) = openDoctor(doctor, true)

    private fun onDoctorsChanged(doctors: List<Doctor>) {
        Log.d("NavIssue", "setupRecyclerView: doctors = ${doctors.isEmpty()}")
        // An empty list is never submitted, so the adapter keeps its old rows. The new-doctor
        // editor opens unless doctorListEmpty is set. The flag is cleared every time, so only the
        // first empty emission after a delete is skipped.
        if (doctors.isEmpty()) {
            (requireActivity() as DoctorsActivity).let { activity ->
                if (!activity.doctorListEmpty) {
                    activity.openDoctorEditor(null, true)
                }
                activity.doctorListEmpty = false
            }
        } else {
            adapter.submitList(doctors)
        }
    }


    private fun showDeleteConfirmation(doctor: Doctor) {
        ConfirmDialog(
            requireContext(),
            "",
            getString(R.string.are_you_sure_you_want_to_delete_this_doctor),
            getString(R.string.confirm),
            getString(R.string.cancel),
            object : ConfirmDialog.ConfirmDialogListener {
                override fun onCancel() {}
                // The flag is set before refreshDoctor so that an empty list caused by this delete
                // does not open the editor.
                override fun onConfirm() {
                    (requireActivity() as DoctorsActivity).doctorListEmpty = true
                    viewModel?.refreshDoctor(doctor)
                    // Reads the list as it is at this moment; a missing value counts as not last.
                    // With one doctor, size 1 gives true and the activity closes.
                    val isLastDoctor = viewModel?.subscriptionStatus?.value?.let { it.size <= 1 } ?: false
                    if (isLastDoctor) requireActivity().finish()
                }
            }).show()
    }


    private fun setupViewModel() {
        (requireActivity() as DoctorsActivity).binding.toolbar.setTitle(getString(R.string.doctors_tbl))
        database = SelneRexRoomDB.getInstance(requireContext())
        // The factory takes a non-null database, so getInstance's result is asserted here.
        val factory = ProfileViewModelFactory(database!!)
        viewModel = ViewModelProvider(this, factory)[ProfileViewModel::class.java]
        (requireActivity() as DoctorsActivity).binding.apply {
            // The shared activity layout shows Add for this screen and hides Save.
            btnSave.visibility = View.GONE
            btnAdd.visibility = View.VISIBLE
        }
        // This must come after the view model is assigned, because setupRecyclerView observes it.
        setupRecyclerView()
        setupAddButton()
        setupAds()
    }

    private fun openDoctor(doctor: Doctor, isNeedToOpenEditScreen : Boolean) {
        database?.let { db ->
            DoctorActions.addDoctor(requireActivity() as DoctorsActivity, lifecycleScope, db, doctor, isNeedToOpenEditScreen)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentDoctorsBinding.inflate(layoutInflater, container, false)
        setupViewModel()
        return binding.root
    }

    override fun onDestroyView() {
        // The ad view is destroyed before super so it is released while the binding is still in
        // use.
        binding.adsLayout.adView.destroy()
        super.onDestroyView()

    }


    override fun onPause() {
        super.onPause()
        // Pausing also stops any pending ad retry; onResume resumes the view and recomputes
        // visibility.
        binding.adsLayout.adView.pause()
        adsController?.cancelRetry()

    }

    override fun onResume() {
        super.onResume()
        binding.adsLayout.adView.resume()
        adsController?.updateVisibility()

    }

}
