/*
 * Runs one exam screen: it loads a course by id, then reacts to the view model's session, busy and
 * brandId flows. A header slide and one ExamSlide per question go into a ViewPager2 in which
 * swiping is turned off, so the page only moves when the session index changes. Each page change
 * writes the new index back into the session and then refreshes the progress bar, current slide,
 * stored answer and buttons from it. Slides report back through SlideListener, and their box data
 * reaches the view model as SetSlideBox events.
 */
package lambda

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.widget.ViewPager2
import com.daltaza.R
import com.daltaza.presentation.activity.FinishExamActivity
import com.daltaza.presentation.activity.AccessActivity
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class TakeExamFragment : Fragment(), SlideListener {

    companion object {
        /**
         * The arguments need "content_course_id", because onViewCreated reads them with
         * requireArguments, which throws when they are null.
         */
        fun newInstance(args: Bundle?): TakeExamFragment =
            TakeExamFragment().also { it.arguments = args }
    }

    /**
     * Non-null only between onCreateView and onDestroyView; outside that window the binding getter
     * throws AppException, so code that touches views runs in viewLifecycleOwner scopes.
     */
    private var _binding: TakeExamBinding? = null
    private val viewModel: TakeExamViewModel by activityViewModels()
    private lateinit var adapter: SlideAdapter
    /**
     * Assigned only by syncCurrentSlide when a page is selected; reading it earlier, for example
     * through onNextEnabledChanged, throws UninitializedPropertyAccessException.
     */
    private lateinit var currentSlide: Fragment
    private val activityHelper by lazy { ActivityHelper(requireActivity()) }
    private val binding: TakeExamBinding
        get() = _binding ?: throw AppException.ExamException(
            AppError.UNKNOWN,
            "TakeExamFragment: binding is null",
            null
        )

    /**
     * Null while the header slide, or any other non-ExamSlide page, is current.
     */
    private val currentSlideBoxData: SlideBoxData?
        get() = with(currentSlide) {
            if (this is ExamSlide) boxData else null
        }

    /**
     * The header takes page 0, so question i sits on page i+1; index 3 maps to questions[2], while
     * both 0 and 1 map to questions[0]; an index past the list makes get throw.
     */
    private val currentQuestion: ExamQuestion?
        get() = with(viewModel.session.value.index) {
            val index = if (this > 0) this - 1 else 0
            viewModel.session.value.questions?.get(index)
        }

    private fun brandColor() = viewModel.session.value.brandColor

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = TakeExamBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = SlideAdapter(childFragmentManager, lifecycle)
        binding.brandColor = viewModel.session.value.brandColor
        collectExamStateFlow()
        collectSessionFlow()
        bindClickListeners()
        // The course id falls back to -1 when the argument is missing.
        viewModel.onEvent(ExamEvent.LoadCourse(requireArguments().getLong("content_course_id", -1L)))
        collectStartExamFlow()
    }

    private fun collectStartExamFlow() {
        // The collection pauses while the view is stopped instead of starting over, so a return
        // to the screen does not log the same start again.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.brandId.collect { id ->
                if (id != 0L) logStartExam()
            }
        }
    }

    private fun collectSessionFlow() =
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // repeatOnLifecycle restarts this collection on every STARTED; hiding is guarded
                // by isLoading, so a false value while no loader is shown does nothing.
                viewModel.busy.collect { busy ->
                    if (busy) activityHelper.showLoading() else if (activityHelper.isLoading) activityHelper.hideLoading()
                }
            }
        }

    /**
     * Paused while the view is stopped rather than started over, so a return to the screen does
     * not apply the same session (slides, error) a second time.
     */
    private fun collectExamStateFlow() =
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.session.collect { session ->
                val error = session.error
                // isReady is tested first, so a ready session that also carries an error still
                // shows slides, and the error dialog appears only for sessions that are not ready.
                when {
                    session.isReady -> showSlides(session)
                    error != null -> showError(error)
                    else -> handleFinishOrNavigate(session)
                }
            }
        }

    private fun showSlides(session: ExamSession) {
        // A null or empty question list shows the no-content dialog and adds no slides.
        if (session.questions.isNullOrEmpty()) showNoContentError()
        else {
            // The header is added before the questions so that it lands on page 0, which the index
            // offset in currentQuestion relies on.
            buildSlideBundle(viewModel.state.value)
            session.questions?.forEach { question ->

                adapter.addFragment(ExamSlide.create(question, ::brandColor, false, true))
            }
            with(binding.pager) {
                adapter = this@TakeExamFragment.adapter
                isUserInputEnabled = false
                registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageScrollStateChanged(state: Int) {}
                    // The index must be stored first because every step below reads it, and
                    // syncCurrentSlide must come before updateSlideAnswer, which reads
                    // currentSlide.
                    override fun onPageSelected(position: Int) {
                        viewModel.session.value.index = position
                        updateProgressBar()
                        viewModel.onEvent(ExamEvent.RequestNext)
                        syncCurrentSlide()
                        updateSlideAnswer()
                        updateNavigationButtons()
                    }
                })
            }
        }
    }

    private fun handleFinishOrNavigate(session: ExamSession) {
        // On finish it starts FinishExamActivity with the result extras and then finishes the host
        // activity, so going back does not return to the exam.
        if (session.isFinished) {
            val intent = Intent(requireActivity(), FinishExamActivity::class.java).apply {
                putExtra("brand_color", brandColor())
                putExtra("exam_result", viewModel.state.value.examResult)
                putExtra("brand_id", viewModel.brandId.value)
                putExtra("brand_name", viewModel.brandName)
                putExtra("course_id", viewModel.state.value.courseId)
                putExtra("course_name", viewModel.state.value.courseTitle)
            }
            requireActivity().apply {
                startActivity(intent)
                finish()
            }
        } else if (!binding.pager.isFakeDragging) {
            // Otherwise the pager scrolls smoothly to the session index, unless a fake drag is in
            // progress.
            binding.pager.setCurrentItem(session.index, true)
        }
    }

    private fun updateProgressBar() {
        // There are questions+1 pages including the header; with 4 questions and index 2, progress
        // is 3*100/5 = 60 after integer truncation, and null questions count as 1.
        binding.progressBar.progress =
            viewModel.session.value.run { (index + 1) * 100 / ((questions?.size ?: 1) + 1) }
    }

    private fun syncCurrentSlide() {
        // A negative index is clamped to 0; the adapter position equals the session index because
        // the header is page 0.
        currentSlide = adapter.getItem(viewModel.session.value.index.let { if (it > 0) it else 0 })
    }

    /**
     * Answers are pairs keyed by part id, and only the question's first part is looked up; when no
     * pair matches, the slide keeps its current answer.
     */
    private fun updateSlideAnswer() {
        with(currentSlide) {
            if (this is ExamSlide) {
                val parts = currentQuestion?.parts
                if (!parts.isNullOrEmpty()) {
                    val firstPartId = parts.first().id
                    if (viewModel.state.value.answers.any { it.first == firstPartId }) {
                        val answerBox = viewModel.state.value.answers.first {
                            it.first == firstPartId
                        }.second
                        setAnswer(answerBox)
                    }
                }
            }
        }
    }

    private fun buildSlideBundle(state: ExamUiState) {

        val totalQuestions = state.exam.questions?.size
        // roundToInt rounds to the nearest Int and throws if approval is NaN.
        val approval = state.exam.approval.roundToInt()
        val slideArgs = Bundle().apply {

            putString("course_logo", state.courseLogo)
            putString("course_title", state.courseTitle)
            putString("exam_title", state.exam.title)
            putString("exam_description", state.exam.description)
            putInt("total_queries", totalQuestions ?: 0)
            putInt("exam_approval", approval)
            putString("brand_color", brandColor())
        }
        adapter.addFragment(SlideHeaderFactory.create(slideArgs))
    }

    private fun updateNavigationButtons() {
        // nextButton ends up disabled on every page; backButton is always enabled on the header
        // page, and on question pages updateSubmitButton decides it.
        if (viewModel.session.value.index > 0) {
            binding.nextButton.isEnabled = false
            updateSubmitButton()
        } else
            binding.run {
                backButton.isEnabled = true
                nextButton.isEnabled = false
            }
    }

    private fun updateSubmitButton() {
        val parts = currentQuestion?.parts
        // Enabled when an answer is stored for the current question's first part, or when the
        // question has no parts.
        binding.backButton.isEnabled =
            if (!parts.isNullOrEmpty()) viewModel.state.value.answers.any {
                it.first == parts.first().id
            } else true
    }

    override fun onNextEnabledChanged(enabled: Boolean) {
        // The value set here is then overwritten by updateNavigationButtons in both branches, so
        // on question pages backButton follows the stored answers rather than enabled.
        binding.backButton.isEnabled = enabled
        if (enabled && currentSlide is ExamSlide) {
            viewModel.onEvent(ExamEvent.SetSlideBox(currentSlideBoxData))
            updateNavigationButtons()
        } else {
            viewModel.onEvent(ExamEvent.SetSlideBox(null))
            updateNavigationButtons()
        }
    }

    override fun onSlideAnswerChanged() {
        updateSlideAnswer()
    }

    /**
     * Box changes are ignored here; the data is read from currentSlideBoxData when
     * onNextEnabledChanged reports enabled.
     */
    override fun onBoxDataChanged(boxData: SlideBoxData) {}

    private fun bindClickListeners() {
        binding.apply {
            backButton.setOnClickListener { viewModel.onEvent(ExamEvent.Next) }
            nextButton.setOnClickListener { viewModel.onEvent(ExamEvent.Back) }
            quitButton.setOnClickListener { showQuitDialog() }
        }
    }

    /**
     * A back press leads to the same quit confirmation as the quit button.
     */
    fun handleBackPressed() = showQuitDialog()

    fun showQuitDialog() {
        QuitDialog(
            requireContext(),
            getString(R.string.quit_lesson_title_text),
            getString(R.string.quit_exam_description_text)
        ).apply {
            setCancelable(true)
            setContinueButton(getString(R.string.continue_exam_text), viewModel.session.value.brandColor)
            // Quitting finishes the host activity without starting FinishExamActivity, so no
            // result is passed on.
            setQuitButton(getString(R.string.quit_lesson_text), viewModel.session.value.brandColor) {
                requireActivity().finish()
            }
        }.create().show()
    }

    private fun showError(exception: Throwable) {
        // A resource id of 0 means no text, so title and message become null, and the prefixed
        // code is shown only when showPrefix is set.
        with(ErrorMapper.map(exception)) {
            val title = if (titleRes != 0) getString(titleRes) else null
            val message = if (messageRes != 0) getString(messageRes) else null
            val code = if (showPrefix) ErrorPrefix.prefix() + this.code.toString() else null
            // Code "-2" shows no dialog at all
            if (this.code.toString().trim() != "-2") {
                val dialog = AppDialog(requireContext(), title, message, code).apply {
                    // Codes outside codes get a cancelable dialog with optional positive and
                    // neutral buttons, while codes in it get a non-cancelable dialog whose OK uses
                    // DismissListener.
                    if (this@with.code.toString().isEmpty()
                        || this@with.code.toString().toInt() !in codes
                    ) {
                        setCancelable(true)
                        // The positive button is added only for buttonRes > 0, and for code 3314
                        // it also opens AccessActivity with CLEAR_TOP and access type 4.
                        if (buttonRes > 0) setPositiveButton(buttonRes) {
                            if (this@with.code == 3314) {
                                this@TakeExamFragment.startActivity(Intent(this@TakeExamFragment.context, AccessActivity::class.java).apply {
                                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    putExtra(AccessActivity.ACCESS_TYPE_PARAM, 4)
                                })
                            }
                        }
                        if (extraRes > 0) setNeutralButton(extraRes)
                    } else {
                        setCancelable(false)
                        setPositiveButton(R.string.error_option_ok, DismissListener(this@TakeExamFragment))
                    }
                }.build()
                dialog.show()
            }
        }
    }

    private fun showNoContentError() {
        with(
            "-1".run {
                // The fixed code "-1" is never "-2", so a dialog is always built; the else null
                // branch, and the safe call in show, cover only "-2".
                if (trim() != "-2") AppDialog(
                    requireContext(),
                    getString(R.string.error_title_3101),
                    getString(R.string.error_message_no_content),
                    null
                ).apply {
                    // When -1 is not in codes, the dialog can be cancelled and its OK finishes the
                    // activity; otherwise it cannot be cancelled and OK goes through
                    // DismissListener.
                    if (this@run.isEmpty() || this@run.toInt() !in codes) {
                        setCancelable(true)
                        setPositiveButton(R.string.general_ok) { requireActivity().finish() }
                    } else {
                        setCancelable(false)
                        setPositiveButton(R.string.error_option_ok, DismissListener(this@TakeExamFragment))
                    }
                }.build()
                else null
            }
        ) {
            this?.show()
        }
    }

    private fun logStartExam() {
        // Course id and name are read from the view model state at the moment brandId emits a
        // non-zero id.
        Analytics.getInstance(requireContext()).track(
            EventBuilder(AnalyticsEventType.HG_START_EXAM).apply {
                put("course_id", viewModel.state.value.courseId)
                put("course_name", viewModel.state.value.courseTitle)
            }
        )
    }
}

/** ContentActivity's name for the exam screen. */
typealias ExamFragment = TakeExamFragment
