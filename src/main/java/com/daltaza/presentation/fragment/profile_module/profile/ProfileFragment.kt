/*
 * Hosts a profile screen with two nested navigation hosts: a header that shows a user summary, and
 * a content area whose destination is switched by three tabs. It shares a view model with the host
 * activity. onStart feeds that view model the user id from the activity intent and starts it.
 * onViewCreated wires navigation, binding, tabs and state collection, in an order that lets each
 * step use what the one before it set up. Collected state drives the swipe-refresh spinner and
 * error dialogs, while the view model's currentTitle string tints the selected tab.
 */
package com.daltaza.presentation.fragment.profile_module.profile

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment

import com.google.android.material.tabs.TabLayout
import com.daltaza.R
import com.daltaza.presentation.activity.AccessActivity
import com.daltaza.presentation.activity.MainActivity
import com.daltaza.presentation.fragment.profile_module.viewmodel.ProfileViewModel

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.coroutines.launch

import lambda.AlertBuilder
import lambda.ErrorCodes
import lambda.ErrorConfirmAction
import lambda.FragmentProfileBinding
import lambda.UiError
import lambda.UiErrorMapper

@AndroidEntryPoint
class ProfileFragment : Fragment(R.layout.fragment_profile) {

    private lateinit var binding: FragmentProfileBinding
    /**
     * activityViewModels scopes this instance to the host activity, so other fragments of the same
     * activity see the same userId and state.
     */
    private val viewModel: ProfileViewModel by activityViewModels()
    /**
     * Assigned in setupNavigation; the tab listener reads it, so setupNavigation must run before
     * any tab selection.
     */
    private lateinit var navController: NavController

    private fun collectUiState(binding: FragmentProfileBinding) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is resumed; it is cancelled on pause and started
            // again on resume.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect { state ->
                    val isLoading =
                        state.isLoading || state.isRefreshing
                    binding.swipeRefreshLayout.isRefreshing = isLoading

                    if (!isLoading && state.error != null) {
                        // The error is taken from the already received state, so reset running
                        // first does not change what is shown.
                        viewModel.reset()
                        showUiError(UiErrorMapper.map(state.error))
                    }
                }
            }
        }
    }

    private fun showUiError(error: UiError) {
        // A resource id of 0 means no title or message, so getString is never called with 0.
        val title = if (error.title != 0) getString(error.title) else null
        val message = if (error.message != 0) getString(error.message) else null
        val code = error.code.toString()
        // The code text is the ErrorCodes prefix followed by the number, for example the prefix
        // then "3314", and only when showCode is set.
        val codeText = if (error.showCode) "${ErrorCodes.prefix()}$code" else null
        var dialog: Dialog? = null
        // Code "-2" produces no dialog
        if (code.trim() != "-2") {
            val alertDialog = AlertBuilder(requireContext(), title, message, codeText).apply {
                // Codes known to the dialog only get a non-cancelable OK button
                if (code.isNotEmpty() && errorCode.contains(code.toInt())) {
                    setCancelable(false)
                    setPositiveAction(R.string.error_option_ok, ErrorConfirmAction(this@ProfileFragment))
                } else {
                    // Codes the dialog does not know are cancelable, and each button is added only
                    // when its resource id is above 0.
                    setCancelable(true)
                    if (error.positiveButton > 0)
                        setPositiveAction(error.positiveButton) {
                            // Only code 3314 gives the positive button an action; for other codes
                            // the lambda does nothing.
                            if (error.code == 3314) {
                                val intent = Intent(
                                    this@ProfileFragment.context,
                                    AccessActivity::class.java
                                ).apply {
                                    // CLEAR_TOP finishes any activities above an existing
                                    // AccessActivity in the task instead of stacking a new copy.
                                    flags =
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    putExtra(
                                        "access_type_param",
                                        4
                                    )
                                }
                                startActivity(intent)
                            }
                        }
                    if (error.negativeButton > 0)
                        setNegativeButton(error.negativeButton)
                }
            }
            dialog = alertDialog.create()
        }
        // dialog stays null for code "-2", so nothing is shown.
        dialog?.show()
    }

    private fun setupNavigation() {
        // The cast throws if fragmentContent is not a NavHostFragment.
        navController = ((childFragmentManager.findFragmentById(R.id.fragmentContent)) as NavHostFragment).navController
        val navOptions = NavOptions.Builder()
            .setPopUpTo(navController.currentDestination?.parent?.startDestinationId ?: R.id.awardsFragment, true)
            .setLaunchSingleTop(false)
            .build()
        navController.navigate(R.id.awardsFragment, null, navOptions)
    }

    private fun applyTabTint() {
        // refreshTitle runs first so that currentTitle is up to date before it is sent to
        // MainActivity and parsed as a color.
        viewModel.refreshTitle()
        (requireActivity() as MainActivity).submitToViewModel(viewModel.currentTitle)
        // The selection listener only fires on changes, so the tab already selected at creation is
        // tinted here.
        val tab = binding.tabLayout.getTabAt(binding.tabLayout.selectedTabPosition)
        tab?.view?.background = requireContext().getDrawable(R.drawable.background_tab_item_selected)
        // Color.parseColor throws IllegalArgumentException unless currentTitle is a color string
        // such as "#RRGGBB".
        tab?.view?.background?.setTint(Color.parseColor(viewModel.currentTitle))
    }

    override fun onStart() {
        viewModel.handleEvent(ProfileEvent.Refresh)
        // userId is 0 when the activity intent has no "user_id" extra, and it is set before
        // start() runs.
        viewModel.userId = requireActivity().intent.getLongExtra("user_id", 0L)
        viewModel.start()
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showUserSummary()
        setupNavigation()
        // binding is assigned only here, so setupTabs, collectUiState and applyTabTint, which all
        // use it, must stay after this line.
        binding = FragmentProfileBinding.bind(view)
        binding.lifecycleOwner = viewLifecycleOwner
        setupTabs()
        collectUiState(binding)
        applyTabTint()
    }

    private fun showUserSummary() {
        ((childFragmentManager.findFragmentById(R.id.fragmentHeader)) as NavHostFragment).navController
            .navigate(R.id.getUserSummaryProfile)
    }

    private fun setupTabs() {
        binding.swipeRefreshLayout.setOnRefreshListener { onRefresh() }
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Each position navigates with the same pop-to-start options, so switching tabs
                // replaces the content instead of stacking it; a null tab or a position above 2
                // does nothing.
                when (tab?.position) {
                    0 -> {
                        val startDestination = navController.currentDestination?.parent?.startDestinationId
                            ?: R.id.awardsFragment
                        navController.navigate(R.id.awardsFragment,
                            null, NavOptions.Builder().setPopUpTo(startDestination, true).setLaunchSingleTop(false)
                                .build())
                        // The selected tab gets the selected drawable tinted with currentTitle,
                        // the same steps as in applyTabTint.
                        viewModel.handleEvent(ProfileEvent.TabSelected)

                        tab.view.background =
                            requireContext().getDrawable(R.drawable.background_tab_item_selected)
                        tab.view.background.setTint(Color.parseColor(viewModel.currentTitle))
                    }

                    1 -> {
                        val startDestination = navController.currentDestination?.parent?.startDestinationId
                            ?: R.id.awardsFragment
                        navController.navigate(
                            R.id.medalsFragment,
                            null,
                            NavOptions.Builder().setPopUpTo(startDestination, true).setLaunchSingleTop(false).build()
                        )
                        viewModel.handleEvent(ProfileEvent.TabSelected)
                        tab.view.background =
                            requireContext().getDrawable(R.drawable.background_tab_item_selected)
                        tab.view.background.setTint(Color.parseColor(viewModel.currentTitle))
                    }

                    2 -> {
                        val startDestination = navController.currentDestination?.parent?.startDestinationId
                            ?: R.id.awardsFragment
                        navController.navigate(
                            R.id.historyFragment,
                            null,
                            NavOptions.Builder().setPopUpTo(startDestination, true).setLaunchSingleTop(false).build()
                        )
                        viewModel.handleEvent(ProfileEvent.TabSelected)
                        tab.view.background =
                            requireContext().getDrawable(R.drawable.background_tab_item_selected)
                        tab.view.background.setTint(Color.parseColor(viewModel.currentTitle))
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // The deselected tab goes back to the plain drawable, which drops the tint.
                tab?.view?.background = requireContext().getDrawable(R.drawable.background_tab_item)
            }

            // Reselecting a tab neither navigates nor sends an event.
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
    }

    private fun onRefresh() {
        // The Loading event goes through handleEvent before the Refresh action is sent through
        // sendEvent.
        viewModel.handleEvent(ProfileEvent.Loading)
        viewModel.sendEvent(ProfileAction.Refresh)
    }
}
