package app.appointment.dao;

import androidx.annotation.NonNull;

import app.medical.MedicineReceiverIntentQueue;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Access to MedicineReceiverIntentQueue entries. Every method takes a Continuation that receives
 * the result, with Unit for calls that return no value.
 */
public interface ReminderDao {

    public abstract Object insertReminder(@NonNull
                                          MedicineReceiverIntentQueue reminder, Continuation<? super Unit> $completion);

    public abstract Object getAllReminders(Continuation<? super java.util.List<MedicineReceiverIntentQueue>> $completion);

    public abstract Object deleteAllReminders(Continuation<? super Unit> $completion);

    public abstract Object deleteReminderById(int reminderId, Continuation<? super Integer> $completion);

    public abstract Object getReminderById(int reminderId, Continuation<? super MedicineReceiverIntentQueue> $completion);

    public abstract Object getReminderCount(Continuation<? super Integer> $completion);
}
