// Stand-in for ChiliPhotoPicker's picker sheet (lv.chi.photopicker.PhotoPickerFragment), which no
// registry here serves: a small working picker, a bottom sheet that lists the device's images
// from MediaStore, newest first, in a grid drawn by PhotoPickerConfig.imageLoader. A tap picks one
// image; with multiple selection taps toggle up to maxSelection images and OK hands them over. The
// result goes to the host activity (or parent fragment) implementing Listener. No camera tile is
// offered.
package photopicker

import android.app.Dialog
import android.content.ContentUris
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialog

class PhotoPickerDialog : DialogFragment() {

    interface Listener {
        fun onPhotosSelected(o: ArrayList<Any?>)
        fun onPickerDismissed()
    }

    private val selected = ArrayList<Uri>()
    private var delivered = false

    private val listener: Listener?
        get() = (parentFragment as? Listener) ?: (activity as? Listener)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val multiple = args.getBoolean(ARG_MULTIPLE)
        val maxSelection = args.getInt(ARG_MAX_SELECTION)
        val context = requireContext()
        val images = queryImages()
        val cellSize = context.resources.displayMetrics.widthPixels / COLUMNS

        val grid = GridView(context).apply {
            numColumns = COLUMNS
            adapter = object : BaseAdapter() {
                override fun getCount(): Int = images.size
                override fun getItem(position: Int): Any = images[position]
                override fun getItemId(position: Int): Long = position.toLong()
                override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                    val cell = (convertView as? ImageView) ?: ImageView(context).apply {
                        layoutParams = AbsListView.LayoutParams(cellSize, cellSize)
                        scaleType = ImageView.ScaleType.CENTER_CROP
                    }
                    val uri = images[position]
                    cell.alpha = if (uri in selected) 0.5f else 1f
                    PhotoPickerConfig.imageLoader.loadImage(context, cell, uri)
                    return cell
                }
            }
            setOnItemClickListener { _, view, position, _ ->
                val uri = images[position]
                if (!multiple) {
                    selected.add(uri)
                    deliver()
                } else if (uri in selected) {
                    selected.remove(uri)
                    view.alpha = 1f
                } else if (selected.size < maxSelection) {
                    selected.add(uri)
                    view.alpha = 0.5f
                }
            }
        }

        val buttons = LinearLayout(context).apply {
            gravity = Gravity.END
            addView(Button(context).apply {
                setText(android.R.string.cancel)
                setOnClickListener { dismiss() }
            })
            if (multiple) {
                addView(Button(context).apply {
                    setText(android.R.string.ok)
                    setOnClickListener { if (selected.isNotEmpty()) deliver() }
                })
            }
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(grid, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize * VISIBLE_ROWS))
            addView(buttons)
        }
        return BottomSheetDialog(context, args.getInt(ARG_THEME)).apply { setContentView(content) }
    }

    private fun deliver() {
        delivered = true
        listener?.onPhotosSelected(ArrayList<Any?>(selected))
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!delivered) {
            listener?.onPickerDismissed()
        }
    }

    private fun queryImages(): List<Uri> {
        val images = ArrayList<Uri>()
        val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        requireContext().contentResolver.query(
            collection,
            arrayOf(MediaStore.Images.Media._ID),
            null,
            null,
            MediaStore.Images.Media.DATE_ADDED + " DESC"
        )?.use { cursor ->
            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            while (cursor.moveToNext()) {
                images.add(ContentUris.withAppendedId(collection, cursor.getLong(idColumn)))
            }
        }
        return images
    }

    companion object {
        private const val COLUMNS = 3
        private const val VISIBLE_ROWS = 3
        private const val ARG_MULTIPLE = "multiple"
        private const val ARG_MAX_SELECTION = "max_selection"
        private const val ARG_THEME = "theme"

        /** allowCamera is taken for the call's shape; this stand-in offers no camera tile. */
        fun newInstance(multiple: Boolean, allowCamera: Boolean, maxSelection: Int, theme: Int): PhotoPickerDialog {
            return PhotoPickerDialog().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_MULTIPLE, multiple)
                    putInt(ARG_MAX_SELECTION, maxSelection)
                    putInt(ARG_THEME, theme)
                }
            }
        }
    }
}
