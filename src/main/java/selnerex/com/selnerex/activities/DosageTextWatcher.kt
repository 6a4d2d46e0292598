/*
 * Mirrors an edit field into a shared integer dosage on each keystroke and hides an empty-state
 * view.
 */
package selnerex.com.selnerex.activities

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.alarm.TextWatchers
import kotlin.jvm.internal.Ref

class DosageTextWatcher(
    private val emptyView: TextView,
    private val dosage: Ref.IntRef,
    private val input: EditText
) : TextWatchers.TextChangeCallback() {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        emptyView.visibility = View.GONE
        // Blank or non-integer text yields 0: " 12 " becomes 12, "1.5" becomes 0.
        dosage.element = input.text.toString().trim().toIntOrNull() ?: 0
    }
}
