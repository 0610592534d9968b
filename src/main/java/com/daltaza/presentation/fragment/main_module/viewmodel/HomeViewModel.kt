/*
 * Holds the home screen's state: loading, refreshing and error flags in one StateFlow, the paging
 * position in another, one-shot HomeEvents in a replaying SharedFlow, and a brand color in an
 * EventLiveData. On creation it builds an AppConfig from ConfigProvider and saves it through
 * SettingsRepository. start() then links the saved "user_id" entry to the token store's user id.
 * The view's events, load results and paging updates all change state through update on the flows,
 * so each change is an atomic copy of the previous value.
 */
package com.daltaza.presentation.fragment.main_module.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope

import com.daltaza.application.Application
import com.daltaza.presentation.fragment.main_module.home.HomeAction
import com.daltaza.presentation.fragment.main_module.home.HomeEvent
import com.daltaza.presentation.fragment.main_module.home.HomeViewEvent

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import lambda.AppConfig
import lambda.ConfigProvider
import lambda.EventLiveData
import lambda.FirebaseTokenRepository
import lambda.HomeItem
import lambda.HomeUiState
import lambda.PagingAction
import lambda.PagingState
import androidx.lifecycle.SavedStateHandle
import lambda.SettingsRepository
import lambda.TokenStore

class HomeViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {

    /**
     * Only onEvent, sendAction, reset and a failed settings save change this. Collectors read it
     * through uiStateFlow.
     */
    private val uiState = MutableStateFlow(HomeUiState())
    /**
     * Starts at 0L and takes each value the token store emits. The event sent in start() carries
     * whatever value it held last.
     */
    private var userId = 0L
    /**
     * Set by the first start() call and never cleared, so any later call returns at once.
     */
    private var started = false
    private val uiStateFlow: StateFlow<HomeUiState> = uiState.asStateFlow()
    private val tokenStore = TokenStore()
    private val settingsRepository = SettingsRepository()
    private val firebaseTokenRepository = FirebaseTokenRepository()
    private val items = MutableStateFlow<ArrayList<HomeItem>>(arrayListOf())
    private var lastBrandColor = ""
    private val brandColorLiveData = EventLiveData<String>()
    /**
     * With replay = 1, a new collector, such as a recreated view, gets the latest event again when
     * it subscribes. Emitting while nobody collects does not suspend, because the value just fills
     * the replay slot.
     */
    private val eventChannel = MutableSharedFlow<HomeEvent>(replay = 1)
    private val eventFlow: SharedFlow<HomeEvent> = eventChannel.asSharedFlow()
    private val actionChannel = MutableSharedFlow<PagingAction>()
    private val actionFlow: SharedFlow<PagingAction> = actionChannel.asSharedFlow()
    private val pagingState = MutableStateFlow(PagingState())
    private val pagingStateView = pagingState

    init {
        // Each missing value becomes an empty string, so AppConfig receives seven non-null
        // strings.
        val sharedBrandPackageName = ConfigProvider.getSharedBrandPackageName() ?: ""
        val defaultAgencyUid = ConfigProvider.getMainPageAgencyUid() ?: ""
        val countryCode = ConfigProvider.getCountryCode() ?: ""
        val langCode =
            ConfigProvider.getLanguageCode(Application.instanceV2.applicationContext) ?: ""
        val defaultWebsiteUrl =
            ConfigProvider.getWebsiteUrl(Application.instanceV2.applicationContext) ?: ""
        val defaultPerksForAgencyUid = ConfigProvider.getPerksAgencyUid() ?: ""
        val defaultFirebaseTopic =
            ConfigProvider.getFirebaseTopic(Application.instanceV2.applicationContext) ?: ""
        setSettings(AppConfig(
                sharedBrandPackageName,
                defaultAgencyUid,
                countryCode,
                langCode,
                defaultWebsiteUrl,
                    defaultPerksForAgencyUid,
                    defaultFirebaseTopic,
            ))
    }

    private fun setSettings(config: AppConfig) {
        // The save runs in viewModelScope, so it is cancelled if the view model is cleared first.
        // A Throwable thrown by saveSettings is stored as uiState.error until reset() clears it.
        viewModelScope.launch {
            try {
                settingsRepository.saveSettings(config)
            } catch (e: Throwable) {
                uiState.update { it.copy(error = e) }
            }
        }
    }

    fun setFirebaseToken(token: String) {
        viewModelScope.launch {
            firebaseTokenRepository.saveToken(token)
        }
    }

    fun start() {
        if (started) return else started = true
        viewModelScope.launch {
            // For every saved user id, the token store's flow is collected to its end before the event is sent.
            savedStateHandle.getLiveData("user_id", 0L).asFlow().collect { id ->

                tokenStore.observeUserId().collect {
                    userId = it
                }

                sendEvent(HomeEvent.UserIdChanged(id, userId))
            }
        }
    }

    fun reset() {
        // Clears only the error; loading and refreshing keep their values.
        uiState.update { it.copy(error = null) }
    }

    /**
     * Returns the color stored by the last refreshBrandColor() call, or the field's initial value
     * before any call.
     */
    fun getLastBrandColor() = lastBrandColor

    fun refreshBrandColor() {
        // fetchBrandColor() is called twice; if the stored color changes in between, the published value
        // and lastBrandColor can differ.
        brandColorLiveData.publish(tokenStore.fetchBrandColor())
        lastBrandColor = tokenStore.fetchBrandColor()
    }

    fun getItems() = items

    fun getBrandColorLiveData(): LiveData<String> = brandColorLiveData

    fun getEventFlow() = eventFlow
    fun getPagingStateFlow() = pagingStateView
    fun getUiStateFlow() = uiStateFlow

    /**
     * Refresh sets both flags, and each completion clears only its own flag. For example, after
     * Refresh then LoadingCompleted, the state is loading = false and refreshing = true until
     * RefreshCompleted arrives. Failure clears both flags and records the error.
     */
    fun onEvent(event: HomeViewEvent) {
        when (event) {
            HomeViewEvent.Refresh -> {
                uiState.update { it.copy(loading = true, refreshing = true) }
            }
            HomeViewEvent.LoadingCompleted -> uiState.update { it.copy(loading = false) }
            HomeViewEvent.RefreshCompleted -> uiState.update { it.copy(refreshing = false) }
            is HomeViewEvent.Failure -> uiState.update {
                it.copy(loading = false, refreshing = false, error = event.error)
            }
        }
    }

    fun submitAction(event: PagingAction) {
        when (event) {
            is PagingAction.Update -> pagingState.update {
                // The index and offset are passed positionally, so they fill the first two
                // parameters of PagingState's copy in that order.
                it.copy(event.index, event.offset)
            }
        }
    }

    /** A load's end from GetProgramFragment: its error, or both flags cleared. */
    fun sendAction(action: HomeAction) = when (action) {
        is HomeAction.Message -> onEvent(HomeViewEvent.Failure(action.error))
        else -> uiState.update { it.copy(loading = false, refreshing = false) }
    }

    /**
     * Returns the launched Job. Emitting inside viewModelScope lets callers send events without
     * being in a coroutine themselves.
     */
    fun sendEvent(event: HomeEvent) = viewModelScope.launch {
        eventChannel.emit(event)
    }
}
