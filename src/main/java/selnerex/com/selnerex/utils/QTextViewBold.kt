/*
 * A TextView that loads the bundled Roboto Bold font from assets when inflated from XML, and skips
 * it in the layout editor.
 */
package selnerex.com.selnerex.utils

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class QTextViewBold : AppCompatTextView {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        if (!isInEditMode) applyFont(context)
    }

    private fun applyFont(context: Context) {

        val font: Typeface? = Typeface.createFromAsset(context.assets, "fonts/Roboto_Bold.ttf")
        this.setTypeface(font)

    }

}
