package com.daltaza.presentation.fragment.profile_module.profile

import lambda.Medal

/**
 * What the profile screens tell ProfileViewModel.handleEvent. The view model names the events after the flags of
 * ProfileUiState (flag1 isLoading, flag2 isRefreshing, SetTitle the error); the screens send the same events under
 * the names of what happened. Events with no flag to change (TabSelected, ProfileAction's) change nothing.
 */
interface ProfileEvent {
    object DisableFlag1 : ProfileEvent
    object DisableFlag2 : ProfileEvent
    object DisableFlag3 : ProfileEvent
    object DisableFlag4 : ProfileEvent
    object DisableFlag5 : ProfileEvent
    object EnableFlag1And2 : ProfileEvent
    object EnableFlag2 : ProfileEvent
    open class SetTitle(val title: Throwable?) : ProfileEvent
    class ShowError(error: Throwable?) : SetTitle(error)
    class Error(message: Throwable?) : SetTitle(message)
    object TabSelected : ProfileEvent

    /** The effects the header reacts to. */
    interface SummaryEvent : ProfileEffect
    class UpdateSummary(val value: String, val label: String) : SummaryEvent

    companion object {
        /** A load starts: the spinner shows until one of the ends below. */
        val Loading = EnableFlag2
        val Start = EnableFlag2
        val Refresh = DisableFlag2
        val Done = DisableFlag2
        val RefreshSummary = ProfileSharedEvent.Refresh
    }
}

/** One-shot effects that ProfileViewModel.events hands to every profile screen listening at that moment. */
interface ProfileEffect {
    /** start(): the signed-in user is known, so the awards tab reloads for the user [userId]. */
    class Started(userId: Long, val loadedId: Long) : ProfileSharedEvent.Reload(userId)
}

/** The effects the tabs react to, grouped by tab. */
interface ProfileSharedEvent : ProfileEffect {
    interface Awards : ProfileSharedEvent
    interface MedalsEvent : ProfileSharedEvent
    interface Action : ProfileSharedEvent
    interface Open : Action

    /** Pull to refresh: the one effect every tab and the header reload on. */
    object Refresh : Awards, MedalsEvent, Open, ProfileEvent.SummaryEvent
    open class Reload(val userId: Long) : Awards
    object Reset : MedalsEvent
    object Clear : Action
}

/** The names the medals tab and the pull to refresh use. */
object ProfileAction {
    val Refresh = ProfileSharedEvent.Refresh
    object Init : ProfileEvent
    class Data(val medals: List<Medal>) : ProfileEvent
    object DismissSheet : ProfileEvent
    object ResetTab : ProfileEvent
}

/** The names the header uses. */
object ProfileIntent {
    class ShowMessage(message: Throwable?) : ProfileEvent.SetTitle(message)
    val SummaryReady = ProfileEvent.DisableFlag2
}
