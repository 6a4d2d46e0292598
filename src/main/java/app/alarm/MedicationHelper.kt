/*
 * Turns stored medication records into display text, and sends the user either to the medication
 * detail screen or to the upgrade screen. The navigation methods read the medication count from
 * the Room database on the IO dispatcher. They then combine that count with
 * ReminderUtils.hasAnyPurchase to choose the screen. formatSchedule parses JSON held on a
 * Medication and joins an interval phrase with formatted times. formatDosage joins a number, a
 * unit and the instruction text; the unit is localized, or taken from the medicine shape through
 * the AppSettings option list.
 */
package app.alarm

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import app.common.CoroutineDispatchers
import app.medical.Medication
import app.history2.UnitFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.R
import selnerex.com.selnerex.activities.MedicationDetailScreen
import selnerex.com.selnerex.activities.UpgradeScreen
import selnerex.com.selnerex.roomdb.SelneRexRoomDB
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

object MedicationHelper {

    /**
     * Both DAO calls run one after the other on the IO dispatcher before any activity starts. They
     * run inside a scope created for this call alone, so nothing cancels it when the caller goes
     * away.
     */
    fun openMedicationDetail(context: Context, id: Int, isEditingFromDoctor: Boolean = false) {
        val roomDB = SelneRexRoomDB.getInstance(context)
        CoroutineScope(CoroutineDispatchers.dispatcher()).launch {
            val count = withContext(CoroutineDispatchers.ioDispatcher()) {
                roomDB.userInformationDao.getMedicationCount()
            }
            val result = withContext(CoroutineDispatchers.ioDispatcher()) {
                roomDB.userInformationDao.deleteMedicationById(id)
            }
            // The upgrade screen opens only with no purchase, a count above two, and a second DAO
            // result of zero or less. For example, count 3 with result 0 gives UpgradeScreen,
            // while count 2 opens the detail screen with the id and the flag.
            if (!ReminderUtils.hasAnyPurchase(context) && count > 2 && result <= 0) {
                context.startActivity(Intent(context, UpgradeScreen::class.java))
            } else {
                val intent = Intent(context, MedicationDetailScreen::class.java)
                intent.putExtra("extras_medicine_id", id)
                intent.putExtra("isEditingFromDoctor", isEditingFromDoctor)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Copies the current configuration with the locale set to English, so the every-hour text can
     * be matched whatever the device language is.
     */
    private fun getEnglishText(context: Context): String {
        val config = Configuration(context.resources.configuration)
        config.setLocale(Locale("en"))
        return context.createConfigurationContext(config).getText(R.string.recycler_adapter_text_every_hour)
            .toString()
    }

    /**
     * The limit here is two or more: count 2 without a purchase opens the upgrade screen, while
     * count 1 always reaches the detail screen.
     */
    fun checkUpgrade(context: Context, scope: CoroutineScope, medicalRoomDB: SelneRexRoomDB) {
        scope.launch(CoroutineDispatchers.dispatcher()) {
            val count = withContext(CoroutineDispatchers.ioDispatcher()) {
                medicalRoomDB.userInformationDao.getMedicationCount()
            }
            if (count >= 2) {
                if (ReminderUtils.hasAnyPurchase(context)) {
                    startDetailScreen(context)
                } else {
                    context.startActivity(
                        Intent(
                            context, UpgradeScreen::class.java
                        )
                    )
                }
            } else {
                startDetailScreen(context)
            }
        }
    }

    /**
     * Each multiple_timings entry is formatted as a time and joined with commas, after the phrase
     * for interval type 2, 3 or 4. Any other type leaves that phrase empty, so the result starts
     * with a space.
     */
    fun formatSchedule(context: Context, medication: Medication): String {
        val obj = JSONObject(medication.timingsArray!!)
        val json = obj.getJSONArray("multiple_timings")

        val timingStr = (0 until json.length()).joinToString(", ") { index ->
            formatTimingAt(json, context, index)
        }

        var intervalStr: String? = ""
        when (medication.medicineIntervalType) {

            //every hour
            2 -> {
                intervalStr =
                    context.getString(R.string.every_hour)
            }

            //every X day
            3 -> {
                try {
                    // everyXDays is passed both as the quantity that selects the plural form and
                    // as the format argument.
                    intervalStr = context.resources.getQuantityString(
                        R.plurals.plural_every_x_day,
                        medication.everyXDays,
                        medication.everyXDays
                    )
                } catch (exception: NumberFormatException) {
                    exception.printStackTrace()
                }
            }

            //for week days
            4 -> {
                intervalStr = formatWeekDays(context, medication)
            }
        }

        return "${intervalStr!!} $timingStr"
    }

    private fun formatTimingAt(json: JSONArray, context: Context, index: Int): CharSequence {
        return TimeFormatter.formatTime(json.getLong(index), context)
    }

    /**
     * Reads week_data as day numbers from 1 (Sunday) to 7 (Saturday), sorts them and puts their
     * names after the every_plural text. For example, [4, 2] gives Monday, Wednesday. Numbers
     * outside 1..7 become empty names, and malformed JSON returns an empty string.
     */
    private fun formatWeekDays(context: Context, medication: Medication): String {
        var stringDays = ""

        try {
            val jsonObject = JSONObject(medication.intervalValues!!)
            val jsonArray = jsonObject.getJSONArray("week_data")
            val days: ArrayList<Int> = ArrayList<Int>()
            for (i in 0 until jsonArray.length()) {
                days.add(jsonArray.getInt(i))
            }
            days.sort()

            stringDays += days.map { day: Int ->
                when (day) {
                    1 -> ((context.getString(R.string.week_sunday)))
                    2 -> ((context.getString(R.string.week_monday)))
                    3 -> ((context.getString(R.string.week_tuesday)))
                    4 -> ((context.getString(R.string.week_wednesday)))
                    5 -> ((context.getString(R.string.week_thursday)))
                    6 -> ((context.getString(R.string.week_friday)))
                    7 -> ((context.getString(R.string.week_saturday)))
                    else -> ""
                }
            }.joinToString(", ")
            return "${context.getString(R.string.every_plural)} $stringDays"
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return stringDays
    }

    fun formatDosage(context: Context, medication: Medication): String {
        val medicationRemarks = medication.medicineInstruction
        // The instruction is dropped when it equals the every-hour text in the current locale or
        // in English. A null instruction also becomes empty.
        var formattedRemarks: String =
            if (medicationRemarks == context.getString(R.string.recycler_adapter_text_every_hour) ||
                medicationRemarks == getEnglishText(context)
            ) ""
            else medicationRemarks ?: ""

        var formattedUnit = localizeUnit(context, medication.medicineDosageUnit)
        // With no stored unit, the shape id picks an option through indexOfItem and the count
        // picks its form: 2 gives unitPlural, while 1 or less gives unitSingular.
        if (formattedUnit.isNullOrEmpty()) {
            val shapeId = medication.medicineShape?.toInt()
            val options = AppSettings.createOptionItems(context)
            val unitFormat = options[indexOfItem(context, shapeId!!)] as UnitFormat

            formattedUnit = if (medication.medicineDosageCount > 1) {
                unitFormat.unitPlural
            } else {
                unitFormat.unitSingular
            }
        }
        return "${ReminderUtils.formatNumber(medication.medicineDosageCount)} $formattedUnit $formattedRemarks"
    }

    /**
     * The option list is rebuilt from AppSettings on each call, and every item is cast to
     * UnitFormat and matched on minValue.
     */
    fun indexOfItem(context: Context, shapeId: Int): Int {
        val index = AppSettings.createOptionItems(context)
            .indexOfFirst { (it as UnitFormat).minValue == shapeId }
        // Falls back to the first option when no option matches
        return if (index != -1) index else 0
    }


    /**
     * Only the exact localized singular strings are replaced, each by its plural, whatever the
     * dosage count; any other value, including null, comes back unchanged.
     */
    fun localizeUnit(context: Context, unit: String?): String? {
        val milligram = context.getString(R.string.milligram)
        val microgram = context.getString(R.string.microgram)
        val milligrams = context.getString(R.string.milligrams)
        val micrograms = context.getString(R.string.micrograms)

        return when (unit) {
            milligram -> milligrams
            microgram -> micrograms
            else -> unit
        }
    }

    /**
     * Starts the detail screen with no extras, so neither a medicine id nor an editing flag is
     * passed.
     */
    fun startDetailScreen(context: Context) {
        context.startActivity(Intent(context, MedicationDetailScreen::class.java))
    }
}
