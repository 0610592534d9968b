/*
 * Shows the checklists for one store in the experience module and opens the one the user taps.
 * onCreate reads the store id, user id and store name from the arguments. onCreateView then starts
 * loading through the shared and local view models and sets up the toolbar, loading dialog,
 * adapter and observers. The local view model's checklist list fills the adapter, and its UI state
 * drives the loading and error dialogs. A tapped item's ids and texts go into a bundle that
 * ChecklistNavigator opens.
 */
package com.daltaza.presentation.fragment.experience_module

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.daltaza.R
import com.daltaza.presentation.fragment.experience_module.viewmodel.ExperienceChecklistViewModel
import lambda.ChecklistNavigator
import lambda.ErrorCodes
import lambda.ErrorDialog
import lambda.ErrorInfo
import lambda.ExperienceSharedViewModel
import lambda.FragmentExperienceChecklistBinding
import lambda.LoadingDialog
import lambda.ModuleDetailAdapter
import lambda.UpdateAppClickListener
import lambda.toErrorInfo

class ExperienceChecklistFragment : BaseExperienceFragment() {

    /**
     * These stay null only when the fragment has no arguments; Bundle.getLong returns 0 for a
     * missing key, so an absent "store" entry becomes 0 rather than null.
     */
    private var storeId: Long? = null
    private var userId: Long? = null

    private var storeName: String? = null

    private var loadingDialog: LoadingDialog? = null

    private var _binding: FragmentExperienceChecklistBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!

    private val viewModel by viewModels<ExperienceChecklistViewModel>()
    private val sharedViewModel by activityViewModels<ExperienceSharedViewModel>()

    private lateinit var moduleDetailAdapter: ModuleDetailAdapter

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {

            storeId = it.getLong("store")
            userId = it.getLong("user_id")

            storeName = it.getString("bundle_store_name")
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentExperienceChecklistBinding.inflate(inflater, container, false)

        loadChecklists()
        binding.setThemeColor(sharedViewModel.themeColor)

        // setupAdapter must run before observeChecklists, because that observer writes to the
        // lateinit moduleDetailAdapter. initLoadingDialog runs before observeStoreState, so an
        // early loading state has a dialog to show.
        setupToolbar()
        initLoadingDialog()
        setupAdapter()
        observeChecklists()
        observeStoreState()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The loading dialog is dismissed here so it does not stay open after the view is gone.
        loadingDialog?.dismiss()
        _binding = null
    }

    private fun loadChecklists() {

        sharedViewModel.loadData()
        viewModel.observeEmployeeId()
    }

    private fun setupAdapter() {

        // Each tapped row becomes a bundle holding the store and user ids (0 when null), the
        // checklist id, its name and its description, which is passed to ChecklistNavigator; the
        // theme colour is read lazily through the lambda.
        moduleDetailAdapter = ModuleDetailAdapter(
            false, { sharedViewModel.themeColor } ) { item ->

                Bundle().let { bundle ->
                    bundle.putLong("store", storeId ?: 0)
                    bundle.putLong("user_id", userId ?: 0)
                    bundle.putLong("checklist_id", item.id)
                    bundle.putString("checklist_name", item.name)
                    bundle.putString("checklist_description", item.description)
                    bundle.putLong("store", storeId ?: 0)
                    ChecklistNavigator.openChecklist(requireContext(), bundle)
                }

        }

        binding.checklistRecycler.adapter = moduleDetailAdapter

    }

    private fun setupToolbar() {

        binding.toolbar.let { toolbarBinding ->
            toolbarBinding.backButton.setOnClickListener { _ ->
                findNavController().navigateUp()
            }

            toolbarBinding.title.let {
                it.text = getString(R.string.gem_choose_store_title)
            }
        }

        binding.storeTitle.let {
            it.text = getString(R.string.gem_experience_store_title, storeName)
        }

    }

    private fun initLoadingDialog() {
        loadingDialog = LoadingDialog(requireActivity())
    }

    private fun observeStoreState() {
        // A state with isLoading false that also carries an error both hides the loading dialog
        // and opens an error dialog.
        viewModel.getUiState().observe(viewLifecycleOwner) { storeState ->

            storeState?.let {

                if(it.isLoading) {
                    showLoading()
                } else {
                    hideLoading()
                }

                it.error?.let {
                    it.toErrorInfo().let(::showError)
                }

            }

        }
    }

    private fun observeChecklists() {

        // An empty list clears the rows, so an earlier result does not stay on screen.
        viewModel.getChecklistItems().observe(viewLifecycleOwner) { checklistItems ->
            if(checklistItems != null) moduleDetailAdapter.submitList(checklistItems)
        }

    }

    private fun showError(error: ErrorInfo) {

        // Each text part stays null when its resource id is 0 or showCode is false; for code 42
        // with showCode set, errorString is ErrorCodes.prefix() followed by "42".
        var title: String? = null
        var subtitle: String? = null
        var errorString: String? = null
        val errorCode = error.code.toString()

        error.let {

            if (it.titleRes != 0) {
                title = getString(it.titleRes)
            }

            if (it.messageRes != 0) {
                subtitle = getString(it.messageRes)
            }

            if (it.showCode) {
                errorString = ErrorCodes.prefix() + errorCode
            }

        }

        // No dialog is shown for error code -2
        if(errorCode.trim() != "-2") {

            ErrorDialog(requireContext(), title, subtitle, errorString).let { errorDialog ->

                if(errorCode.isNullOrEmpty().not() && errorDialog.updateErrorCodes.contains(errorCode.toInt())) {
                    errorDialog.setCancelable(false)
                    errorDialog.setUpdateButton(R.string.error_option_ok, UpdateAppClickListener(this@ExperienceChecklistFragment))
                } else {
                    errorDialog.setCancelable(true)
                    errorDialog.setOkButton(R.string.error_option_ok)
                }

                errorDialog
            }.create().show()
        }

    }

    private fun showLoading() {
        loadingDialog?.show()
    }

    private fun hideLoading() {

        loadingDialog?.let {

            // Checking isShowing first means repeated non-loading states call dismiss only while
            // the dialog is actually open.
            if(it.isShowing()) {
                it.dismiss()
            }

        }

    }

    override fun onStop() {
        super.onStop()

        // Asks the view model to stop loading each time the fragment leaves the screen.
        viewModel.stopLoading()
    }

}
