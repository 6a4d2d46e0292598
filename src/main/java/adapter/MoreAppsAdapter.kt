/*
 * Binds each MoreAppsModel row of a fixed list to the item_more_app layout and sets what a tap on
 * the row does. The list is read by index only, so it must not change unless the adapter is
 * notified. Every click starts its activity straight from the context passed in.
 */
package adapter

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.commoncodelibrary.activities.TutorialActivity
import com.example.commoncodelibrary.model.MoreAppsModel
import selnerex.com.selnerex.R

/**
 * The maker's other apps and tutorials. A row shows its header above it unless the header is
 * "null"; an app (type 1) opens its store page, anything else plays its tutorial video.
 */
class MoreAppsAdapter(
    private val context: Context,
    private val items: List<MoreAppsModel>
) : RecyclerView.Adapter<MoreAppsAdapter.AppViewHolder>() {

    class AppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val header: TextView = view.findViewById(R.id.tvHeader)
        val icon: ImageView = view.findViewById(R.id.ivAppIcon)
        val title: TextView = view.findViewById(R.id.tvAppTitle)
        val description: TextView = view.findViewById(R.id.tvAppDescription)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder =
        AppViewHolder(LayoutInflater.from(context).inflate(R.layout.item_more_app, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        val item = items[position]
        // The header is hidden only when it is the literal text "null". An empty header stays
        // visible as a blank view.
        holder.header.visibility = if (item.header == "null") View.GONE else View.VISIBLE
        holder.header.text = item.header
        holder.icon.setImageResource(item.icon)
        holder.title.text = item.title
        holder.description.text = item.description
        holder.itemView.setOnClickListener {
            // Type 1 is the only app case. Every other type value goes to TutorialActivity.
            if (item.type == 1) {
                try {
                    // The market scheme is tried first. If no app on the device handles it,
                    // ActivityNotFoundException is thrown, and the catch below retries with the
                    // web address for the same package.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + item.packageName)))
                } catch (e: ActivityNotFoundException) {
                    context.startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + item.packageName)))
                }
            } else {
                // The VIDEO_ID extra carries videoUrl unchanged.
                context.startActivity(Intent(context, TutorialActivity::class.java).putExtra("VIDEO_ID", item.videoUrl))
            }
        }
    }
}
