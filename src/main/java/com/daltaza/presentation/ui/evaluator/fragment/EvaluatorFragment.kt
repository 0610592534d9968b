/*
 * Shows the practical exams waiting for evaluation, drawn from EvaluatorViewModel's uiState, with
 * search, pull-to-refresh, a sort filter and error dialogs. onViewCreated restores the sort
 * choice, builds the loading dialog, listeners and adapter, then starts collecting state; each
 * onResume clears the search and sends Refresh. User input reaches the view model as
 * EvaluatorEvent values. The sort choice, though, lives only in this fragment: it is handed to the
 * adapter with every list, sent to the filter sheet and saved as an ordinal. Tapping an exam opens
 * it through PracticalExamNavigator with its details in a bundle.
 */
package com.daltaza.presentation.ui.evaluator.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.daltaza.R
import kotlinx.coroutines.launch
import lambda.AppException
import lambda.ErrorCodes
import lambda.ErrorDialogAction
import lambda.ErrorState
import lambda.ErrorStateMapper
import lambda.EvaluatorEvent
import lambda.EvaluatorFragmentBinding
import lambda.EvaluatorViewModel
import lambda.FilterType
import lambda.LoadingDialog
import lambda.MessageDialogBuilder
import lambda.PracticalExam
import lambda.PracticalExamNavigator
import lambda.PracticalExamsAdapter

class EvaluatorFragment : BaseEvaluatorFragment() {

    /**
     * Valid only from onCreateView until onDestroyView clears it; any access outside that window throws
     * AppException.Coded with code -1.
     */
    private var _binding: EvaluatorFragmentBinding? = null
    private val binding: EvaluatorFragmentBinding
        get() = _binding ?: throw AppException.Coded(-1, "Null binding", null)
    /**
     * Created in setupAdapter; before that, the safe calls on it do nothing.
     */
    private var adapter: PracticalExamsAdapter? = null
    /**
     * Built in onViewCreated from the activity and dismissed in onDestroyView, so one instance
     * exists per view.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * The fragment owns the sort order: observeState passes it with each list, onFilterClick sends
     * it to the sheet, and onSaveInstanceState stores its ordinal.
     */
    private var filterType: FilterType = FilterType.RECENT_FIRST

    private val examClickListener = object : PracticalExamsAdapter.Listener {
        override fun onPracticalExamClick(practicalExam: PracticalExam, courseName: String) {
            // courseName comes from the adapter's callback; every other value is read from the
            // tapped exam.
            PracticalExamNavigator.openPracticalExam(requireContext(), bundleOf(
                COLABORATOR_NAME_ARG to practicalExam.userName,
                COLABORATOR_PROFILE_IMAGE_ARG to practicalExam.userImage,
                EVALUATION_ID_ARG to practicalExam.id,
                EVALUATION_COURSE_NAME_ARG to courseName,
                MANAGER_ID_ARG to practicalExam.managerId
            )
            )
        }
    }

    private fun setupAdapter() {
        adapter = PracticalExamsAdapter(examClickListener)
        binding.practicalExamsRecyclerView.setAdapter(adapter)
    }

    /**
     * Scoped to this fragment and created lazily on first access, so it survives view recreation.
     */
    private val viewModel: EvaluatorViewModel by viewModels()

    private fun observeState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return, so the view is only touched
            // while started; it ends with the view, so a new view does not add a second one.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { value ->
                    with(value) {
                        // During pull-to-refresh, the swipe indicator is the only progress shown.
                        if (isLoading) {
                            // the pull-to-refresh indicator already shows progress
                            if (!binding.swipeRefreshLayout.isRefreshing) loadingDialog?.show()
                        } else {
                            // A non-null filteredExams is shown in place of exams, and even an
                            // empty filtered list counts. For example, an empty search result
                            // hides the list, whereas with no filtered result an empty exams list
                            // also shows the no-pending view.
                            val results = filteredExams
                            if (results != null) {
                                loadingDialog?.dismiss()
                                binding.swipeRefreshLayout.setRefreshing(false)
                                binding.practicalExamsRecyclerView.visibility =
                                    if (results.isEmpty()) View.GONE else View.VISIBLE
                                adapter?.submitExams(results, filterType)
                            } else {
                                loadingDialog?.dismiss()
                                binding.swipeRefreshLayout.setRefreshing(false)
                                binding.practicalExamsRecyclerView.visibility =
                                    if (exams.isEmpty()) View.GONE else View.VISIBLE
                                binding.noPendingEvaluationsView.visibility =
                                    if (exams.isEmpty()) View.VISIBLE else View.GONE
                                adapter?.submitExams(exams, filterType)
                            }
                        }

                        // Runs for every emitted state whose error is non-null, whether or not it
                        // is loading.
                        error?.let {
                            showError(ErrorStateMapper.fromThrowable(it))
                        }
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = EvaluatorFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismissing here keeps the loading dialog from staying on screen after the view it
        // belongs to is gone.
        loadingDialog?.dismiss()
        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved as an ordinal and read back in onViewCreated, so the stored int must stay a valid
        // index into FilterType.entries.
        outState.putInt(FILTER_TYPE_BUNDLE, filterType.ordinal)
    }

    override fun onResume() {
        super.onResume()
        // Listeners are set in onViewCreated before this first runs, so emptying the field goes
        // through the query listener; Refresh is then requested.
        clearSearch()
        executeFilter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.setLifecycleOwner(viewLifecycleOwner)
        binding.setBrandKey(viewModel.brandKey.value)
        // With no saved state, or no stored key, the result is RECENT_FIRST; a saved ordinal of 1
        // restores entries[1].
        filterType = savedInstanceState?.let {
            FilterType.entries[it.getInt(FILTER_TYPE_BUNDLE, FilterType.RECENT_FIRST.ordinal)]
        } ?: FilterType.RECENT_FIRST
        loadingDialog = LoadingDialog(requireActivity())
        setupListeners()
        // The adapter is created before collection starts, so early emissions are not dropped by
        // adapter?.
        setupAdapter()
        observeState()
    }

    private fun clearSearch() = with(binding) {
        searchView.setQuery("", true)
    }

    private fun setupListeners() = with(binding) {
        filterButton.setOnClickListener(::onFilterClick)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                viewModel.onEvent(EvaluatorEvent.Search(query))
                // Returning false keeps SearchView's default handling; submit and every text
                // change both send Search.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                viewModel.onEvent(EvaluatorEvent.Search(newText))
                return false
            }

        })
        swipeRefreshLayout.setOnRefreshListener(::onRefresh)
    }

    private fun onFilterClick(view: View) {
        // Uses the same key strings the filter sheet reads; the chosen filter comes back through
        // onChangeFilter.
        EvaluatorFiltersDialogFragment.newInstance(
            bundleOf(
                BRAND_KEY to viewModel.brandKey.value,
                FILTER_TYPE_SELECTED_ARG to filterType.ordinal
            ),
            ::onChangeFilter
        ).show(childFragmentManager, EvaluatorFiltersDialogFragment.TAG)
    }

    private fun onRefresh() {
        // Pull-to-refresh and onResume both end in a Refresh event.
        executeFilter()
    }

    private fun executeFilter() {
        viewModel.onEvent(EvaluatorEvent.Refresh)
    }

    private fun onChangeFilter(value: FilterType) {
        filterType = value
        // Only the adapter re-sorts; no event goes to the view model.
        adapter?.setFilterType(value)
    }

    private fun showError(
        errorState: ErrorState
    ) = with(errorState) {
        val codeText = code.toString()
        // A resource id of 0 means no title or message is shown.
        val title = if (titleRes == 0) null else getString(titleRes)
        val message = if (messageRes == 0) null else getString(messageRes)
        val errorCode = if (showCode) ErrorCodes.prefix() + codeText else null

        var dialog: Dialog? = null
        // An error code of -2 produces no dialog at all; any other code builds one.
        if (codeText.trim() != EVALUATOR_NOT_REQUIRED_ERROR) {
            val messageDialog = MessageDialogBuilder(requireContext(), title, message, errorCode)

            // Codes in nonCancelableCodes get a non-cancelable dialog whose OK runs
            // ErrorDialogAction; all others get a cancelable dialog with the default OK button.
            if (codeText.isNotEmpty() && codeText.toInt() in messageDialog.nonCancelableCodes()) {
                messageDialog.setCancelable(false)
                messageDialog.setPositiveButton(R.string.error_option_ok, ErrorDialogAction(this@EvaluatorFragment))
            } else {
                messageDialog.setCancelable(true)
                messageDialog.setDefaultPositiveButton(R.string.error_option_ok)
            }
            dialog = messageDialog.create()
        }
        dialog?.show()
    }

    companion object {

        /**
         * These two keys must equal the argument keys in EvaluatorFiltersDialogFragment, or the
         * sheet falls back to its defaults.
         */
        private const val BRAND_KEY = "brand_key"
        private const val FILTER_TYPE_BUNDLE = "filter_type_bundle"
        private const val FILTER_TYPE_SELECTED_ARG = "filter_type_selected_arg"
        private const val COLABORATOR_NAME_ARG = "user_name_arg"
        private const val COLABORATOR_PROFILE_IMAGE_ARG = "user_image_arg"
        private const val EVALUATION_COURSE_NAME_ARG = "course_name_arg"
        private const val EVALUATION_ID_ARG = "practical_exam_id"
        private const val MANAGER_ID_ARG = "manager_id"

        /**
         * Compared against the trimmed string form of the error code in showError.
         */
        private const val EVALUATOR_NOT_REQUIRED_ERROR = "-2"


    }
}
