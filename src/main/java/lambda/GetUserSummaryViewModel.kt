/*
 * Loads the signed-in user's summary when created and on each Refresh event, exposing it with a
 * loading flag and an error through uiState. Update events change the shown summary's value and
 * label without a backend call. The brand colour changes only through updateBrandColor.
 */
package lambda

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.daltaza.presentation.fragment.main_module.get_user_summary.GetUserSummaryEvent
import kotlinx.coroutines.launch

/** [message]: why the summary could not load. */
data class UserSummaryState(val summary: UserSummary? = null, val isLoading: Boolean = true, val message: Throwable? = null)

/** The profile header: the signed-in user's summary. */
class GetUserSummaryViewModel : ViewModel() {
    val uiState = MutableLiveData(UserSummaryState())

    /** The brand colour the header is drawn in. */
    var brandColor = SessionStore.DEFAULT_BRAND_COLOR
        private set

    init {
        load()
    }

    fun updateBrandColor(color: String) {
        brandColor = color
    }

    fun sendEvent(event: GetUserSummaryEvent) {
        when (event) {
            GetUserSummaryEvent.Refresh -> load()
            is GetUserSummaryEvent.Update -> uiState.value =
                uiState.value?.copy(summary = uiState.value?.summary?.copy(value = event.value, label = event.label))
        }
    }

    private fun load() = viewModelScope.launch {
        // The old summary stays visible while loading; only the flag and the previous error are
        // reset.
        uiState.value = uiState.value?.copy(isLoading = true, message = null)
        uiState.value = try {
            UserSummaryState(callBackend { profileSummary() }, false)
        } catch (e: Exception) {
            // On failure the previous summary is kept and the exception becomes the message.
            UserSummaryState(uiState.value?.summary, false, e)
        }
    }
}
