/*
 * Lets callers watch EditText changes by overriding only onTextChanged: addTextWatcher wraps a
 * SimpleTextWatcher in a private TextWatcher that forwards all three callbacks to it.
 */
package app.common

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

object EditTextUtils {
    abstract class SimpleTextWatcher {
        abstract fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
        open fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        open fun afterTextChanged(s: Editable?) {}
    }

    /**
     * Each call adds a new delegate. The delegate is not returned, so it cannot later be passed to
     * removeTextChangedListener.
     */
    fun EditText.addTextWatcher(customTextWatcher: SimpleTextWatcher) {
        addTextChangedListener(TextWatcherDelegate(customTextWatcher))
    }

    private class TextWatcherDelegate(private val watcher: SimpleTextWatcher) : TextWatcher {
        // Forward all calls to the custom watcher
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = watcher.beforeTextChanged(s, start, count, after)
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = watcher.onTextChanged(s, start, before, count)
        override fun afterTextChanged(s: Editable?) = watcher.afterTextChanged(s)
    }
}
