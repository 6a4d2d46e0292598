/*
 * Reads the profile's weight text, cuts it at its first space and passes what is left to the
 * screen, switching to the dispatcher from CoroutineDispatchers for that call. Unit type 1 on the
 * profile, or 3 on the first record from doseDao.getAllInformation, goes to showLoadedText, while
 * 2 or 4 on that record goes to showFallbackText.
 */
package selnerex.com.selnerex.activities

import app.common.CoroutineDispatchers
import app.medical.UserProfile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal class MyInformationScreenSaveCoroutine(
    private val profile: UserProfile,
    private val screen: MyInformationScreen
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val weightRaw: String = profile.weight ?: return

        // Drop everything from the first space to the end
        var digits: String = weightRaw.replace(Regex(" .+$"), "")
        // A weight that is blank or "0" after trimming ends the call, and the screen is not
        // touched.
        if (weightRaw.trim { it <= ' ' } == "") {
            return
        } else if (weightRaw.trim { it <= ' ' } == "0") {
            return
        }

        if (profile.weightUnitType == 1) {
            withContext(CoroutineDispatchers.dispatcher()) {
                screen.showLoadedText(digits)
            }
        } else if (screen.medicalRoomDB.doseDao.getAllInformation()[0].weightUnitType == 3) {
            withContext(CoroutineDispatchers.dispatcher()) {
                screen.showLoadedText(digits)
            }
        } else if (screen.medicalRoomDB.doseDao.getAllInformation()[0].weightUnitType == 2) {
            withContext(CoroutineDispatchers.dispatcher()) {
                screen.showFallbackText(digits)
            }
        } else if (screen.medicalRoomDB.doseDao.getAllInformation()[0].weightUnitType == 4) {
            withContext(CoroutineDispatchers.dispatcher()) {
                screen.showFallbackText(digits)
            }
        }
    }
}
