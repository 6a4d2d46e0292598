package metadata

import java.io.DataInputStream
import java.io.InputStream
import app.metadata.a_2

class MetadataVersion(vararg numbers: Int) : a_2(*numbers) {

    override fun h(): Boolean {
        return f(latestVersion)
    }

    companion object {

        val latestVersion = MetadataVersion(1, 0, 7)

        val unknownVersion = MetadataVersion()

        /**
         * Reads a count, then that many ints; a count of zero or less gives an empty version.
         */
        fun read(stream: InputStream): MetadataVersion {
            val input = DataInputStream(stream)
            val size = input.readInt()
            val numbers = (1..size).map { input.readInt() }.toIntArray()
            return MetadataVersion(*numbers)
        }
    }
}
