// Stand-in for ChiliPhotoPicker's image-loader interface (lv.chi.photopicker.loader.ImageLoader),
// which no registry here serves: the app supplies the implementation that draws a picked image.
package photopicker

import android.content.Context
import android.net.Uri
import android.widget.ImageView

interface ImageLoader {
    fun loadImage(context: Context, view: ImageView, uri: Uri)
}
