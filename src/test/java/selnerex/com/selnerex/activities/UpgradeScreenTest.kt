/*
 * Drives the upgrade screen and the free-tier limits through real activities under Robolectric.
 * Each test reaches the screen as a user would: the app is launched and the started intent is
 * opened as an activity. Prices come from the buttons' defaults when there is no store. Otherwise
 * they come from ProductDetails objects built by reflection and passed through BillingManager's
 * private handleProductDetails. Purchase state is read back through ReminderUtils.
 */
package selnerex.com.selnerex.activities

import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.alarm.ReminderUtils
import app.billing.BillingManager
import app.medical.Appointment
import app.medical.Doctor
import app.medical.Medication
import com.android.billingclient.api.ProductDetails
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import selnerex.com.selnerex.AppStart
import selnerex.com.selnerex.MyApplication
import selnerex.com.selnerex.R
import selnerex.com.selnerex.Steps
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

@RunWith(RobolectricTestRunner::class)
class UpgradeScreenTest {

    /**
     * The drawer tap must start exactly one intent; single() fails otherwise, and Steps.open turns
     * that intent into the running activity.
     */
    private fun upgradeFromDrawer(): UpgradeScreen {
        val main = AppStart.launch()
        Steps.drawer(main, R.id.menu_upgrade)
        return Steps.open(Steps.started(main).single()) as UpgradeScreen
    }

    /** Plans pager and prices show; buying finds no store and the app stays unpaid with its dialog. */
    @Test
    fun buyFindsNoStoreAndStaysUnpaid() {
        Steps.online()
        val upgrade = upgradeFromDrawer()
        // With no store, the buttons show these fixed prices with their /month and /year suffixes.
        assertEquals("\$3.99 /month", upgrade.binding.buttonOne.text.toString())
        assertEquals("\$29.99 /year", upgrade.binding.buttonTwo.text.toString())
        val pager = upgrade.findViewById<ViewPager2>(R.id.viewPager)
        upgrade.findViewById<View>(R.id.nextButton).performClick()
        // One tap on next moves the pager from page 0 to page 1.
        assertEquals(1, pager.currentItem)

        upgrade.binding.buttonOne.performClick()
        Steps.settle(300)
        // This takes the latest dialog shown anywhere, so the settle above must give the purchase
        // attempt time to show its dialog first.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(upgrade.getString(R.string.play_store_unavailable),
            dialog.findViewById<TextView>(android.R.id.message).text.toString())
        // Both purchase checks stay false after the failed buy.
        assertFalse(ReminderUtils.hasAnyPurchase(upgrade))
        assertFalse(ReminderUtils.isAdFree(upgrade))
    }

    /** With no store the start's restore finds nothing and clears a stale subscription flag. */
    @Test
    fun startRestoresNothing() {
        // The flag is set through the application's prefs_ before launch, so the start-up restore
        // has a stale true value to clear.
        val prefs = (RuntimeEnvironment.getApplication() as MyApplication).prefs_!!
        prefs.putBoolean("is_premium_monthly_available", true)
        val main = AppStart.launch()
        assertTrue(main is MainActivity)
        assertFalse(ReminderUtils.hasAnyPurchase(main))
    }

    /**
     * Builds a ProductDetails from a JSON subscription through its private String constructor,
     * with one base plan and one pricing phase. formattedPrice is the text shown on the buttons.
     * priceAmountMicros counts millionths of a currency unit, so 4_490_000 is 4.49.
     */
    private fun plan(id: String, price: String, micros: Long) = ProductDetails::class.java
        .getDeclaredConstructor(String::class.java).apply { isAccessible = true }
        .newInstance("""{"productId":"$id","type":"subs","title":"$id","name":"$id","description":"",
            "subscriptionOfferDetails":[{"basePlanId":"$id","offerIdToken":"t-$id","offerTags":[],"pricingPhases":
            [{"formattedPrice":"$price","priceAmountMicros":$micros,"priceCurrencyCode":"USD","billingPeriod":"P1M",
            "billingCycleCount":0,"recurrenceMode":1}]}]}""")

    /** The store's prices, in either order, put the cheaper plan on the monthly button. */
    @Test
    fun cheaperPriceGoesToMonthlyButton() {
        val upgrade = upgradeFromDrawer()
        // handleProductDetails is private; it is invoked below with the BillingManager object
        // itself as receiver.
        val show = BillingManager::class.java.getDeclaredMethod("handleProductDetails", List::class.java)
            .apply { isAccessible = true }
        val monthly = plan("monthly", "$4.49", 4_490_000)
        val annual = plan("annual", "$35.99", 35_990_000)
        // Both orders are fed so that the result cannot depend on list position. For [monthly,
        // annual] cheaperIndex must point at 0, for [annual, monthly] at 1, and either way the
        // 4.49 plan lands on buttonOne.
        for (products in listOf(listOf(monthly, annual), listOf(annual, monthly))) {
            show.invoke(BillingManager, products)
            Steps.settle(100)
            assertEquals("\$4.49 /month", upgrade.binding.buttonOne.text.toString())
            assertEquals("\$35.99 /year", upgrade.binding.buttonTwo.text.toString())
            assertEquals(monthly, products[BillingManager.cheaperIndex])
        }
    }

    /** With 2 medications, 2 appointments and 2 doctors stored, each list's add opens UpgradeScreen. */
    @Test
    fun freeTierPastTwoOpensUpgrade() {
        // Two of each record are written straight into the Room database before launch; that count
        // must already send every add button to UpgradeScreen.
        val db = SelneRexRoomDB.getInstance(RuntimeEnvironment.getApplication())
        // One day in milliseconds; end dates and appointment times are placed whole days after
        // now, so none has passed.
        val day = 86_400_000L
        val now = System.currentTimeMillis()
        runBlocking {
            for (i in 1..2) {
                db.userInformationDao.insertMedication(Medication().also {
                    it.medicineName = "Med $i"; it.medicineDosageCount = 1f; it.medicineDosageUnit = "mg"
                    it.medicineShape = "0"; it.medicineEndDate = now + 10 * day
                    // timingsArray holds dose times as JSON under multiple_timings, here a single
                    // time equal to now.
                    it.timingsArray = "{\"multiple_timings\":[$now]}"
                })
                db.appointmentDao.insertAppointmentEntity(
                    Appointment("Dr $i", "", now + i * day, "", "", now + i * day, 0, 0, "", "", 0L, null))
                db.historyDao.insertDoctor(Doctor(0, "Dr $i", "", "", "", ""))
            }
        }
        val main = AppStart.launch()
        // The same main activity is reused for each tile, so opened.single() needs Steps.started
        // to return only intents started since its last call.
        for (tile in listOf(R.id.medicationsButton, R.id.appointmentsButton, R.id.doctorsButton)) {
            main.findViewById<View>(tile).performClick()
            var opened = emptyList<android.content.Intent>()
            // Steps.until repeats the lambda until it returns true; the assignment inside keeps
            // the non-empty list for use below.
            Steps.until { opened = Steps.started(main); opened.isNotEmpty() }
            val list = Steps.open(opened.single())
            // The add control differs by screen: btnAdd on DoctorsActivity, actionButton on
            // MedicationListScreen, and the actionButton id looked up on any other list.
            val add = when (list) {
                is DoctorsActivity -> list.binding.btnAdd
                is MedicationListScreen -> list.binding.actionButton
                else -> list.findViewById(R.id.actionButton)
            }
            add.performClick()
            Steps.until { opened = Steps.started(list); opened.isNotEmpty() }
            // The add tap must start exactly one activity, and it must be UpgradeScreen.
            assertEquals(UpgradeScreen::class.java.name, opened.single().component!!.className)
        }
    }
}
