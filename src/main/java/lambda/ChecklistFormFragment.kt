/*
 * Builds a checklist form at runtime. onViewCreated loads the questions for the subclass's kind
 * and the argument's checklist id, and row adds one answer control per question. Each control
 * writes through answer into a map keyed by question id, and answer enables the submit button once
 * every loaded question has a non-empty value. submit sends the answers in question order with the
 * store and optional manager, then finishes the activity. Errors open the content error dialog,
 * whose OK closes the screen only when the load failed.
 */
package lambda

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.daltaza.R
import com.daltaza.presentation.view.widget.CustomCheckButtonLayout
import com.daltaza.presentation.view.widget.CustomFillEditText
import com.daltaza.presentation.view.widget.CustomNPSBarLayout
import kotlinx.coroutines.launch

/**
 * A checklist to fill in for a store ("checklist_id", "store"): its questions from the backend,
 * each answered with the control its type needs, sent once all are answered. Back asks first.
 */
abstract class ChecklistFormFragment : Fragment(R.layout.content_checklist) {
    /** The backend's name for the kind of checklist: "gem" or "supervision". */
    protected abstract val kind: String
    private var questions = emptyList<ChecklistQuestion>()
    /**
     * Maps question id to answer text. A yes/no tap overwrites the entry, and a cleared text field
     * stores an empty string, which counts as unanswered.
     */
    private val answers = mutableMapOf<Long, String>()
    /**
     * This is a getter, read on each use, so every control takes the brand colour stored at the
     * moment it is built.
     */
    private val color get() = SessionStore.brandColor()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        view.findViewById<TextView>(R.id.checklistTitle)!!.text = args.getString("checklist_name")
        Glide.with(view).load(args.getString("hg-brand-logo")).into(view.findViewById<ImageView>(R.id.checklistLogo)!!)
        view.findViewById<Button>(R.id.submitButton)!!.setOnClickListener { submit() }
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // The questions are assigned before any row is built, so answer() checks against
                // the full list whenever a control fires.
                questions = ContentRepository.checklistQuestions(kind, args.getLong("checklist_id"))
                val list = view.findViewById<LinearLayout>(R.id.checklistItems)!!
                questions.forEach { list.addView(row(it)) }
            } catch (e: Exception) {
                showContentError(e, true)
            }
        }
    }

    private fun row(question: ChecklistQuestion) = LinearLayout(requireContext()).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(0, 24, 0, 24)
        addView(TextView(context).apply { text = question.title })
        when (question.type) {
            "check" -> {
                // Inflated without attaching (false), so it is added exactly once by addView
                // below.
                val pair = layoutInflater.inflate(R.layout.content_check_item, this, false)
                val buttons = listOf("yes" to R.id.checkYes, "no" to R.id.checkNo)
                    .map { (value, id) -> value to pair.findViewById<CustomCheckButtonLayout>(id)!! }
                buttons.forEach { (value, button) ->
                    button.setThemeColor(color)
                    button.setOnClickListener {
                        // Selects only the tapped button, so yes and no act as one radio pair. For
                        // example, tapping no after yes deselects yes and stores "no".
                        buttons.forEach { (other, b) -> b.isSelected = other == value }
                        answer(question, value)
                    }
                }
                addView(pair)
            }
            "nps" -> addView(CustomNPSBarLayout(context, null).apply {
                setup(color, question.scale, null) { answer(question, it.toString()) }
                buildLayout()
            })
            else -> addView(CustomFillEditText(context).apply {
                setThemeColor(color)
                // Trims the text, so an answer of only spaces stays empty and keeps the submit
                // button disabled.
                doAfterTextChanged { answer(question, it.toString().trim()) }
            })
        }
    }

    private fun answer(question: ChecklistQuestion, value: String) {
        answers[question.id] = value
        // view is null once the fragment's view is gone; then only the map is updated.
        view?.findViewById<Button>(R.id.submitButton)?.isEnabled =
            questions.all { !answers[it.id].isNullOrEmpty() }
    }

    private fun submit() {
        val args = requireArguments()
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // manager is sent only when the arguments hold one, otherwise null. Every loaded
                // question gets an entry, with an empty value if unanswered.
                ContentRepository.submitChecklist(kind, args.getLong("checklist_id"), ChecklistAnswersRequest(
                    args.getLong("store"), if (args.containsKey("manager")) args.getLong("manager") else null,
                    questions.map { ChecklistAnswer(it.id, answers[it.id].orEmpty()) }))
                Toast.makeText(requireContext(), R.string.content_checklist_sent, Toast.LENGTH_SHORT).show()
                requireActivity().finish()
            } catch (e: Exception) {
                showContentError(e, false)
            }
        }
    }

    /**
     * Asks before leaving: Continue keeps the form, and Quit finishes the activity.
     */
    fun handleBackPressed() {
        QuitDialog(requireContext(), getString(R.string.quit_lesson_title_text),
            getString(R.string.content_quit_checklist_description)).apply {
            setContinueButton(getString(R.string.continue_exam_text), color)
            setQuitButton(getString(R.string.quit_lesson_text), color) { requireActivity().finish() }
        }.create().show()
    }
}

/** A store's GEM checklist, opened from the experience start screen with the brand's logo. */
class GemChecklistFragment : ChecklistFormFragment() {
    override val kind = "gem"

    companion object {
        /**
         * These arguments carry no manager key, so the answers are sent with manager null.
         */
        fun newInstance(checklistId: Long, store: Long, logo: String?) = GemChecklistFragment().apply {
            arguments = bundleOf("checklist_id" to checklistId, "store" to store, "hg-brand-logo" to logo)
        }
    }
}

/** A supervision checklist of a store and its manager ("manager", "manager_name", "checklist_name"). */
class SupervisionFragment : ChecklistFormFragment() {
    override val kind = "supervision"

    companion object {
        fun newInstance(args: Bundle) = SupervisionFragment().apply { arguments = args }
    }
}
