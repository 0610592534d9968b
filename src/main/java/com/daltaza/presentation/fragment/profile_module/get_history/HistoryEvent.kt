package com.daltaza.presentation.fragment.profile_module.get_history

sealed class HistoryEvent {
    /** Shows the first [page] pages of the history (no search). */
    class Load(val page: Int) : HistoryEvent()
    /** Loads the pages and search shown again. */
    object Refresh : HistoryEvent()
    /**
     * A plain class: two searches with equal queries are still distinct events.
     */
    class Search(val query: String) : HistoryEvent()
    object Clear : HistoryEvent()
    /** Back to the first page with no search. */
    object Reset : HistoryEvent()
}
