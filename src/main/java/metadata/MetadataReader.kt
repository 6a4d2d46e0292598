package metadata

import kotlin.metadata.internal.metadata.ProtoBuf
import kotlin.metadata.internal.metadata.builtins.BuiltInsProtoBuf
import kotlin.metadata.internal.protobuf.ExtensionRegistryLite
import java.io.InputStream

fun InputStream.readMetadata(): Pair<ProtoBuf.PackageFragment?, MetadataVersion> {
    // Closes the stream on every path; parsing continues after the version ints, and an
    // incompatible version yields null.
    return use { metadata ->
        val version = MetadataVersion.read(metadata)

        val parsed = when {
            version.isCompatibleWithCurrentCompilerVersion() -> {
                val registry = ExtensionRegistryLite.newInstance().apply {
                    BuiltInsProtoBuf.registerAllExtensions(this)
                }
                ProtoBuf.PackageFragment.parseFrom(metadata, registry)
            }
            else -> null
        }

        parsed to version
    }
}
