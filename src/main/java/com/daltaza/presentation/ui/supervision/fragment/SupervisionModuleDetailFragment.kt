/*
 * Shows one supervision module's checklists for a manager and store, with total and completed
 * counts, and opens a checklist when its row is tapped. Ids and names read from the arguments in
 * onCreate are forwarded to the checklist screen. onViewCreated builds the loader and adapter
 * before registering the observers, since both observers write to the adapter and one also drives
 * the loader. Module lists fill the screen directly, while checklist results pass through the view
 * model's filter first and may raise an error dialog. A companion flag set when a checklist is
 * opened makes the next onResume reload the store's checklists.
 */
package com.daltaza.presentation.ui.supervision.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.daltaza.R
import com.daltaza.presentation.fragment.main_module.viewmodel.HomeViewModel
import com.daltaza.presentation.fragment.supervision_module.viewmodel.SupervisionModuleDetailViewModel
import lambda.ErrorInfo
import lambda.AppException
import lambda.ChecklistItem
import lambda.ChecklistNavigator
import lambda.ErrorActionListener
import lambda.ErrorDialogBuilder
import lambda.ErrorFormat
import lambda.ErrorMapper
import lambda.FragmentListener
import lambda.FragmentSupervisionModuleDetailBinding
import lambda.Loader
import lambda.ModuleDetailAdapter
import lambda.ExperienceSharedViewModel

class SupervisionModuleDetailFragment : Fragment() {

    private var _binding: FragmentSupervisionModuleDetailBinding? = null
    private val viewModel: SupervisionModuleDetailViewModel by viewModels()
    private val sharedViewModel: ExperienceSharedViewModel by activityViewModels()
    private lateinit var moduleDetailAdapter: ModuleDetailAdapter
    private lateinit var loader: Loader
    private var listener: FragmentListener? = null
    private var managerId: Long? = null
    private var storeId: Long? = null
    private var managerName: String = ""
    private var managerEmail: String? = null
    private val homeViewModel: HomeViewModel by activityViewModels()

    /**
     * Reading binding outside the onCreateView to onDestroyView window throws AppException.General
     * with code -1 rather than a null pointer error.
     */
    private val binding: FragmentSupervisionModuleDetailBinding
        get() = _binding ?: throw AppException.General(-1, "Null binding", null)

    /**
     * A null score is treated as 0.0 and so passes the >= 0 test: an applicable, completed item
     * with a null score counts as completed, but one with score -1.0 does not.
     */
    private fun isCompletedWithScore(item: ChecklistItem): Boolean =
        item.isApplicable && item.isCompleted && (item.score ?: 0.0) >= 0

    private fun isPendingWithScore(item: ChecklistItem): Boolean =
        item.isApplicable && !item.isCompleted && (item.score ?: 0.0) >= 0

    private fun observeChecklistResult() {
        viewModel.checklistResult.observe(viewLifecycleOwner) { result ->

            val loading = result.isLoading

            if (loading) loader.show()
            else loader.hide()

            // The cast assumes the data is an ArrayList of ChecklistItem, and both counts come
            // from the filtered list, so items the filter drops appear in neither count.
            result.data?.let {
                @Suppress("UNCHECKED_CAST")
                val data = viewModel.filterItems(it as ArrayList<ChecklistItem>)
                binding.textTotalCount.text = data.size.toString()

                binding.textCompletedCount.text = data.filter { item ->
                    isCompletedWithScore(item)
                }.size.toString()
                moduleDetailAdapter.submitList(data)
            }

            // Data and error are handled independently, so a result carrying both updates the list
            // and also shows the dialog.
            result.error?.let {
                showErrorDialog(ErrorMapper.map(it))
            }
        }
    }

    private fun observeModuleList() {
        viewModel.modules.observe(viewLifecycleOwner) {
            // A null or empty list leaves the header, counts and rows unchanged, and otherwise the
            // first item's module name titles the screen.
            if (!it.isNullOrEmpty()) {
                binding.apply {
                    textModuleName.text = it[0].moduleName
                    textTotalCount.text = it.size.toString()
                    textCompletedCount.text = it.filter { item ->
                        isCompletedWithScore(item)
                    }.size.toString()
                }
                moduleDetailAdapter.submitList(it)
            }
        }
    }

    private fun refreshData() {
        sharedViewModel.loadData()
    }

    private fun setupAdapter() {
        // A tapped row forwards the manager and store ids (0 when unset), the checklist id and
        // name, and the manager's name and email.
        moduleDetailAdapter = ModuleDetailAdapter(
            true,
            { sharedViewModel.themeColor },
            { module ->
                val bundle = bundleOf(
                    "manager" to (managerId ?: 0L),
                    "store" to (storeId ?: 0L),
                    "checklist_id" to module.id,
                    "checklist_name" to module.name,
                    "manager_name" to managerName,
                    "manager_email" to managerEmail
                )
                // the checklist may be submitted there: reload on return
                setNeedsRefresh(true)
                ChecklistNavigator.openChecklist(requireContext(), bundle)
            })

        binding.recyclerChecklists.adapter = moduleDetailAdapter
    }

    private fun setupToolbar() {
        binding.toolbar.apply {
            buttonBack.setOnClickListener { onBackClicked() }
            textTitle.text = getString(R.string.modules)
        }
    }

    private fun onBackClicked() {
        findNavController().navigateUp()
    }

    private fun showErrorDialog(error: ErrorInfo) {
        val errorCode = error.code.toString()
        val title = if (error.titleRes == 0) null else getString(error.titleRes)
        val message = if (error.messageRes == 0) null else getString(error.messageRes)
        val code = if (!error.showCode) null else ErrorFormat.codePrefix() + errorCode

        // When the code is -2, no dialog is shown at all.
        if (errorCode.trim() != "-2") {

            ErrorDialogBuilder(requireContext(), title, message, code).apply {
                // Codes listed by the dialog get a non-cancelable dialog with a dedicated action
                if (errorCode.isNotEmpty() && errorCode.toInt() in actionCodes) {
                    setCancelable(false)
                    setActionButton(R.string.error_option_ok, ErrorActionListener(this@SupervisionModuleDetailFragment))
                } else {
                    setCancelable(true)
                    setOkButton(R.string.error_option_ok)
                }
            }.build().show()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement FragmentListener, otherwise attaching fails with a
        // ClassCastException that names the context.
        try {
            listener = context as FragmentListener
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement FragmentListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requireArguments().let {
            // Bundle.getLong returns 0 for a missing key, so both ids are set to non-null values
            // here.
            managerId = it.getLong("manager")
            storeId = it.getLong("store")
            managerName = it.getString("manager_name") ?: ""
            managerEmail = it.getString("manager_email")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentSupervisionModuleDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A new loader is created in each onViewCreated, so the current one is dismissed along
        // with its view.
        loader.dismiss()
        _binding = null
    }

    override fun onResume() {
        super.onResume()

        // The flag is cleared after reloading, so later resumes skip the reload until another
        // checklist is opened.
        if (needsRefresh) {
            viewModel.loadChecklists(storeId ?: 0L)
            needsRefresh = false
        }
    }

    companion object {
        // When set, the checklists are reloaded on the next resume
        private var needsRefresh = false

        fun setNeedsRefresh(value: Boolean) {
            needsRefresh = value
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.apply {
            // Starts the shared view model's load and binds the theme colour as the layout's
            // model, scoped to the view lifecycle.
            refreshData()
            lifecycleOwner = viewLifecycleOwner
            model = sharedViewModel.themeColor
        }

        // The loader must exist before observeChecklistResult is registered, because each result
        // shows or hides it.
        loader = Loader(requireActivity())

        setupToolbar()
        setupAdapter()
        observeModuleList()
        observeChecklistResult()
    }
}
