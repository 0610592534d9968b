package lambda

/** A load of a store's supervision checklists: in progress, its items, or its error. */
data class ChecklistState(
    val loading: Boolean = false,
    val checklists: List<ChecklistItem>? = null,
    val error: Throwable? = null,
) {
    /**
     * isLoading and data are aliases of loading and checklists.
     */
    val isLoading get() = loading
    val data get() = checklists
}
