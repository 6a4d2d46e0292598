package app.appointment.dao;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import app.medical.History;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Access to History records. Methods returning Object take a Continuation and deliver the listed
 * result type through it. getAppointmentsHistoryByName instead returns LiveData directly.
 */
public interface AppointmentDao2 {

    public abstract Object getAllAppointments(Continuation<? super java.util.List<History>> $completion);

    public abstract Object getAppointmentsByName(@NonNull
                                                 String searchQuery, Continuation<? super java.util.List<History>> $completion);

    public abstract Object getAppointmentById(long appointmentId, Continuation<? super History> $completion);

    public abstract Object getAppointmentCount(Continuation<? super Integer> $completion);

    public abstract Object getNextAppointments(Continuation<? super java.util.List<History>> $completion);

    public abstract Object insertAppointment(@NonNull
                                             History appointment, Continuation<? super Unit> $completion);

    public abstract Object getAppointmentsBetween(long startTime, long endTime, Continuation<? super java.util.List<History>> $completion);

    public abstract Object updateAppointment(@NonNull
                                             History appointment, Continuation<? super Unit> $completion);

    public abstract Object deleteAppointmentById(int appointmentId, Continuation<? super Unit> $completion);

    public abstract Object countAppointmentsBetween(long startTime, long endTime, Continuation<? super Integer> $completion);

    public abstract Object getAppointmentsFrom(long startTime, Continuation<? super java.util.List<History>> $completion);
    public abstract Object getAppointmentsInRange(long startTime, long endTime, int limit, Continuation<? super java.util.List<History>> $completion);
    public abstract Object deleteAppointmentsBetween(long startTime, long endTime, Continuation<? super Unit> $completion);
    public abstract LiveData<java.util.List<History>> getAppointmentsHistoryByName(@NonNull
                                                                                   String appointmentName, long currentTime);

    public abstract Object getAppointmentsByNameLimited(String searchQuery, int limit, Continuation<? super java.util.List<History>> $completion);

    public abstract static class DefaultImpls {

        /**
         * Entry point for callers that omit currentTime. Bit 2 of i marks the second argument as
         * omitted, and it is replaced by System.currentTimeMillis(), in milliseconds since the
         * epoch. A non-null obj signals a super call, which is rejected.
         */
        public static LiveData getAppointmentsHistoryByName$default(AppointmentDao2 appointmentDao2, String appointmentName, long currentTime, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getAppointmentsHistoryByName");
            }
            if ((i & 2) != 0) {
                currentTime = System.currentTimeMillis();
            }
            return appointmentDao2.getAppointmentsHistoryByName(appointmentName, currentTime);
        }
    }
}
