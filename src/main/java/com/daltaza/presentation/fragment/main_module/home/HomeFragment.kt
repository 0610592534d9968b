/*
 * Shows the home screen, drives pull-to-refresh and turns errors into dialogs, using a view model
 * shared with the host activity. Once the view exists, the fragment binds the layout, wires the
 * swipe gesture, collects UI state while resumed and requests the brand color. Every start
 * triggers a refresh before the view model's start.
 */
package com.daltaza.presentation.fragment.main_module.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.daltaza.R
import com.daltaza.presentation.activity.AccessActivity
import com.daltaza.presentation.fragment.main_module.viewmodel.HomeViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import lambda.ErrorCodeFormat
import lambda.ErrorDialogData
import lambda.ErrorDialogMapper
import lambda.FragmentHomeBinding
import lambda.SimpleAlertDialogBuilder

class HomeFragment : LayoutFragment(R.layout.fragment_home) {

    /**
     * activityViewModels scopes the instance to the host activity, so other fragments of that
     * activity share its state.
     */
    private val viewModel: HomeViewModel by activityViewModels()
    /**
     * Cleared in onDestroyView so the fragment keeps no reference to a destroyed view.
     */
    private var binding: FragmentHomeBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The user id is read from the host activity's intent and is 0 when the extra is absent.
        requireActivity().intent.getLongExtra("user_id", 0).also {
            // The resulting bundle is not assigned anywhere
            if (arguments != null) bundleOf("user_id" to it)
        }

        super.onCreate(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onStart() {
        // Runs on every start, including a return from the background, not only on first creation.
        onRefresh()
        viewModel.start()

        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = FragmentHomeBinding.bind(view)
        binding?.also {
            it.lifecycleOwner = viewLifecycleOwner
            it.swipeRefresh.setOnRefreshListener(::onRefresh)
            collectUiState(it)
            loadInitialData()
        }
    }

    private fun loadInitialData() {
        viewModel.refreshBrandColor()
    }

    private fun onRefresh() {
        viewModel.sendEvent(HomeEvent.Refresh)
        viewModel.onEvent(HomeViewEvent.Refresh)
    }

    private fun collectUiState(binding: FragmentHomeBinding): Job =
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.getUiStateFlow().collect {
                    // Either flag counts as busy, so loading false with refreshing true still
                    // shows the spinner.
                    val isLoading = it.loading || it.refreshing
                    binding.swipeRefresh.isRefreshing = isLoading

                    it.error?.also { uiError ->
                        if (!isLoading) {
                            // An error is acted on only once loading has finished, and reset is
                            // called before the dialog appears.
                            viewModel.reset()
                            showDialog(ErrorDialogMapper.fromError(uiError))
                        }
                    }
                }
            }
        }

    private fun showDialog(dialogData: ErrorDialogData) {
        // A zero resource id means no title or message, and any other id is resolved with
        // getString.
        val title = dialogData.title.takeIf { t -> t != 0 }?.let(::getString)
        val msg = dialogData.message.takeIf { t -> t != 0 }?.let(::getString)
        val errorCode = dialogData.code.toString()
        // With showCode set, code 3314 is shown as the prefix followed by "3314".
        val errorText = if (dialogData.showCode) "${ErrorCodeFormat.prefix()}$errorCode" else null

        // A code of "-2" shows no dialog at all.
        if (errorCode.trim() == "-2") return

        (SimpleAlertDialogBuilder(requireContext(), title, msg, errorText).also { dialog ->
            if (errorCode.isNotEmpty() && errorCode.toInt() in dialog.nonCancelableCodes) {
                // The code string comes from an Int, so toInt always parses here.
                dialog.cancelable = false
                dialog.setPositiveButton(R.string.error_option_ok) { Unit }
            } else {
                dialog.cancelable = true

                if (dialogData.positiveButton > 0) {
                    dialog.setPositiveButton(dialogData.positiveButton) {
                        // Only code 3314 gives the positive button an action: it opens
                        // AccessActivity with access_type_param 4 and FLAG_ACTIVITY_CLEAR_TOP.
                        if (dialogData.code == 3314) {
                            val intent = Intent(context, AccessActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            intent.putExtra("access_type_param", 4)
                            startActivity(intent)
                        }
                    }
                }

                // A button id of zero or less leaves that button off.
                if (dialogData.negativeButton > 0) dialog.setNegativeButton(dialogData.negativeButton)
            }
        }).create().show()
    }

    companion object
}
