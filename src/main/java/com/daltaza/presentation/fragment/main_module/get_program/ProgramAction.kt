package com.daltaza.presentation.fragment.main_module.get_program

/** What GetProgramFragment asks of GetProgramViewModel. */
sealed class ProgramAction {
    /** The courses list shows the course at [index]. */
    data class Scroll(val index: Int) : ProgramAction()
    /** A course without content or expired was tapped: start it. */
    data class Course(val id: Long) : ProgramAction()
    /**
     * Open and Retry carry the programme id, like HomeEvent.ProgramEvent's events of the same
     * names.
     */
    data class Open(val programId: Long) : ProgramAction()
    object Refresh : ProgramAction()
    data class Toast(val message: String) : ProgramAction()
    data class Error(val title: String, val message: String) : ProgramAction()
    data class Retry(val programId: Long) : ProgramAction()
}
