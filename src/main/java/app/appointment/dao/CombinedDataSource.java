package app.appointment.dao;

import app.coroutines.Continuation;

public interface CombinedDataSource {

    /**
     * Completes with a Boolean: true when any tracked table has a row.
     */
    Object hasAnyData(Continuation continuation);
}
