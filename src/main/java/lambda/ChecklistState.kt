package lambda

/** A load of a store's supervision checklists: in progress, its items, or its error. */
data class ChecklistState(
    val loading: Boolean = false,
    val onResponseChecklist: List<ChecklistItem>? = null,
    val onErrorMessage: Throwable? = null,
) {
    val isLoading get() = loading
    val data get() = onResponseChecklist
    val error get() = onErrorMessage
}
