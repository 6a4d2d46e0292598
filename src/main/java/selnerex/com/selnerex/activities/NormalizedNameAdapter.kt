package selnerex.com.selnerex.activities

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import app.alarm.ReminderUtils

// Custom Adapter to normalize whitespace in the list items
class NormalizedNameAdapter(
    context: AppointmentDetailsScreen, // Pass context
    names: List<String> // Pass list of names
) : ArrayAdapter<String>(context, 2131558515, names) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses convertView when one is given, so a recycled row only has its text reset.
        val view = convertView ?: LayoutInflater.from(context).inflate(2131558515, parent, false)
        val textView = view.findViewById<TextView>(2131362818)
        val item = getItem(position)
        // Only the displayed text is normalized; the list passed in is not changed.
        textView.text = ReminderUtils.normalizeSpaces(item) // Apply normalization
        return view
    }



}
