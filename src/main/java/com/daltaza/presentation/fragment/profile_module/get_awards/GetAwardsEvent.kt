package com.daltaza.presentation.fragment.profile_module.get_awards

sealed class GetAwardsEvent {
    object DismissRecognition : GetAwardsEvent()
    class DownloadRecognition(val recognitionId: Long, val name: String) : GetAwardsEvent()
    /** Loads again from the server for the user of the last load. */
    object RefreshAwards : GetAwardsEvent()
    /**
     * Sets the user that later RefreshAwards loads reuse.
     */
    class ReloadAwards(val userId: Long) : GetAwardsEvent()
}
