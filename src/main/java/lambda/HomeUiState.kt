package lambda

/** The home screen's flags: a load or a pull to refresh running, and the error to show once both end. */
data class HomeUiState(val loading: Boolean = false, val refreshing: Boolean = false, val error: Throwable? = null)

/** Which bottom tabs show (1 = shown): supervision and experience, from the selected brand. */
data class PagingState(val supervisionTab: Int = 0, val experienceTab: Int = 0)

/**
 * The one paging action: an index and an offset, carried as given.
 */
sealed class PagingAction {
    data class Update(val index: Int, val offset: Int) : PagingAction()
}
