/*
 * Binds today's scheduled doses into a RecyclerView, each row showing name, time, dosage text, a
 * taken checkbox and a status label. Toggling the checkbox runs onStatusChanged first, which sets
 * the shared status field, cancels or re-arms the dose's exact alarm and updates the label. The
 * change is then recorded in history, and refreshAlarm clears the snooze flag and either stores
 * the status or deletes the medicine's doses once its end date has passed. Database work runs in
 * coroutines under one Job, using a handle that is assigned only in onCreateViewHolder.
 */
package app.adapter

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.alarm.AppSettings
import app.alarm.HistoryRepository
import app.alarm.MedicationHelper
import app.alarm.ReminderUtils
import app.alarm.rescheduleMedicineAlarm
import app.alarm.TimeFormatter
import app.binding.ItemMedicineBinding
import app.common.CoroutineDispatchers
import app.medical.TodaysMedicineMedicationPair
import kotlinx.coroutines.Dispatchers
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import selnerex.com.selnerex.R
import selnerex.com.selnerex.receivers.MyMedicineBroadcastReceiver
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

class MedicineAdapter(
    val context: Context,
    private val medList: MutableList<TodaysMedicineMedicationPair>,
) :
    RecyclerView.Adapter<MedicineAdapter.MedicineViewHolder>() {

    /**
     * Assigned on every onCreateViewHolder call, so it must not be used before the first view
     * holder is created; every read happens inside listeners or coroutines started after binding.
     */
    private lateinit var medicalRoomDB: SelneRexRoomDB

    /**
     * Parent of every coroutine launched from scope, whatever dispatcher each launch overrides to.
     */
    private val job = Job()
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Reads the shared `status` field when it is called, before the coroutine is launched. The
     * taken time is stored only for status 1 and is 0 otherwise.
     */
    private fun saveStatus(item: TodaysMedicineMedicationPair, taken: Int = status) {
        scope.launch(CoroutineDispatchers.io) {
            medicalRoomDB.appointmentQueueDao.updateTakenStatus(
                item.todaysMedicine.requestCode,
                taken,
                if (taken == 1) System.currentTimeMillis() else 0
            )
        }
    }

    /**
     * Removes every queue entry for the medication, not just this dose, then cancels the alarm and
     * notification tied to this dose's request code.
     */
    private fun deleteDose(item: TodaysMedicineMedicationPair) {
        scope.launch(CoroutineDispatchers.io) {
            medicalRoomDB.appointmentQueueDao
                .deleteByMedicineId(item.todaysMedicine.medicationId)
            cancelAlarm(item)
        }
    }

    /**
     * Rebuilds the same receiver intent and request code that scheduleAlarm uses, so the system
     * matches the existing PendingIntent; extras play no part in that matching.
     */
    private fun cancelAlarm(item: TodaysMedicineMedicationPair) {
        val mgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, MyMedicineBroadcastReceiver::class.java)
        intent.putExtra("my_medicine_request_code", item.todaysMedicine.requestCode)
        intent.putExtra("my_medicine_id", item.todaysMedicine.medicationId)
        val operation = PendingIntent.getBroadcast(
            context,
            item.todaysMedicine.requestCode,
            intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // Cancelling with the AlarmManager removes the scheduled alarm, and cancelling the
        // PendingIntent itself stops it from being delivered later.
        mgr.cancel(operation)
        operation.cancel()
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Removes any notification posted with the request code as its id.
        notificationManager.cancel(item.todaysMedicine.requestCode)
    }

    private fun refreshAlarm(item: TodaysMedicineMedicationPair) {
        // Copies the shared status before launching, so later toggles on other rows cannot change
        // the value written for this dose.
        val taken = status
        scope.launch(CoroutineDispatchers.io) {
            medicalRoomDB.appointmentQueueDao.updateSnoozeAlarm(
                item.todaysMedicine.requestCode,
                0
            )
            // Example: an end date one day in the future keeps the dose and stores its status; an
            // end date already passed deletes all of the medication's doses.
            if (item.medication.medicineEndDate > System.currentTimeMillis()) {
                saveStatus(item, taken)
            } else {
                deleteDose(item)
            }
        }
    }

    /**
     * Builds the dosage line as the count, then a unit, then the instruction text; medicineShape
     * must be non-null or the !! throws.
     */
    private fun formatDosage(item: TodaysMedicineMedicationPair): String {
        var dosageCount: String
        // Whole counts drop the decimals, so 2.0 becomes "2", while 1.5 goes through %s and stays
        // "1.5".
        dosageCount = if (item.medication.medicineDosageCount % 1.0 == 0.0) {
            String.format(Locale.getDefault(), "%.0f", item.medication.medicineDosageCount)
        } else {
            String.format("%s", item.medication.medicineDosageCount)
        }
        val medicineShape = item.medication.medicineShape
        // The shape value decides which formatter looks up the unit name.
        dosageCount = if (AppSettings.isInteger(medicineShape!!)) {
            formatWithCategory(item, dosageCount)
        } else {
            formatDoseText(item, dosageCount)
        }
        return dosageCount
    }

    /**
     * Without a custom unit, takes the unit name from the option list at the index found for the
     * shape id. It uses the plural for counts above 1 and the singular otherwise, so 1.0 and 0.5
     * both get the singular.
     */
    private fun formatWithCategory(
        item: TodaysMedicineMedicationPair,
        dosageCount: String,
    ): String {
        var dosageCount1 = dosageCount
        if (item.medication.medicineDosageUnit == null) {
            if (item.medication.medicineDosageCount > 1) {
                val list = AppSettings.createOptionItems(context)
                dosageCount1 += (" " + (list[MedicationHelper.indexOfItem(
                    context,
                    item.medication.medicineShape!!.toInt()
                )].unitPlural
                        + " " + getNoteText(item)))
            } else {
                val list = AppSettings.createOptionItems(context)
                dosageCount1 += (" " + (list[MedicationHelper.indexOfItem(
                    context,
                    item.medication.medicineShape!!.toInt()
                )].unitSingular
                        + " " + getNoteText(item)))
            }
        } else {
            dosageCount1 = formatWithCustomUnit(item, dosageCount1)
        }
        return dosageCount1
    }

    // The placeholder instruction text is not shown
    private fun getNoteText(item: TodaysMedicineMedicationPair): String {
        // The instruction is hidden whenever its text equals the empty_text resource string.
        return if ((item.medication.medicineInstruction.toString() != context.getString(R.string.empty_text))) {
            item.medication.medicineInstruction.toString()
        } else {
            ""
        }
    }

    /**
     * Same steps as formatWithCategory, except that the option index comes from medicineColor
     * instead of the shape.
     */
    private fun formatDoseText(item: TodaysMedicineMedicationPair, dosageCount: String): String {
        var dosageCount1 = dosageCount
        if (item.medication.medicineDosageUnit == null) {
            if (item.medication.medicineDosageCount > 1) {
                dosageCount1 += (" " + (AppSettings.createOptionItems(context)[MedicationHelper.indexOfItem(
                    context,
                    item.medication.medicineColor
                )].unitPlural
                        + " " + getNoteText(item)))
            } else {
                dosageCount1 += (" " + (AppSettings.createOptionItems(context)[MedicationHelper.indexOfItem(
                    context,
                    item.medication.medicineColor
                )].unitSingular
                        + " " + getNoteText(item)))
            }
        } else {
            dosageCount1 = formatWithCustomUnit(item, dosageCount1)
        }
        return dosageCount1
    }

    /**
     * The custom unit is appended verbatim. Example: count "2" with unit "ml" and an instruction
     * equal to empty_text gives "2 ml " with a trailing space.
     */
    private fun formatWithCustomUnit(item: TodaysMedicineMedicationPair, dosageCount: String): String {
        var dosageCount1 = dosageCount
        dosageCount1 += (" " + item.medication.medicineDosageUnit
                + " "
                + (if ((item.medication.medicineInstruction.toString() != context.getString(R.string.empty_text))) item.medication.medicineInstruction.toString() else ""))
        return dosageCount1
    }

    /**
     * Updates the row and alarms for one toggle; the caller then reads the status field this
     * method sets.
     */
    private fun onStatusChanged(
        checked: Boolean,
        item: TodaysMedicineMedicationPair,
        binding: MedicineViewHolder,
    ) {
        if (checked) {
            // Set before saveStatus, whose default argument reads this field.
            status = 1
            // Cancels the pending alarm and notification for this dose, since a taken dose needs
            // no reminder.
            cancelAlarm(item)
            handleDueAlarm(item)
            setActionVisible(true, binding)
            binding.binding.tvStatus
                .text = context.getString(R.string.taken)
            binding.binding.tvStatus
                .setTextColor(ContextCompat.getColor(context, R.color.green))
            saveStatus(item)
        } else {
            status = 0
            saveStatus(item)
            // More than an hour past the dose time counts as missed
            if (item.todaysMedicine.timingList + DateUtils.HOUR_IN_MILLIS < System.currentTimeMillis()) {
                setActionVisible(true, binding)
                binding.binding.tvStatus
                    .text = context.getString(R.string.missed_sentence)
                binding.binding.tvStatus
                    .setTextColor(ContextCompat.getColor(context, R.color.colorRed))
            } else {
                // Re-arms the alarm only while the dose time is still ahead. Within the first hour
                // after it, the label is hidden and no alarm is set.
                if (item.todaysMedicine.timingList > System.currentTimeMillis()) {
                    scheduleAlarm(item)
                }
                setActionVisible(false, binding)
                binding.binding.tvStatus
                    .text = context.getString(R.string.taken)
                binding.binding.tvStatus
                    .setTextColor(ContextCompat.getColor(context, R.color.greenDarker))
            }
        }
    }

    /**
     * Schedules an exact wake-up at the dose time that fires even in idle mode. Reusing the
     * request code replaces any earlier alarm for this dose.
     */
    private fun scheduleAlarm(item: TodaysMedicineMedicationPair) {
        val mgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, MyMedicineBroadcastReceiver::class.java)
        intent.putExtra("my_medicine_request_code", item.todaysMedicine.requestCode)
        intent.putExtra("my_medicine_id", item.todaysMedicine.medicationId)
        val operation = PendingIntent.getBroadcast(
            context,
            item.todaysMedicine.requestCode,
            intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        mgr.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            item.todaysMedicine.timingList,
            operation
        )
    }

    /**
     * Edits the existing layout params in place. Hidden rows keep a height of 1 instead of being
     * removed from layout, and shown rows wrap their content.
     */
    private fun setActionVisible(visible: Boolean, binding: MedicineViewHolder) {
        if (visible) {
            binding.binding.tvStatus
                .visibility = View.VISIBLE
            val params = binding.binding.tvStatus.layoutParams
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT
        } else {
            binding.binding.tvStatus
                .visibility = View.INVISIBLE
            val params = binding.binding.tvStatus.layoutParams
            params.height = 1
        }
    }

    /**
     * On the main dispatcher, compares this dose with the request code ReminderUtils reports as
     * due. It reschedules through rescheduleMedicineAlarm when they match and otherwise hands the
     * dose's request code to the receiver's cancel method.
     */
    private fun handleDueAlarm(item: TodaysMedicineMedicationPair) {

        scope.launch(CoroutineDispatchers.main) {
            val duePill = ReminderUtils.fetchMedicineRequestCode(medicalRoomDB)
            if (duePill != null && item.todaysMedicine.requestCode == duePill) {
                rescheduleMedicineAlarm(medicalRoomDB, duePill, context)
            } else {
                MyMedicineBroadcastReceiver.cancelMedicineAlarm(medicalRoomDB, item.todaysMedicine.requestCode)
            }
        }
    }

    /**
     * The diff is computed before the list is cleared because DiffCallback holds this same mutable
     * list; clearing first would make the old list empty.
     */
    fun updateList(newMedList: List<TodaysMedicineMedicationPair>) {
        val diffCallback = DiffCallback(medList, newMedList)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        medList.clear()
        medList.addAll(newMedList)
        diffResult.dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int {
        return medList.size
    }

    /**
     * Shared by all rows and holding the last toggled value: 1 when checked, 0 when unchecked.
     */
    private var status: Int = 0

    override fun onBindViewHolder(holder: MedicineViewHolder, position: Int) {
        val item = medList[position]
        holder.binding.tvMedicineName
            .text = medList[position].medication.medicineName
        // The listener is cleared before isChecked is set, so a recycled row's old listener does
        // not fire and write a status for the wrong dose.
        holder.binding.cbTaken
            .setOnCheckedChangeListener(null)
        holder.binding.cbTaken
            .isChecked = (medList[position].todaysMedicine.takenOrNot == 1)
        ReminderUtils.loadMedicationImage(
            context,
            medList[position].medication,
            holder.binding.ivMedicineShape,
        )
        holder.binding.tvTime.text = TimeFormatter.formatTime(medList[position].todaysMedicine.timingList, context)

        holder.binding.tvDosage.text = formatDosage(item)

        // && binds tighter than ||, so a row shows as missed either when it is unchecked and over
        // an hour past its time, or when its stored value is 2. Example: a dose at 8:00, still
        // unchecked at 9:30, is missed.
        if (!holder.binding.cbTaken.isChecked
            && item.todaysMedicine.timingList + DateUtils.HOUR_IN_MILLIS
            < System.currentTimeMillis()
            || item.todaysMedicine.takenOrNot == 2
        ) {
            setActionVisible(true, holder)
            holder.binding.tvStatus.text = context.getString(R.string.missed_sentence)
            holder.binding.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.colorRed))
        } else {
            // The taken label is always set here, but it is shown only when the box is checked.
            holder.binding.tvStatus.text = context.getString(R.string.taken)
            val checked = (holder.binding.cbTaken.isChecked)
            setActionVisible(checked, holder)
            val resColor = R.color.greenDarker
            holder.binding.tvStatus.setTextColor(ContextCompat.getColor(context, resColor))
        }

        holder.binding.btnDetail.setOnClickListener { MedicationHelper.openMedicationDetail(context, item.medication.id) }

        // onStatusChanged must run first, because the history update and refreshAlarm both rely on
        // the status it sets.
        holder.binding.cbTaken.setOnCheckedChangeListener { buttonView, isChecked ->

            onStatusChanged(isChecked, item, holder)
            HistoryRepository.launchTodaysDataUpdate(medicalRoomDB, item, status)
            refreshAlarm(item)
        }
    }

    /**
     * Rows count as the same item when their dose ids match and as unchanged only when the whole
     * pair is equal.
     */
    class DiffCallback(
        private val oldList: MutableList<TodaysMedicineMedicationPair>,
        private val newList: List<TodaysMedicineMedicationPair>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldList.size
        override fun getNewListSize(): Int = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return (oldList[oldItemPosition].todaysMedicine.id ==
                newList[newItemPosition].todaysMedicine.id)
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition]
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): MedicineViewHolder {
        val binding = ItemMedicineBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // Reassigned on every view holder creation from the database's getInstance.
        medicalRoomDB = SelneRexRoomDB.getInstance(context)
        return MedicineViewHolder(binding)
    }

    class MedicineViewHolder(
        val binding: ItemMedicineBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            // The action container is forced visible once, when the holder is created, and is not
            // changed during binding.
            binding.actionContainer.visibility = View.VISIBLE
        }
    }
}
