package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.medical.Appointment
import selnerex.com.selnerex.R

/**
 * Lists appointments with one checkbox each and collects the doctor email addresses of checked
 * rows in selectedItems. checkedPositions remembers which rows are checked, so a recycled holder
 * shows the right state. Every change toggles the send button through the listener: the button is
 * shown while any email is selected and hidden when none is.
 */
class SelectableListAdapter(
    private val list: List<Appointment>,
    private val sendButtonVisibilityChangeListener: SendButtonVisibilityListener,
) : RecyclerView.Adapter<SelectableListAdapter.CheckboxViewHolder>() {

    interface SendButtonVisibilityListener {
        fun showSendButton()
        fun hideSendButton()
    }

    val selectedItems = mutableListOf<String>()

    private val checkedPositions = mutableSetOf<Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckboxViewHolder =
        CheckboxViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.appointment_item_select, parent, false),
        )

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: CheckboxViewHolder, position: Int) {
        holder.subtitleView.text = list[position].doctorName.toString()
        holder.titleView.text = list[position].doctorEmailAddress.toString()
        // The old listener is removed before isChecked is set, so restoring a recycled holder's
        // state does not fire it and change the selection.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.isChecked = position in checkedPositions
        holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                checkedPositions.remove(position)
                // Only the first matching email is removed, so when two rows share an address,
                // unchecking one leaves the other row's entry in place.
                for (i in 0 until selectedItems.size) {
                    if (selectedItems[i] == list[position].doctorEmailAddress) {
                        selectedItems.removeAt(i)
                        break
                    }
                }
            } else {
                // A checked row must have a non-null email, because the !! throws otherwise.
                selectedItems.add(list[position].doctorEmailAddress!!)
                checkedPositions.add(position)
            }
            if (selectedItems.isNotEmpty()) {
                sendButtonVisibilityChangeListener.showSendButton()
            } else {
                sendButtonVisibilityChangeListener.hideSendButton()
            }
        }
    }

    class CheckboxViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val checkBox: CheckBox = view.findViewById(R.id.select_item_checkbox)
        val titleView: TextView = view.findViewById(R.id.select_item_title)
        val subtitleView: TextView = view.findViewById(R.id.select_item_subtitle)
    }
}
