/*
 * Draws count dots, one per pager page. The dot matching SubscriptionPagerFragment.currentPage at
 * bind time is marked, and a tap passes that dot's position to the PageOpenListener.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.listeners.PageOpenListener
import app.promo.SubscriptionPagerFragment
import selnerex.com.selnerex.R

/**
 * One dot per upgrade page; the current page's dot is filled and a tap opens that page.
 */
class IndicatorAdapter(
    private val context: Context,
    private val count: Int,
    private val pageOpenListener: PageOpenListener
) : RecyclerView.Adapter<IndicatorAdapter.DotViewHolder>() {

    class DotViewHolder(val dot: ImageView) : RecyclerView.ViewHolder(dot)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DotViewHolder =
        DotViewHolder(LayoutInflater.from(context).inflate(R.layout.item_indicator, parent, false) as ImageView)

    override fun getItemCount(): Int = count

    override fun onBindViewHolder(holder: DotViewHolder, position: Int) {
        holder.dot.setImageResource(
            if (position == SubscriptionPagerFragment.currentPage) R.drawable.dot_selected else R.drawable.dot_unselected
        )
        holder.dot.setOnClickListener { pageOpenListener.openPage(position) }
    }
}
