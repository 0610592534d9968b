/*
 * Connects a summary screen to two view models: a fragment-scoped SummaryViewModel holding items,
 * a selected id and load status, and a HomeViewModel shared across the activity. Summary state
 * goes out through LiveData observers that update paging tabs, push items and report loading
 * results to HomeViewModel. HomeViewModel's event flow comes back in as SummaryAction calls. Every
 * observer is bound to the view lifecycle.
 */
package com.daltaza.presentation.fragment.main_module.get_user_summary

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.daltaza.R
import com.daltaza.presentation.fragment.main_module.home.HomeAction
import com.daltaza.presentation.fragment.main_module.home.HomeViewEvent
import com.daltaza.presentation.fragment.main_module.viewmodel.HomeViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import lambda.BrandsDialogFragment
import lambda.FragmentGetUserSummaryBinding
import lambda.PagingAction
import lambda.SummaryViewModel

@AndroidEntryPoint
class GetUserSummaryFragment : Fragment(R.layout.fragment_get_user_summary) {

    private val summaryViewModel: SummaryViewModel by viewModels()
    /**
     * Activity-scoped, so this instance is shared with the other fragments of the hosting
     * activity.
     */
    private val homeViewModel: HomeViewModel by activityViewModels()

    private var binding: FragmentGetUserSummaryBinding? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = FragmentGetUserSummaryBinding.bind(view)
        binding?.apply {
            // Lets data-binding expressions in the layout observe LiveData on the view's
            // lifecycle.
            this.lifecycleOwner = viewLifecycleOwner
            this.viewModel = summaryViewModel
            observeUserSummary()

            collectSharedEvent()
            observeUiState()

            this.continueButton.setOnClickListener {
                openBrandsDialog()
            }
            observeTitle()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped here; later code reaches it
        // only through safe calls.
        binding = null
    }

    private fun observeUserSummary() {
        // Clearing the title below sets a new value from inside this callback, so a state with a
        // title is handled twice: first to refresh the brand color, then, with title null, through
        // the loading check.
        summaryViewModel.uiState.observe(viewLifecycleOwner) { state ->
            homeViewModel.getItems()

            // The selected brand's flags set the tabs; with no brand selected they stay as they are.
            state.items?.takeIf { it.isNotEmpty() }
                ?.firstOrNull { it.id == state.id }
                ?.let { homeViewModel.submitAction(PagingAction.Update(it.supervision, it.experience)) }


            if (state.title != null) {
                // Clear the title so it is only handled once
                summaryViewModel.uiState.value = summaryViewModel.uiState.value?.copy(
                    title = null
                )
                homeViewModel.refreshBrandColor()
            } else if (!state.loading) {
                // A failed load sends Failure first, then LoadingCompleted.
                state.error?.let { homeViewModel.onEvent(HomeViewEvent.Failure(it)) }
                homeViewModel.onEvent(HomeViewEvent.LoadingCompleted)
            }
        }
    }

    private fun observeUiState() {
        summaryViewModel.uiStateFlow.observe(viewLifecycleOwner) { state ->
            if (state.token != null) {
                homeViewModel.refreshBrandColor()
            } else if (!state.loading) {
                // Items are copied into HomeViewModel only once loading has stopped and the state
                // is not done.
                if (!state.done) {
                    homeViewModel.getItems().value = state.items
                    homeViewModel.onEvent(HomeViewEvent.LoadingCompleted)
                }
            }
        }
    }

    private fun collectSharedEvent(): Job {
        return viewLifecycleOwner.lifecycleScope.launch {
            // Events are handled only while the view is at least STARTED; collection is cancelled
            // on stop and restarts on start.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                homeViewModel.getEventFlow().collect { event ->
                    if (event is HomeAction.Result) {
                        // Result subtypes without a branch fall into the empty else.
                        when (event) {
                            HomeAction.Cleared -> summaryViewModel.onAction(SummaryAction.Clear)
                            is HomeAction.Selected -> {
                                summaryViewModel.onAction(SummaryAction.Select(event.value))
                                homeViewModel.onEvent(HomeViewEvent.LoadingCompleted)
                            }
                            is HomeAction.Changed -> summaryViewModel.onAction(
                                SummaryAction.Update(event.id, event.value)
                            )
                            is HomeAction.Result.ItemsRequested -> {
                                // Null state or items become an empty list, so the request always
                                // gets a Submitted reply.
                                val items = summaryViewModel.uiStateFlow.value?.items ?: ArrayList()
                                homeViewModel.sendEvent(HomeAction.Items.Submitted(items))
                            }
                            else -> {}
                        }
                    }
                }
            }
        }
    }

    private fun observeTitle() {
        // The safe call skips values that arrive while no binding is set.
        homeViewModel.getBrandColorLiveData().observe(viewLifecycleOwner) { state ->
            binding?.title = state
        }
    }

    private fun openBrandsDialog() {
        val currentList = summaryViewModel.uiState.value?.items ?: emptyList()
        // With no state, an empty list and id 0 are sent; the event goes out before the dialog is
        // shown.
        val currentId = summaryViewModel.uiState.value?.id ?: 0L
        homeViewModel.sendEvent(HomeAction.Brands.ActivityAction(currentList, currentId))
        BrandsDialogFragment().show(childFragmentManager, "GetBrandsFragment")
    }
}
