package app.metadata

import v4.ProtoType
import v4.ProtoTypeTable

class TypeTable(typeTable: ProtoTypeTable) {
    /**
     * Built once at construction, so getType always returns the adjusted entry.
     */
    private val types: List<ProtoType> = run {
        val originalTypes = typeTable.typeList
        if (typeTable.hasFirstNonOptionalType()) {
            val firstNonOptional = typeTable.firstNonOptionalType
            // Types from this index onward are rebuilt as nullable.
            originalTypes.mapIndexed { i, t ->
                if (i >= firstNonOptional) t.toBuilder().setNullable(true).build() else t
            }
        } else {
            originalTypes
        }
    }

    /**
     * An index outside the table throws IndexOutOfBoundsException.
     */
    fun getType(i: Int): ProtoType = types[i]
}
