/*
 * Shows a user's awards and recognitions in two lists, driven by a view model for awards and a
 * profile view model whose events it both listens to and sends. On view creation it binds the
 * layout, attaches both adapters, starts three collectors that run only while the view is at least
 * STARTED, and asks for awards for the user id taken from the hosting activity's intent. Awards
 * state either fills the lists or is passed on as a profile error. Profile events become refresh
 * or reload requests. A download chosen in the recognitions list ends in a share chooser once the
 * downloaded file shows up in the download state.
 */
package com.daltaza.presentation.fragment.profile_module.get_awards

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.content.FileProvider
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.daltaza.R
import com.daltaza.databinding.FragmentGetAwardsBinding
import com.daltaza.presentation.fragment.profile_module.profile.ProfileEvent
import com.daltaza.presentation.fragment.profile_module.profile.ProfileSharedEvent
import com.daltaza.presentation.fragment.profile_module.viewmodel.GetAwardsViewModel
import com.daltaza.presentation.fragment.profile_module.viewmodel.ProfileViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import lambda.Award
import lambda.AwardsAdapter
import lambda.CatchUpLauncher
import lambda.Recognition
import lambda.RecognitionsAdapter

@AndroidEntryPoint
class GetAwardsFragment : BaseFragment(R.layout.fragment_get_awards) {

    private lateinit var binding: FragmentGetAwardsBinding
    /**
     * Both view models are scoped to the activity, so their state outlives this fragment's view
     * and is shared with any other fragment of the same activity that asks for them.
     */
    private val awardsViewModel: GetAwardsViewModel by activityViewModels()
    private val profileViewModel: ProfileViewModel by activityViewModels()
    /**
     * The adapters get a function reference rather than a colour value, so each call reads the
     * profile view model's current value at that moment.
     */
    private val awardsAdapter = AwardsAdapter(::getBrandColor)
    private val recognitionsAdapter = RecognitionsAdapter(
        brandColor = ::getBrandColor,
        downloadRecognition = ::downloadRecognition
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = FragmentGetAwardsBinding.bind(view).apply {
            lifecycleOwner = this@GetAwardsFragment
        }

        // Runs before the reload at the end of this method because it copies profile values into
        // the awards view model that the load may rely on.
        setupAdapters(binding = binding)

        binding.title = profileViewModel.currentTitle

        collectSharedEvent()
        collectUiState()
        collectShareRecognition()
        // If the intent carries no "user_id" extra, 0 is sent as the user id.
        awardsViewModel.onEvent(GetAwardsEvent.ReloadAwards(requireActivity().intent.getLongExtra("user_id", 0L)))
    }

    private fun collectShareRecognition() {
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(state = Lifecycle.State.STARTED) {
                // Emissions with no image are skipped. One with a file refreshes the profile,
                // opens the share chooser, then sends DismissRecognition, which is the only signal
                // back to the view model that the share was started.
                awardsViewModel.downloadState.collect { downloadState ->
                    downloadState.image?.let { file ->

                        profileViewModel.handleEvent(ProfileEvent.Refresh)

                        // Only the MIME type is set here; the content URI and the read grant are
                        // added below, once the URI form for this platform level is known.
                        val intent = Intent(Intent.ACTION_SEND).apply {
                            type = "image/jpeg"
                        }

                        // From Android N on, files are shared through the FileProvider instead of file:// URIs
                        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // The authority is the package name plus ".file_provider" and must
                            // match a FileProvider declared in the manifest, or this call throws.
                            FileProvider.getUriForFile(
                                    requireContext(),
                                    "${requireContext().packageName}.file_provider",
                                    file
                            )
                        } else {
                            Uri.fromFile(file)
                        }

                        // Lets the app picked in the chooser read the content URI without holding
                        // storage permission itself.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.putExtra(
                            Intent.EXTRA_STREAM,
                            uri
                        )
                        startActivity(
                            Intent.createChooser(
                                intent,
                                getString(R.string.share_text)
                            )
                        )

                        awardsViewModel.onEvent(
                            event = GetAwardsEvent.DismissRecognition
                        )

                    } ?: return@collect
                }
            }
        }
    }

    private fun collectSharedEvent() {
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(state = Lifecycle.State.STARTED) {
                // Only Awards events are acted on; every other shared event is ignored by this
                // collector.
                profileViewModel.events.collect { event ->
                    when (event) {
                        is ProfileSharedEvent.Awards -> {
                            // Refresh is an object and is matched by equality, while Reload
                            // carries a user id and is matched by type.
                            when (event) {
                                ProfileSharedEvent.Refresh -> {
                                    awardsViewModel.onEvent(
                                        event = GetAwardsEvent.RefreshAwards
                                    )
                                }

                                is ProfileSharedEvent.Reload -> {
                                    awardsViewModel.onEvent(
                                        event = GetAwardsEvent.ReloadAwards(userId = event.userId)
                                    )
                                }
                            }
                        }
                        else -> {
                            return@collect
                        }
                    }
                }
            }
        }
    }

    private fun collectUiState() {
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(state = Lifecycle.State.STARTED) {
                awardsViewModel.awardsState.collect { state ->
                    when (state.isLoading) {
                        true -> {}
                        false -> {

                            // An error wins over any data in the same state: the lists are left as
                            // they were and only the error message is forwarded.
                            state.error?.let { error ->
                                profileViewModel.handleEvent(
                                    event = ProfileEvent.Error(
                                        message = error
                                    )
                                )
                                return@collect
                            } ?: run {
                                showAwards(awards = state.awards)
                                showRecognitions(recognitions = state.recognitions)


                                // After a successful state the profile gets Start followed by
                                // Refresh, in that order, on every emission.
                                profileViewModel.handleEvent(event = ProfileEvent.Start)
                                profileViewModel.handleEvent(event = ProfileEvent.Refresh)
                            }


                        }
                    }
                }
            }
        }
    }

    /**
     * Called from the recognitions adapter. It shows loading through the profile view model, then
     * asks for the download; the resulting file comes back through collectShareRecognition.
     */
    private fun downloadRecognition(
        recognitionId: Long,
        recognitionTitle: String
    ) {
        profileViewModel.handleEvent(
            event = ProfileEvent.Loading
        )
        awardsViewModel.onEvent(
            event = GetAwardsEvent.DownloadRecognition(
                recognitionId,
                recognitionTitle
            )
        )
    }

    /**
     * The profile's current title is what both adapters and the binding use as the brand value.
     */
    private fun getBrandColor(): String {
        return profileViewModel.currentTitle
    }

    private fun openCatchUp() {
        CatchUpLauncher.openUrl(
            context = requireContext(),
            url = getString(R.string.catch_up_url)
        )
    }

    private fun setupAdapters(binding: FragmentGetAwardsBinding) {
        awardsViewModel.recognitionName = profileViewModel.currentTitle
        // Reads the profile's firstLoad value once, at view creation; later changes to the profile
        // state are not copied.
        awardsViewModel.firstLoad = profileViewModel.uiState.value.firstLoad

        with(binding) {
            awardsList.adapter = awardsAdapter
            recognitionsList.adapter = recognitionsAdapter
        }
    }

    private fun showRecognitions(recognitions: List<Recognition>) {
        // An empty list hides the list and shows the blank recognitions card; a non-empty list
        // reverses both.
        if (recognitions.isEmpty()) {
            binding.recognitionsList.visibility = View.GONE
            binding.blankRecognitions.root.visibility = View.VISIBLE
            showBlankRecognitions()
        } else {

            binding.recognitionsList.visibility = View.VISIBLE
            binding.blankRecognitions.root.visibility = View.GONE

            recognitionsAdapter.setItems(items = recognitions)
        }
    }

    /**
     * Texts and the click listener are set again on each call, so repeated empty states replace
     * the earlier listener rather than adding a new one.
     */
    private fun showBlankAwards() {
        binding.blankAwards.root.visibility = View.VISIBLE
        binding.blankAwards.activeProgramsLayout.message.text = getString(
            R.string.awards_blank_active_programs
        )
        binding.blankAwards.learningText.text = getString(
            R.string.awards_blank_learning
        )
        binding.blankAwards.networkHeroesText.text = getString(
            R.string.card_info_label_network_heroes
        )
        binding.blankAwards.catchUpButton.text = getString(
            R.string.card_catch_up
        )
        binding.blankAwards.catchUpButton.setOnClickListener {
            openCatchUp()
        }
    }

    /**
     * Only fills the message text; showing and hiding the card is left to showRecognitions.
     */
    private fun showBlankRecognitions() {
        binding.blankRecognitions.answerLayout.message.text = getString(
            R.string.awards_blank_answer_here
        )
    }

    private fun showAwards(awards: List<Award>) {
        // Unlike showRecognitions, the blank card is made visible inside showBlankAwards rather
        // than here, and only the non-empty branch hides it.
        if (awards.isEmpty()) {
            binding.awardsList.visibility = View.GONE
            showBlankAwards()
        } else {

            binding.awardsList.visibility = View.VISIBLE
            binding.blankAwards.root.visibility = View.GONE

            awardsAdapter.setItems(items = awards)
        }
    }
}
