/*
 * Shows the screen that ends a finished micro-lesson, reading all its data from the fragment
 * arguments. onViewCreated reads the "container_type_param" content type and the brand color,
 * binds the layout, wires the close button, then picks a setup: a next-lesson screen for
 * MICRO_LESSON or an exam invitation for EXAM. Each setup fills the same views with its own texts
 * and illustration and builds a progress list from the total and completed counts. Its action
 * button then opens ContentActivity with the received ids and finishes the host activity.
 */
package com.daltaza.presentation.fragment.training_module.microlesson

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.daltaza.R
import com.daltaza.presentation.activity.ContentActivity
import lambda.CourseContentType
import lambda.FragmentFinishMicrolessonBinding
import lambda.MicrolessonProgressAdapter

class FinishMicrolessonFragment : Fragment(R.layout.fragment_finish_microlesson) {

    /**
     * Bound in onViewCreated, so the setup methods may only run after that assignment.
     */
    private lateinit var binding: FragmentFinishMicrolessonBinding
    /**
     * Set in onViewCreated before either setup runs; setupNextLessonScreen reads this field, while
     * setupExamScreen reads its own local copy of the same argument.
     */
    private lateinit var brandColor: String

    companion object {
        /**
         * Callers must supply every argument key this fragment reads, including
         * "container_type_param", which onViewCreated reads as a CourseContentType.
         */
        fun newInstance(args: Bundle): FinishMicrolessonFragment {
            return FinishMicrolessonFragment().apply {
                arguments = args
            }
        }
    }

    private fun setupCloseButton() {
        binding.closeButton.setOnClickListener {
            // Closing ends the whole host activity rather than removing only this fragment.
            requireActivity().finish()
        }
    }

    private fun setupExamScreen() {
        // Missing counts and ids fall back to zero.
        val totalMicrolesson = requireArguments().getInt("total_microlesson", 0)
        val completedMicrolesson = requireArguments().getInt("completed_microlesson", 0)
        val brandColor = requireArguments().getString("brand_color", "#024D80")
        val contentCourseId = requireArguments().getLong("content_course_id", 0)
        val contentProgramId = requireArguments().getLong("content_program_id", 0)
        val contentId = requireArguments().getLong("content_id", 0)

        binding.titleText.text = getString(R.string.course_challenge_text)
        binding.illustrationImage.setImageDrawable(requireContext().getDrawable(R.drawable.ic_get_ready_to_exam))
        binding.descriptionText.text = getString(R.string.course_show_achievement_text)
        binding.detailText.text = getString(R.string.course_unlock_exam_text)

        binding.progressList.adapter = MicrolessonProgressAdapter(
            totalMicrolesson,
            completedMicrolesson,
            brandColor
        )

        binding.actionButton.text = getString(R.string.course_start_exam_text)
        binding.actionButton.setOnClickListener {
            val intent = Intent(requireContext(), ContentActivity::class.java)
            intent.putExtra("content_id", contentId)
            intent.putExtra("content_course_id", contentCourseId)
            // Same ids as received, but with EXAM as the content type, so ContentActivity opens
            // the exam rather than another lesson.
            intent.putExtra("container_type_param", CourseContentType.EXAM)
            intent.putExtra("content_program_id", contentProgramId)
            startActivity(intent)
            // Finishing after startActivity removes this screen, so back from ContentActivity does
            // not return here.
            requireActivity().finish()
        }
    }

    private fun setupNextLessonScreen() {
        val totalMicrolesson = requireArguments().getInt("total_microlesson", 0)
        val completedMicrolesson = requireArguments().getInt("completed_microlesson", 0)
        val contentCourseId = requireArguments().getLong("content_course_id", 0)
        val contentProgramId = requireArguments().getLong("content_program_id", 0)
        val contentId = requireArguments().getLong("content_id", 0)

        binding.titleText.text = getString(R.string.course_keep_going_text)
        binding.illustrationImage.setImageDrawable(requireContext().getDrawable(R.drawable.ic_end_microlesson))
        binding.descriptionText.text = getString(R.string.course_preparation_text)
        // Counts lessons left after the current one: with 5 total and 2 completed, 5 - 1 - 2 = 2
        // is shown.
        binding.detailText.text =
            getString(R.string.course_remaining_lessons_text, totalMicrolesson - 1 - completedMicrolesson)

        binding.progressList.adapter = MicrolessonProgressAdapter(
            totalMicrolesson,
            completedMicrolesson,
            brandColor
        )

        binding.actionButton.text = getString(R.string.course_next_lesson_text)
        binding.actionButton.setOnClickListener {
            val intent = Intent(requireContext(), ContentActivity::class.java)
            intent.putExtra("content_id", contentId)
            intent.putExtra("content_course_id", contentCourseId)
            intent.putExtra("container_type_param", CourseContentType.MICRO_LESSON)
            intent.putExtra("content_program_id", contentProgramId)
            startActivity(intent)
            requireActivity().finish()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // On API 33 and above the type-checked getSerializable overload is used; older versions
        // use the untyped call and cast the result.
        val finishAction =
            if (Build.VERSION.SDK_INT >= 33) requireArguments().getSerializable(
                "container_type_param",
                CourseContentType::class.java
            ) else (requireArguments().getSerializable("container_type_param") as CourseContentType)

        brandColor = requireArguments().getString("brand_color", "#024D80")

        // The binding is assigned here, so every call that touches it comes after this line.
        binding = FragmentFinishMicrolessonBinding.bind(view)
        binding.setBrandColor(brandColor)

        setupCloseButton()

        // Any other content type leaves only the close button wired.
        when(finishAction) {
            CourseContentType.MICRO_LESSON -> setupNextLessonScreen()
            CourseContentType.EXAM -> setupExamScreen()
            else -> {}
        }
    }
}
