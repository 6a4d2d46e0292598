package app.appointment.dao;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import app.medical.Medication;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.List;

/**
 * Access to Medication records. Methods returning Object deliver the type named in their
 * Continuation, while the three LiveData methods return their holder directly.
 */
public interface MedicationDao2 {

    public abstract Object insertMedication(@NonNull
                                            Medication medication, Continuation<? super Long> $completion);

    public abstract Object getAllMedicationsSync(Continuation<? super java.util.List<Medication>> $completion);

    public abstract Object getMedicationByNameAndDoctor(@NonNull
                                                        String name, @NonNull
                                                        String doctor, Continuation<? super Medication> $completion);

    public abstract Object deleteMedicationById(int medicationId, Continuation<? super Integer> $completion);

    public abstract Object deleteAllMedications(Continuation<? super Unit> $completion);

    public abstract Object insertMedications(@NonNull
                                             List<? extends Medication> medications, Continuation<? super java.util.List<Long>> $completion);

    public abstract Object getMedicationCountByDoctor(int doctor, Continuation<? super Integer> $completion);

    public abstract Object getMedicationByDoctorAndName(int doctor, @NonNull
                                                        String name, Continuation<? super Medication> $completion);

    /**
     * When called through DefaultImpls, currentTime defaults to the current time in milliseconds.
     */
    public abstract LiveData<java.util.List<Medication>> getUpcomingMedicationsByDoctorId(int doctor, long currentTime);

    public abstract LiveData<java.util.List<Medication>> getPastMedicationsByDoctorId(int doctor, long currentTime);

    public abstract Object getMedicationCount(Continuation<? super Integer> $completion);

    public abstract Object getAllMedications(Continuation<? super java.util.List<Medication>> $completion);

    public abstract Object deleteMedicationsByDoctorId(int doctorId, Continuation<? super Unit> $completion);

    public abstract Object updateMedication(@NonNull
                                            Medication medication, Continuation<? super Unit> $completion);

    public abstract Object getMedicationById(int medicationId, Continuation<? super Medication> $completion);

    public abstract LiveData<java.util.List<Medication>> getMedicationsByDoctorLive(int doctor);

    public abstract Object getMedicationsByDoctorId(int doctorId, Continuation<? super java.util.List<Medication>> $completion);

    /**
     * Entry points for callers that omit currentTime. In each one, bit 2 of i marks the second
     * argument, currentTime, as omitted and replaces it with System.currentTimeMillis(). doctorId
     * is always passed through unchanged. A non-null obj means a super call, which is rejected
     * with UnsupportedOperationException.
     */
    public abstract static class DefaultImpls {

        public static LiveData getPastMedicationsByDoctorId$default(MedicationDao2 medicationDao2, int doctorId, long currentTime, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getPastMedicationsByDoctorId");
            }
            if ((i & 2) != 0) {
                currentTime = System.currentTimeMillis();
            }
            return medicationDao2.getPastMedicationsByDoctorId(doctorId, currentTime);
        }

        public static LiveData getUpcomingMedicationsByDoctorId$default(MedicationDao2 medicationDao2, int doctorId, long currentTime, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getUpcomingMedicationsByDoctorId");
            }
            if ((i & 2) != 0) {
                currentTime = System.currentTimeMillis();
            }
            return medicationDao2.getUpcomingMedicationsByDoctorId(doctorId, currentTime);
        }
    }

    public abstract Object getMedicationsBefore(long beforeTime, Continuation<? super java.util.List<Medication>> $completion);

    public abstract Object deleteMedicationsBefore(long beforeTime, Continuation<? super Unit> $completion);
}
