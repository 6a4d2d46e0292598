package app.backup

import app.history2.FileMetadata
import com.google.api.client.util.DateTime

/**
 * Orders backups newest first by their RFC 3339 date.
 */
internal class DriveFileComparator : Comparator<FileMetadata> {

    override fun compare(first: FileMetadata, second: FileMetadata): Int {
        return DateTime.parseRfc3339(second.modifiedDate).value
            .compareTo(DateTime.parseRfc3339(first.modifiedDate).value)
    }
}
