/*
 * Wraps a Kotlin metadata type table and returns its types by index, rebuilding those from
 * firstNullable onward as nullable; with firstNullable 2, for example, index 2 and every later
 * index come back nullable.
 */
package app.metadata

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Type as ProtoType
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.TypeTable as ProtoTypeTable

class TypeTable(typeTable: ProtoTypeTable) {
    private val types: List<ProtoType> = run {
        val originalTypes = typeTable.typeList
        if (typeTable.hasFirstNullable()) {
            val firstNonOptional = typeTable.firstNullable
            // Types from this index onward are rebuilt as nullable.
            originalTypes.mapIndexed { i, t ->
                if (i >= firstNonOptional) t.toBuilder().setNullable(true).build() else t
            }
        } else {
            originalTypes
        }
    }

    /**
     * An index outside the list throws IndexOutOfBoundsException.
     */
    fun getType(i: Int): ProtoType = types[i]
}
