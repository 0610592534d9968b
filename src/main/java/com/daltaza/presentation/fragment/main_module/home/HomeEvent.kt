package com.daltaza.presentation.fragment.main_module.home

import lambda.Course
import lambda.HomeItem
import lambda.SummaryItem

/** The messages the home screen's fragments and dialogs pass each other through HomeViewModel's event flow. */
sealed class HomeEvent {
    /**
     * Carries two ids, id and userId; they are not interchangeable.
     */
    data class UserIdChanged(val id: Long, val userId: Long) : HomeEvent()

    sealed class CourseContent : HomeEvent() {
        /** The course whose content GetCourseContentFragment shows. */
        data class OpenCourse(val course: Course) : CourseContent()
    }

    sealed class ProgramSelection : HomeEvent() {
        /** What GetProgramsFragment offers: the programmes, the checked ones and the category shown. */
        data class Programs(val checked: List<Long>, val categoryId: Long, val programs: List<HomeItem>?) :
            ProgramSelection()
    }

    /** What GetProgramFragment acts on. */
    sealed class ProgramEvent : HomeEvent() {
        data class Open(val programId: Long) : ProgramEvent()
        data class Retry(val programId: Long) : ProgramEvent()
    }

    /**
     * Refresh, Toast and Error are ProgramEvents, although they are declared directly in
     * HomeEvent. A match on ProgramEvent therefore takes them too.
     */
    object Refresh : ProgramEvent()
    data class Toast(val message: String) : ProgramEvent()
    data class Error(val title: String, val message: String) : ProgramEvent()

    sealed class Session : HomeEvent() {
        object Logout : Session()
    }
}

/** What the home fragments report to HomeViewModel's loading, refreshing and error flags. */
sealed class HomeViewEvent {
    object Refresh : HomeViewEvent()
    object LoadingCompleted : HomeViewEvent()
    object RefreshCompleted : HomeViewEvent()
    /**
     * The error may be null.
     */
    data class Failure(val error: Throwable?) : HomeViewEvent()
}

/**
 * HomeAction extends HomeEvent, so its values travel on the same event flow.
 */
sealed class HomeAction : HomeEvent() {
    /** A load ended with [error]. */
    data class Message(val error: Throwable) : HomeAction()

    /** A load ended well. */
    object Loading : HomeAction()

    /** The brand picker's answers to the user summary. */
    sealed class Result : HomeAction() {
        object ItemsRequested : Result()
    }

    /**
     * Cleared, Selected and Changed are Results declared at this level. They mirror
     * SummaryAction's Clear, Select and Update.
     */
    object Cleared : Result()
    data class Selected(val value: Long) : Result()
    data class Changed(val id: Long, val value: Long) : Result()

    sealed class Items : HomeAction() {
        /**
         * Typed as ArrayList, so callers must pass that type and not just any List.
         */
        data class Submitted(val items: ArrayList<HomeItem>) : Items()
    }

    sealed class Brands : HomeAction() {
        /** What BrandsDialogFragment offers: the brands and the selected one's id. */
        data class ActivityAction(val list: List<SummaryItem>, val id: Long) : Brands()
    }
}
