/*
 * Wraps blocking Google Drive calls in Play services Tasks for folder creation, uploads, listing,
 * downloads, deletion and quota lookup. Each method runs its request on the calling thread, then
 * completes a TaskCompletionSource with the response or the caught exception, so the returned Task
 * is already finished when the caller gets it. Files are uploaded into a folder by id, and that
 * same folder id is what listFiles searches.
 */
package app.alarm

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.api.client.http.FileContent
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.About
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.FileList
import io.sentry.instrumentation.file.SentryFileOutputStream
import java.io.FileOutputStream

class DriveFileStore(private val driveService: Drive) {

    fun createFolder(name: String?): Task<String> {
        val completionSource = TaskCompletionSource<String>()
        try {
            // The folder is created directly under the Drive root, and requesting only the "id"
            // field keeps the response down to the new folder's id.
            val folderMetadata = File()
                .setParents(listOf("root"))
                .setMimeType("application/vnd.google-apps.folder")
                .setName(name)

            val folderId = driveService.files().create(folderMetadata)
                .setFields("id").execute()!!
            completionSource.setResult(folderId.id)
        } catch (e: Exception) {
            completionSource.setException(e)
        }
        return completionSource.task
    }

    fun deleteFile(fileId: String?): Task<Unit> {
        val completionSource = TaskCompletionSource<Unit>()
        try {
            driveService.files().delete(fileId).execute()
            completionSource.setResult(Unit)
        } catch (e: Exception) {
            completionSource.setException(e)
        }
        return completionSource.task
    }

    /**
     * Any earlier download is overwritten, because every file lands at the same fixed path,
     * cacheDir/downloaded_files/medical_reminder.
     */
    fun downloadFile(activity: Activity, fileID: String?): Task<Void?> {
        // download the file into a downloaded_files directory in the app's cache dir

        val directory = activity.cacheDir
        val downloadedDir = java.io.File(directory, "downloaded_files")
        if (!downloadedDir.exists()) {
            downloadedDir.mkdirs()
        }

        val fileName = "medical_reminder"
        val downloadedLocalFile = java.io.File(downloadedDir, fileName)
        // The stream is opened before the try block, so an error creating the local file is thrown
        // to the caller instead of failing the returned task.
        val outputStream = SentryFileOutputStream.Factory.create(FileOutputStream(downloadedLocalFile), downloadedLocalFile)

        val completionSource = TaskCompletionSource<Void?>()
        try {
            // use closes the stream whether the media download succeeds or throws.
            outputStream.use { driveService.files().get(fileID).executeMediaAndDownloadTo(it) }
            completionSource.setResult(null)
        } catch (e: Exception) {
            completionSource.setException(e)
        }
        return completionSource.task

    }

    fun listFiles(fileID: String): Task<FileList> {
        val completionSource = TaskCompletionSource<FileList>()
        val query = driveService.files().list()
            .setFields(
                "nextPageToken, files(id, name, " +
                        "modifiedTime, size, " +
                        "createdTime, parents, appProperties)"
            )

        // escape the id before placing it inside the quoted query value
        val escapedFileId = fileID.replace("\\", "\\\\").replace("'", "\\'")
        // The query matches only direct children of the given folder that are not folders and not
        // trashed. For example, an id of ab'c is embedded as 'ab\'c'.
        val sqliteQuery = "'$escapedFileId' in parents " + "and mimeType != 'application/vnd.google-apps.folder' " + "and trashed = false"
        query.setQ(sqliteQuery)
        // Only one page of up to 1000 files is returned, because nextPageToken is requested but
        // never followed.
        query.setPageSize(1000)
        query.setOrderBy("modifiedByMeTime")

        try {
            completionSource.setResult(query.execute())
        } catch (e: Exception) {
            completionSource.setException(e)
        }
        return completionSource.task
    }

    fun getStorageQuota(): Task<About> {
        val completionSource = TaskCompletionSource<About>()
        try {
            // Only the storageQuota part of the About resource is requested, so the other About
            // fields stay unset.
            completionSource.setResult(driveService.about().get().setFields("storageQuota").execute())
        } catch (e: Exception) {
            completionSource.setException(e)
        }
        return completionSource.task
    }

    fun listFolders(): Task<FileList> {
        val completionSource = TaskCompletionSource<FileList>()
        try {
            val query = driveService.files().list()
            // This matches every folder the account can see, including trashed ones, and returns a
            // single page of the default size.
            query.setQ("mimeType = 'application/vnd.google-apps.folder'")
            completionSource.setResult(query.execute())
        } catch (e: Exception) {
            completionSource.setException(e)
        }
        return completionSource.task
    }

    fun uploadFile(name: String?, folderId: String, localFile: java.io.File?): Task<Void?> {
        val completionSource = TaskCompletionSource<Void?>()
        val fileMetadata = File().apply {
            setName(name)
            setParents(listOf(folderId))
        }

        // The content is always labelled with the SQLite MIME type, whatever the local file holds.
        val mediaContent = FileContent("application/vnd.sqlite3", localFile)

        try {
            driveService.files().create(fileMetadata, mediaContent).setFields("id").execute()
            completionSource.setResult(null)
        } catch (e: Exception) {
            completionSource.setException(e)
        }
        return completionSource.task
    }
}
