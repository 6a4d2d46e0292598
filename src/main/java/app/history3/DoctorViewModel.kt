/*
 * Holds two database queries for one doctor, both started once when the ViewModel is built.
 */
package app.history3

import androidx.lifecycle.ViewModel
import app.medical.Doctor
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

class DoctorViewModel(
    selneRexRoomDB: SelneRexRoomDB,
    doctor: Doctor
) : ViewModel() {
    val doctorAppointments = selneRexRoomDB.appointmentDao.getUpComingAppointmentsByDoctorId(doctor.doctorId)
    /**
     * Throws if the doctor has no name, so construction fails.
     */
    val doctorRecords = selneRexRoomDB.medicationDao.getAppointmentsHistoryByName(doctor.doctorName!!)
}
