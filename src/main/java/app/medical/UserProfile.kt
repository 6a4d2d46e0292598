/*
 * Room row of table user_profile holding a user's name, picture, phone, birth date as a Long, body
 * measures and insurance details.
 */
package app.medical

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "user_profile")
data class UserProfile(

    @PrimaryKey(autoGenerate = true) var id: Int,
    var userName: String?,
    var userProfilePic: String?,
    var userPhoneNumber: String?,
    var dateOfBirth: Long,
    var gender: String?,
    var bloodGroup: String?,
    var weight: String?,
    var height: String?,
    var medicalInsurance: String?,
    var medicalInsuranceId: String?,
    var weightUnitType: Int,
)
{

    /**
     * Room ignores this constructor; its id of 0 lets autoGenerate assign the key on insert.
     */
    @Ignore
    constructor(): this(0, "","","", 0L,"","","","","","",0)

}
