/*
 * Bridges Android's TextWatcher to a TextChangeCallback, passing each of the three watcher events
 * straight through with its arguments unchanged.
 */
package app.alarm

import android.text.Editable
import android.text.TextWatcher

class TextWatcherAdapter(private val callback: TextWatchers.TextChangeCallback) : TextWatcher{

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        callback.onBeforeTextChanged(p0,p1,p2,p3)
    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        callback.onTextChanged(p0,p1,p2,p3)
    }

    override fun afterTextChanged(p0: Editable?) {
        callback.onAfterTextChanged(p0)
    }
}
