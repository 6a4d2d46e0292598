/*
 * Wraps the version requirements from Kotlin metadata; the private constructor means new instances
 * come only from fromTable or empty.
 */
package app.metadata

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.VersionRequirement as ProtoVersionRequirement
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.VersionRequirementTable as ProtoVersionRequirementTable

class VersionRequirementTable private constructor(
    private val requirements: List<ProtoVersionRequirement>,
) {
    companion object {
        private val EMPTY: VersionRequirementTable = VersionRequirementTable(emptyList())

        fun fromTable(table: ProtoVersionRequirementTable): VersionRequirementTable =
            when {
                // A table with no requirements maps to the shared EMPTY instance, so empty tables
                // never allocate a new object.
                table.requirementCount == 0 -> empty()
                else -> VersionRequirementTable(table.requirementList)
            }

        fun empty(): VersionRequirementTable = EMPTY
    }
}
