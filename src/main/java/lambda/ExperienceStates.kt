package lambda

// States the experience screens observe

/** The store picker of MainActivity's experience tab. */
data class StoresState(val isLoading: Boolean = false, val error: ErrorInfo? = null, val stores: List<Store>? = null)

/** A load in progress, its data or its error (ExperienceActivity's store picker). */
data class Resource<T>(val isLoading: Boolean = false, val data: T? = null, val error: ErrorModel? = null)

/**
 * errorMessage holds the Throwable itself, not a text; error returns the same value.
 */
data class ExperienceChecklistUiState(
    val isLoading: Boolean = false,
    val checklistItems: List<ChecklistItem>? = null,
    val errorMessage: Throwable? = null,
) {
    val error get() = errorMessage
}
