/*
 * Shows the supervision modules of the store and manager given in the fragment arguments, and
 * opens a detail screen for a tapped module, passing on the same arguments. onCreate reads the
 * arguments. onCreateView builds the header, the adapter and the state observer, then triggers the
 * manager load. onResume reloads the modules each time the screen returns. Each emitted state
 * fills the list and, when it carries an error, may open an error dialog.
 */
package com.daltaza.presentation.fragment.supervision_module

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.daltaza.R
import com.daltaza.presentation.activity.MainActivity
import com.daltaza.presentation.fragment.main_module.viewmodel.HomeViewModel
import lambda.CriticalErrorListener
import lambda.ErrorCodeFormat
import lambda.ErrorDialogBuilder
import lambda.ErrorInfo
import lambda.FragmentSupervisionModulesBinding
import lambda.ManagerViewModel
import lambda.SupervisionModuleAdapter
import lambda.SupervisionModulesViewModel

class SupervisionModulesFragment : SupervisionBaseFragment() {

    private var _binding: FragmentSupervisionModulesBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding: FragmentSupervisionModulesBinding get() = _binding!!
    private val homeViewModel: HomeViewModel by activityViewModels()
    private val modulesViewModel: SupervisionModulesViewModel by viewModels()
    private val managerViewModel: ManagerViewModel by activityViewModels()
    private lateinit var moduleAdapter: SupervisionModuleAdapter

    private var managerId: Long? = null
    private var storeId: Long? = null
    private var managerName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getLong gives 0 for an absent key, so both ids are non-null whenever arguments exist
            // and stay null only without arguments.
            managerId = it.getLong("manager")
            storeId = it.getLong("store")
            managerName = it.getString("manager_name") ?: ""
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSupervisionModulesBinding.inflate(inflater, container, false)
        
        setupHeader()
        // Must run before observeModules, since the observer uses the lateinit moduleAdapter.
        setupModuleList()
        observeModules()
        
        cargarDatosEncargado()
        
        binding.setManager(managerViewModel.manager)
        
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in onCreateView refreshes the list after coming back from the
        // detail screen; a null store id is sent as 0.
        modulesViewModel.loadModules(storeId ?: 0L)
        if (requireActivity() is MainActivity) {
            (requireActivity() as MainActivity).updateTabVisibility(
                homeViewModel.getPagingStateFlow().value.supervisionTab,
                homeViewModel.getPagingStateFlow().value.experienceTab
            )
        }
    }

    private fun setupHeader() {
        binding.header.apply {
            backButton.setOnClickListener {
                findNavController().navigateUp()
            }
            titleText.setText(getString(R.string.store_and_manager))
        }
    }

    private fun setupModuleList() {
        moduleAdapter = SupervisionModuleAdapter { module ->
            // Navigate to module detail
            val bundle = Bundle().apply {
                // The items are copied into an ArrayList so they can be stored as a Serializable
                // extra.
                putSerializable("module", ArrayList(module.items))
                putLong("manager", managerId ?: 0L)
                putLong("store", storeId ?: 0L)
                putString("manager_name", managerName)
            }
            findNavController().navigate(R.id.action_supervisionModulesFragment_to_supervisionModuleDetailFragment, bundle)
        }
        
        binding.moduleList.apply {
            adapter = moduleAdapter
        }
    }

    private fun observeModules() {
        // Bound to viewLifecycleOwner so no update reaches the adapter or dialog after the view,
        // and its binding, is destroyed.
        modulesViewModel.modulesState.observe(viewLifecycleOwner) { state ->
            state.modules?.let { modules ->
                moduleAdapter.submitList(modules)
            }
            state.error?.let { error ->
                showDialog(error)
            }
        }
    }

    private fun cargarDatosEncargado() {
        managerViewModel.loadManager()
    }

    private fun showDialog(error: ErrorInfo) {
        // A resource id of 0 marks an absent title or message, which the builder receives as null.
        val title = if (error.titleRes == 0) null else getString(error.titleRes)
        val content = if (error.messageRes == 0) null else getString(error.messageRes)
        val code = error.code.toString()
        // The code appears in the dialog only when showCode is set, with the ErrorCodeFormat
        // prefix before it.
        val debug = if (!error.showCode) null else ErrorCodeFormat.prefix() + code
        // No dialog is shown for code -2
        val dialog = if (code.trim() != "-2") {
            val dialogBuilder = ErrorDialogBuilder(
                requireContext(),
                title,
                content,
                debug
            )
            // Codes known to the builder give a non-cancelable dialog whose button is handled by the listener
            if (code.isNotEmpty() && dialogBuilder.criticalCodes.contains(code.toInt())) {
                dialogBuilder.setCancelable(false)
                dialogBuilder.setPositiveButton(R.string.error_option_ok, CriticalErrorListener(this))
            } else {
                dialogBuilder.setCancelable(true)
                dialogBuilder.setPositiveButton(R.string.error_option_ok)
            }
            dialogBuilder.create()
        } else null
        dialog?.show()
    }
}
