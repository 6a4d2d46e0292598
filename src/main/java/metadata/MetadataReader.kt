package metadata

import C4.g_2
import v4.m_2
import java.io.InputStream

fun InputStream.readMetadata(): Pair<m_2?, MetadataVersion> {
    // Closes the stream on every path; parsing continues after the version ints, and a false h()
    // yields null.
    return use { metadata ->
        val version = MetadataVersion.read(metadata)

        val parsed = when {
            version.h() -> {
                val registry = g_2.d().apply {
                    MetadataExtensions.registerAll(this)
                }
                m_2.R(metadata, registry)
            }
            else -> null
        }

        parsed to version
    }
}
