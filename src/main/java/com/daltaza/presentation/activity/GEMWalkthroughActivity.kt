package com.daltaza.presentation.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.daltaza.R
import lambda.ExperienceViewModel
import lambda.SessionStore

/** The GEM walkthrough: one page on how an experience runs; once shown it is not offered again. */
class GEMWalkthroughActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gem_walkthrough)
        // Marked seen as soon as the page opens, even if the user leaves without tapping done.
        SessionStore.prefs(this).edit().putBoolean(ExperienceViewModel.WALKTHROUGH_SEEN, true).apply()
        findViewById<View>(R.id.walkthrough_done)!!.setOnClickListener { finish() }
    }
}
