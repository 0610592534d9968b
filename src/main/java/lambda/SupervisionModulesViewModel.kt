/*
 * Each load publishes one state: the store's modules on success, or the error as ErrorInfo when
 * the call throws an Exception. Each state set here fills only one of the two fields.
 */
package lambda

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/** A store's supervision modules. */
class SupervisionModulesViewModel : ViewModel() {
    private val repository = SupervisionRepository()

    val modulesState = MutableLiveData<ModulesState>()

    fun loadModules(storeId: Long) {
        viewModelScope.launch {
            modulesState.value = try {
                ModulesState(modules = repository.getModules(storeId))
            } catch (e: Exception) {
                ModulesState(error = e.toErrorInfo())
            }
        }
    }

    data class ModulesState(val modules: List<Module>? = null, val error: ErrorInfo? = null)
}
