package com.daltaza.presentation.fragment.profile_module.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.daltaza.presentation.fragment.profile_module.get_medals_list.GetMedalsEvent
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import lambda.MedalsRepository
import lambda.MedalsState

class GetMedalsViewModel : ViewModel() {

    private val medalsRepository = MedalsRepository()
    private val medalsStateFlow = MutableStateFlow(MedalsState())

    val medalsState = medalsStateFlow.asStateFlow()

    var name = ""
    // The running load: a newer one cancels it, so results of an older flag never land last.
    private var fetchJob: Job? = null

    private suspend fun fetchMedalData(fetch: Boolean) {
        // A load error keeps the current medal list and stores the error.
        medalsRepository.load(fetch).catch {
            medalsStateFlow.update { state ->
                state.copy(isLoading = false, error = it)
            }
        }.collect { list ->
            medalsStateFlow.update { state ->
                state.copy(medals = list, isLoading = false, error = null)
            }
        }
    }

    fun onEvent(event: GetMedalsEvent) = when(event) {
        is GetMedalsEvent.FilterMedals -> {
            medalsStateFlow.update {
                // Loading is set before the coroutine starts so the view shows it at once; each
                // event starts a new collector and cancels the previous one.
                it.copy(isLoading = true, error = null)
            }
            fetchJob?.cancel()
            fetchJob = viewModelScope.launch {
                // The filter flag is passed to the repository as its fetch argument.
                fetchMedalData(event.enabled)
            }
        }
        GetMedalsEvent.RefreshMedals -> {
            medalsStateFlow.update {
                it.copy(isLoading = true, error = null)
            }
            fetchJob?.cancel()
            fetchJob = viewModelScope.launch {
                fetchMedalData(fetch = true)
            }
        }
    }
}
