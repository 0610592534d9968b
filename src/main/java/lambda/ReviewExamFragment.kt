/*
 * Reviews a taken exam. The review for the "content_id" argument loads in the view's lifecycle
 * scope. Then the fragment sets the pass or fail title and the score, and puts one slide per
 * question, with the user's chosen options set, into a ViewPager2.
 */
package lambda

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.daltaza.R
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/** A taken exam ("content_id"): the outcome of the user's last try and each question with its answer marked. */
class ReviewExamFragment : Fragment(R.layout.content_review_exam) {

    companion object {
        /**
         * The arguments need a Long "content_id"; getLong reads 0 when it is missing.
         */
        fun newInstance(args: Bundle) = ReviewExamFragment().apply { arguments = args }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                show(view, ContentRepository.examReview(requireArguments().getLong("content_id")))
            } catch (e: Exception) {
                showContentError(e, true)
            }
        }
    }

    private fun show(view: View, review: CourseExamResponse) {
        val exam = review.exam ?: Exam()
        view.findViewById<TextView>(R.id.reviewTitle)!!.setText(
            if (review.passed) R.string.content_exam_passed else R.string.content_exam_failed)
        view.findViewById<TextView>(R.id.reviewScore)!!.text =
            getString(R.string.content_review_score, review.score, exam.approval.roundToInt())
        val color = review.brandColor ?: SessionStore.brandColor()
        val adapter = SlideAdapter(childFragmentManager, viewLifecycleOwner.lifecycle)
        exam.questions.orEmpty().forEach { question ->
            val slide = ExamSlide.create(question, { color }, true, false) as ExamSlide
            val part = question.parts?.firstOrNull()
            // The answer is matched by the question's first part only, and its options are
            // filtered to those whose id the answer lists. A question without parts matches an
            // answer whose partId is null.
            review.answers?.firstOrNull { it.partId == part?.id }?.let { answer ->
                slide.setAnswer(SlideBoxData(answer.partId, part?.options.orEmpty().filter { it.id in answer.optionIds }))
            }
            adapter.addFragment(slide)
        }
        view.findViewById<ViewPager2>(R.id.reviewPager)!!.adapter = adapter
    }
}
