/*
 * Robolectric test that arms three doses through BackgroundHost plus one extra medicine. It then
 * checks every scheduled alarm by request code and trigger time, and checks that cancelling
 * removes only the cancelled alarms.
 */
package app.alarm

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import selnerex.com.selnerex.BackgroundHost

@RunWith(RobolectricTestRunner::class)
class AlarmRulesTest {
    private val context = BackgroundHost.context
    private val day = 86_400_000L

    @After
    fun end() = BackgroundHost.stop()

    /** Request codes "index+111, medicine id" and "index+121, medicine id, weekday" and the interval types: daily, every X days, week days; cancelling by the same codes. */
    @Test
    fun requestCodesAndIntervalTypes(): Unit = runBlocking {
        val db = BackgroundHost.start()
        val past = System.currentTimeMillis() - 3_600_000L
        val soon = System.currentTimeMillis() + 60_000L
        val daily = BackgroundHost.armDose(db, past, 2)
        val everyTwo = BackgroundHost.armDose(db, past, 3)
        val weekly = BackgroundHost.armDose(db, soon, 4)
        // A daily medicine whose id is the weekly one's id followed by a weekday keeps its own alarm
        val twin = "${weekly}2".toInt()
        db.userInformationDao.insertMedication(db.userInformationDao.getMedicationById(daily)!!.copy(id = twin))
        ReminderUtils.scheduleMedication(context, db.userInformationDao.getMedicationById(twin)!!, arrayListOf(past), arrayListOf())
        // Maps each pending intent's request code to its trigger time; duplicate codes would
        // collapse into one entry and fail the key-set check.
        val alarms = BackgroundHost.alarms().associate { shadowOf(it.operation).requestCode to it.triggerAtTime }

        // past is an hour ago, so the daily dose is expected exactly one day later.
        assertEquals(past + day, alarms["111$daily".toInt()])
        assertEquals(past + 2 * day, alarms["111$everyTwo".toInt()])
        val week = (1..7).map { "121$weekly$it".toInt() }
        assertEquals(week.toSet() + setOf("111$daily".toInt(), "111$everyTwo".toInt(), "111$twin".toInt()), alarms.keys)
        // Each weekly alarm is a whole number of days after soon, and the sorted offsets 0 to 6
        // days show one alarm per weekday.
        week.forEach { assertEquals(0L, (alarms[it]!! - soon) % day) }
        assertEquals(listOf(0L, day, 2 * day, 3 * day, 4 * day, 5 * day, 6 * day), week.map { alarms[it]!! - soon }.sorted())

        AlarmScheduler.cancelAlarms(context, daily, arrayListOf(past))
        AlarmScheduler.cancelWeeklyAlarms(context, weekly, arrayListOf(soon), arrayListOf(1, 2, 3, 4, 5, 6, 7))
        // After cancelling the daily alarm and all seven weekly codes, only the every-two-days
        // alarm and the twin's alarm remain.
        assertEquals(setOf("111$everyTwo".toInt(), "111$twin".toInt()), BackgroundHost.alarms().map { shadowOf(it.operation).requestCode }.toSet())
    }
}
