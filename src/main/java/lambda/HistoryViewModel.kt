/*
 * Keeps the history tab's state in a StateFlow and turns each HistoryEvent into a backend load.
 * Every load cancels the previous job and records the requested page and query first. It then
 * replaces the list with everything from page one up to that page. Clear empties the list without
 * a call, Load drops any search, and Refresh repeats the current page and query.
 */
package lambda

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.daltaza.presentation.fragment.profile_module.get_history.HistoryEvent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** The history tab: pages of finished courses, searched by title. */
class HistoryViewModel : ViewModel() {
    val uiState = MutableStateFlow(HistoryState())

    /** The brand colour the list's scores are drawn in. */
    var brandColor = SessionStore.DEFAULT_BRAND_COLOR
        private set
    private var job: Job? = null

    fun updateBrandColor(color: String) {
        brandColor = color
    }

    fun onEvent(event: HistoryEvent) {
        val state = uiState.value
        when (event) {
            is HistoryEvent.Load -> load(event.page, "")
            HistoryEvent.Refresh -> load(state.page, state.query)
            is HistoryEvent.Search -> load(1, event.query)
            HistoryEvent.Clear -> uiState.value = state.copy(query = "", items = emptyList(), hasMore = false)
            HistoryEvent.Reset -> load(1, "")
        }
    }

    /** The first [page] pages in one call; a newer load replaces one still running. */
    private fun load(page: Int, query: String) {
        job?.cancel()
        uiState.value = uiState.value.copy(page = page, query = query, isLoading = true, error = null)
        job = viewModelScope.launch {
            uiState.value = try {
                // Always starts at page 1 and asks for page × PAGE_SIZE items, so page 3 fetches
                // 15. An empty query is sent as null.
                val result = callBackend { history(1, page * PAGE_SIZE, query.ifEmpty { null }) }
                uiState.value.copy(items = result.items, hasMore = result.hasMore, isLoading = false)
            } catch (e: CancellationException) {
                // Rethrown so that a cancelled job does not overwrite the newer load's state with
                // an error.
                throw e
            } catch (e: Exception) {
                uiState.value.copy(isLoading = false, error = e)
            }
        }
    }

    companion object {
        const val PAGE_SIZE = 5
    }
}
