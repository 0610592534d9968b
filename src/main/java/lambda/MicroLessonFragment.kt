/*
 * Loads the lesson named by the "content_id" argument in the view lifecycle scope and builds its
 * text as plain TextViews; the finish button is enabled only once that load succeeds. Finishing
 * records the lesson and replaces the screen in R.id.fragment_container with
 * FinishMicrolessonFragment. It passes the progress counts and the course and program ids, plus
 * either the next lesson's id with type MICRO_LESSON or the exam's id with type EXAM. brandColor
 * starts from the session and takes the lesson's or the progress's colour when they give one. Load
 * failures reach showContentError with true, finish failures with false.
 */
package lambda

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.daltaza.R
import com.daltaza.presentation.fragment.training_module.microlesson.FinishMicrolessonFragment
import kotlinx.coroutines.launch

/**
 * A micro-lesson ("content_id") of a course: its content from the backend. Finishing it records it
 * and shows the course's progress, with the next lesson or, after the last one, the exam.
 */
class MicroLessonFragment : Fragment(R.layout.content_micro_lesson) {

    companion object {
        fun newInstance(args: Bundle) = MicroLessonFragment().apply { arguments = args }
    }

    /**
     * A var because a loaded lesson with its own colour replaces it, so the quit dialog opened
     * after loading uses the lesson's colour.
     */
    private var brandColor = SessionStore.brandColor()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.closeButton)!!.setOnClickListener { handleBackPressed() }
        val finishButton = view.findViewById<Button>(R.id.finishButton)!!
        finishButton.setOnClickListener { finishLesson() }
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val lesson = ContentRepository.lesson(requireArguments().getLong("content_id"))
                brandColor = lesson.brandColor ?: brandColor
                view.findViewById<TextView>(R.id.lessonTitle)!!.text = lesson.title
                val content = view.findViewById<LinearLayout>(R.id.lessonContent)!!
                // Boxes go in slideIndex order, and each adds up to three views: title at 18,
                // subtitle at 16, description at 14, skipping null or empty texts. A box with only
                // a description adds one view at size 14.
                lesson.boxes.orEmpty().sortedBy { it.slideIndex }.forEach { box ->
                    listOf(box.title to 18f, box.subtitle to 16f, box.description to 14f).forEach { (text, size) ->
                        if (!text.isNullOrEmpty()) content.addView(TextView(requireContext()).apply {
                            this.text = text
                            textSize = size
                        })
                    }
                }
                // Enabled only here, after the whole lesson has been built without an exception.
                finishButton.isEnabled = true
            } catch (e: Exception) {
                showContentError(e, true)
            }
        }
    }

    private fun finishLesson() {
        val args = requireArguments()
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val progress = ContentRepository.completeLesson(args.getLong("content_id"))
                // A non-null next id continues the course; when it is null, "content_id" becomes
                // progress.examId and the type is EXAM.
                val next = progress.nextContentId
                (requireActivity() as FragmentHost).showFragment(FinishMicrolessonFragment.newInstance(bundleOf(
                    "container_type_param" to if (next != null) CourseContentType.MICRO_LESSON else CourseContentType.EXAM,
                    "total_microlesson" to progress.total,
                    "completed_microlesson" to progress.completed,
                    "brand_color" to (progress.brandColor ?: brandColor),
                    "content_course_id" to args.getLong("content_course_id"),
                    "content_program_id" to args.getLong("content_program_id"),
                    "content_id" to (next ?: progress.examId)
                )), R.id.fragment_container)
            } catch (e: Exception) {
                showContentError(e, false)
            }
        }
    }

    /**
     * Asks before leaving; only the quit button's action finishes the host activity, and both
     * buttons use the current brandColor.
     */
    fun handleBackPressed() {
        QuitDialog(requireContext(), getString(R.string.quit_lesson_title_text),
            getString(R.string.content_quit_lesson_description)).apply {
            setContinueButton(getString(R.string.continue_exam_text), brandColor)
            setQuitButton(getString(R.string.quit_lesson_text), brandColor) { requireActivity().finish() }
        }.create().show()
    }
}
