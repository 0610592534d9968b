package com.daltaza.presentation.fragment.profile_module.profile

import lambda.Medal

/**
 * What the profile screens tell ProfileViewModel.handleEvent. The view model names the events after the flags of
 * ProfileUiState (SetError sets the error); the screens send the same events under
 * the names of what happened. Events with no flag to change (TabSelected, ProfileAction's) change nothing.
 */
interface ProfileEvent {
    object DisableLoading : ProfileEvent
    object DisableRefreshing : ProfileEvent
    object DisableFilter : ProfileEvent
    object DisableFirstLoad : ProfileEvent
    object DisableFlag5 : ProfileEvent
    object EnableLoadingAndRefreshing : ProfileEvent
    object EnableRefreshing : ProfileEvent
    open class SetError(val error: Throwable?) : ProfileEvent
    /**
     * ShowError and Error are SetError under other names, so a branch matching SetError takes all
     * three.
     */
    class ShowError(error: Throwable?) : SetError(error)
    class Error(message: Throwable?) : SetError(message)
    object TabSelected : ProfileEvent

    /** The effects the header reacts to. */
    interface SummaryEvent : ProfileEffect
    /**
     * A ProfileEffect through SummaryEvent, not itself a ProfileEvent.
     */
    class UpdateSummary(val value: String, val label: String) : SummaryEvent

    companion object {
        /** A load starts: the spinner shows until one of the ends below. */
        val Loading = EnableRefreshing
        /**
         * Start and Loading are the very object EnableRefreshing; Refresh and Done are
         * DisableRefreshing.
         */
        val Start = EnableRefreshing
        val Refresh = DisableRefreshing
        val Done = DisableRefreshing
        /**
         * Not a ProfileEvent: this is the effect ProfileSharedEvent.Refresh under the header's
         * name.
         */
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
    /**
     * Open, so ProfileEffect.Started is a Reload too and reaches the same awards handling.
     */
    open class Reload(val userId: Long) : Awards
    object Reset : MedalsEvent
    object Clear : Action
}

/** The names the medals tab and the pull to refresh use. */
object ProfileAction {
    /**
     * The same object as ProfileSharedEvent.Refresh, so a match on either name takes it.
     */
    val Refresh = ProfileSharedEvent.Refresh
    object Init : ProfileEvent
    class Data(val medals: List<Medal>) : ProfileEvent
    object DismissSheet : ProfileEvent
    object ResetTab : ProfileEvent
}

/** The names the header uses. */
object ProfileIntent {
    /**
     * A SetError under the header's name.
     */
    class ShowMessage(message: Throwable?) : ProfileEvent.SetError(message)
    /**
     * The same object as ProfileEvent.DisableRefreshing.
     */
    val SummaryReady = ProfileEvent.DisableRefreshing
}
