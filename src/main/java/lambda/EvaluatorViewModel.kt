/*
 * Holds the evaluator screen's state in one StateFlow: Refresh loads the practical exams from the
 * repository, and Search stores the text and recomputes the filtered list from the exams already
 * held. A load error goes into the state and keeps the old exams; a successful load replaces the
 * whole state.
 */
package lambda

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The evaluator's practical exams to grade, and those that match the search text. */
class EvaluatorViewModel : ViewModel() {
    private val repository = SupervisionRepository()
    private val state = MutableStateFlow(EvaluatorUiState())
    private var query: String? = null

    val uiState: StateFlow<EvaluatorUiState> = state
    val brandKey = MutableLiveData(SessionStore.brandColor())

    fun onEvent(event: EvaluatorEvent) {
        when (event) {
            is EvaluatorEvent.Search -> {
                query = event.query
                // Filters only the exams already loaded, without a fetch; a later refresh applies
                // the stored query to the new list.
                state.update { it.copy(filteredExams = search(it.exams), error = null) }
            }
            EvaluatorEvent.Refresh -> refresh()
        }
    }

    private fun refresh() {
        state.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            val exams = try {
                repository.getPracticalExams()
            } catch (e: Exception) {
                state.update { it.copy(isLoading = false, error = e) }
                return@launch
            }
            // Replaces the state whole, so isLoading and error return to their defaults.
            state.value = EvaluatorUiState(exams = exams, filteredExams = search(exams))
        }
    }

    /** Null when there is no search text; else the exams whose collaborator or course contains it. */
    private fun search(exams: List<PracticalExam>) = query?.takeIf { it.isNotBlank() }?.let { q ->
        exams.filter { it.userName.orEmpty().contains(q, true) || it.courseName.orEmpty().contains(q, true) }
    }

    /**
     * A null filteredExams means no search is active, unlike an empty list when nothing matches.
     */
    data class EvaluatorUiState(
        val isLoading: Boolean = false,
        val exams: List<PracticalExam> = emptyList(),
        val filteredExams: List<PracticalExam>? = null,
        val error: Throwable? = null,
    )
}
