// Stand-in for Google Drive (not reachable here): a small Drive v3 REST server on 127.0.0.1 that keeps
// files for real, for the calls the google-api-services-drive client makes: files.create (folders, and
// uploads by the resumable protocol), files.list with a query and order, files.get with alt=media (with
// ranges), files.delete and about.get (storage quota). Each bearer token is an account with its own files
// and quota; contents are stored in a temporary folder. start() sets "drive.root.url" to its address.
package drive

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class DriveStandIn private constructor(private val quotaLimit: Long) {
    private class Entry(val id: String, val name: String, val mimeType: String, val parents: List<String>) {
        val created: String = Instant.now().toString()
        var size = 0L
    }

    private class Upload(val account: String, val metadata: Map<*, *>, val total: Long) {
        val bytes = java.io.ByteArrayOutputStream()
    }

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val contents = Files.createTempDirectory("drive-standin").toFile()
    private val accounts = ConcurrentHashMap<String, MutableMap<String, Entry>>()
    private val uploads = ConcurrentHashMap<String, Upload>()
    private val gson = Gson()
    val rootUrl = "http://127.0.0.1:${server.address.port}/"

    fun stop() {
        server.stop(0)
        contents.deleteRecursively()
    }

    private fun handle(ex: HttpExchange) {
        val account = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        if (account.isNullOrEmpty()) return error(ex, 401, "authError", "Login Required.")
        val files = synchronized(accounts) { accounts.getOrPut(account) { LinkedHashMap() } }
        val path = ex.requestURI.path
        val query = ex.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to java.net.URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        synchronized(files) {
            when {
                path == "/drive/v3/about" && ex.requestMethod == "GET" ->
                    send(ex, 200, mapOf("storageQuota" to mapOf("limit" to quotaLimit.toString(), "usage" to files.values.sumOf { it.size }.toString())))
                path == "/drive/v3/files" && ex.requestMethod == "POST" ->
                    create(ex, files, JsonParser.parseString(body(ex).reader().readText()).asJsonObject.let { gson.fromJson(it, Map::class.java) }, null)
                path == "/upload/drive/v3/files" && ex.requestMethod == "POST" && query["uploadType"] == "resumable" -> {
                    val id = UUID.randomUUID().toString()
                    val total = ex.requestHeaders.getFirst("X-Upload-Content-Length")?.toLong() ?: -1
                    uploads[id] = Upload(account, gson.fromJson(body(ex).reader().readText().ifEmpty { "{}" }, Map::class.java), total)
                    ex.responseHeaders.add("Location", "${rootUrl}upload/drive/v3/files?uploadType=resumable&upload_id=$id")
                    send(ex, 200, null)
                }
                path == "/upload/drive/v3/files" && ex.requestMethod == "PUT" -> {
                    val upload = uploads[query["upload_id"]]?.takeIf { it.account == account }
                        ?: return error(ex, 404, "notFound", "Upload not found")
                    upload.bytes.write(body(ex).readBytes())
                    // Content-Range "bytes a-b/total" or "bytes */total": the total is known with the last chunk.
                    val total = ex.requestHeaders.getFirst("Content-Range")?.substringAfter("/")?.toLongOrNull() ?: upload.total
                    if (total < 0 || upload.bytes.size() < total) {
                        ex.responseHeaders.add("Range", "bytes=0-${upload.bytes.size() - 1}")
                        send(ex, 308, null)
                    } else {
                        uploads.remove(query["upload_id"])
                        create(ex, files, upload.metadata, upload.bytes.toByteArray())
                    }
                }
                path == "/drive/v3/files" && ex.requestMethod == "GET" -> list(ex, files, query)
                path.startsWith("/drive/v3/files/") -> {
                    val entry = files[path.removePrefix("/drive/v3/files/")]
                        ?: return error(ex, 404, "notFound", "File not found: ${path.removePrefix("/drive/v3/files/")}.")
                    when {
                        ex.requestMethod == "DELETE" -> {
                            files.values.filter { entry.id in it.parents }.forEach { files.remove(it.id); File(contents, it.id).delete() }
                            files.remove(entry.id)
                            File(contents, entry.id).delete()
                            send(ex, 204, null)
                        }
                        query["alt"] == "media" -> download(ex, entry)
                        else -> send(ex, 200, describe(entry))
                    }
                }
                else -> error(ex, 404, "notFound", "Not Found")
            }
        }
    }

    private fun create(ex: HttpExchange, files: MutableMap<String, Entry>, metadata: Map<*, *>, content: ByteArray?) {
        val parents = (metadata["parents"] as? List<*>)?.map { it.toString() } ?: listOf("root")
        parents.firstOrNull { it != "root" && files[it]?.mimeType != FOLDER }?.let {
            return error(ex, 404, "notFound", "File not found: $it.")
        }
        if (content != null && files.values.sumOf { it.size } + content.size > quotaLimit) {
            return error(ex, 403, "storageQuotaExceeded", "The user's Drive storage quota has been exceeded.")
        }
        val mimeType = metadata["mimeType"]?.toString() ?: ex.requestHeaders.getFirst("X-Upload-Content-Type") ?: "application/octet-stream"
        val entry = Entry(UUID.randomUUID().toString().replace("-", ""), metadata["name"]?.toString() ?: "Untitled", mimeType, parents)
        if (content != null) {
            File(contents, entry.id).writeBytes(content)
            entry.size = content.size.toLong()
        }
        files[entry.id] = entry
        send(ex, 200, describe(entry))
    }

    /** The query terms the app sends, joined by "and": 'ID' in parents, mimeType = / != 'X', name = 'X', trashed = false. */
    private fun list(ex: HttpExchange, files: MutableMap<String, Entry>, query: Map<String, String>) {
        var found = files.values.toList()
        for (term in query["q"].orEmpty().split(Regex("\\s+and\\s+")).filter { it.isNotBlank() }) {
            val match = TERM.matchEntire(term.trim()) ?: return error(ex, 400, "invalid", "Invalid Value: $term")
            val g = match.groupValues
            val field = g[2].ifEmpty { g[3] }
            val op = g[4]
            val text = (if (g[2].isNotEmpty()) g[1] else g[5]).replace("\\'", "'").replace("\\\\", "\\")
            found = when {
                field == "parents" -> found.filter { text in it.parents }
                field == "mimeType" -> found.filter { (it.mimeType == text) == (op == "=") }
                field == "name" -> found.filter { (it.name == text) == (op == "=") }
                field == "trashed" -> found.filter { (text == "false") == (op == "=") }
                else -> return error(ex, 400, "invalid", "Invalid Value: $term")
            }
        }
        val order = query["orderBy"].orEmpty()
        if (order.isNotEmpty()) {
            found = found.sortedBy { if (order.startsWith("name")) it.name else it.created }
            if (order.endsWith(" desc")) found = found.reversed()
        }
        send(ex, 200, mapOf("kind" to "drive#fileList", "files" to found.take(query["pageSize"]?.toInt() ?: 100).map(::describe)))
    }

    private fun download(ex: HttpExchange, entry: Entry) {
        val bytes = File(contents, entry.id).takeIf { it.exists() }?.readBytes()
            ?: return error(ex, 403, "fileNotDownloadable", "Only files with binary content can be downloaded.")
        val range = ex.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.split("-")
        val from = range?.get(0)?.toLongOrNull() ?: 0
        val to = minOf(range?.getOrNull(1)?.toLongOrNull() ?: Long.MAX_VALUE, bytes.size - 1L)
        if (range != null) ex.responseHeaders.add("Content-Range", "bytes $from-$to/${bytes.size}")
        ex.sendResponseHeaders(if (range != null) 206 else 200, if (to < from) -1 else to - from + 1)
        ex.responseBody.use { if (to >= from) it.write(bytes, from.toInt(), (to - from + 1).toInt()) }
    }

    /** The client gzips what it sends unless told not to. */
    private fun body(ex: HttpExchange) =
        if (ex.requestHeaders.getFirst("Content-Encoding") == "gzip") java.util.zip.GZIPInputStream(ex.requestBody) else ex.requestBody

    private fun describe(e: Entry) = mapOf(
        "kind" to "drive#file", "id" to e.id, "name" to e.name, "mimeType" to e.mimeType, "parents" to e.parents,
        "createdTime" to e.created, "modifiedTime" to e.created, "size" to e.size.toString(), "trashed" to false,
    )

    private fun error(ex: HttpExchange, code: Int, reason: String, message: String) = send(
        ex, code, mapOf("error" to mapOf("code" to code, "message" to message, "errors" to listOf(mapOf("reason" to reason, "message" to message))))
    )

    private fun send(ex: HttpExchange, code: Int, body: Any?) {
        val bytes = body?.let { gson.toJson(it).toByteArray() }
        if (bytes != null) ex.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        ex.sendResponseHeaders(code, if (bytes == null || code == 204) -1 else bytes.size.toLong())
        ex.responseBody.use { if (bytes != null && code != 204) it.write(bytes) }
    }

    companion object {
        const val FOLDER = "application/vnd.google-apps.folder"
        private val TERM = Regex("""(?:'((?:[^'\\]|\\.)*)'\s+in\s+(parents)|(mimeType|name|trashed)\s*(!?=)\s*'?((?:[^'\\]|\\.)*)'?)""")

        /** Starts a server with [quotaLimit] bytes per account (15 GiB, a free account's) and points the app at it. */
        @JvmStatic
        @JvmOverloads
        fun start(quotaLimit: Long = 15L shl 30): DriveStandIn {
            val drive = DriveStandIn(quotaLimit)
            drive.server.createContext("/") { ex -> ex.use { drive.handle(it) } }
            drive.server.start()
            System.setProperty("drive.root.url", drive.rootUrl)
            return drive
        }
    }
}
