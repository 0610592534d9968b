package lambda

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/** The supervision tab: the supervisor's stores, then the managers of the chosen store. */
class SupervisionViewModel : ViewModel() {
    private val storesRepository = StoresRepository()
    private val repository = SupervisionRepository()
    /**
     * Null until a store is chosen; filterNotNull keeps the managers' fetch waiting until then.
     */
    private val selectedStore = MutableStateFlow<Long?>(null)
    private var managersJob: Job? = null

    val stores = MutableLiveData<StoresState>()
    val managers = MutableLiveData<ManagersState>()
    /** Whether the chosen store has managers. */
    val state = MutableLiveData(false)

    fun fetchStores() {
        stores.value = StoresState(isLoading = true)
        viewModelScope.launch {
            // Loading is set before the launch, so observers see it at once.
            stores.value = try {
                val list = storesRepository.getStores()
                // no store, so no managers' fetch follows to end the loading
                if (list.isEmpty()) managers.value = ManagersState(managers = emptyList())
                StoresState(stores = list)
            } catch (e: AppError) {
                StoresState(error = e.toErrorInfo())
            }
        }
    }

    /** Loads the managers of the chosen store, and again each time another store is chosen. */
    fun fetchManagers() {
        // Calling it again replaces the collector instead of adding a second one, so a store
        // change triggers one fetch, not two.
        managersJob?.cancel()
        managersJob = viewModelScope.launch {
            // collectLatest cancels a fetch still running when another store is chosen, so an
            // older store's managers never land after the newer store's. StateFlow skips an equal
            // id, so choosing the same store again fetches nothing.
            selectedStore.filterNotNull().collectLatest { storeId ->
                managers.value = ManagersState(isLoading = true)
                managers.value = try {
                    ManagersState(managers = repository.getManagers(storeId))
                } catch (e: AppError) {
                    ManagersState(error = e.toErrorInfo())
                }
            }
        }
    }

    fun selectStore(storeId: Long) {
        selectedStore.value = storeId
    }

    fun setManagersAvailable(available: Boolean) {
        state.value = available
    }

    data class ManagersState(val isLoading: Boolean = false, val error: ErrorInfo? = null, val managers: List<Manager>? = null)
}
