/*
 * Shows a searchable history list inside the profile flow, backed by a fragment-scoped
 * HistoryViewModel and an activity-scoped ProfileViewModel. Search submits, query clearing and
 * help taps become HistoryEvent calls, and most of them also send ProfileEvent.Start to the
 * profile model. The uiState collector waits until loading ends, then feeds items to the adapter
 * and reports Done or ShowError back to the profile model. Shared profile events can clear or
 * refresh the history.
 */
package com.daltaza.presentation.fragment.profile_module.get_history

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.daltaza.R
import com.daltaza.presentation.fragment.profile_module.profile.ProfileEvent
import com.daltaza.presentation.fragment.profile_module.profile.ProfileSharedEvent
import com.daltaza.presentation.fragment.profile_module.viewmodel.ProfileViewModel
import kotlinx.coroutines.launch
import lambda.GetHistoryFragmentBinding
import lambda.HistoryAdapter
import lambda.HistoryDetailDialogFragment
import lambda.HistoryDialogHelper
import lambda.HistoryItem
import lambda.HistoryViewModel

class GetHistoryFragment : BaseFragment(R.layout.fragment_get_history) {

    private lateinit var binding: GetHistoryFragmentBinding

    private val historyViewModel: HistoryViewModel by viewModels()
    /**
     * Activity scope gives every fragment in the same activity this one instance, which carries
     * the Start, Done and error signals and the shared events.
     */
    private val profileViewModel: ProfileViewModel by activityViewModels()

    private val historyDialogHelper = HistoryDialogHelper()

    /**
     * The second lambda reads brandColor each time the adapter invokes it, so rows pick up the
     * color set later by updateBrandColor.
     */
    private val adapter = HistoryAdapter({ showHistoryDetail(it) }) { historyViewModel.brandColor }

    private fun setupListeners() = with(binding) {

        helpButton.setOnClickListener { openHistoryDialog() }
        helpText.setOnClickListener { openHistoryDialog() }

        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextSubmit(query: String?): Boolean {
                // Only a non-blank query searches, and it is trimmed first, e.g. " abc " becomes
                // "abc"; returning false leaves the SearchView's default submit handling in place.
                query?.let {
                    if (query.isNotBlank()) {
                        profileViewModel.handleEvent(ProfileEvent.Start)
                        historyViewModel.onEvent(HistoryEvent.Search(it.trim()))
                    }
                }
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Emptying the box, or leaving only spaces, reloads the plain list at the page
                // already held in uiState.
                if (newText.isNullOrBlank()) {
                    profileViewModel.handleEvent(ProfileEvent.Start)
                    historyViewModel.onEvent(HistoryEvent.Load(historyViewModel.uiState.value.page))
                }

                return false
            }
        })
    }

    private fun collectSharedEvents() = viewLifecycleOwner.lifecycleScope.launch {
        // Collection is cancelled when the view drops below STARTED and restarts on the next
        // start.
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            profileViewModel.events.collect { event ->
                if (event is ProfileSharedEvent.Action) {
                    // Only Action events are handled: Clear empties the history, Open refreshes
                    // it, and other actions are ignored.
                    when (event) {
                        ProfileSharedEvent.Clear -> historyViewModel.onEvent(HistoryEvent.Clear)
                        is ProfileSharedEvent.Open -> historyViewModel.onEvent(HistoryEvent.Refresh)
                        else -> {}
                    }
                }
            }
        }
    }

    private fun collectUiState() = viewLifecycleOwner.lifecycleScope.launch {
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            historyViewModel.uiState.collect { state ->

                if (state.isLoading) return@collect

                // Loading states were skipped above, so Done or ShowError reaches the profile
                // model only once a load or search settles.
                if (state.error == null) {
                    profileViewModel.handleEvent(ProfileEvent.Done)
                    adapter.submitList(state.items)
                    // When more pages of the plain list remain, the search box is cleared without
                    // resubmitting, so onQueryTextSubmit is not triggered again; a search keeps its
                    // box, whose clearing would reload the plain list.
                    if (state.hasMore && state.query.isEmpty()) binding.searchView.setQuery(null, false)
                } else {
                    profileViewModel.handleEvent(ProfileEvent.ShowError(state.error))
                }
            }
        }
    }

    private fun showHistoryDetail(item: HistoryItem) {
        val fragment = HistoryDetailDialogFragment()
        fragment.show(parentFragmentManager, "GetProgramsHistoryFragment")
        fragment.setItem(item)
    }

    private fun initState() = with(binding) {
        historyList.adapter = adapter
        profileViewModel.handleEvent(ProfileEvent.Start)
        historyViewModel.onEvent(HistoryEvent.Load(historyViewModel.uiState.value.page))
        // The brand color is derived from the profile model's current title.
        historyViewModel.updateBrandColor(profileViewModel.currentTitle)
    }

    private fun openHistoryDialog() {
        historyDialogHelper.show(parentFragmentManager, "GetProgramsHistoryFragment")
        // Reset is sent each time the help dialog opens, from either the button or the text.
        historyViewModel.onEvent(HistoryEvent.Reset)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The binding is assigned first because initState, setupListeners and collectUiState all
        // read it.
        binding = GetHistoryFragmentBinding.bind(view).also {
            it.lifecycleOwner = viewLifecycleOwner
            it.viewModel = historyViewModel
        }

        initState()
        setupListeners()
        collectUiState()
        collectSharedEvents()

        // A Refresh is sent after the initial Load from initState, followed by another Start to
        // the profile model.
        historyViewModel.onEvent(HistoryEvent.Refresh)
        profileViewModel.handleEvent(ProfileEvent.Start)
    }
}
