/*
 * Lets the user pick a store and a manager from two dropdowns, then navigates to the supervision
 * graph with their ids. When the view is created, it binds the view model, requests stores and
 * managers, wires the submit button, creates the loading dialog and starts observing both LiveData
 * streams. Store results fill storeNames and its dropdown, and the first store is selected in the
 * view model. Manager results rebuild managerLabels, managerNames and their dropdown. On submit,
 * dropdown texts are mapped back to ids by adapter position, so each adapter's items must follow
 * its map's key order.
 */
package com.daltaza.presentation.fragment.supervision_module

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.daltaza.R
import lambda.AlertBuilder
import lambda.ErrorInfo
import lambda.ErrorMessages
import lambda.ErrorOkListener
import lambda.FragmentSupervisionBinding
import lambda.LoadingDialog
import lambda.SupervisionViewModel

class SupervisionFragment : SupervisionBaseFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so the `?.` calls made after the view is
     * gone do nothing.
     */
    private var binding: FragmentSupervisionBinding? = null

    private val viewModel: SupervisionViewModel by viewModels()
    private lateinit var adapterStores: ArrayAdapter<String>
    private lateinit var adapterManagers: ArrayAdapter<String>
    private var loadingDialog: LoadingDialog? = null

    /**
     * Entries are added per store id but never removed. The key order doubles as the dropdown
     * index.
     */
    val storeNames = HashMap<Long, String>()
    val managerLabels = HashMap<Long, String>()
    /**
     * Holds the raw manager name passed on as "manager_name", while managerLabels holds the
     * display text shown in the dropdown.
     */
    val managerNames = HashMap<Long, String>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSupervisionBinding.inflate(inflater, container, false)

        binding?.apply {
            // set the view model
            setViewModel(this@SupervisionFragment.viewModel)
            // set the lifecycle owner
            setLifecycleOwner(viewLifecycleOwner)
            // fetch the stores
            loadData()
            // set the state
            setState(this@SupervisionFragment.viewModel.state)
            // get the managers
            this@SupervisionFragment.viewModel.fetchManagers()

            // setup submit button
            setupSubmitButton()
            // loadingDialog
            initLoadingDialog()


            // observers
            observeStores()
            observeManagers()
        }
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Setups the navigation arguments for the supervision module
     */
    private fun setupSubmitButton() {
        binding?.submitButton?.setOnClickListener {
            // get the stores id and name
            try{
                // Example: storeNames {5:"A", 9:"B"} gives items ["A","B"], so text "B" is at
                // position 1, which maps to keys[1] = 9. Unmatched text gives position -1, and
                // that throws here. With duplicate names, getPosition returns the first match.
                val storeId = storeNames.keys.toList()[adapterStores.getPosition(binding?.storesDropdown?.text.toString())]
                val managerId = managerLabels.keys.toList()[adapterManagers.getPosition(binding?.managersDropdown?.text.toString())]
                val managerName = managerNames[managerId]

                val args =  bundleOf(
                    "store" to storeId,
                    "manager" to managerId,
                    "manager_name" to managerName
                )

                // navigate to the supervision module
                findNavController().navigate(R.id.action_supervisionFragment_to_nav_graph_supervision, args)
            }catch (e: Exception){
                e.printStackTrace()
            }

        }
    }

    /**
     * Fetches the stores
     */
    private fun loadData() {
        viewModel.fetchStores()
    }

    private fun initLoadingDialog() {
        loadingDialog = LoadingDialog(requireActivity())
    }

    private fun showLoading() {
        try{
            loadingDialog?.let {
                // Checking isShowing avoids showing the same dialog twice. Exceptions from showing
                // are swallowed.
                if(!it.isShowing()) it.show()
            }
        }catch (t : Throwable) { t.printStackTrace() }
    }

    private fun hideLoading() {
        loadingDialog?.let {
            if(it.isShowing()) it.dismiss()
        }
    }

    /**
     * Shows an error message
     */
    private fun showError(error: ErrorInfo) {
        val titleRes = error.titleRes
        val messageRes = error.messageRes
        val errorResult = error.code.toString()
        val showDetails = error.showCode
        // A resource id of 0 means no title or message is shown.
        val title = if (titleRes == 0) null else getString(titleRes)
        val message = if (messageRes == 0) null else getString(messageRes)
        val details = if (showDetails) ErrorMessages.detailsPrefix() + errorResult else null

        // error code -2 shows no dialog
        if (errorResult.trim() == "-2") return


        AlertBuilder(
            requireContext(),
            title,
            message,
            details
        ).apply {
            // Blocking codes make the dialog non-cancellable and route OK through ErrorOkListener.
            // Other codes get a cancellable dialog with a plain close button.
            if (errorResult.isNotEmpty() && blockingErrorCodes.contains(
                    errorResult.toInt()
                )
            ) {
                setCancelable(false)
                setActionButton(
                    R.string.error_option_ok,
                    ErrorOkListener(this@SupervisionFragment)
                )
            } else {
                setCancelable(true)
                setCloseButton(R.string.error_option_ok)
            }
        }.create().show()
    }

    private fun observeStores() {
        viewModel.stores.observe(viewLifecycleOwner) {
            // This observer only hides the dialog on error. Otherwise hiding is left to the
            // managers observer when that state is no longer loading.
            if (it.isLoading) showLoading()

            it.error?.let { error ->
                hideLoading()
                showError(error)
            }

            // A null or empty store list leaves the dropdown unchanged.
            it.stores?.takeIf {
                it.isNotEmpty()
            }?.let { stores ->
                for (store in stores) {
                    // A null name is stored as "" so every id still has a dropdown row.
                    storeNames[store.id] = store.name ?: ""
                }

                populateStores(storeNames)
            }
        }
    }

    /**
     * populates dropdown with stores name but uses the store id as key
     */
    private fun populateStores(stores: HashMap<Long, String>) {
        // Items follow the map's iteration order, which the later `keys.toList()` calls reproduce
        // while the map is unchanged.
        val items = stores.map { it.value }
        adapterStores = ArrayAdapter(
            requireContext(),
            R.layout.support_simple_spinner_dropdown_item,
            items
        )
        binding?.storesDropdown?.apply {
            setAdapter(adapterStores)
            setOnItemClickListener { _, _, index, _ ->
                viewModel.selectStore(stores.keys.toList()[index])
            }
            // items is non-empty here because of the takeIf above, so the first store is
            // preselected in both the view and the view model.
            setText(items[0], false)

            // set the store id to the view model
            viewModel.selectStore(stores.keys.toList()[0])
        }


    }

    /**
     * Observes the managers of the selected store and fills the managers dropdown
     */
    private fun observeManagers(){
        viewModel.managers.observe(viewLifecycleOwner) { state ->
            viewModel.setManagersAvailable(!(state.managers.isNullOrEmpty()))

            if(!state.isLoading) hideLoading()

            state.error?.let { error -> showError(error) }

            // A null list leaves everything as is. A non-null list, even an empty one, clears both
            // maps and blanks the dropdown text.
            state.managers?.let { managers ->
                managerLabels.clear(); managerNames.clear()
                binding?.managersDropdown?.setText("", false)
                if(managers.isNotEmpty()){
                    managerLabels.clear()
                    managerNames.clear()
                    for (manager in managers) {
                        managerNames[manager.id] = manager.name ?: ""
                        // Example: firstName "Ana" and lastName "Ruiz" give "Ana Ruiz". If either
                        // is null or empty, the label falls back to name, or "".
                        managerLabels[manager.id] = if(!manager.firstName.isNullOrEmpty() && !manager.lastName.isNullOrEmpty()) "${manager.firstName} ${manager.lastName}" else manager.name ?: ""
                    }

                    populateManagers(managerLabels)
                }
            }

        }
    }

    private fun populateManagers(managers : HashMap<Long, String>) {
        val items = managers.map { it.value }
        adapterManagers = ArrayAdapter(
            requireContext(),
            R.layout.support_simple_spinner_dropdown_item,
            items
        )
        binding?.managersDropdown?.apply {
            setAdapter(adapterManagers)
            // Preselects the first manager. Callers only pass a non-empty map, so items[0] exists.
            setText(items[0], false)
        }
    }
}
