/*
 * Builds the checklist intro from the bundle nested under hg-checklist-experience, showing its
 * name and description and TargetViewModel's brand logo. Start clears the host
 * ExperienceActivity's return permission, adds the logo to that same bundle and hands it to
 * ExperienceRouter.
 */
package com.daltaza.presentation.ui.experience.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.daltaza.databinding.ActivityStartExperienceBinding
import com.daltaza.presentation.ui.experience.activity.ExperienceActivity
import lambda.ExperienceRouter
import lambda.ImageLoader
import lambda.TargetViewModel

/** StartExperienceActivity's screen as a fragment of ExperienceActivity: one checklist's intro and its Start. */
class HgExperienceFragment : Fragment() {
    private val viewModel: TargetViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Without the nested bundle an empty one is used, so the name and description show as
        // empty strings. requireArguments throws if no arguments were set, which newInstance
        // always does.
        val checklist = requireArguments().getBundle("hg-checklist-experience") ?: Bundle()
        val binding = ActivityStartExperienceBinding.inflate(inflater, container, false)
        binding.toolbar.backButton.setOnClickListener { requireActivity().onBackPressed() }
        binding.checklistName.text = checklist.getString("checklist_name", "")
        binding.checklistDescription.text = checklist.getString("checklist_description", "")
        // The logo is read once, when the view is created, so later changes to brandLogo are not
        // shown here.
        ImageLoader.loadInto(binding.imgBrandImage, viewModel.brandLogo.value)
        binding.startButton.setOnClickListener {
            // From here on leaving the experience asks for the password again
            (activity as? ExperienceActivity)?.setPermissionToReturnToHG(false)
            // When present, checklist is the bundle held inside the arguments, so the logo is
            // stored there as well as sent.
            checklist.putString("hg-brand-logo", viewModel.brandLogo.value)
            ExperienceRouter.start(requireContext(), checklist)
        }
        return binding.root
    }

    companion object {
        fun newInstance(args: Bundle) = HgExperienceFragment().apply { arguments = args }
    }
}
