/*
 * Lets the user choose one of their stores and opens ExperienceActivity for it, launching
 * GEMWalkthroughActivity first when the view model reports a first visit or the intent asks for
 * it. onViewCreated sets up the view model, click handler, loader and observers, then requests the
 * stores. Each stores result fills storeNames (id to name) and rebuilds adapterStores from the
 * same map, so adapter positions line up with the map's key order, which openStore uses to turn
 * the typed name back into an id. Every error, whether from a result, a click or the empty case,
 * ends in showDialog. Screen open and close events are logged on start and stop.
 */
package com.daltaza.presentation.ui.experience.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.daltaza.R
import com.daltaza.presentation.activity.GEMWalkthroughActivity
import com.daltaza.presentation.ui.experience.activity.ExperienceActivity
import lambda.AppException
import lambda.ErrorCodeFormat
import lambda.ErrorDialogBuilder
import lambda.ErrorDialogListener
import lambda.ErrorMapper
import lambda.ErrorModel
import lambda.ExperienceViewModel
import lambda.FirebaseEvent
import lambda.FirebaseEventManager
import lambda.FirebaseEventType
import lambda.FirebaseScreen
import lambda.FragmentExperienceBinding
import lambda.Loader
import lambda.Resource
import lambda.Store

class ExperienceFragment : BaseExperienceFragment() {
    private var binding: FragmentExperienceBinding? = null
    private val viewModel: ExperienceViewModel by viewModels()
    /**
     * Rebuilt on each non-empty result; its iteration order defines both the dropdown order and
     * the index-to-id lookup in openStore.
     */
    private val storeNames: HashMap<Long, String> = HashMap()
    /**
     * First assigned in updateStores, so it exists only after a stores result with data has
     * arrived.
     */
    private lateinit var adapterStores: ArrayAdapter<String>

    // Loader
    private var loader: Loader? = null

    // UserId
    private var userId: Long? = null

    /**
     * Valid only between onCreateView and onDestroyView; any other access throws
     * VerificationException.
     */
    private val requireBinding: FragmentExperienceBinding
        get() = binding ?: throw AppException.VerificationException(-1, "Null binding", null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra yields 0, so userId is set to a non-null value here.
        userId = requireActivity().intent.getLongExtra("user_id", 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentExperienceBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The loader is dismissed before the binding is dropped so it does not outlive the view.
        loader?.dismiss()
        binding = null
    }

    override fun onResume() {
        viewModel.onScreenResumed()
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        logScreenEvent(true)
    }

    override fun onStop() {
        super.onStop()
        logScreenEvent(false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.setup()
        bindClickListeners()
        initLoader()
        // Observers use viewLifecycleOwner so they stop firing after onDestroyView, when
        // requireBinding would throw.
        observeStores()
        loadStores()
        observeWalkthrough()
        requireBinding.setUiState(viewModel.uiState)
    }

    private fun observeWalkthrough() {
        viewModel.walkthroughState.observe(viewLifecycleOwner) { isFirstTime ->
            val screenToLaunch = requireActivity().intent.getStringExtra("walkthrough_home")
            // The walkthrough is skipped once seen, unless the "walkthrough_gem" extra asks for it.
            if (!isFirstTime && screenToLaunch != "walkthrough_gem") {
                return@observe
            } else {
                // Removing the extra means a later emission of false no longer relaunches the
                // walkthrough because of it.
                requireActivity().intent?.removeExtra("walkthrough_home")
                val intent = Intent(requireActivity(), GEMWalkthroughActivity::class.java)
                intent.putExtra("bundle_user_id", userId)
                startActivity(intent)
            }
        }
    }

    private fun bindClickListeners() {
        requireBinding.openStoreButton.setOnClickListener { view: View -> onStoreButtonClick(view) }
    }

    private fun initLoader() {
        loader = Loader(requireActivity())
    }

    private fun showDialog(model: ErrorModel) {
        // A resource id of 0 means the dialog has no title or message text.
        val tittle = if (model.title == 0) null else getString(model.title)
        val message = if (model.message == 0) null else getString(model.message)
        val code: CharSequence? = model.code.toString()
        // For example, showCode true with code 500 gives ErrorCodeFormat.prefix() followed by
        // "500".
        val errorCode = if (!model.showCode) null else ErrorCodeFormat.prefix() + code

        // Errors with code -2 show no dialog
        val dialog =
            when {
                // code comes from toString, so the null checks never fail; only the value "-2"
                // suppresses the dialog.
                code?.trim() != "-2" -> {
                    val builder: ErrorDialogBuilder = ErrorDialogBuilder(requireContext(), tittle, message, errorCode)
                    // Codes listed by the builder get a non-cancelable dialog with a listener on the button
                    if (code != null && code.isNotEmpty() &&
                        builder.closingCodes.contains(code.toString().toInt())
                    ) {
                        builder.setCancelable(false)
                        builder.setButton(R.string.error_option_ok, ErrorDialogListener(this))
                    } else {
                        builder.setCancelable(true)
                        builder.setDismissButton(R.string.error_option_ok)
                    }
                    builder.create()
                }
                else -> null
            }
        dialog?.show()
    }

    private fun onStoreButtonClick(view: View) {
        try {
            // An empty adapter shows the no-stores dialog, and any exception from openStore is
            // mapped to an ErrorModel and shown.
            if (!adapterStores.isEmpty) openStore() else showNoStoresError()
        } catch (e: Exception) {
            showDialog(ErrorMapper.fromException(e))
        }
    }

    private fun observeStores() {
        viewModel.storesResult.observe(viewLifecycleOwner) { result: Resource<List<Store>> ->
            if (result.isLoading) {
                loader?.show()
            }

            result.error?.let { error ->
                loader?.hide()
                showDialog(error)
            }

            result.data?.let { userStores ->
                loader?.hide()
                when {
                    userStores.isNotEmpty() -> {
                        // Clearing first stops stores from an earlier result from staying in the
                        // list.
                        storeNames.clear()
                        userStores.forEach { store ->
                            storeNames[store.id] = store.name.orEmpty()
                        }
                        updateStores(storeNames)
                    }
                    else -> {
                        // An empty map leaves the dropdown with no items, so a later click reaches
                        // showNoStoresError.
                        updateStores(HashMap())
                        showNoStoresError()
                    }
                }
                // The button, field and layout are enabled only when at least one store came back.
                requireBinding.openStoreButton.isEnabled = userStores.isNotEmpty()
                requireBinding.storeAutoComplete.isEnabled = userStores.isNotEmpty()
                requireBinding.storeLayout.isEnabled = userStores.isNotEmpty()
            }
        }
    }

    private fun showNoStoresError() {
        // showCode is false, so no code is shown, and code 0 is not "-2", so the dialog always
        // appears.
        val model =
            ErrorModel(
                R.string.gem_no_stores_error_title,
                R.string.gem_no_stores_error_description,
                0,
                0,
                0,
                false,
            )
        showDialog(model)
    }

    private fun updateStores(storeNames: HashMap<Long, String>) {
        val storeNamesList: MutableList<String> = mutableListOf()
        // Names are taken in the map's iteration order, which matches storeNames.keys in
        // openStore.
        storeNames.mapTo(storeNamesList) { pair -> pair.value }

        adapterStores =
            ArrayAdapter(requireContext(), R.layout.support_simple_spinner_dropdown_item, storeNamesList)
        requireBinding.storeAutoComplete.apply {
            setAdapter(adapterStores)
        }

        // The first store is preselected only when the field is empty, so an earlier choice
        // survives a reload.
        if (requireBinding.storeAutoComplete.text.isEmpty() && storeNamesList.isNotEmpty()) {
            requireBinding.storeAutoComplete.setText(storeNamesList.first(), false)
        }
    }

    private fun loadStores() {
        viewModel.loadStores()
    }

    private fun openStore() {
        val keys = storeNames.keys.toList()
        // For example, with keys [7, 3] and names ["A", "B"], text "B" gives index 1 and store id
        // 3; text not in the adapter gives -1, and keys[-1] throws, which onStoreButtonClick turns
        // into an error dialog.
        val selectedIndex = adapterStores.getPosition(requireBinding.storeAutoComplete.text.toString())
        val currentStoreId = keys[selectedIndex]

        val intent = Intent(requireContext(), ExperienceActivity::class.java)
        // CLEAR_TOP together with NEW_TASK brings an existing ExperienceActivity forward, removing
        // the activities above it, instead of stacking a second one.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtras(
            bundleOf(
                "store" to currentStoreId,
                "bundle_store_name" to requireBinding.storeAutoComplete.text.toString(),
                "user_id" to (userId ?: 0L),
            ),
        )
        requireContext().startActivity(intent)
    }

    private fun logScreenEvent(isOpen: Boolean) {
        val firebaseEventManager = FirebaseEventManager.getInstance(requireContext())
        // onStart passes true and onStop passes false, so each visible period logs one open and
        // one close event.
        val firebaseEvent = FirebaseEvent(if (isOpen) FirebaseEventType.HG_OPEN_SCREEN else FirebaseEventType.HG_CLOSE_SCREEN)
        firebaseEvent.addParam("name_screen", FirebaseScreen.EXPERIENCE.screenName)
        firebaseEventManager.logEvent(firebaseEvent)
    }

    companion object
}
