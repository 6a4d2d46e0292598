package app.network

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit services of the app's web back end. The back end's address is a setting,
 * the system property [BASE_URL_SETTING] (for example "http://host:port/"), read each time a
 * service is made, so whoever starts the app decides which server it talks to.
 */
object ApiClient {

    const val BASE_URL_SETTING = "app.network.baseUrl"

    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    fun <T> create(service: Class<T>): T {
        val baseUrl = System.getProperty(BASE_URL_SETTING)
        check(!baseUrl.isNullOrBlank()) { "No back-end address: set the system property $BASE_URL_SETTING" }
        return Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(service)
    }
}
