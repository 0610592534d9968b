/*
 * Loads an employee's checklist and exposes it through two LiveData holders. observeEmployeeId
 * collects employee ids and passes each to fetchChecklist. fetchChecklist marks the state as
 * loading, then collects that employee's checklist. Each emitted list goes to both the UI state
 * and the item list, and a flow error ends loading with the throwable in the state. Every
 * collection runs in viewModelScope, so it stops when the ViewModel is cleared.
 */
package com.daltaza.presentation.fragment.experience_module.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import lambda.ChecklistItem
import lambda.ChecklistSource
import lambda.EmployeeIdSource
import lambda.ExperienceChecklistUiState
import lambda.StateLiveData

class ExperienceChecklistViewModel(
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    private val checklistSource = ChecklistSource()
    private val employeeIdSource = EmployeeIdSource()

    private val checklistItems: MutableLiveData<ArrayList<ChecklistItem>> =
        MutableLiveData()

    private val uiState: StateLiveData<ExperienceChecklistUiState> = StateLiveData()

    // The running checklist collection, cancelled when another one starts
    private var checklistJob: Job? = null

    private fun fetchChecklist(employeeId: Long) {
        // The loading state replaces any earlier items until the new flow's first emission
        // arrives.
        uiState.value = ExperienceChecklistUiState(
            isLoading = true
        )

        checklistJob?.cancel()
        checklistJob = checklistSource.observe(
            employeeId = employeeId
        ).onEach {
            uiState.value = ExperienceChecklistUiState(
                checklistItems = it
            )
            // The list is copied into a new ArrayList, so observers get a separate list each time.
            checklistItems.value = ArrayList(it)
        }.catch { throwable ->
            uiState.value = ExperienceChecklistUiState(
                isLoading = false,
                errorMessage = throwable
            )
        }.launchIn(scope = viewModelScope)
    }

    // Reloads the checklist each time a new employee id is emitted
    fun observeEmployeeId() {
        // Each emitted id starts another checklist collection, which cancels the earlier one, so
        // only the latest employee's list reaches the state.
        employeeIdSource.observe().onEach { id ->
            fetchChecklist(id)
        }.launchIn(scope = viewModelScope)
    }

    fun refresh() = observeEmployeeId()
    /**
     * state and getUiState return the same holder, as do modules and getChecklistItems.
     */
    val state get() = uiState
    val modules get() = checklistItems

    fun stopLoading() {
        // If no state has been set yet, the value stays null.
        uiState.value = uiState.value?.copy(isLoading = false)
    }

    fun getUiState(): StateLiveData<ExperienceChecklistUiState> {
        return uiState
    }

    fun getChecklistItems(): MutableLiveData<ArrayList<ChecklistItem>> {
        return checklistItems
    }
}
