/*
 * Builds one exam question page in code: the question text and, for its first part only, an option
 * holder that reports picks back through onSelectionChanged. The answer lives in boxData, which
 * outlives the view, so an answer set through setAnswer before the view exists is shown once it is
 * created. After each pick the parent fragment, when it is a SlideListener, learns whether the
 * next step may be enabled.
 */
package lambda

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.daltaza.R

/**
 * One exam question: its text and its options. The answer given (or restored with setAnswer) is
 * [boxData]; a slide that shows results marks the chosen options right or wrong.
 */
class ExamSlide : Fragment(), SlideListener {

    companion object {
        /**
         * The colour supplier is read once here and kept as a string in the arguments.
         */
        fun create(question: ExamQuestion, brandColor: () -> String, showResults: Boolean, editable: Boolean): Fragment =
            ExamSlide().apply {
                arguments = bundleOf("question" to question, "brand_color" to brandColor(),
                    "show_results" to showResults, "editable" to editable)
            }
    }

    var boxData: SlideBoxData? = null
        private set
    private var holder: ExamOptionViewHolder? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val question = requireArguments().getSerializable("question") as ExamQuestion
        val root = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            val padding = resources.getDimensionPixelSize(R.dimen.margin_8)
            setPadding(padding, padding, padding, padding)
        }
        root.addView(TextView(requireContext()).apply { text = question.text; textSize = 18f })
        question.parts?.firstOrNull()?.let { part ->
            val binding = ItemExamOptionBinding.inflate(inflater, root, true)
            holder = ExamOptionViewHolder(binding, this, requireArguments().getString("brand_color", SessionStore.DEFAULT_BRAND_COLOR),
                question.multiple).also { it.bindOptions(part.copy(selectedOptions = mutableListOf())) }
        }
        boxData?.let { show(it) }
        // Read-only slides mark results even when no answer was given; editable counts as true
        // when absent.
        if (!requireArguments().getBoolean("editable", true)) holder?.markResults()
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so setAnswer and selection updates after the view is gone only store the answer.
        holder = null
    }

    fun setAnswer(answer: SlideBoxData) {
        boxData = answer
        show(answer)
    }

    private fun show(answer: SlideBoxData) = holder?.apply {
        bindBoxData(BoxData.InteractiveBox(answer.partId, selectedOptions = answer.options.toMutableList()))
        // Results are marked here only when show_results is set; it counts as false when absent.
        if (requireArguments().getBoolean("show_results")) markResults()
    }

    override fun onSelectionChanged(boxData: SlideBoxData) {
        this.boxData = boxData
        holder?.run { bindBoxData(getBoxData()) }
        (parentFragment as? SlideListener)?.onNextEnabledChanged(boxData.options.isNotEmpty())
    }
}
