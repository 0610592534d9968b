package com.daltaza.presentation.fragment.experience_module

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.daltaza.R
import lambda.ErrorActionListener
import lambda.ErrorDialogBuilder
import lambda.ErrorInfo
import lambda.ErrorMapper
import lambda.ErrorTexts
import lambda.ExperienceViewModel
import lambda.FragmentExperienceBinding
import lambda.LoadingDialog

/**
 * Fragment de sélection de magasin pour démarrer une expérience.
 *
 * Affiche la liste des magasins disponibles depuis [ExperienceViewModel] et permet
 * de naviguer vers l'expérience sélectionnée.
 *
 * ## Navigation
 * ```
 * ExperienceFragment → nav_graph_experience (via action_experienceFragment_to_nav_graph_experience)
 * ```
 *
 * ## Bundle passé vers nav_graph_experience
 * | Clé                   | Type   | Description                        |
 * |-----------------------|--------|------------------------------------|
 * | `store`               | Long   | Identifiant du magasin sélectionné |
 * | `bundle_store_name`   | String | Nom du magasin sélectionné         |
 * | `user_id`             | Long   | Identifiant de l'utilisateur       |
 *
 * ## User ID
 * L'identifiant utilisateur vient de l'Intent de l'Activity.
 *
 * @see ExperienceViewModel
 * @see BaseExperienceFragment
 * @see FragmentExperienceBinding
 */
class ExperienceFragment : BaseExperienceFragment() {

    /** Binding de la vue, valide uniquement entre [onCreateView] et [onDestroyView]. */
    private var _binding: FragmentExperienceBinding? = null

    /**
     * Throws outside the onCreateView–onDestroyView window.
     */
    private val binding get() = _binding!!

    /** Dialog de chargement affiché pendant la récupération des magasins. */
    private var loadingDialog: LoadingDialog? = null

    /** Identifiant de l'utilisateur courant, extrait de l'Intent. */
    private var userId: Long? = null

    /** Adapter de la liste déroulante des magasins. */
    private lateinit var adapterStores: ArrayAdapter<String>

    /** Liste des magasins disponibles (id → nom). */
    private val stores = HashMap<Long, String>()

    /** ViewModel de l'expérience. */
    private val viewModel: ExperienceViewModel by viewModels()

    /**
     * Initialise [userId] depuis l'Intent de l'Activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extra yields 0, so userId is never null after onCreate and later defaults to 0
        // as well.
        userId = requireActivity().intent.getLongExtra("user_id", 0L)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentExperienceBinding.inflate(inflater, container, false)
        // The state is reset before observing so an old result kept by the ViewModel across view
        // recreation is not replayed into the new view.
        viewModel.resetState()
        setupClickListeners()
        initLoadingDialog()
        observeViewModel()
        // requestStores runs before setViewState, so the loading state can already be emitted
        // while the view state is applied.
        binding.apply {
            requestStores()
            setViewState(viewModel.viewState)
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        loadingDialog?.dismiss()
        // Cleared so the fragment holds no view references after its view is destroyed.
        _binding = null
    }

    /**
     * Configure le comportement du bouton de soumission.
     *
     * Si des magasins sont disponibles, navigue vers `nav_graph_experience`
     * avec le magasin sélectionné et l'identifiant utilisateur.
     * Sinon, affiche une erreur "aucun magasin disponible".
     */
    private fun setupClickListeners() {
        binding.btnSubmit.setOnClickListener {
            try {
                if (adapterStores.isEmpty.not()) {
                    val storeIds = stores.map { it.key }
                    val storeIndex = adapterStores.getPosition(binding.atStores.text.toString())
                    // The index comes from the adapter's name order and is applied to the map's
                    // key order; both are filled by iterating the same HashMap in
                    // populateStoreAdapter, so they line up. A typed name not in the adapter gives
                    // -1, which throws here and is caught below.
                    val storeSelectedId = storeIds[storeIndex]
                    findNavController().navigate(R.id.action_experienceFragment_to_nav_graph_experience, Bundle().apply {
                        putLong("store", storeSelectedId)
                        putString("bundle_store_name", binding.atStores.text.toString())
                        putLong("user_id", userId ?: 0L)
                    })
                } else showNoStoresErrorDialog()
            } catch (exception: Exception) {
                showErrorFromState(ErrorMapper.fromException(exception))
            }
        }
    }

    /**
     * S'abonne aux changements d'état du ViewModel via [ExperienceViewModel.storesState].
     *
     * Gère trois cas : chargement, succès (liste de magasins),
     * erreur. En cas de succès, peuple [stores] et l'adapter,
     * ou affiche une erreur si la liste est vide.
     */
    private fun observeViewModel() {
        // viewLifecycleOwner stops delivery after onDestroyView, when binding would throw on a
        // null _binding.
        viewModel.storesState.observe(viewLifecycleOwner) { storeState ->

            if (storeState?.isLoading == true) showLoadingDialog()

            storeState?.error?.let { error ->
                dismissLoadingDialog()
                showErrorFromState(error)
            }

            storeState?.stores?.let { stores ->
                dismissLoadingDialog()
                // The button is enabled for an empty list as well; a click then finds an empty
                // adapter and shows the no-stores dialog.
                binding.btnSubmit.isEnabled = true
                if (stores.isNotEmpty()) {
                    // The map is refilled from this result alone, so a store an earlier result held
                    // is not left selectable. A null name is stored as an empty string.
                    this.stores.clear()
                    for (store in stores) this.stores[store.id] = store.name ?: ""
                    populateStoreAdapter(this.stores)
                } else {
                    // An empty adapter replaces the previous one so a stale list is not left
                    // selectable.
                    populateStoreAdapter(HashMap())
                    showNoStoresErrorDialog()
                }
            }
        }
    }

    /** Déclenche la requête de récupération des magasins. */
    private fun requestStores() {
        viewModel.fetchStores()
    }

    /**
     * Initialise le dialog de chargement avec le [requireActivity] comme contexte.
     */
    private fun initLoadingDialog() {
        loadingDialog = LoadingDialog(requireActivity())
    }

    /** Affiche le dialog de chargement. */
    private fun showLoadingDialog() {
        loadingDialog?.show()
    }

    /** Ferme le dialog de chargement s'il est affiché. */
    private fun dismissLoadingDialog() {
        // isShowing is checked first so dismiss is only called on a dialog that is on screen.
        if (loadingDialog?.isShowing() == true) loadingDialog?.dismiss()
    }

    /**
     * Peuple l'adapter avec les noms des magasins.
     *
     * Sélectionne automatiquement le premier magasin si le champ
     * est encore vide.
     */
    private fun populateStoreAdapter(stores: HashMap<Long, String>) {
        val storeNames = ArrayList<String>();
        for (store in stores) storeNames.add(store.value)

        adapterStores = ArrayAdapter(
            requireContext(),
            R.layout.support_simple_spinner_dropdown_item,
            storeNames
        )

        binding.atStores.apply {
            setAdapter(adapterStores)
            // A text already present, such as one restored with the view, is kept; only an empty
            // field gets the first name without filtering the dropdown.
            if (text.isEmpty() && storeNames.isNotEmpty()) setText(storeNames[0], false)
        }
    }

    /**
     * Extrait le titre, la description, le code et l'option de détail
     * de l'état d'erreur, puis affiche le dialog approprié.
     */
    private fun showErrorFromState(error: ErrorInfo) = showErrorDialog(
        error.titleRes,
        error.descriptionRes,
        error.code.toString(),
        error.showDetails
    )

    /**
     * Construit et affiche un dialog d'erreur selon les paramètres fournis.
     *
     * ## Comportement selon le code d'erreur
     * - `errorCode = "-2"` → aucun dialog n'est affiché.
     * - Code présent dans les codes d'action du builder :
     *   - Dialog non annulable, bouton "Ok" → [ErrorActionListener]
     * - Autres :
     *   - Dialog annulable, bouton "Ok" → ferme le dialog
     *
     * @param titleId          Ressource String du titre (0 = aucun).
     * @param descriptionId    Ressource String de la description (0 = aucune).
     * @param errorCode        Code de l'erreur.
     * @param showErrorDetails Si true, ajoute le détail préfixé par le label de détail.
     */
    private fun showErrorDialog(
        titleId: Int,
        descriptionId: Int,
        errorCode: String,
        showErrorDetails: Boolean
    ) {
        // 0 means no resource, so getString is skipped and the builder gets null.
        val title = if (titleId == 0) null else getString(titleId)
        val description = if (descriptionId == 0) null else getString(descriptionId)
        // Example: with details on and code 42, the detail is the prefix followed by "42".
        val errorDetail = if (showErrorDetails) ErrorTexts.detailPrefix() + errorCode else null

        // Aucun dialog pour le code "-2"
        val errorDialog = if (errorCode.trim() != "-2") {
            val errorDialogBuilder = ErrorDialogBuilder(requireContext(), title, description, errorDetail)

            // Les codes connus du builder déclenchent une action au lieu d'une simple fermeture
            if (errorCode.isNotEmpty() && errorCode.toInt() in errorDialogBuilder.actionCodes) {
                errorDialogBuilder.setCancelable(false)
                errorDialogBuilder.setActionButton(R.string.error_option_ok, ErrorActionListener(this))
            } else {
                errorDialogBuilder.setCancelable(true)
                errorDialogBuilder.setCloseButton(R.string.error_option_ok)
            }
            errorDialogBuilder.build()
        } else null

        errorDialog?.show()
    }

    /**
     * Affiche un dialog d'erreur informant qu'aucun magasin n'est disponible.
     *
     * Sans détail d'erreur, uniquement le bouton "Ok".
     */
    private fun showNoStoresErrorDialog() = showErrorFromState(
        ErrorInfo(
            R.string.gem_no_stores_error_title,
            R.string.gem_no_stores_error_description,
            0,
            0,
            0,
            false
        )
    )
}
