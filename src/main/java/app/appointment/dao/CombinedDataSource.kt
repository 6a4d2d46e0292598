package app.appointment.dao

interface CombinedDataSource {

    /**
     * Completes with true when any tracked table has a row.
     */
    suspend fun hasAnyData(): Boolean
}
