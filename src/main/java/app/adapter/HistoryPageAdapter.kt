/*
 * Builds one page per date in displayDateList. Each page is titled with that date and shows that
 * day's History entries in a nested vertical list backed by HistoryAdapter. The entries are looked
 * up in pageMap by a US-locale date key, and the dismiss listener is passed to each inner adapter.
 * The page count comes from the number of map entries.
 */
package app.adapter

import app.alarm.TimeFormatter
import app.binding.HistoryPageItemBinding
import app.medical.History
import listener.DismissListener
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale

class HistoryPageAdapter(
    private val context: Context,
    private val pageMap: Map<String, List<History>>?,
    private val displayDateList: List<Long>,
    private val historyPageAdaptListener: DismissListener
) : RecyclerView.Adapter<HistoryPageAdapter.PageViewHolder>() {
    /**
     * Holds only the adapter made by the latest bind; each bind overwrites it.
     */
    private var pageAdapter: HistoryAdapter? = null

    private fun bindPage(holder: PageViewHolder, position: Int) {
        try {
            val subTitle = TimeFormatter.formatDate(context, displayDateList[position],"d MMM yyyy")
            holder.binding.title.text = subTitle

            // The key is formatted with Locale.US so English month abbreviations match the map's
            // keys whatever the device language.
            val data = pageMap?.get(
                TimeFormatter.formatDate(
                    context, displayDateList[position],
                    "dd-MMM-yyyy", Locale.US
                )
            )
            // A date with no map entry makes this throw. The catch below logs it, and the page
            // keeps the title set above but gets no new list adapter.
            data!!
            holder.binding.recycler.layoutManager = LinearLayoutManager(context)
            pageAdapter = HistoryAdapter(context, data.toMutableList(), historyPageAdaptListener)
            holder.binding.recycler.adapter = pageAdapter
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class PageViewHolder(val binding: HistoryPageItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = HistoryPageItemBinding.inflate(inflater, parent, false)

        return PageViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        bindPage(holder, position)
    }

    override fun getItemCount(): Int {
        return pageMap!!.size
    }
}
