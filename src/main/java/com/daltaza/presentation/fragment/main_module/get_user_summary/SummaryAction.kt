package com.daltaza.presentation.fragment.main_module.get_user_summary

/** What GetUserSummaryFragment asks of SummaryViewModel. */
sealed class SummaryAction {
    /** Drop the brand selection. */
    object Clear : SummaryAction()
    /** Select the brand [value]. */
    data class Select(val value: Long) : SummaryAction()
    /** Replace the selected brand [id] with the brand [value]. */
    data class Update(val id: Long, val value: Long) : SummaryAction()
}
