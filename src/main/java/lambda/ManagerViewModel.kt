package lambda

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/** The signed-in manager's name, for the supervision screens' header. */
class ManagerViewModel : ViewModel() {
    val manager = MutableLiveData<String>()

    /** A failed load leaves the header empty. */
    fun loadManager() {
        // Every failure is swallowed, so manager keeps its previous value, if it has one.
        viewModelScope.launch {
            runCatching { SupervisionRepository().getManagerName() }.onSuccess { manager.value = it }
        }
    }
}
