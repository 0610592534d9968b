package com.daltaza.presentation.activity

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.daltaza.application.Application
import lambda.AppLanguage
import lambda.FragmentHost

/**
 * The base of the app's activities: it hosts the fragments that ask for a container, and is recreated when it comes
 * back after the app's language changed.
 */
open class BaseActivity : AppCompatActivity(), FragmentHost {
    /**
     * Fixed when the activity is constructed. It is read through Application because the activity
     * has no context of its own before onCreate.
     */
    private val language = AppLanguage.saved(Application.instanceV2)

    override fun onResume() {
        super.onResume()
        // Recreates when the language was changed on another screen while this one was away.
        if (language != AppLanguage.saved(this)) recreate()
    }

    override fun replaceFragment(fragment: Fragment, containerId: Int) {
        // Tagged with the class name, so findFragmentByTag with that name finds it.
        supportFragmentManager.beginTransaction().replace(containerId, fragment, fragment.javaClass.name).commit()
    }

    override fun replaceFragmentWithBackStack(fragment: Fragment, containerId: Int) {
        supportFragmentManager.beginTransaction().replace(containerId, fragment, fragment.javaClass.name)
            .addToBackStack(fragment.javaClass.name).commit()
    }
}
