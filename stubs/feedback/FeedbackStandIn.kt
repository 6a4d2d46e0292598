// Stand-in for the feedback service (not reachable here): a small server on 127.0.0.1 that takes each
// feedback POSTed as JSON to /feedback, keeps it (in memory, in the order received), and answers with the
// stored feedback; GET /feedback lists what it keeps. A post without feedback text is refused (400).
// start() sets the system property "app.network.baseUrl" (app.network.ApiClient) to its address.
package feedback

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

class FeedbackStandIn private constructor() {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
    private val gson = Gson()
    /** The feedback taken so far, each as the JSON object that was posted. */
    val received: MutableList<JsonObject> = java.util.Collections.synchronizedList(ArrayList())
    val baseUrl = "http://127.0.0.1:${server.address.port}/"

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        when (ex.requestMethod) {
            "POST" -> {
                val posted = runCatching { JsonParser.parseString(ex.requestBody.reader().readText()).asJsonObject }.getOrNull()
                if (posted == null || posted.get("feedback")?.asString.isNullOrBlank()) {
                    send(ex, 400, mapOf("error" to "feedback text is required"))
                } else {
                    received.add(posted)
                    send(ex, 200, posted)
                }
            }
            "GET" -> send(ex, 200, synchronized(received) { received.toList() })
            else -> send(ex, 405, mapOf("error" to "method not allowed"))
        }
    }

    private fun send(ex: HttpExchange, code: Int, body: Any) {
        val bytes = gson.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** Starts a server on a free port and points the app at it. */
        @JvmStatic
        fun start(): FeedbackStandIn = FeedbackStandIn().also {
            it.server.createContext("/feedback") { ex -> ex.use { _ -> it.handle(ex) } }
            it.server.start()
            System.setProperty("app.network.baseUrl", it.baseUrl)
        }
    }
}
