/*
 * Collects a star rating, free-text feedback and, optionally, an email address, then posts them as
 * a FeedbackPojo through a Retrofit FeedbackApi call. newInstance packs the launch values into
 * arguments, and onCreateView copies them into fields before wiring the privacy link and the input
 * listeners. Those listeners enable the submit button only while there is a rating or some text. A
 * submit click is throttled and disables the button, checks the email when the recommend box is
 * ticked, and hands the pojo to sendFeedback. On an HTTP 200 reply, a rating of 5 or more starts
 * the Play in-app review flow and a confirm dialog, and a lower rating pops the screen.
 */
package app.promo

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.common.AndroidUtils
import app.common.EditTextUtils
import app.common.NetworkUtils
import app.databinding.FeedbackBinding
import app.common.ConfirmDialog
import app.network.ApiClient
import app.network.FeedbackApi
import com.example.commoncodelibrary.activities.ActivityWebView
import com.example.commoncodelibrary.model.FeedbackPojo
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import java.util.Locale
import java.util.regex.Pattern
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import selnerex.com.selnerex.R.color as ColorRes
import selnerex.com.selnerex.R.string as StringRes

class FeedbackFragment : Fragment() {
    companion object Factory {
        /**
         * Builds the fragment with its launch values in the arguments bundle, so they come back
         * when the system recreates the fragment.
         */
        fun newInstance(
            appId: Int,
            appVersion: String,
            appBuildNo: Int,
            subscriptionDetails: String,
            playStoreUri: String
        ):FeedbackFragment {

            // extras
            val args = Bundle()
            // These keys must match the ones read in onCreateView character for character,
            // including the lowercase b in "appbuildNo" and the all-lowercase
            // "subscriptiondetails" and "playstoreUri".
            args.putInt("appId", appId)
            args.putString("appVersion", appVersion)
            args.putInt("appbuildNo", appBuildNo)
            args.putString("subscriptiondetails", subscriptionDetails)
            args.putString("playstoreUri", playStoreUri)

            // creating new fragment with the arguments
            val fragment = FeedbackFragment()
            fragment.arguments = args
            return fragment
        }
    }
    /**
     * Copies of the launch arguments. They keep these defaults (0 and an empty string) when the
     * fragment has no arguments bundle.
     */
    private var appId: Int = 0
    private var appVersion: String = ""
    private var appBuildNo: Int = 0
    private var subscriptionDetails: String = ""
    private var playStoreUri: String = ""

    lateinit var binding: FeedbackBinding
    private var dialogBuilder: androidx.appcompat.app.AlertDialog.Builder? = null
    private lateinit var reviewManager: ReviewManager
    /**
     * Rebuilt on each call to requestReview, and shown from several review-flow callbacks.
     */
    private var feedbackDialog: ConfirmDialog? = null

    /**
     * Elapsed-realtime stamp of the last submit click that was accepted. isRapidClick uses it to
     * drop repeat clicks.
     */
    private var lastClickTime: Long = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = FeedbackBinding.inflate(layoutInflater, container, false)

        // A missing string argument becomes an empty string, so the String fields are never null.
        arguments?.let {
            appId = it.getInt("appId")
            appVersion = it.getString("appVersion")?:""
            appBuildNo = it.getInt("appbuildNo")
            subscriptionDetails = it.getString("subscriptiondetails")?:""
            playStoreUri = it.getString("playstoreUri")?:""
        }

        dialogBuilder = androidx.appcompat.app.AlertDialog.Builder(requireContext())
        // The ReviewManager is created here, before any submit can happen, because requestReview
        // and launchReviewFlow2 use this lateinit field.
        reviewManager = ReviewManagerFactory.create(requireContext())
        setupPrivacyLink()
        setupViews()
        return binding.root
    }

    private fun setupPrivacyLink() {
        highlightLink(binding.tvPrivacyPolicy, resources.getString(StringRes.privacy_policy)) {
            if (isAdded) {
                val url = getString(StringRes.privacy_policy_url)
                val title = getString(StringRes.privacy_policy)
                this.openWebPage(url, title)
            }
        }
    }

    private fun setupViews() {
        // Indicator mode makes the RatingBar ignore its own touch handling, so the touch listener
        // below is the only way a rating gets set.
        binding.ratingBar.setIsIndicator(true)

        binding.btnSubmit.setOnClickListener { view ->
            // prevent rapid multi-triggers
            if (isRapidClick()) return@setOnClickListener

            if (isAdded) {
                AndroidUtils.hideKeyboard(requireActivity())
                // No stars selected is sent as -1 instead of 0. sendFeedback then treats -1 as a
                // low rating.
                val ratingData = if (binding.ratingBar.rating > 0) binding.ratingBar.rating else -1f

                // The button is disabled before the request so a second submit can't start while
                // one is pending. Every failure path in submitWithEmail and sendFeedback turns it
                // back on.
                updateSubmitButton(false)

                if (binding.cbRecommend.isChecked) {
                    // When checked, the email is validated before sending
                    submitWithEmail(ratingData)
                } else {
                    val feedback = buildFeedbackPojo(ratingData, "")
                    sendFeedback(feedback)
                }
            }
        }

        setupTextWatchers()

        // The button is enabled if there is a rating or any feedback text. For example, rating 0
        // with an empty field disables it.
        binding.ratingBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { _, rating, _ ->
            updateSubmitButton(rating > 0 || binding.etFeedback.text.length > 0)
        }

        binding.ratingBar.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {

                // Despite its name, this holds the star count, not a width. Dividing the view
                // width by it gives the width of one star.
                val starsWidth = binding.ratingBar.getNumStars()
                val eachStarWidth: Float = view.width.toFloat() / starsWidth

                // Any touch inside a star selects the whole star. With width 500 and 5 stars, each
                // star is 100 px wide: x = 250 gives 2, then 3 stars. x = 520 gives 5, then 6,
                // which is clamped to 5. x = -10 truncates to 0, then 1.
                var rating = (event.x / eachStarWidth).toInt()
                rating++
                rating = rating.coerceIn(0, binding.ratingBar.getNumStars())

                binding.ratingBar.rating = rating.toFloat()
                // Calling performClick keeps accessibility click handling working when a touch
                // listener consumes the event.
                view.performClick()
                return@setOnTouchListener true
            }
            // Other actions, such as ACTION_UP, are left to the view. The bar is in indicator
            // mode, so they don't change the rating.
            false
        }

        // Ticking the box shows the email field and the privacy link and hides the word hint.
        // Unticking it hides them and works out the hint again.
        binding.cbRecommend.setOnCheckedChangeListener { _, isChecked ->
            val visibility = if (isChecked) View.VISIBLE else View.GONE
            binding.layoutRecommend.visibility = visibility
            binding.tvPrivacyPolicy.visibility = visibility
            if (isChecked) binding.tvWordHint.visibility = View.GONE else updateWordHint()
        }
    }

    /**
     * Rejects a click within 2000 ms of the last accepted one. Only accepted clicks move
     * lastClickTime, so a burst of taps can't keep the window open.
     */
    private fun isRapidClick(): Boolean {
        if (SystemClock.elapsedRealtime() - lastClickTime < 2000) return true
        lastClickTime = SystemClock.elapsedRealtime()
        return false
    }

    /**
     * Takes the feedback text, the device language, the OS release and the manufacturer plus model
     * from the current views and the system. The email is an empty string when the recommend box
     * is unticked.
     */
    private fun buildFeedbackPojo(ratingData: Float, email: String): FeedbackPojo {
        val location: String = Locale.getDefault().language
        return FeedbackPojo(
            ratingData,
            binding.etFeedback.text.toString().trim(),
            appId,
            appVersion,
            location,
            subscriptionDetails,
            Build.VERSION.RELEASE,
            appBuildNo,
            "${Build.MANUFACTURER} ${Build.MODEL}",
            email
        )
    }

    /**
     * Keeps the enabled state and the tint in step, so a disabled button also looks disabled.
     */
    private fun updateSubmitButton(isEnabled: Boolean) {
        binding.btnSubmit.isEnabled = isEnabled
        binding.btnSubmit.backgroundTintList = ContextCompat.getColorStateList(requireContext(),
            if (isEnabled) ColorRes.button_enabled else ColorRes.button_disabled)
    }

    private fun setupTextWatchers() {
        // Strips leading whitespace while the user types. The setText call fires this watcher
        // again with the cleaned text, and that second pass updates the button, counter and hint.
        // The early return stops the first pass from doing the same work twice.
        with(EditTextUtils) { binding.etFeedback.addTextWatcher(object : EditTextUtils.SimpleTextWatcher() {
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                val text = binding.etFeedback.text.toString()
                val trimmedText = text.replace(
                    Regex("^\\s+"),
                    ""
                ) // Regular expression to remove leading spaces

                // Update the text only if there are leading spaces
                if (text != trimmedText) {
                    binding.etFeedback.setText(trimmedText)
                    binding.etFeedback.setSelection(trimmedText.length) // Move the cursor to the end
                    return
                }

                updateSubmitButton(binding.ratingBar.rating > 0 || trimmedText.isNotEmpty())
                updateCharCounter()
                updateWordHint()
            }
        }) }
        // Any edit to the email hides the error shown by a failed validation.
        with(EditTextUtils) { binding.etEmailID.addTextWatcher(object : EditTextUtils.SimpleTextWatcher() {
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                binding.tvEmailError.visibility = View.GONE
            }
        }) }
    }

    /**
     * Shows the hint only while the trimmed feedback has three or more words. "  good  app here "
     * trims to "good  app here", collapses to "good app here" and splits into 3 words, so the hint
     * shows. Empty text gives a single empty token, so it stays hidden.
     */
    private fun updateWordHint() {
        if (!binding.cbRecommend.isChecked) {
            var feedback = binding.etFeedback.text.toString()
            var start = 0
            var end = feedback.length - 1
            var maintainLength = false
            // Trims every character at or below a space from the front, then from the back. The
            // flag switches to trimming the end once the first visible character is found.
            while (start <= end) {
                val ch = if (!maintainLength) feedback[start] else feedback[end]

                if (!maintainLength && ch <= ' ') {
                    start++
                } else if (maintainLength && ch <= ' ') {
                    end--
                } else if (!maintainLength) {
                    maintainLength = true
                } else break
            }
            feedback = feedback.subSequence(start, end + 1).toString()
            // Runs of whitespace are collapsed to one space first, so the split below doesn't
            // produce empty tokens between words.
            feedback = feedback.replace("\\s{2,}".toRegex(), " ")
            val timeString = Regex("[\\s]").split(feedback, 0).toTypedArray()

            if (timeString.size < 3) {
                binding.tvWordHint.visibility = View.GONE
            } else {
                binding.tvWordHint.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shows "n/500", for example "12/500". At exactly 500 characters it shows the limit message
     * instead, left-aligned and in the limit colour.
     */
    private fun updateCharCounter() {
        binding.tvCharCounter.text = "${binding.etFeedback.text.length}/500"
        binding.tvCharCounter.visibility = View.VISIBLE
        if (binding.etFeedback.text.length == 500) {
            binding.tvCharCounter.text = this.getString(StringRes.char_limit_reached)
            binding.tvCharCounter.gravity = Gravity.START
            binding.tvCharCounter.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.counter_limit))
        } else {
            binding.tvCharCounter.gravity = Gravity.END
            binding.tvCharCounter.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.counter_default))
        }
    }

    /**
     * On an invalid address nothing is sent. The button is enabled again and the inline error is
     * shown.
     */
    private fun submitWithEmail(ratingData: Float) {
        if (isValidEmail(binding.etEmailID.text.toString().trim())) {
            val emailId = binding.etEmailID.text.toString().trim()
            val feedback = buildFeedbackPojo(ratingData, emailId)
            sendFeedback(feedback)
        } else {
            updateSubmitButton(true)
            binding.tvEmailError.visibility = View.VISIBLE
        }
    }

    private fun isValidEmail(emailStr: String): Boolean {
        val matcher = Pattern.compile("^[\\w.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE)
            .matcher(emailStr)
        return matcher.matches()
    }

    /**
     * True leads to the in-app review flow, and false pops the feedback screen through the
     * activity's back dispatcher.
     */
    private fun handleFeedbackResult(avc: Boolean) {
        if (avc) {
            this.requestReview()
        } else {
            if (isAdded) requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

    /**
     * Shows the progress bar, then either queues the request or, when offline, undoes that at
     * once. Each outcome hides the progress bar, enables the button again and shows a toast.
     */
    private fun sendFeedback(feedback: FeedbackPojo) {
        binding.progressBar.visibility = View.VISIBLE
        if (NetworkUtils.isOnline(requireContext())) {
            val apiClient = ApiClient.create(
                FeedbackApi::class.java
            )

            apiClient.submitFeedback(feedback).enqueue(object : Callback<FeedbackPojo> {
                override fun onResponse(
                    call: Call<FeedbackPojo>,
                    response: Response<FeedbackPojo>
                ) {
                    // The isAdded check skips UI work once the fragment has been detached while
                    // the request was in flight.
                    if (isAdded) {
                        requireActivity().runOnUiThread {
                            binding.progressBar.visibility = View.GONE
                            // Only a rating of 5 or more asks for a store review. Any lower
                            // rating, including -1, leaves the screen. Any code other than 200
                            // keeps the screen open and shows the failure.
                            if (response.code() == 200) feedback.rating?.let {
                                // A null rating in the pojo skips both outcomes, so the screen
                                // stays open.
                                handleFeedbackResult(it.toFloat() >= 5)
                            }
                            updateSubmitButton(true)
                            if (response.code() == 200) {
                               Toast.makeText(activity, getString(StringRes.feedback_sent), Toast.LENGTH_SHORT).show()
                            } else {
                               Toast.makeText(activity, getString(StringRes.feedback_failed), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<FeedbackPojo>, t: Throwable) {
                    if (isAdded) {
                        requireActivity().runOnUiThread {
                            binding.progressBar.visibility = View.GONE
                            updateSubmitButton(true)
                            Toast.makeText(requireActivity(), getString(StringRes.feedback_failed), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
        } else {
            binding.progressBar.visibility = View.GONE
            updateSubmitButton(true)
            Toast.makeText(activity, getString(StringRes.no_internet), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onPause() {
        super.onPause()
        if (isAdded) {
            AndroidUtils.hideKeyboard(requireActivity())
        }
    }

    /**
     * The dialog is built before the request so every callback below has it ready to show. Both
     * the complete listener's unsuccessful branch and the failure listener fall back to the
     * dialog.
     */
    private fun requestReview() {
        createFeedbackDialog()
        val req = reviewManager.requestReviewFlow()

        // Checks a task that has only just been created. The dialog is shown here only if the task
        // has already finished successfully.
        if (req.isSuccessful) {
            feedbackDialog?.show()
        }

        req.addOnCompleteListener { req2: Task<ReviewInfo> ->
            try {
                if (isAdded) {
                    if (req2.isSuccessful) {
                        launchReviewFlow2(req2)
                    } else {
                        feedbackDialog?.show()
                    }
                }
            } catch (e: ActivityNotFoundException) {
                Log.d("TAG", "e: " + e.message)
                feedbackDialog?.show()
            }
        }

        req.addOnFailureListener { feedbackDialog?.show() }
    }

    /**
     * Must be called only with a successful task: req.result is read without any check of its own.
     */
    private fun launchReviewFlow2(req: Task<ReviewInfo>) {
        if (isAdded) {
            val reviewInfo = req.result
            val flow: Task<*> = reviewManager.launchReviewFlow(requireActivity(), reviewInfo)

            if (flow.isSuccessful) {
                feedbackDialog?.show()
            }

            flow.addOnCompleteListener { task ->
                if (task.isComplete || task.isSuccessful) {
                    // Review flow finished: show the feedback dialog
                    feedbackDialog?.show()
                } else {
                    // Review flow did not finish: leave the feedback screen
                    if (isAdded) requireActivity().onBackPressedDispatcher.onBackPressed()
                }
            }
        }
    }

    /**
     * The dialog has an empty title. Both buttons dismiss it and pop the feedback screen, and only
     * the confirm button goes on to open the store link.
     */
    private fun createFeedbackDialog() {
        if (isAdded) {
            feedbackDialog = ConfirmDialog(
                requireActivity(),
                "",
                requireActivity().getString(StringRes.review_dialog_message),
                requireActivity().getString(StringRes.review_dialog_confirm),
                requireActivity().getString(StringRes.review_dialog_cancel),
                object : ConfirmDialog.ConfirmDialogListener {
                    override fun onConfirm() {
                        feedbackDialog?.dismiss()
                        // First finish the feedback screen
                        requireActivity().onBackPressedDispatcher.onBackPressed()

                        // playStoreUri is opened with ACTION_VIEW only when
                        // AndroidUtils.isPlayStoreInstalled reports true. Otherwise confirming
                        // just closes the screen.
                        if (AndroidUtils.isPlayStoreInstalled(requireActivity())) {
                            requireActivity().startActivity(Intent(Intent.ACTION_VIEW,
                                Uri.parse(playStoreUri)))
                        }
                    }

                    override fun onCancel() {
                        feedbackDialog?.dismiss()
                        // First finish the feedback screen
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                    }
                })
        }
    }

    /**
     * The link and title are passed to ActivityWebView under the extra keys "links" and "title".
     */
    private fun openWebPage(link: String, title: String) {
        val intent = Intent(requireActivity(), ActivityWebView::class.java)
        intent.putExtra("links", link)
        intent.putExtra("title", title)
        startActivity(intent)
    }

    /**
     * Makes matches of textToHighlight clickable inside the TextView's current text, matching case
     * exactly. If the text has no match, ofe starts at -1, the loop never runs and the view is
     * left untouched.
     */
    private fun highlightLink(tv: TextView, textToHighlight: String, onClickListener: View.OnClickListener?) {
        val tvt = tv.text.toString()
        var ofe: Int = tvt.indexOf(textToHighlight, 0, false)
        val ss = LinkClickSpan(onClickListener)
        val tvForTncss = SpannableString(tv.text)

        var ofs = 0
        while (ofs < tvt.length && ofe != -1) {
            // Searching from ofs = previous match + 1 also finds matches that overlap the one
            // before.
            ofe = tvt.indexOf(textToHighlight, ofs, false)

            if (ofe == -1) break
            else {
                tvForTncss.setSpan(ss, ofe, ofe + textToHighlight.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                tv.setText(tvForTncss, TextView.BufferType.SPANNABLE)
                // LinkMovementMethod is what sends taps on the span to ClickableSpan.onClick.
                // Without it, the span only changes how the text looks.
                tv.movementMethod = LinkMovementMethod.getInstance()
            }
            ofs = ofe + 1
        }
    }

    /**
     * An inner class because updateDrawState needs the fragment's requireContext to look up the
     * link colour.
     */
    inner class LinkClickSpan(private val listener: View.OnClickListener?) : ClickableSpan() {
        override fun onClick(textView: View) {
            listener?.onClick(textView)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Draws the span in the link colour with an underline, over the default ClickableSpan
            // styling applied by the super call.
            ds.color = ContextCompat.getColor(requireContext(), ColorRes.link)
            ds.isUnderlineText = true
        }
    }
}
