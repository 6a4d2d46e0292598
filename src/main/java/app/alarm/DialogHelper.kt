package app.alarm

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import callback.Callback2
import selnerex.com.selnerex.R

object DialogHelper {
    /**
     * The layout must contain listLayout, cancel_button and title. Otherwise findViewById yields
     * null and the non-null declarations below throw.
     */
    fun showBottomSheetList(
        context: Context,
        layoutResId: Int = R.layout.bottom_sheet_list,
        items: List<Any?>,
        dialogTitle: String ="",
        onItemClick: Callback2
    ) {
        val dialog = BottomSheetDialog(context, R.style.TransparentSheetTheme)
        val contentView = View.inflate(context, layoutResId, null)
        dialog.setContentView(contentView)


        // Items are typed Any, so each row shows toString(). The list_item layout must be a
        // TextView.
        val adapter = ArrayAdapter(
            context,
            R.layout.list_item, // Layout for each list item
            items
        )

        // Find the ListView inside the content view
        val listView: ListView = contentView.findViewById(R.id.listLayout)
        val cancelButton: TextView = contentView.findViewById(R.id.cancel_button)
        val title: TextView = contentView.findViewById(R.id.title)

        title.text = dialogTitle
        cancelButton.setOnClickListener {
            dialog.dismiss()
        }


        listView.adapter = adapter

        // Handle item click
        listView.setOnItemClickListener { _, _, position, _ ->
            onItemClick(position) // Call the callback with the clicked position
            // The callback gets the clicked position as an index into items and runs before the
            // dialog closes. Callers need not dismiss it themselves.
            dialog.dismiss()      // Dismiss the dialog after selection
        }

        // Show the dialog
        dialog.show()

        dialog.window?.attributes?.gravity = Gravity.BOTTOM
    }

    fun showCustomDialog(
        context: Context,
        layoutResId: Int,
        configureView: (View, AlertDialog) -> Unit, // Callback to set up views
        cancelable: Boolean = true
    ) {
        val builder = AlertDialog.Builder(context, R.style.TransparentDialog)
        val customView = View.inflate(context, layoutResId, null)
        builder.setView(customView) // Set the custom layout inflated by context

        val dialog = builder.create()
        // A transparent window background lets the custom layout's own shape and edges show.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Allow custom configuration of the views
        configureView(customView, dialog)

        // Applied after configureView, so this overrides any cancelable setting made inside that
        // callback.
        dialog.setCancelable(cancelable) // Whether the dialog can be cancelled

        dialog.show()
    }
}
