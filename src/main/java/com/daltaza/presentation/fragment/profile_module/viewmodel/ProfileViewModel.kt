/*
 * Holds the profile screen's UI state as a StateFlow and one-shot effects as a SharedFlow.
 * handleEvent turns each ProfileEvent into a state update, and sendEvent emits effects from the
 * ViewModel scope. start collects ids from a TokenProvider and, once that flow ends, sends a
 * Started effect with userId and the last id seen. currentTitle is set only by refreshTitle and is
 * read back through getBrandColor and profile.
 */
package com.daltaza.presentation.fragment.profile_module.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.daltaza.presentation.fragment.profile_module.profile.ProfileEffect
import com.daltaza.presentation.fragment.profile_module.profile.ProfileEvent

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import lambda.ProfileUiState
import lambda.TokenProvider

class ProfileViewModel : ViewModel() {

    private val mutableUiState = MutableStateFlow(ProfileUiState())
    val uiState = mutableUiState.asStateFlow()

    /**
     * With no replay, any effect emitted while nothing collects events is never delivered to a
     * collector that subscribes later.
     */
    private val eventChannel = MutableSharedFlow<ProfileEffect>()
    val events = eventChannel.asSharedFlow()

    var userId = 0L
    private var loadedId = 0L
    var currentTitle = ""
        private set

    private val tokenProvider = TokenProvider()

    fun reset() {
        mutableUiState.update { it.copy(error = null) }
    }

    fun refreshTitle() {
        currentTitle = tokenProvider.fetchBrandColor()
    }

    fun getBrandColor() = currentTitle

    fun profile() = currentTitle

    fun handleEvent(event: ProfileEvent) {
        when (event) {
            ProfileEvent.DisableLoading -> mutableUiState.update { it.copy(isLoading = false) }
            ProfileEvent.DisableRefreshing -> mutableUiState.update { it.copy(isRefreshing = false) }
            // Enabling flags also clears any error set earlier.
            ProfileEvent.EnableLoadingAndRefreshing -> mutableUiState.update { it.copy(isLoading = true, isRefreshing = true, error = null) }
            ProfileEvent.EnableRefreshing -> mutableUiState.update { it.copy(isRefreshing = true, error = null) }
            is ProfileEvent.SetError -> mutableUiState.value = ProfileUiState(error = event.error)
            ProfileEvent.DisableFirstLoad -> mutableUiState.update { it.copy(firstLoad = false) }
            ProfileEvent.DisableFlag5 -> mutableUiState.update { it.copy(flag5 = false) }
            ProfileEvent.DisableFilter -> mutableUiState.update { it.copy(filter = false) }
        }
    }

    fun sendEvent(event: ProfileEffect) = viewModelScope.launch {
        eventChannel.emit(event)
    }

    /**
     * Started is sent only after idUpdates completes, so a flow that never ends never sends it,
     * and each further call to start adds another collector.
     */
    fun start() {
        viewModelScope.launch {
            // Tracks the latest id until the flow completes, then reports it
            tokenProvider.idUpdates().collect { loadedId = it }
            sendEvent(ProfileEffect.Started(userId, loadedId))
        }
    }
}
