/*
 * Holds one history entry for a medication event: name, type, date, time, quantity, quantity type,
 * action, note, group date, dosage unit and key, with value equality, a matching hash and a
 * readable string. The no-argument constructor fills every field with an empty or zero default.
 */
package app.medical

/**
 * historyKey is the only nullable non-string field, and historyId is the only read-only one.
 */
class History(val historyId: Int, var historyName: String?, var historyType: Int, var historyDate: Long, var historyTime: Long, var historyMedQuantity: Float, var historyMedQuantityType: Int, var historyMedAction: Int, var historyInstructionOrNote: String?, var historyGroupDate: String?,
              var historyDosageUnit: String?, var historyKey: Long?) {

    /**
     * Defaults are empty strings rather than null, zeros for the numbers and 0L for historyKey. So
     * a default instance has a non-null key and equals any other default instance.
     */
    constructor() : this(0, "", 0, 0L, 0L, 0f, 0, 0, "", "", "", 0L)

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is History) return false

        val history = o

        if (historyId != history.historyId) return false
        if (historyName != history.historyName) return false
        if (historyType != history.historyType) return false
        if (historyDate != history.historyDate) return false
        if (historyTime != history.historyTime) return false
        // Calling compareTo on Float follows Float.compare rules: NaN equals NaN, and 0.0 differs
        // from -0.0. These rules match the bit-based Float hashCode used below.
        if (historyMedQuantity.compareTo(history.historyMedQuantity) != 0) return false
        if (historyMedQuantityType != history.historyMedQuantityType) return false
        if (historyMedAction != history.historyMedAction) return false
        if (historyInstructionOrNote != history.historyInstructionOrNote) return false
        if (historyGroupDate != history.historyGroupDate) return false
        if (historyDosageUnit != history.historyDosageUnit) return false
        // A null historyKey equals only another null, and a null key does not equal 0L.
        return if (historyKey != history.historyKey) false else true
    }

    /**
     * Covers the same twelve fields as equals, in order, with the multiplier 31 and 0 for each
     * null. This keeps equal entries hashing alike.
     */
    override fun hashCode(): Int {
        var result = historyId
        result = 31 * result + (historyName?.hashCode() ?: 0)
        result = 31 * result + historyType.hashCode()
        result = 31 * result + historyDate.hashCode()
        result = 31 * result + historyTime.hashCode()
        result = 31 * result + historyMedQuantity.hashCode()
        result = 31 * result + historyMedQuantityType.hashCode()
        result = 31 * result + historyMedAction.hashCode()
        result = 31 * result + (historyInstructionOrNote?.hashCode() ?: 0)
        result = 31 * result + (historyGroupDate?.hashCode() ?: 0)
        result = 31 * result + (historyDosageUnit?.hashCode() ?: 0)
        result = 31 * result + (historyKey?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "History(id=$historyId, historyName=$historyName, historyType=$historyType, historyDate=$historyDate, historyTime=$historyTime, historyMedQuantity=$historyMedQuantity, historyMedQuantityType=$historyMedQuantityType, historyMedAction=$historyMedAction, historyInstructionOrNote=$historyInstructionOrNote, historyGroupDate=$historyGroupDate, historyDosageUnit=$historyDosageUnit, historyKey=$historyKey)"
    }
}
