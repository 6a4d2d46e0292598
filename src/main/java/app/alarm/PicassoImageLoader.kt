package app.alarm

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.squareup.picasso.Picasso
import selnerex.com.selnerex.R
import t5.a_2

class PicassoImageLoader : a_2 {
    /**
     * Loads uri into view with Picasso's shared instance, passing bg_round to h.
     */
    override fun a(context: Context, view: ImageView, uri: Uri) {
        Picasso.get()
            .load(uri)
            .h(R.drawable.bg_round)
            .d()
            .a()
            .into(view)
    }
}
