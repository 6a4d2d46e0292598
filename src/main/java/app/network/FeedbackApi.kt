package app.network

import com.example.commoncodelibrary.model.FeedbackPojo
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The feedback service: takes one feedback as JSON and answers with the stored feedback.
 */
interface FeedbackApi {

    @POST("feedback")
    fun submitFeedback(@Body feedback: FeedbackPojo): Call<FeedbackPojo>
}
