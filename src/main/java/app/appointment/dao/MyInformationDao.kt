package app.appointment.dao

import app.medical.UserProfile

/**
 * 为表 `myinformation` 提供数据访问方法的 DAO。
 *
 */
interface MyInformationDao {
    // Each method is a suspend function; the implementation takes the Continuation and returns
    // Object.
    suspend fun saveInformation(userProfile: UserProfile)

    suspend fun getInformation(): UserProfile?

    suspend fun getInformationCount(): Int

    suspend fun getAllInformation(): List<UserProfile>

    suspend fun updateInformation(userProfile: UserProfile)
}
