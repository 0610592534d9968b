/*
 * Shows a dialog that lists a course's lessons and exam as one button each, and opens the chosen
 * item in ContentActivity. The course is taken from the latest event replayed by the
 * activity-scoped HomeViewModel's event flow. Any other event, or none, leaves the list empty and
 * the title unset. Items load from the backend in a coroutine after the dialog is built, so the
 * buttons appear once the call returns.
 */
package lambda

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.daltaza.presentation.activity.ContentActivity
import com.daltaza.presentation.fragment.main_module.home.HomeAction
import com.daltaza.presentation.fragment.main_module.home.HomeEvent
import com.daltaza.presentation.fragment.main_module.viewmodel.HomeViewModel
import kotlinx.coroutines.launch

/** The content of the course sent with HomeEvent.CourseContent.OpenCourse: its lessons and exam, each opening ContentActivity. */
class GetCourseContentFragment : DialogFragment() {
    private val homeViewModel: HomeViewModel by activityViewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val course = (homeViewModel.getEventFlow().replayCache.lastOrNull() as? HomeEvent.CourseContent.OpenCourse)?.course
        val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        // A failed load is sent to the home view model as a message action, and the dialog closes.
        if (course != null) lifecycleScope.launch {
            try {
                for (item in callBackend { courseContent(course.id) }) {
                    list.addView(Button(list.context).apply {
                        text = item.name
                        setOnClickListener { open(course, item) }
                    })
                }
            } catch (e: Throwable) {
                homeViewModel.sendAction(HomeAction.Message(e))
                dismiss()
            }
        }
        return AlertDialog.Builder(requireContext()).setTitle(course?.name).setView(list).create()
    }

    private fun open(course: Course, item: CourseContentItem) {
        // The item id, course id, program id and content type travel as extras.
        // CourseContentType.valueOf throws if the item's type is not one of that enum's names.
        startActivity(
            Intent(requireContext(), ContentActivity::class.java)
                .putExtra(ContentActivity.CONTENT_ID_DATA, item.id)
                .putExtra(ContentActivity.CONTENT_COURSE_ID, course.id)
                .putExtra(ContentActivity.CONTENT_PROGRAM_ID, course.programId)
                .putExtra(ContentActivity.CONTAINER_TYPE_PARAM, CourseContentType.valueOf(item.type))
        )
        dismiss()
    }
}
