package app.medical

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "user_profile")
data class MyInformationModel(

    @PrimaryKey(autoGenerate = true) var id: Int,
    var mUserName: String?,
    var mUserProfilePic: String?,
    var mUserPhoneNumber: String?,
    var mDateOfBirth: Long,
    var mGender: String?,
    var mBloodGroup: String?,
    var mWeight: String?,
    var mHeight: String?,
    var mMedicalInsurance: String?,
    var mMedicalInsuranceID: String?,
    var mWeightUnitType: Int,
)
{

    @Ignore
    constructor(): this(0, "","","", 0L,"","","","","","",0)

}
