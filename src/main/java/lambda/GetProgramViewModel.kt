package lambda

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.daltaza.presentation.fragment.main_module.get_program.ProgramAction
import kotlinx.coroutines.launch

/** The programme shown on the home screen: its courses and section headers, and which one is checked. */
data class ProgramState(
    val isLoading: Boolean = false,
    val error: Throwable? = null,
    val programId: Long = 0,
    val programName: String = "",
    val categoryId: Long = 0,
    val employeeId: Long = 0,
    val checkedPrograms: List<Long> = emptyList(),
    val courses: List<Course> = emptyList(),
    val headers: List<ProgramHeader> = emptyList()
)

/** The answer to starting a course: the course, or the error. */
data class CourseResult(val data: Course? = null, val error: Throwable? = null)

class GetProgramViewModel : ViewModel() {
    /** Loading until the first load ends. */
    val state = MutableLiveData(ProgramState(isLoading = true))

    /** Delivered once: a view made again later does not reopen the course. */
    val courseResult = SingleLiveEvent<CourseResult>()

    /**
     * state is created with a value and only ever set to non-null states, so the assertion holds.
     */
    private val current get() = state.value!!

    /** The user's current programme loads at once: the home screen's first refresh may reach no collector yet. */
    init {
        // Programme 0 loads the user's current programme.
        load(0)
    }

    fun onAction(action: ProgramAction) {
        when (action) {
            // Before the first load ends, programId is still 0, so a refresh loads the current
            // programme.
            ProgramAction.Refresh -> load(current.programId)
            is ProgramAction.Open -> load(action.programId)
            is ProgramAction.Retry -> load(action.programId)
            is ProgramAction.Course -> startCourse(action.id)
            is ProgramAction.Scroll -> {
                // The section is the last header starting at or before the index. For headers at
                // 0, 4 and 9 and index 6, section 1 is chosen. If none matches, the result is -1
                // and no header is selected.
                val section = current.headers.indexOfLast { it.position <= action.index }
                val headers = current.headers.mapIndexed { i, h -> h.copy(selected = i == section) }
                // State is set only when the selection changes, so scrolling within a section
                // sends nothing.
                if (headers != current.headers) state.value = current.copy(headers = headers)
            }
            is ProgramAction.Toast -> state.value = current.copy(error = IllegalStateException(action.message))
            is ProgramAction.Error -> state.value = current.copy(error = IllegalStateException(action.message))
        }
    }

    /** Programme 0 is the user's current one; another becomes the current one. */
    private fun load(programId: Long) = viewModelScope.launch {
        state.value = current.copy(isLoading = true, error = null)
        state.value = try {
            val program = callBackend { program(programId) }
            // Success replaces the whole state: only the loaded programme is checked, and the
            // first header is selected.
            ProgramState(
                programId = program.id, programName = program.name, categoryId = program.categoryId, employeeId = program.employeeId,
                checkedPrograms = listOf(program.id), courses = program.courses,
                headers = program.headers.mapIndexed { i, h -> h.copy(selected = i == 0) }
            )
        } catch (e: Throwable) {
            // On failure the previous programme data stays, with the error.
            current.copy(isLoading = false, error = e)
        }
    }

    private fun startCourse(id: Long) = viewModelScope.launch {
        // viewModelScope runs on the main thread, so setValue is allowed here.
        courseResult.setValue(
            try {
                CourseResult(data = callBackend { startCourse(id) })
            } catch (e: Throwable) {
                CourseResult(error = e)
            }
        )
    }
}
