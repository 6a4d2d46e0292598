/*
 * Shows at most five FileMetadata entries as a single-choice list and copies the chosen entry into
 * the static BackupFragment.userEmail and userName fields. Binding paints the row at
 * selectedPosition differently. A click moves the selection, redraws the old and new rows, and
 * copies the clicked item's fileId and fileName into BackupFragment.
 */
package app.adapter

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.backup.BackupFragment
import app.history2.FileMetadata
import selnerex.com.selnerex.R

class DateListAdapter(private val list: List<FileMetadata>) :
    RecyclerView.Adapter<DateListAdapter.DateViewHolder?>() {
    /**
     * Starts at 0, so the first row counts as chosen before any click, and that is what lets
     * onBindViewHolder publish the first entry.
     */
    private var selectedPosition = 0

    class DateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView

        init {
            textView = view.findViewById(R.id.txtUserName)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DateViewHolder {
        val view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.layout_backup_user_name, parent, false)
        return DateViewHolder(view)
    }

    override fun onBindViewHolder(holder: DateViewHolder, position: Int) {
        val item = list.get(position)
        holder.textView.setText(item.fileName)

        // Runs on every bind while the first row is selected, so BackupFragment holds the first
        // entry's fileId as userEmail and fileName as userName even if the user never clicks.
        if (selectedPosition == 0 && !list.isEmpty()) {
            BackupFragment.userEmail = list.get(0).fileId
            BackupFragment.userName = (
                list.get(0).fileName
            )
        }

        // Change background color if selected
        if (selectedPosition == position) {
            holder.itemView.setBackgroundColor(Color.parseColor("#33677EFB")) // Change color as needed
            holder.textView.setTextColor(Color.parseColor("#CC000000")) // Change color as needed
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF")) // Default color
            holder.textView.setTextColor(Color.parseColor("#99000000")) // Default color
        }

        // Handle item click
        holder.itemView.setOnClickListener(View.OnClickListener { v: View? ->
            // Update selected position
            val previousPosition = selectedPosition
            // Takes the holder's current adapter position rather than the bound one, so the
            // selection follows rows that moved since binding; the old row is then redrawn
            // unselected and the new one selected.
            selectedPosition = holder.getBindingAdapterPosition()
            // Notify change
            notifyItemChanged(previousPosition) // Reset previous selection
            notifyItemChanged(position) // Apply selection effect
            Log.d("gdd", "onBindViewHolder: " + item.fileName + " and " + item.fileId)
            BackupFragment.userEmail = item.fileId
            BackupFragment.userName = item.fileName
        })
    }

    //Max 5 items will shown
    override fun getItemCount(): Int {
        // With eight entries only indices 0 to 4 are ever bound; with three entries, all three
        // are.
        return if (list.size > 5) 5 else list.size
    }
}
