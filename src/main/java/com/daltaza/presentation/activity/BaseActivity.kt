package com.daltaza.presentation.activity

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import lambda.FragmentHost

/** The base of the app's activities: it hosts the fragments that ask for a container. */
open class BaseActivity : AppCompatActivity(), FragmentHost {
    override fun replaceFragment(fragment: Fragment, containerId: Int) {
        supportFragmentManager.beginTransaction().replace(containerId, fragment, fragment.javaClass.name).commit()
    }

    override fun replaceFragmentWithBackStack(fragment: Fragment, containerId: Int) {
        supportFragmentManager.beginTransaction().replace(containerId, fragment, fragment.javaClass.name)
            .addToBackStack(fragment.javaClass.name).commit()
    }
}
