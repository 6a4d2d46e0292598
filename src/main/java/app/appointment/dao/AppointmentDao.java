package app.appointment.dao;

import androidx.lifecycle.LiveData;

import app.alarm.ReminderUtils;
import app.coroutines.Continuation;
import app.medical.Appointment;

/**
 * Methods taking a Continuation return their result as Object. The LiveData methods return an
 * observable query instead.
 */
public interface AppointmentDao {

    Object insertAppointmentEntity(Appointment appointment, Continuation $completion);

    Object updateAppointment(Appointment appointment, Continuation $completion);

    Object getAppointmentsByDate(long startOfDay, Continuation $completion);

    LiveData getTodaysFreeAppointment(long startOfDay, long endOfDay);

    LiveData getAppointmentsForNextSevenDays(long startDate, long endDate);

    Object getTodaysFreeAppointmentMutableList(long startOfDay, long endOfDay, Continuation $completion);

    Object getAppointmentsForNextSevenDaysMutableList(long startDate, long endDate, Continuation $completion);

    Object getAppointmentById(long Id, Continuation $completion);

    Object getAppointmentsByType(String type, Continuation $completion);

    Object getAllAppointments(Continuation $completion);

    Object getAppointmentsByDoctorId(int doctorId, Continuation $completion);

    LiveData getUpComingAppointmentsByDoctorId(int doctorId, long currentTime);

    Object deleteAppointment(int appointmentId, Continuation $completion);

    Object deleteAppointmentsByDoctorId(int doctorId, Continuation $completion);

    Object deleteAllAppointments(Continuation $completion);

    Object updateAppointmentStatus(int appointmentId, int status, Continuation $completion);

    Object getNextAppointment(Continuation $completion);

    Object getAppointmentCount(Continuation $completion);

    Object insertAppointmentDetails(int doctorId, String time, String dateTime, String description, Continuation $completion);

    /**
     * Helpers that fill in default arguments selected by the bits of {@code mask}.
     */
    public abstract class AppointmentDaoDefaults {
        /**
         * Any non-null handler throws. Mask bit 1 replaces startDate with today at 00:00, and bit
         * 2 replaces endDate with getDefaultEndTime(). For example, a mask of 3 replaces both.
         */
        public static LiveData getAppointmentsForNextSevenDays(AppointmentDao appointmentDao, long startDate, long endDate, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getAppointmentsForNextSevenDays");
            }
            long start = (mask & 1) != 0 ? ReminderUtils.INSTANCE.getTodayAt(0, 0) : startDate;
            if ((mask & 2) != 0) {
                endDate = ReminderUtils.INSTANCE.getDefaultEndTime();
            }
            return appointmentDao.getAppointmentsForNextSevenDays(start, endDate);
        }

        /**
         * Same mask rules as getAppointmentsForNextSevenDays. The continuation is passed through
         * untouched.
         */
        public static Object getAppointmentsForNextSevenDaysMutableList(AppointmentDao appointmentDao, long startDate, long endDate, Continuation continuation, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getAppointmentsForNextSevenDaysMutableList");
            }
            long start = (mask & 1) != 0 ? ReminderUtils.INSTANCE.getTodayAt(0, 0) : startDate;
            if ((mask & 2) != 0) {
                endDate = ReminderUtils.INSTANCE.getDefaultEndTime();
            }
            return appointmentDao.getAppointmentsForNextSevenDaysMutableList(start, endDate, continuation);
        }

        /**
         * Bit 1 defaults startOfDay to today at 00:00, and bit 2 defaults endOfDay to
         * getDefaultEndTime(), even though the parameter names suggest a single day.
         */
        public static LiveData getTodaysFreeAppointment(AppointmentDao appointmentDao, long startOfDay, long endOfDay, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getTodaysFreeAppointment");
            }
            long start = (mask & 1) != 0 ? ReminderUtils.INSTANCE.getTodayAt(0, 0) : startOfDay;
            if ((mask & 2) != 0) {
                endOfDay = ReminderUtils.INSTANCE.getDefaultEndTime();
            }
            return appointmentDao.getTodaysFreeAppointment(start, endOfDay);
        }

        /**
         * Same defaults as getTodaysFreeAppointment.
         */
        public static Object getTodaysFreeAppointmentMutableList(AppointmentDao appointmentDao, long startOfDay, long endOfDay, Continuation continuation, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getTodaysFreeAppointmentMutableList");
            }
            long start = (mask & 1) != 0 ? ReminderUtils.INSTANCE.getTodayAt(0, 0) : startOfDay;
            if ((mask & 2) != 0) {
                endOfDay = ReminderUtils.INSTANCE.getDefaultEndTime();
            }
            return appointmentDao.getTodaysFreeAppointmentMutableList(start, endOfDay, continuation);
        }

        public static LiveData getUpComingAppointmentsByDoctorId(AppointmentDao appointmentDao, int doctorId, long currentTime, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getUpComingAppointmentsByDoctorId");
            }
            // Only bit 2 is checked here. Bit 1 belongs to doctorId, which has no default, and
            // currentTime falls back to the wall clock at call time.
            if ((mask & 2) != 0) {
                currentTime = System.currentTimeMillis();
            }
            return appointmentDao.getUpComingAppointmentsByDoctorId(doctorId, currentTime);
        }
    }
}
