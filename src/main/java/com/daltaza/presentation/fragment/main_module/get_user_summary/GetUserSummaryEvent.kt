package com.daltaza.presentation.fragment.main_module.get_user_summary

/** What the profile header's summary (lambda.GetUserSummaryViewModel) is told: load again, or show new values. */
sealed class GetUserSummaryEvent {
    object Refresh : GetUserSummaryEvent()
    /**
     * Not a data class: two Updates are never equal, even with the same values.
     */
    class Update(val value: String, val label: String) : GetUserSummaryEvent()
}
