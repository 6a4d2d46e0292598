/*
 * Shows medication history entries as cards and lets the user delete one after a confirmation
 * dialog. Each bind picks a layout by historyType: type 1 builds one line with the time, the taken
 * or skipped status, the name and the dosage, and puts the instruction in a separate note view;
 * other types put the name and the note into the details text and hide the note view. The text
 * color follows historyMedAction, where 1 means taken. A delete runs the database call on
 * adapterScope's IO dispatcher, then removes the entry from histList on the main thread and
 * reports it through historyPageAdaptListener.
 */
package app.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.alarm.AppSettings
import app.alarm.MedicationHelper
import app.alarm.ReminderUtils
import app.alarm.TimeFormatter
import app.binding.HistoryItemBinding
import app.common.CoroutineDispatchers
import app.medical.History
import androidx.core.content.ContextCompat
import listener.DismissListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import selnerex.com.selnerex.R
import selnerex.com.selnerex.roomdb.SelneRexRoomDB
import app.common.ConfirmDialog

private const val TAG = "gdd"

class HistoryAdapter(
    private val context: Context,
    private var histList: MutableList<History>,
    private val historyPageAdaptListener: DismissListener,
) : RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>() {

    /**
     * This field is assigned only in the card click handler, just before the dialog opens;
     * onConfirm reads it, so it relies on that assignment having happened first.
     */
    private lateinit var medicalRoomDB: SelneRexRoomDB
    private val adapterJob = Job()
    /**
     * Database work runs on the IO dispatcher, and adapterJob is the parent of every coroutine
     * launched here.
     */
    private val adapterScope = CoroutineScope(CoroutineDispatchers.ioDispatcher() + adapterJob)

    class HistoryViewHolder(val binding: HistoryItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * Besides returning the status label, this sets the colors of the details and note views;
     * historyMedAction 1 means taken, and any other value means skipped.
     */
    private fun getStatusText(holder: HistoryViewHolder, history: History): String {
        Log.d(TAG, "getMedHisStatus: ${history.historyMedAction}")
        return if (history.historyMedAction == 1) {
            holder.binding.detailsView.setTextColor(ContextCompat.getColor(context,R.color.history_taken_color))
            holder.binding.noteView.setTextColor(ContextCompat.getColor(context,R.color.history_taken_color))
            context.getString(R.string.med_history_taken)
        } else {
            holder.binding.detailsView.setTextColor(ContextCompat.getColor(context,R.color.history_skipped_color))
            holder.binding.noteView.setTextColor(ContextCompat.getColor(context,R.color.history_skipped_color))
            context.getString(R.string.med_history_skipped)
        }
    }

    private fun formatDosage(history: History): String {
        // Whole quantities drop their decimals and other quantities print as they are: 2.0 becomes
        // 2, and 1.5 stays 1.5.
        val quantity = if (history.historyMedQuantity.rem(1.0) == 0.0) {
            String.format(Locale.getDefault(), "%.0f", history.historyMedQuantity)
        } else {
            String.format("%s", history.historyMedQuantity)
        }

        // With no stored unit, the unit text comes from the preset option list at the index found
        // from the numeric quantity type; quantities above 1 take unitPlural, so 1.0 uses
        // unitSingular and 1.5 uses unitPlural.
        return if (history.historyDosageUnit == null) {
            val presetDrawables = AppSettings.createOptionItems(context)
            val index = MedicationHelper.indexOfItem(context, history.historyMedQuantityType.toString().toInt())

            "$quantity ${
                if (history.historyMedQuantity > 1.0f) {
                    presetDrawables[index].unitPlural
                } else {
                    presetDrawables[index].unitSingular
                }
            }"
        } else {
            "$quantity ${history.historyDosageUnit}"
        }
    }

    /**
     * Builds the two-line details text for entries that are not doses: the time, the status label,
     * and the whichM and what_day strings, then on the next line the name cut to 60 characters,
     * the separator and the note.
     */
    private fun bindDetailsText(
        holder: HistoryViewHolder,
        history: History,
        separator: String,
        noteText: String,
    ) {
        val takenForTxt = context.getString(R.string.whichM)
        if (history.historyMedAction == 1) {
            holder.binding.detailsView.setTextColor(ContextCompat.getColor(context,R.color.history_taken_color))
            holder.binding.noteView.setTextColor(ContextCompat.getColor(context,R.color.history_taken_color))
            val text1 = TimeFormatter.formatTime(history.historyTime, context) + "  " +
                context.getString(R.string.history_taken) + " " +
                takenForTxt + " " +
                context.getString(R.string.what_day) + "\n" +
                (history.historyName?.let { it.take(60) } ?: "") + separator + noteText
            holder.binding.detailsView.text = ReminderUtils.normalizeSpaces(text1)
        } else {
            holder.binding.detailsView.setTextColor(ContextCompat.getColor(context,R.color.history_skipped_color))
            holder.binding.noteView.setTextColor(ContextCompat.getColor(context,R.color.history_skipped_color))
            val text2 = TimeFormatter.formatTime(history.historyTime, context) + "  " +
                context.getString(R.string.history_skipped) + " " +
                takenForTxt + " " +
                context.getString(R.string.what_day) + "\n" +
                (history.historyName?.let { it.take(60) } ?: "") + separator + noteText
            holder.binding.detailsView.text = ReminderUtils.normalizeSpaces(text2)
        }
    }

    private fun bindNoteDetails(holder: HistoryViewHolder, history: History) {
        // These entries fold the instruction into detailsView, so the separate note view stays
        // hidden.
        holder.binding.noteView.visibility = View.GONE
        val rawInstruction = history.historyInstructionOrNote
        // A null value, an empty one, or one equal to the extraClicked string counts as no
        // instruction.
        val instructionText = if (
            rawInstruction == null ||
            rawInstruction == context.getString(R.string.extraClicked) ||
            rawInstruction == "" ||
            rawInstruction.isEmpty()
        ) {
            ""
        } else {
            rawInstruction
        }
        // The comma appears only when a note follows, so an entry with just a name has no trailing
        // separator.
        val separator = if (instructionText.isEmpty()) "" else ", "
        bindDetailsText(holder, history, separator, instructionText)
    }

    private fun bindTakenItem(holder: HistoryViewHolder, history: History) {
        val statusText = getStatusText(holder, history)
        val rawInstruction = history.historyInstructionOrNote
        val dosageString = formatDosage(history)

        // This uses the same emptiness rule as bindNoteDetails, but here the result also decides
        // whether the note view is shown.
        val noteText = if (
            rawInstruction == null ||
            rawInstruction == context.getString(R.string.extraClicked) ||
            rawInstruction == "" ||
            rawInstruction.isEmpty()
        ) {
            holder.binding.noteView.visibility = View.GONE
            ""
        } else {
            holder.binding.noteView.visibility = View.VISIBLE
            rawInstruction
        }

        // Names are capped at 60 characters, and a null name becomes empty.
        val historyName = history.historyName?.let { it.take(60) } ?: ""

        val text1 = TimeFormatter.formatTime(history.historyTime, context) + "  " +
            statusText + " " +
            historyName + ", " +
            dosageString

        holder.binding.detailsView.text = ReminderUtils.normalizeSpaces(text1)
        holder.binding.noteView.text = ReminderUtils.normalizeSpaces(noteText)
    }

    private fun bindItem(holder: HistoryViewHolder, history: History) {
        // historyType 1 is a dose entry that carries a dosage; any other type is shown as a name
        // plus a note.
        if (history.historyType == 1) {
            bindTakenItem(holder, history)
        } else {
            bindNoteDetails(holder, history)
        }
    }

    private fun setClickListener(holder: HistoryViewHolder) {
        holder.binding.cardView.setOnClickListener { v ->
            val history = histList[holder.bindingAdapterPosition]
            medicalRoomDB = SelneRexRoomDB.getInstance(context)
            showDeleteDialog(history.historyId, history)
        }
    }

    private fun showDeleteDialog(historyId: Int, history: History) {
        ConfirmDialog(
            context,
            "",
            context.getString(R.string.deductMsg),
            context.getString(R.string.remove),
            context.getString(R.string.action_cancel),
            object : ConfirmDialog.ConfirmDialogListener {
                override fun onCancel() {}

                override fun onConfirm() {
                    // The delete runs off the main thread, and only the list change and the
                    // listener call switch back to main, so histList is changed only on the thread
                    // where RecyclerView reads it.
                    adapterScope.launch {
                        medicalRoomDB.medicationDao.deleteHistoryById(historyId)
                        withContext(CoroutineDispatchers.mainDispatcher()) {
                            histList.remove(history)
                            // The adapter sends no notify call of its own here;
                            // historyPageAdaptListener is told about the removal instead.
                            historyPageAdaptListener.onDismissed()
                        }
                    }
                }
            },
        ).show()
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        val history = histList[position]
        // The listener is set again on every bind, but it looks up the current position itself, so
        // a recycled holder needs no per-item state.
        setClickListener(holder)
        bindItem(holder, history)
    }

    override fun getItemCount(): Int = histList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val view = HistoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return HistoryViewHolder(view)
    }
}
