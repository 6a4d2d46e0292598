/*
 * Fills rows of the given layout with a country's flag, name and "+"-prefixed dialing code; the
 * closed spinner and its drop-down share bindRow.
 */
package country

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import selnerex.com.selnerex.R

/** Spinner adapter showing each country's flag, name and dialing code, closed and in the drop-down. */
class CountryAdapter(
    context: Context,
    private val layout: Int,
    items: List<CountryItem>
) : ArrayAdapter<CountryItem>(context, layout, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        bindRow(position, convertView, parent)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        bindRow(position, convertView, parent)

    private fun bindRow(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses a recycled row when one is given, else inflates the layout passed in. That layout
        // must contain countryFlag, countryName and countryDialCode, or the !! calls below throw.
        val view = convertView ?: LayoutInflater.from(context).inflate(layout, parent, false)
        val item = getItem(position)!!
        view.findViewById<ImageView>(R.id.countryFlag)!!.setImageResource(item.flag)
        view.findViewById<TextView>(R.id.countryName)!!.text = item.name
        // CountryItem holds digits only, so a dial code of "44" shows as "+44".
        view.findViewById<TextView>(R.id.countryDialCode)!!.text = "+${item.dialCode}"
        return view
    }
}
