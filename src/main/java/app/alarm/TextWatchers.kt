/*
 * Attaches text-change hooks to an EditText: callers subclass TextChangeCallback, whose methods do
 * nothing by default, and override only the events they need.
 */
package app.alarm

import android.text.Editable
import android.widget.EditText

object TextWatchers {

    fun addTextChangeCallback(editText: EditText, customTextWatcher: TextChangeCallback) {
        // Each call adds another listener, and listeners added earlier stay attached.
        editText.addTextChangedListener(TextWatcherAdapter(customTextWatcher));
    }

    abstract class TextChangeCallback {
        open fun onBeforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        open fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        open fun onAfterTextChanged(p0: Editable?) {}
    }

}
