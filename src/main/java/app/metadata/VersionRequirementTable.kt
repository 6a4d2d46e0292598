package app.metadata

import v4.ProtoVersionRequirement
import v4.ProtoVersionRequirementTable

/**
 * Instances come only from fromTable or empty().
 */
class VersionRequirementTable private constructor(
    private val requirements: List<ProtoVersionRequirement>,
) {
    companion object {
        private val EMPTY: VersionRequirementTable = VersionRequirementTable(emptyList())

        fun fromTable(table: ProtoVersionRequirementTable): VersionRequirementTable =
            when {
                // Every empty table shares the single EMPTY instance instead of allocating a new
                // one.
                table.requirementCount == 0 -> empty()
                else -> VersionRequirementTable(table.requirementList)
            }

        fun empty(): VersionRequirementTable = EMPTY
    }
}
