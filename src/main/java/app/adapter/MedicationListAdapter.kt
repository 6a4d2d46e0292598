/*
 * Lists Medication rows with name, schedule, dosage and image; tapping a row opens its detail, and
 * the delete button asks for confirmation first. A confirmed delete starts a coroutine on the
 * adapter's scope that removes the database row and cancels the medication's alarms and
 * notifications on the computation dispatcher. It then switches to main to drop the item from
 * dataArrayList. When the last item goes, the host starts MedicationListScreen and finishes
 * itself.
 */
package app.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.alarm.AlarmScheduler
import app.alarm.MedicationHelper
import app.alarm.ReminderUtils
import app.binding.MedicationItemBinding
import app.common.CoroutineDispatchers
import app.medical.Medication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.R
import selnerex.com.selnerex.activities.MedicationListScreen
import selnerex.com.selnerex.roomdb.SelneRexRoomDB
import app.common.ConfirmDialog
import org.json.JSONException
import org.json.JSONObject

class MedicationListAdapter(
    private val context: Activity,
    private val dataArrayList: MutableList<Medication>
) : RecyclerView.Adapter<MedicationListAdapter.MedicationViewHolder>() {

    /**
     * Opened only on first use, so building the adapter touches no database.
     */
    private val db: SelneRexRoomDB by lazy { SelneRexRoomDB.getInstance(context) }
    private val job = Job()
    /**
     * Coroutines run on the main thread unless told otherwise; deleteMedication overrides that
     * with the computation dispatcher for its background part.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    inner class MedicationViewHolder(private val binding: MedicationItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(medication: Medication) {

            // Set on every bind because view holders are reused.
            binding.deleteButton.visibility = View.VISIBLE

            binding.tvMedicineName.text = ReminderUtils.normalizeSpaces(medication.medicineName)
            binding.tvTiming.text = MedicationHelper.formatSchedule(context,medication)
            binding.tvDosage.text = MedicationHelper.formatDosage(context,medication)
            ReminderUtils.loadMedicationImage(context, medication, binding.ivMedicineShape)
            binding.deleteButton.setOnClickListener {
                showDeleteDialog(medication)
            }
            binding.root.setOnClickListener {
                MedicationHelper.openMedicationDetail(context, medication.id)
            }
        }



        private fun deleteMedication(medication: Medication) {
            // The row delete and the alarm and notification cleanup run off the main thread. Only
            // the list change and adapter notification switch back to main.
            scope.launch(CoroutineDispatchers.computation()) {
                db.userInformationDao.deleteMedication(medication.id)
                // The alarm data is read from the Medication object passed in, not from the
                // database, so cancelling still works after the row was deleted on the line above.
                scheduleReminder(medication)
                ReminderUtils.cancelMedicineNotifications(context, db, medication.id)
                withContext(CoroutineDispatchers.main()) {
                    // The host may have closed while the cleanup ran; its screen is not touched then.
                    if (context.isFinishing || context.isDestroyed) return@withContext
                    // The item is looked up by equality at this point instead of using the bound
                    // position, since other deletes may have shifted indices; -1 means it is
                    // already gone and nothing changes.
                    val position = dataArrayList.indexOf(medication)
                    if (position != -1) {
                        dataArrayList.removeAt(position)
                        notifyItemRemoved(position)
                        if(dataArrayList.isEmpty()){
                            context.startActivity(
                                Intent(
                                    context,
                                    MedicationListScreen::class.java
                                )
                            )
                            context.finish()
                        }

                    }
                }
            }
        }

        // Cancels the alarms set for this medication
        private fun scheduleReminder(medication: Medication) {
            val uuid = medication.id
            val timestamps = java.util.ArrayList<Long>()
            try {
                // timingsArray is expected as JSON like {"multiple_timings":[t1,t2]}; a malformed
                // string is logged and leaves timestamps empty or partly filled, while a null
                // value throws from the !! before the try can catch it.
                val jsonArray = JSONObject(medication.timingsArray!!).getJSONArray("multiple_timings")
                for (i in 0 until jsonArray.length()) {
                    timestamps.add(jsonArray.getLong(i))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val medicineIntervalType = medication.medicineIntervalType

            // Types 2 and 3 cancel by timestamps alone, type 4 also needs the weekdays, and any
            // other type cancels no alarms here.
            if (medicineIntervalType == 2 || medicineIntervalType == 3) {
                    AlarmScheduler.cancelAlarms(context, uuid, timestamps)
            } else if (medicineIntervalType == 4) {
                val daysOfWeek = java.util.ArrayList<Int>()
                try {
                    // For example {"week_data":[1,3,5]} yields daysOfWeek [1, 3, 5], passed
                    // together with the same timestamps.
                    val jsonArray = JSONObject(medication.intervalValues!!).getJSONArray("week_data")
                    for (i in 0 until jsonArray.length()) {
                        daysOfWeek.add(i, jsonArray.getInt(i))
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                    AlarmScheduler.cancelWeeklyAlarms(context, uuid, timestamps, daysOfWeek)
            }
        }

        private fun showDeleteDialog(medication: Medication) {
            // The title is empty, and only onConfirm acts; cancelling leaves the list and database
            // untouched.
            val confirmDialog = ConfirmDialog(
                context,
                "",
                context.getString(R.string.do_you_want_to_delete_this_medication),
                context.getString(R.string.yes),
                context.getString(R.string.no),
                object : ConfirmDialog.ConfirmDialogListener {
                    override fun onConfirm() {
                        deleteMedication(medication)
                    }

                    override fun onCancel() {
                        // No action needed for cancel
                    }
                }
            )
            confirmDialog.show()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MedicationViewHolder {
        val binding =
            MedicationItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MedicationViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MedicationViewHolder, position: Int) {
        holder.bind(dataArrayList[position])
    }

    override fun getItemCount(): Int = dataArrayList.size
}
