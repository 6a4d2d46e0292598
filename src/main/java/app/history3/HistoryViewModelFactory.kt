/*
 * Builds HistoryViewModel instances for a ViewModelProvider, passing each one the application,
 * history use case, two loaders and repository held here, so every model shares those same
 * objects.
 */
package app.history3

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.data.HistoryRepository
import app.history.GetHistoryUseCase
import app.history.ProfileLoader
import app.history.ReportLoader

class HistoryViewModelFactory(
    private val application: Application,
    private val getHistoryUseCase: GetHistoryUseCase,
    private val generateReportUseCase: ReportLoader,
    private val generateProfileUseCase: ProfileLoader,
    private val historyRepository: HistoryRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also lets a supertype through, such as ViewModel itself; any other
        // class throws.
        if (!modelClass.isAssignableFrom(HistoryViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
        return HistoryViewModel(application, getHistoryUseCase, generateReportUseCase, generateProfileUseCase, historyRepository) as T
    }
}
