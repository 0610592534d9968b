/*
 * Connects a summary view, backed by its own fragment-scoped view model, to a profile view model
 * shared across the activity. Profile events that are summary events are passed on to the summary
 * view model as refresh or update events. Summary UI states go back to the profile view model as a
 * message intent or a ready intent. onViewCreated binds the view first, then starts both
 * listeners, wires the menu button and hands over the profile's current title.
 */
package com.daltaza.presentation.fragment.profile_module.get_user_summary_profile

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.daltaza.R
import com.daltaza.presentation.fragment.profile_module.profile.ProfileEvent
import com.daltaza.presentation.fragment.profile_module.profile.ProfileIntent
import com.daltaza.presentation.fragment.profile_module.viewmodel.ProfileViewModel
import kotlinx.coroutines.launch
import lambda.FragmentGetUserSummaryProfileBinding
import lambda.GetUserSummaryViewModel

class GetUserSummaryProfileFragment :
    BaseFragment(R.layout.fragment_get_user_summary_profile) {

    /**
     * Assigned only in onViewCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentGetUserSummaryProfileBinding

    private val summaryViewModel: GetUserSummaryViewModel by viewModels()

    /**
     * Scoped to the activity, so this instance and its events are shared with other fragments
     * there.
     */
    private val profileViewModel: ProfileViewModel by activityViewModels()

    private fun collectSharedEvent() =
        viewLifecycleOwner.lifecycleScope.launch {
            // Launched on the view lifecycle, this ends when the view is destroyed. Collection
            // also stops below STARTED and restarts when the view returns to STARTED.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                profileViewModel.events.collect { event ->
                    if (event !is ProfileEvent.SummaryEvent) return@collect

                    // Thanks to the guard above, only SummaryEvent subtypes reach here; all other
                    // profile events are ignored.
                    when (event) {
                        ProfileEvent.RefreshSummary -> summaryViewModel.sendEvent(
                            com.daltaza.presentation.fragment.main_module.get_user_summary.GetUserSummaryEvent.Refresh
                        )

                        is ProfileEvent.UpdateSummary -> summaryViewModel.sendEvent(
                            com.daltaza.presentation.fragment.main_module.get_user_summary.GetUserSummaryEvent.Update(
                                event.value,
                                event.label
                            )
                        )
                    }
                }
            }
        }

    /**
     * Each state sends at most one intent. For example, a state that carries a message sends
     * ShowMessage and returns, so SummaryReady is skipped even when loading has finished.
     */
    private fun observeUiState() = summaryViewModel.uiState.observe(viewLifecycleOwner) { state ->
        state.message?.let { message ->
            profileViewModel.handleEvent(
                ProfileIntent.ShowMessage(
                    message = message
                )
            )
            return@observe
        }

        // A loading state sends nothing. Every state with no message and not loading sends
        // SummaryReady again.
        if (state.isLoading) return@observe
        profileViewModel.handleEvent(
            ProfileIntent.SummaryReady
        )
    }

    /* ------------------------------------------------------------------ */
    /* 🔥 Applica il titolo del profilo al summary                        */
    /* ------------------------------------------------------------------ */
    private fun applyProfileSummary() {
        summaryViewModel.updateBrandColor(profileViewModel.currentTitle)
    }

    private fun setupNavigation() {
        // The cast throws if the main container does not hold a NavHostFragment.
        val navHostFragment =
            requireActivity().supportFragmentManager
                .findFragmentById(R.id.fragment_main_container) as NavHostFragment

        val navController: NavController = navHostFragment.navController

        binding.profileMenuButton.setOnClickListener {
            navigateToProfileMenu(navController, it)
        }
    }

    /* ------------------------------------------------------------------ */
    /* 🔁 INTERNAL NAVIGATION HELPER                                      */
    /* ------------------------------------------------------------------ */
    companion object {
        private fun navigateToProfileMenu(navController: NavController, view: View) {
            navController.navigate(
                R.id.action_profileFragment_to_profile_navigation_menu
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run first, because setupNavigation reads binding.profileMenuButton.
        binding = FragmentGetUserSummaryProfileBinding.bind(view)
        // Lets the layout's bindings observe LiveData in summaryViewModel for as long as the view
        // lives.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = summaryViewModel
        
        observeUiState()
        collectSharedEvent()
        setupNavigation()
        // Runs after the observer above is registered.
        applyProfileSummary()
    }
}
