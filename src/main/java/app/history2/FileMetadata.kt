/*
 * Holds a file's id, name and modified date, all as strings.
 */
package app.history2

class FileMetadata(
    val fileId: String,
    val fileName: String,
    val modifiedDate: String
)
