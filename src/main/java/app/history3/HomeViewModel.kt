/*
 * Loads the home screen's appointment and medication lists and keeps device reminders in step with
 * a purchase state. start checks ReminderUtils.hasAnyPurchase and picks one of two loaders. Each
 * loader runs on the IO dispatcher, stores two Room LiveData queries in the source fields, then on
 * the main thread observes them with the caller's owner and copies every emission into the public
 * MutableLiveData. Both loaders share two EncryptedPrefs flags, isSubscriptionExpire and
 * isReSubscription, so that reminders are rescheduled once when the state changes. Call
 * removeObservers before calling start again with the same owner.
 */
package app.history3

import android.content.Context
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.alarm.ReminderUtils
import app.common.CoroutineDispatchers
import app.common.EncryptedPrefs
import app.medical.Appointment
import app.medical.TodaysMedicineMedicationPair
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

class HomeViewModel(
    private val medicalRoomDB: SelneRexRoomDB,
    private val storeData: EncryptedPrefs,
) : ViewModel() {
    /**
     * Set only from the source observers, so always on the main thread; the UI observes these
     * rather than the sources.
     */
    val medicationsData = MutableLiveData<List<TodaysMedicineMedicationPair>>()
    val appointmentsData = MutableLiveData<List<Appointment>>()

    /**
     * Written on the IO dispatcher and read on main; each start replaces them, and an earlier
     * source stays observed until removeObservers runs.
     */
    private var appointmentsSource: LiveData<List<Appointment>>? = null
    private var medicationsSource: LiveData<List<TodaysMedicineMedicationPair>>? = null

    override fun onCleared() {
        super.onCleared()
        appointmentsSource = null
        medicationsSource = null
    }

    fun start(context: Context, lifecycleOwner: LifecycleOwner) {
        if (ReminderUtils.hasAnyPurchase(context)) {
            loadMedications(context, lifecycleOwner)
        } else {
            loadAppointments(context, lifecycleOwner)
        }
    }

    fun removeObservers(lifecycleOwner: LifecycleOwner) {
        appointmentsData.removeObservers(lifecycleOwner)
        medicationsData.removeObservers(lifecycleOwner)
        appointmentsSource?.removeObservers(lifecycleOwner)
        medicationsSource?.removeObservers(lifecycleOwner)
        appointmentsSource = null
        medicationsSource = null
    }

    private fun loadMedications(context: Context, owner: LifecycleOwner) {
        viewModelScope.launch(CoroutineDispatchers.io) {
            // Setting this true lets the next loadAppointments run that finds more than two items
            // reschedule once.
            storeData.putBoolean("isSubscriptionExpire", true)
            appointmentsSource = medicalRoomDB.appointmentDao.getAppointmentsForNextSevenDays()
            medicationsSource = medicalRoomDB.appointmentQueueDao.getMedicinesBetweenLive()

            // LiveData.observe must be called on the main thread.
            withContext(CoroutineDispatchers.main) {
                observeUpdates(owner)
            }

            // Rescheduling here happens only when loadAppointments left the flag set; the flag is
            // cleared first so the work runs once.
            val isReSubscription = storeData.getBoolean("isReSubscription", false)
            if (!isReSubscription) return@launch

            storeData.putBoolean("isReSubscription", false)
            val medications = medicalRoomDB.userInformationDao.getAllMedicationsSync()
            val appointmentQueues = medicalRoomDB.appointmentQueueDao.getMedicinesBetween()
            val nexSevenDaysAppointmentsList = medicalRoomDB.appointmentDao.getAppointmentsForNextSevenDaysMutableList()
            ReminderUtils.rescheduleAll(appointmentQueues, nexSevenDaysAppointmentsList, context)
            ReminderUtils.scheduleMedications(context, medicalRoomDB, medications, appointmentQueues)
        }
    }

    private fun loadAppointments(context: Context, owner: LifecycleOwner) {
        viewModelScope.launch(CoroutineDispatchers.io) {
            appointmentsSource = medicalRoomDB.appointmentDao.getTodaysFreeAppointment()
            medicationsSource = medicalRoomDB.appointmentQueueDao.getActiveMedicinesLive()

            withContext(CoroutineDispatchers.main) {
                observeUpdates(owner)
            }

            val localMedications = medicalRoomDB.userInformationDao.getMedicationCount()
            // For example, 3 medications gives true, while 2 medications and 2 appointments gives
            // false, since each count must exceed two.
            val isReSubscribe = localMedications > 2 ||
                medicalRoomDB.appointmentDao.getAppointmentCount() > 2

            val appointmentQueues = medicalRoomDB.appointmentQueueDao.getActiveMedicines()
            val todaysFreeAppointmentList = medicalRoomDB.appointmentDao.getTodaysFreeAppointmentMutableList()

            if (isReSubscribe) {
                storeData.putBoolean("isReSubscription", true)
                // Defaults to true when never written, so the first such run reschedules; clearing
                // it stops repeats until loadMedications sets it again.
                val isSubscriptionExpire = storeData.getBoolean("isSubscriptionExpire", true)
                if (isSubscriptionExpire) {
                    storeData.putBoolean("isSubscriptionExpire", false)
                    ReminderUtils.rescheduleAll(appointmentQueues, todaysFreeAppointmentList, context)
                }
            } else {
                // A flag left by an earlier run with more than two items is cleared here, and
                // reminders are rescheduled for the smaller set.
                val isReSubscription = storeData.getBoolean("isReSubscription", false)
                if (isReSubscription) {
                    storeData.putBoolean("isReSubscription", false)
                    ReminderUtils.rescheduleAll(appointmentQueues, todaysFreeAppointmentList, context)
                }
            }
        }
    }

    private fun observeUpdates(owner: LifecycleOwner) {
        appointmentsSource?.observe(owner) { updateAppointmentsUi(it) }
        medicationsSource?.observe(owner) { updateMedicationsUi(it) }
    }

    private fun updateAppointmentsUi(list: List<Appointment>) {
        Log.d("HomeScreen", "updateUI:  appointments ${list.joinToString(",")}")
        appointmentsData.value = list
    }

    private fun updateMedicationsUi(list: List<TodaysMedicineMedicationPair>) {
        Log.d("HomeScreen", "updateUI:  medications ${list.joinToString(",")}")
        medicationsData.value = list
    }
}
