package com.daltaza.presentation.fragment.supervision_module.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import lambda.ChecklistItem
import lambda.ChecklistState
import lambda.SingleLiveEvent
import lambda.SupervisionRepository
import lambda.UserHelper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class SupervisionModuleDetailViewModel(
    savedStateHandle: SavedStateHandle
): ViewModel() {

    private val supervisionRepository = SupervisionRepository()
    private val userHelper = UserHelper()

    val checklist = MutableLiveData<ArrayList<ChecklistItem>>()

    val state = SingleLiveEvent<ChecklistState>()

    // The names the module detail screen uses
    val checklistResult get() = state
    val modules get() = checklist
    fun filterItems(list: List<ChecklistItem>) = filterByModule(list)
    fun loadChecklists(storeId: Long) = getCheckList(storeId)

    init {
        // The saved "module" entry seeds the checklist, which filterByModule later reads for its
        // reference moduleId.
        checklist.value = savedStateHandle.get("module")
    }

    /**
     * The Long passed in is the store id; the user id comes from the lookup below and is passed
     * first to the service call.
     */
    fun getCheckList(storeId: Long) {
        userHelper.getUserId().onEach {
            getChecklistFromService(it, storeId)
        }.launchIn(
            viewModelScope
        )
    }

    private fun getChecklistFromService(userId: Long, storeId: Long) {

        // Loading is published before the request starts, so observers always see it before a
        // result or error.
        state.setValue(ChecklistState(loading = true))

        supervisionRepository.getChecklist(userId, storeId).onEach {
            // The success state is built without setting loading, so it relies on ChecklistState's
            // default.
            state.setValue(ChecklistState(checklists = it))
        }.catch {
            state.setValue(ChecklistState(loading = false, error = it))
        }.launchIn(viewModelScope)
    }

    /**
     * Returns only the items whose moduleId matches the first entry of the saved checklist; if
     * that list is null or empty, the result is empty.
     */
    fun filterByModule(list: List<ChecklistItem>):ArrayList<ChecklistItem> {
        val listIds = arrayListOf<Long>()
        var checklistFiltered = arrayListOf<ChecklistItem>()

        // Every item's module is collected, but the distinct ids only set how many times the
        // filter below runs; each pass builds the same list.
        list.forEach {
            listIds.add(it.moduleId)
        }

        // Keeps only the items whose module matches the first item of the saved module list
        listIds.distinct().forEach { _ ->
            checklistFiltered = ArrayList(list.filter { item ->
                checklist.value?.firstOrNull()?.let { check -> item.moduleId == check.moduleId } ?: false
            })
        }

        return checklistFiltered
    }

}
