/*
 * Reads a binary version stored as an int count followed by that many big-endian ints, and checks
 * it against one fixed latest version.
 */
package metadata

import java.io.DataInputStream
import java.io.InputStream
import kotlin.metadata.internal.metadata.deserialization.BinaryVersion

class MetadataVersion(vararg numbers: Int) : BinaryVersion(*numbers) {

    override fun isCompatibleWithCurrentCompilerVersion(): Boolean {
        return isCompatibleTo(latestVersion)
    }

    companion object {

        val latestVersion = MetadataVersion(1, 0, 7)

        val unknownVersion = MetadataVersion()

        fun read(stream: InputStream): MetadataVersion {
            val input = DataInputStream(stream)
            // A count of zero or below gives an empty range and so an empty version.
            val size = input.readInt()
            val numbers = (1..size).map { input.readInt() }.toIntArray()
            return MetadataVersion(*numbers)
        }
    }
}
