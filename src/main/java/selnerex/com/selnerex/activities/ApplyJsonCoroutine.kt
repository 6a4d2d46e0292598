/*
 * Hands the JSON array to the screen's checkWeekDaysFromArray when invoked.
 */
package selnerex.com.selnerex.activities

import org.json.JSONArray

class ApplyJsonCoroutine(private val screen: MedicationDetailScreen, private val array: JSONArray) {
    suspend operator fun invoke() {
        screen.checkWeekDaysFromArray(array)
    }
}
