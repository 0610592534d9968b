/*
 * Displays a medals screen that works together with an activity-scoped profile view model. On view
 * creation it initializes the profile, asks the medals view model to filter by the profile's
 * current filter, binds the layout and starts two lifecycle-bound collectors. Profile events flow
 * into the medals view model, and medals state flows back to the profile view model as actions.
 * Tapping a medal opens one reused bottom sheet and passes it a medal code with its title and
 * description strings.
 */
package com.daltaza.presentation.fragment.profile_module.get_medals_list

import android.os.Bundle
import android.view.View

import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.daltaza.R
import com.daltaza.presentation.fragment.profile_module.profile.ProfileAction
import com.daltaza.presentation.fragment.profile_module.profile.ProfileSharedEvent
import com.daltaza.presentation.fragment.profile_module.viewmodel.GetMedalsViewModel
import com.daltaza.presentation.fragment.profile_module.viewmodel.ProfileViewModel

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import lambda.FragmentGetMedalsListBinding
import lambda.GetMedalDescriptionFragment

class GetMedalsListFragment : BaseGetMedalsListFragment(R.layout.fragment_get_medals_list) {
    // Shared with the hosting activity
    private val profileViewModel: ProfileViewModel by activityViewModels()


    private val medalsViewModel: GetMedalsViewModel by viewModels()
    private lateinit var binding: FragmentGetMedalsListBinding

    /**
     * A single sheet instance is created once per fragment and reshown on every medal tap.
     */
    private val sheetController = GetMedalDescriptionFragment()


    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        binding = FragmentGetMedalsListBinding.bind(view)

            with(profileViewModel) {
                handleEvent(ProfileAction.Init)
            }

        with(medalsViewModel){
            // The filter is read once from the profile's current state here; later filter changes
            // reach this screen only through the Refresh event handled in collectSharedEvent.
            onEvent(GetMedalsEvent.FilterMedals(profileViewModel.uiState.value.filter))
        }

        binding.apply {
            // Setting the lifecycle owner lets the layout's bindings observe the view model's
            // data while this view lives.
            lifecycleOwner = viewLifecycleOwner
            viewModel = medalsViewModel
        }

        // The collectors start after the binding is assigned, because their handlers and the click
        // listeners use this fragment's view models.
        bindClickListeners()
        collectSharedEvent()
        collectUiState()
        loadMedals()
    }

    private fun bindClickListeners() {
        binding.apply {
            // Each listener maps its view to a medal code: gold 3, silver 2, bronze 1, try again
            // -1, sleepy 0.
            goldMedal.setOnClickListener { onGoldClick(it) }
            silverMedal.setOnClickListener { onSilverClick(it) }
            bronzeMedal.setOnClickListener { onBronzeClick(it) }
            tryAgainMedal.setOnClickListener { onTryAgainClick(it) }
            sleepyMedal.setOnClickListener { onSleepyClick(it) }
        }
    }

    private fun onGoldClick(view: View){
        showMedalSheet(3)
    }

    private fun onSilverClick(view: View){
        showMedalSheet(2)
    }

    private fun onBronzeClick(view: View){
        showMedalSheet(1)
    }

    private fun onTryAgainClick(view: View){
        showMedalSheet(-1)
    }

    private fun onSleepyClick(view: View){
        showMedalSheet(0)
    }


    private fun collectSharedEvent(): Job = viewLifecycleOwner.lifecycleScope.launch {
        // Collection runs only while the view is at least STARTED and is restarted from scratch
        // after each stop and start.
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            profileViewModel.events.collect { event ->
                if (event is ProfileSharedEvent.MedalsEvent) {
                    // Only MedalsEvent values reach this branch. Reset reloads the medals, and
                    // Refresh re-filters them with the profile's filter as it is at that moment.
                    when (event) {
                        ProfileSharedEvent.Reset -> medalsViewModel.onEvent(GetMedalsEvent.RefreshMedals)
                        is ProfileSharedEvent.Refresh -> medalsViewModel.onEvent(GetMedalsEvent.FilterMedals(profileViewModel.uiState.value.filter))
                        else -> return@collect
                    }
                }
            }
        }
    }

    private fun collectUiState(): Job = viewLifecycleOwner.lifecycleScope.launch {
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            // When medals are present they are pushed to the profile view model. When they are
            // absent and loading has finished, the sheet is dismissed and the tab is reset. An
            // absent list while still loading is ignored.
            medalsViewModel.medalsState.collect { result ->
                result.medals?.let { medals ->
                    profileViewModel.handleEvent(ProfileAction.Data(medals))
                } ?: run {
                    if (result.isLoading.not()) {
                        profileViewModel.handleEvent(ProfileAction.DismissSheet)
                        profileViewModel.handleEvent(ProfileAction.ResetTab)
                    }
                }
            }
        }
    }

    private fun loadMedals() {
        // This copies the profile's current title into the medals view model, and it runs after
        // the initial filter event has already been sent.
        medalsViewModel.name = profileViewModel.currentTitle
    }

    private fun showMedalSheet(medal: Int) {
        // The sheet is shown before its content is set, and setMedalInfo is called afterwards on
        // the same instance. For example, a gold tap passes 3 and the gold title and description
        // strings.
        sheetController.show(childFragmentManager, "GetMedalDescriptionFragment")
        var title = ""
        var description = ""
        when (medal) {
            -1 -> {
                title = getString(R.string.sheet_medal_try_again_title)
                description = getString(R.string.sheet_detail_medal_try_again_title)
            }

            0 -> {
                title = getString(R.string.sheet_medal_sleepy_title)
                description = getString(R.string.sheet_detail_medal_sleepy_title)
            }

            1 -> {
                title = getString(R.string.sheet_medal_bronze_title)
                description = getString(R.string.sheet_detail_medal_bronze_title)
            }

            2 -> {
                title = getString(R.string.sheet_medal_silver_title)
                description = getString(R.string.sheet_detail_medal_silver_title)
            }

            3 -> {
                title = getString(R.string.sheet_medal_gold_title)
                description = getString(R.string.sheet_detail_medal_gold_title)
            }

        }
        sheetController.setMedalInfo(medal, title, description)
    }
}
