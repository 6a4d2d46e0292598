/*
 * Passes every LiveData value, null included, on to the given function.
 */
package app.doctor.edit

import androidx.lifecycle.Observer

internal class DoctorsObserver(val function: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(p0: Any?) {
        function.invoke(p0)
    }

}
