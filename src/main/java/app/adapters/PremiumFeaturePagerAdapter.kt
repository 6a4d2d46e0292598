/*
 * Builds one page per SubscriptionPojo in plans, and uses the features list only on page 0. Each
 * page takes its icon from its plan. A tap passes the next position to the PageOpenListener, which
 * decides what that index opens.
 */
package app.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listeners.PageOpenListener
import com.example.commoncodelibrary.model.PremiumFeatureIntroPojo
import com.example.commoncodelibrary.model.SubscriptionPojo
import selnerex.com.selnerex.R

/**
 * The upgrade pager: the first page compares the free and premium features, each other page shows
 * one plan's picture, title and description. Tapping a page moves on to the next one.
 */
class PremiumFeaturePagerAdapter(
    private val activity: Activity,
    private val plans: ArrayList<SubscriptionPojo>,
    private val features: ArrayList<PremiumFeatureIntroPojo>,
    private val pageOpenListener: PageOpenListener
) : RecyclerView.Adapter<PremiumFeaturePagerAdapter.PageViewHolder>() {

    class PageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.ivPlanIcon)
        val title: TextView = view.findViewById(R.id.tvPlanTitle)
        val description: TextView = view.findViewById(R.id.tvPlanDescription)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder =
        PageViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_premium_page, parent, false))

    override fun getItemCount(): Int = plans.size

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        val plan = plans[position]
        holder.icon.setImageResource(plan.icon)
        // Page 0 keeps the icon of plans[0] but replaces its title and description with one line
        // per feature. For example, title "Doctors", free "2" and premium "10" give "Doctors: 2 /
        // 10".
        if (position == 0) {
            holder.title.text = activity.getString(R.string.premium)
            holder.description.text = features.joinToString("\n") { "${it.title}: ${it.freeValue} / ${it.premiumValue}" }
        } else {
            holder.title.text = plan.title
            holder.description.text = plan.description
        }
        // With 3 pages, a tap on position 2 passes 3, an index that has no page here. The listener
        // receives it unchanged.
        holder.itemView.setOnClickListener { pageOpenListener.openPage(position + 1) }
    }
}
