/*
 * Shows a name, title and icon passed in through newInstance, and on a share-button tap hands the
 * subject and message to the system chooser as plain text. onCreateView copies all five arguments
 * into fields before binding the views and wiring the click. Each click passes through a
 * two-second debounce before shareText builds the intent.
 */
package app.promo

import databinding.FragmentShareBinding

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

class ShareFragment : Fragment() {

    private lateinit var binding: FragmentShareBinding

    private var name: String = ""
    private var title: String = ""
    private var iconRes: Int = 0
    private var subject: String = ""
    private var shareMessage: String = ""

    private var lastClickTime = 0L

    companion object {
        /**
         * The keys written here must match the ones read in onCreateView. "icon" is stored as an
         * Int, and the other four are strings.
         */
        fun newInstance(
            name: String,
            title: String,
            iconRes: Int,
            subject: String,
            shareMessage: String
        ): ShareFragment {
            val fragment = ShareFragment()
            val args = Bundle().apply {
                putString("name", name)
                putString("title", title)
                putInt("icon", iconRes)
                putString("subject", subject)
                putString("sharemsg", shareMessage)
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentShareBinding.inflate(layoutInflater, container, false)

        // A missing string argument becomes the literal text "null" through toString(), not an
        // empty string.
        name = requireArguments().getString("name").toString()
        title = requireArguments().getString("title").toString()
        iconRes = requireArguments().getInt("icon")
        subject = requireArguments().getString("subject").toString()
        shareMessage = requireArguments().getString("sharemsg").toString()

        bindContent()
        setUpClickListener()

        return binding.root
    }

    private fun setUpClickListener() {
        binding.shareButton.setOnClickListener {
            if (isTooSoon()) return@setOnClickListener
            shareText()
        }
    }

    private fun bindContent() {
        binding.nameText.text = name
        binding.titleText.text = title
        binding.iconImage.setImageResource(iconRes)
    }

    private fun shareText() {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, shareMessage)
            type = "text/plain"
        }
        // Passing null as the chooser title leaves the system's default heading.
        startActivity(Intent.createChooser(shareIntent, null))
    }

    // Ignores a click that comes within two seconds of the last accepted one.
    private fun isTooSoon(): Boolean {
        // Example: a tap is accepted at 10,000 ms. A tap at 11,500 gives 1,500 < 2000, so it is
        // dropped and lastClickTime does not move. A tap at 12,100 is then accepted.
        if (SystemClock.elapsedRealtime() - lastClickTime < 2000L) return true
        lastClickTime = SystemClock.elapsedRealtime()
        return false
    }
}
