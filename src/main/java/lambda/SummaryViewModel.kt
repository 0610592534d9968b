package lambda

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.daltaza.application.Application
import com.daltaza.presentation.fragment.main_module.get_user_summary.SummaryAction
import kotlinx.coroutines.launch

/**
 * The user summary card: the user's name, brands and selected brand ([id]); [title] is the colour of a brand
 * just selected, until the home screen has taken it.
 */
data class SummaryState(
    val name: String = "",
    val items: List<SummaryItem>? = null,
    val id: Long = 0,
    val title: String? = null,
    val loading: Boolean = true,
    val error: Throwable? = null
) {
    /**
     * Null when there are no items or no item has [id], as after Clear sets the id to 0.
     */
    val selected get() = items?.firstOrNull { it.id == id }
}

/** The user's programmes, for the home screen's programme picker; [done] once there is nothing to hand on. */
data class ProgramsState(
    val token: String? = null,
    val loading: Boolean = true,
    val done: Boolean = false,
    val items: ArrayList<HomeItem> = ArrayList()
)

class SummaryViewModel : ViewModel() {
    val uiState = MutableLiveData(SummaryState())
    val uiStateFlow = MutableLiveData(ProgramsState())

    init {
        // Loaded once per view model. On failure the programme picker is done and the card shows
        // the error.
        viewModelScope.launch {
            try {
                val summary = callBackend { summary() }
                uiStateFlow.value = ProgramsState(loading = false, items = ArrayList(summary.programs))
                // keep also runs on the first load: the brand the backend has selected saves its
                // colour and logo, and its colour becomes the title.
                uiState.value = SummaryState(summary.name, summary.brands, summary.brandId, keep(summary.brands.firstOrNull { it.id == summary.brandId }), false)
            } catch (e: Throwable) {
                uiStateFlow.value = ProgramsState(loading = false, done = true)
                uiState.value = SummaryState(loading = false, error = e)
            }
        }
    }

    fun onAction(action: SummaryAction) {
        when (action) {
            // Clearing only changes the local state; nothing is sent to the backend.
            SummaryAction.Clear -> uiState.value = uiState.value?.copy(id = 0)
            is SummaryAction.Select -> select(action.value)
            is SummaryAction.Update -> select(action.value)
        }
    }

    /** The backend keeps the choice; the session keeps the brand's colour and logo for the other screens. */
    private fun select(brandId: Long) = viewModelScope.launch {
        // An earlier error is dropped; with no state yet, nothing happens.
        val state = uiState.value?.copy(error = null) ?: return@launch
        // An id that is not in the list is ignored, and no call is made.
        val brand = state.items?.firstOrNull { it.id == brandId } ?: return@launch
        uiState.value = state.copy(loading = true)
        // On failure the old id and title stay, so the card keeps the previous brand.
        uiState.value = try {
            callBackend { selectBrand(BrandRequest(brandId)) }
            state.copy(id = brandId, title = keep(brand), loading = false)
        } catch (e: Throwable) {
            state.copy(loading = false, error = e)
        }
    }

    /**
     * A null brand saves nothing. Otherwise the session is saved again with the same user and
     * token; only the colour changes.
     */
    private fun keep(brand: SummaryItem?): String? {
        brand ?: return null
        SessionStore.save(SessionStore.getUserId(), SessionStore.getToken().orEmpty(), brand.color)
        brandLogo().setValue(null, null, brand.logo.orEmpty())
        return brand.color
    }
}

/** The selected brand's logo, a saved flag beside the session (the session keeps its colour). */
fun brandLogo() = PreferenceDelegate(Application.instanceV2, "brand_logo", "")
