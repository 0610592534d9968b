/*
 * Adds SplashFragment, built from the launch intent's extras, only on first creation; after
 * recreation the fragment manager restores the existing one.
 */
package com.daltaza.presentation.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import lambda.SplashFragment

/** The launcher: hosts the startup gate, SplashFragment. */
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, SplashFragment.newInstance(intent.extras))
                .commit()
        }
    }
}
