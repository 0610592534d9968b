/*
 * Loads the user's stores for two screens through two LiveData shapes: fetchStores feeds
 * storesState and loadStores feeds storesResult, each first posting a loading value and then the
 * stores or the mapped error. onScreenResumed reads the walkthrough flag from shared preferences.
 */
package lambda

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/** The store pickers of the experience tab and of ExperienceActivity: the user's stores, and whether the GEM walkthrough is due. */
class ExperienceViewModel : ViewModel() {
    private val repository = StoresRepository()

    val storesState = MutableLiveData<StoresState?>()
    val storesResult = MutableLiveData<Resource<List<Store>>>()
    /** True while the walkthrough has not been seen yet. */
    val walkthroughState = MutableLiveData<Boolean>()
    val viewState get() = storesState
    val uiState get() = storesResult

    fun resetState() {
        storesState.value = null
    }

    fun setup() {
        storesResult.value = Resource()
    }

    fun onScreenResumed() {
        // A missing key counts as not seen, so the value is then true.
        walkthroughState.value = !SessionStore.prefs().getBoolean(WALKTHROUGH_SEEN, false)
    }

    fun fetchStores() {
        storesState.value = StoresState(isLoading = true)
        viewModelScope.launch {
            // Any Throwable is turned into an ErrorInfo; ErrorMapper gives a cancellation the
            // no-dialog code.
            storesState.value = try {
                StoresState(stores = repository.getStores())
            } catch (e: Throwable) {
                StoresState(error = e.toErrorInfo())
            }
        }
    }

    fun loadStores() {
        storesResult.value = Resource(isLoading = true)
        viewModelScope.launch {
            storesResult.value = try {
                Resource(data = repository.getStores())
            } catch (e: Throwable) {
                Resource(error = e.toErrorInfo())
            }
        }
    }

    companion object {
        const val WALKTHROUGH_SEEN = "gem-walkthrough-seen"
    }
}
