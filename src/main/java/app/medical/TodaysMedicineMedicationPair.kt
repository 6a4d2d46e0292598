/*
 * Room query result pairing a TodaysMedicine row with the Medication whose id equals its
 * medicationId.
 */
package app.medical

import androidx.room.Embedded
import androidx.room.Relation

data class TodaysMedicineMedicationPair(
    @Embedded val todaysMedicine: TodaysMedicine,
    @Relation(
        parentColumn = "medicationId",
        entityColumn = "id"
    )
    val medication: Medication
)
