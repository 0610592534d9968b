package com.daltaza.presentation.fragment.supervision_module.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import lambda.ChecklistItem
import lambda.ChecklistState
import lambda.SingleLiveEvent
import lambda.SupervisionRepository
import lambda.UserHelper
import lambda.d
import lambda.mr3
import lambda.o
import lambda.p
import lambda.vn2

class SupervisionModuleDetailViewModel(
    savedStateHandle: mr3
): ViewModel() {

    private val btApi = SupervisionRepository()
    private val userHelper = UserHelper()

    val checklist = vn2<ArrayList<ChecklistItem>>()

    val state = SingleLiveEvent<ChecklistState>()

    init {
        // The saved "module" entry seeds the checklist, which filterByModule later reads for its
        // reference moduleId.
        checklist.k(savedStateHandle.d("module"))
    }

    /**
     * The Long passed in is the module id; the user id comes from the lookup below and is passed
     * first to the service call.
     */
    fun getCheckList(userId: Long) {
        userHelper.getUserId().p {
            getChecklistFromService(it, userId)
        }.o(
            viewModelScope
        )
    }

    private fun getChecklistFromService(userId: Long, moduleId: Long) {

        // Loading is published before the request starts, so observers always see it before a
        // result or error.
        state.k(ChecklistState(loading = true))

        btApi.getChecklist(userId, moduleId).p {
            // The success state is built without setting loading, so it relies on ChecklistState's
            // default.
            state.k(ChecklistState(onResponseChecklist = it))
        }.d {
            state.k(ChecklistState(loading = false, onErrorMessage = it))
        }.o(viewModelScope)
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
                checklist.e()?.get(0)?.let { check -> item.moduleId == check.moduleId } ?: false
            })
        }

        return checklistFiltered
    }

}
