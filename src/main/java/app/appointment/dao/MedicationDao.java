package app.appointment.dao;

import androidx.lifecycle.LiveData;

import app.coroutines.Continuation;
import app.medical.Doctor;

import java.util.List;

public interface MedicationDao {
    LiveData getAllMedications();

    /**
     * Returns the list directly, with no Continuation, unlike fetchAllMedications.
     */
    List getAllMedicationsList();

    Object fetchAllMedications(Continuation $completion);

    Object getMedicationById(int id, Continuation $completion);

    Object getMedicationsByName(String search, String type, Continuation $completion);

    /**
     * Medication writes take a Doctor entity as declared here.
     */
    Object insertMedication(Doctor medication, Continuation $completion);

    Object updateMedication(Doctor medicationReminder, Continuation $completion);

    Object updateMedicationDose(String dose, int id, Continuation $completion);

    Object deleteMedication(Doctor medicationReminder, Continuation $completion);

    Object deleteMedicationById(int id, Continuation $completion);

    Object deleteAllMedications(Continuation $completion);

    Object getMedicationsByDate(String startDate, String endDate, Continuation $completion);
}
