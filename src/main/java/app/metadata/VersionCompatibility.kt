/*
 * Accepts metadata versions 1.4 and later: 1.3 fails, while 1.4 and 2.0 pass.
 */
package app.metadata

import kotlin.reflect.jvm.internal.impl.metadata.deserialization.BinaryVersion as Version

fun isCompatible(version: Version): Boolean =
    isAtLeast(version)

fun isAtLeast(version: Version): Boolean =
    (version.major == 1 && version.minor >= 4) || version.major > 1
