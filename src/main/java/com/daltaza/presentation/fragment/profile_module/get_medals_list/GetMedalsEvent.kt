package com.daltaza.presentation.fragment.profile_module.get_medals_list

sealed class GetMedalsEvent {
    /** [enabled]: ask the server rather than use the medals loaded before. */
    class FilterMedals(val enabled: Boolean) : GetMedalsEvent()
    /**
     * Carries nothing; every refresh is the one shared instance.
     */
    object RefreshMedals : GetMedalsEvent()
}
