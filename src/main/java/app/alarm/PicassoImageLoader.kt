package app.alarm

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.squareup.picasso.Picasso
import selnerex.com.selnerex.R
import photopicker.ImageLoader

class PicassoImageLoader : ImageLoader {
    /**
     * Loads uri into view with Picasso's shared instance, bg_round showing until it is drawn.
     */
    override fun loadImage(context: Context, view: ImageView, uri: Uri) {
        Picasso.get()
            .load(uri)
            .placeholder(R.drawable.bg_round)
            .fit()
            .centerCrop()
            .into(view)
    }
}
