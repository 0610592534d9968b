/*
 * Shows a store's modules and opens the tapped one in HgExperienceFragment. On view creation it
 * asks the activity-scoped shared view model to load data. It then wires the toolbar, the loading
 * dialog, the adapter and observers on the fragment-scoped checklist view model. Module lists feed
 * the adapter, while state toggles the loading dialog and raises error dialogs. The host must
 * implement FragmentListener, which performs navigation, and the store id, user id and name read
 * from arguments are forwarded with the tapped module's details.
 */
package com.daltaza.presentation.ui.experience.fragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.daltaza.R
import com.daltaza.presentation.fragment.experience_module.viewmodel.ExperienceChecklistViewModel
import lambda.AppException
import lambda.ErrorActionListener
import lambda.ErrorDialogBuilder
import lambda.ErrorInfo
import lambda.ExperienceSharedViewModel
import lambda.FragmentExperienceChecklistBinding
import lambda.FragmentListener
import lambda.LoadingDialog
import lambda.ModuleDetailAdapter
import lambda.errorCodePrefix
import lambda.parseError

class ExperienceChecklistFragment: BaseExperienceFragment() {

    private var _binding: FragmentExperienceChecklistBinding? = null
    private var listener: FragmentListener? = null
    private lateinit var moduleDetailAdapter: ModuleDetailAdapter
    private var loadingDialog: LoadingDialog? = null
    private var storeId: Long? = null
    private var userId: Long? = null
    private var storeName: String? = null

    private val binding: FragmentExperienceChecklistBinding
        get() = _binding ?: throw AppException.General(-1, "Null binding", null)

    private val checklistViewModel: ExperienceChecklistViewModel by viewModels()

    private val sharedViewModel: ExperienceSharedViewModel by activityViewModels()

    /**
     * Rethrows with a clearer message when the host activity does not implement FragmentListener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as FragmentListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement FragmentListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getLong returns 0 for an absent key, so storeId and userId stay null only when no
        // arguments were set.
        arguments?.let {
            storeId = it.getLong("store")
            userId = it.getLong("user_id")
            storeName = it.getString("bundle_store_name")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentExperienceChecklistBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Closes the dialog before the view goes away so it is not left showing over the next
        // screen.
        loadingDialog?.dismiss()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from HgExperienceFragment through back.
        checklistViewModel.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before the observers below are attached.
        loadChecklist()

        // initLoadingDialog precedes observeState, which shows and hides the dialog. setupAdapter
        // precedes observeModules, because moduleDetailAdapter is lateinit and an early emission
        // would throw.
        with(binding) {
            setDisplayValue(sharedViewModel.displayValue)
            setupViews(this)
            initLoadingDialog()
            setupAdapter()
            observeModules()
            observeState()
        }
    }

    private fun initLoadingDialog() {
        loadingDialog = LoadingDialog(requireActivity())
    }

    private fun observeState() {
        with (checklistViewModel.state) {
            observe(viewLifecycleOwner) { state ->
                state?.apply {
                    // If the dialog was never created, loading state changes are silently ignored.
                    if (isLoading) loadingDialog?.show() else loadingDialog?.dismiss()
                    error?.let { response ->
                        showError(parseError(response))
                    }
                }
            }

        }
    }

    private fun observeModules() {
        with (checklistViewModel.modules) {
            observe(viewLifecycleOwner) { data ->
                if (data != null) {
                    moduleDetailAdapter.submitList(data)
                }
            }
        }
    }

    private fun loadChecklist() {
        sharedViewModel.loadData()
    }

    /**
     * displayValue is passed as a lambda, so the adapter reads the current value each time instead
     * of the value at setup.
     */
    private fun setupAdapter() {
        moduleDetailAdapter = ModuleDetailAdapter(
            false,
            { sharedViewModel.displayValue },
            { moduleDetail ->
                val arguments = bundleOf(
                    "store" to (storeId ?: 0L),
                    "user_id" to (userId ?: 0L),
                    "checklist_id" to moduleDetail.id,
                    "checklist_name" to moduleDetail.name,
                    "checklist_description" to moduleDetail.description
                )
                // Nests the module's arguments as a Bundle under a single key; missing ids become
                // 0.
                val args = bundleOf(
                    "hg-checklist-experience" to Bundle(arguments)
                )
                navigateTo(HgExperienceFragment.newInstance(args))
            }
        )
        with (binding.rvModules) { adapter = moduleDetailAdapter }
    }

    private fun setupViews(binding: FragmentExperienceChecklistBinding) {
        with(binding.toolbar) {
            btnBack.setOnClickListener { requireActivity().onBackPressed() }
            tvTitle.text = getString(R.string.gem_choose_store_title)
        }
        // A null storeName is formatted as the text "null".
        binding.tvStoreTitle.text = getString(R.string.gem_experience_store_title, storeName)

    }

    /**
     * A resource id of 0 means that text is left out. The code prefix appears only when showCode
     * is set.
     */
    private fun showError(errorInfo: ErrorInfo) {
        val messageId = errorInfo.messageRes
        val titleId = errorInfo.titleRes
        val error = errorInfo.code.toString()
        val prependMessage = errorInfo.showCode

        val message = if (messageId == 0) null else getString(messageId)
        val title = if (titleId == 0) null else getString(titleId)
        val fullErrorMessage = if (prependMessage) errorCodePrefix() + error else null
        var dialog: Dialog? = null

        // errors with code -2 are not shown
        if (error.trim() != "-2") {
            with(ErrorDialogBuilder(requireContext(), title, message, fullErrorMessage)) {
                // Codes in blockingCodes get a non-cancelable dialog whose OK goes to
                // ErrorActionListener; other codes get a cancelable dialog with a close button.
                if (error.isNotEmpty() && error.toInt() in blockingCodes) {
                    setCancelable(false)
                    setPositiveButton(R.string.error_option_ok, ErrorActionListener(this@ExperienceChecklistFragment))
                } else {
                    setCancelable(true)
                    setCloseButton(R.string.error_option_ok)
                }
                dialog = create()
            }
        }
        // For code -2 no dialog is built, so dialog stays null and nothing is shown.
        dialog?.show()
    }

    private fun navigateTo(fragment: Fragment?) {
        // A null fragment is ignored.
        fragment?.let {
            listener?.replaceFragmentWithBackStack(fragment, R.id.experience_fragment_container)
        }
    }

    companion object {

        /**
         * onCreate reads the "store", "user_id" and "bundle_store_name" keys from these arguments.
         */
        fun newInstance(args: Bundle?): ExperienceChecklistFragment {
            return ExperienceChecklistFragment().apply {
                arguments = args
            }
        }
    }

}
