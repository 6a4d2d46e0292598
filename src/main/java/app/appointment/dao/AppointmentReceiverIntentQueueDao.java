package app.appointment.dao;

import app.coroutines.Continuation;
import app.medical.AppointmentReceiverIntentQueue;

/**
 * Queue of stored intents keyed by request code. The implementation reads the lowest id first.
 */
public interface AppointmentReceiverIntentQueueDao {

    Object insertQueuedItem(AppointmentReceiverIntentQueue item, Continuation $completion);

    Object getAll(Continuation $completion);

    Object getByRequestCode(int requestCode, Continuation $completion);

    Object getFirstQueuedItem(Continuation $completion);

    Object deleteByRequestCode(int requestCode, Continuation $completion);

    Object deleteAll(Continuation $completion);
}
