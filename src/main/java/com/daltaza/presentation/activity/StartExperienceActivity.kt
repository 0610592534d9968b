/*
 * Shows the checklist carried in the "hg-checklist-experience" bundle extra, with the brand logo
 * and colour taken from TargetViewModel. It then hands that bundle to ExperienceRouter, either to
 * start the experience or to go back. The toolbar back button and the system back both go through
 * navigateBackWithData, and neither path calls finish here. When the extra is missing, an empty
 * Bundle is passed to the router instead.
 */
package com.daltaza.presentation.activity

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.daltaza.R
import com.daltaza.databinding.ActivityStartExperienceBinding
import lambda.ExperienceRouter
import lambda.ImageLoader
import lambda.TargetViewModel

class StartExperienceActivity : AppCompatActivity() {
    private lateinit var binding:ActivityStartExperienceBinding
    private val viewModel: TargetViewModel by viewModels()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStartExperienceBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupBackButton()
        populateChecklistDetails()
        setupStartButton()

        // The colour is read once at creation; later changes to viewModel.brandColor are not shown.
        binding.title = viewModel.brandColor.value

    }



    private fun setupBackButton() {
        binding.toolbar.backButton.setOnClickListener {
            navigateBackWithData()
        }
        binding.toolbar.backLabel.text = getString(R.string.general_back)
    }
    private fun navigateBackWithData() {
        // Falling back to an empty Bundle means the router always receives a non-null bundle.
        val checklistData = intent.getBundleExtra("hg-checklist-experience") ?: Bundle()
        ExperienceRouter.back(applicationContext,checklistData)
    }

    override fun onBackPressed() {
        navigateBackWithData()
    }

    private fun setupStartButton() {

        binding.startButton.setOnClickListener{
            val bundle = intent.getBundleExtra("hg-checklist-experience")
            // The logo is added only when the extra exists, and it is written into the bundle held
            // by the intent. Without the extra, the router gets an empty Bundle with no logo.
            bundle?.putString("hg-brand-logo",viewModel.brandLogo.value)
            ExperienceRouter.start(applicationContext,bundle?:Bundle())
        }

    }

    private fun populateChecklistDetails() {
        val bundle = intent.getBundleExtra("hg-checklist-experience")
        // A missing bundle leaves the text null, while a missing key gives the empty default.
        binding.checklistName.text = bundle?.getString("checklist_name", "")
        binding.checklistDescription.text = bundle?.getString("checklist_description", "")

        // The logo is read once here, so a later change to brandLogo does not update the image.
        ImageLoader.loadInto(binding.imgBrandImage,viewModel.brandLogo.value)
    }

}
