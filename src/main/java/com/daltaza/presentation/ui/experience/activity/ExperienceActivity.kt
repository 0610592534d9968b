/*
 * Runs an experience flow in one fragment container. On first creation it reads a stored boolean
 * preference and shows either the return-to-HG screen or the checklist screen. Fragments swap
 * screens through the FragmentListener methods. Back presses are routed by the type of fragment
 * currently in the container. The launch intent's extras are forwarded to whichever fragment is
 * shown, and the binding lives only between onCreate and onDestroy.
 */
package com.daltaza.presentation.ui.experience.activity

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.daltaza.R
import com.daltaza.presentation.ui.experience.fragment.ExperienceChecklistFragment
import com.daltaza.presentation.ui.experience.fragment.HgExperienceFragment
import com.daltaza.presentation.fragment.experience_module.ReturnToHGFragment
import lambda.ActivityExperienceBinding
import lambda.AppException
import lambda.FragmentListener
import lambda.PreferenceDelegate
import lambda.SplashFragment

class ExperienceActivity: BaseExperienceActivity(), FragmentListener {
    
    private var _binding: ActivityExperienceBinding? = null

    /**
     * Throws before onCreate inflates the binding and again after onDestroy clears it.
     */
    private val binding: ActivityExperienceBinding
        get() = _binding ?: throw AppException.General(-1, "ExperienceActivity", null)

    private var fromHomeArg = false

    /**
     * Re-read from preferences on every access and defaults to true when never stored, so a first
     * launch opens the checklist.
     */
    val hasPermissionToReturnToHG: Boolean
        get() = getPreference("hasPermissionToReturnToHG", true) as Boolean
    
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        _binding = ActivityExperienceBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Read before the restore check so it is set again after recreation, because this field is
        // not saved in instance state.
        fromHomeArg = intent.getBooleanExtra("fromHomeToReturnToHG", false)

        // On recreation the fragment manager restores the earlier fragments itself, so adding one
        // here would stack a duplicate.
        if (savedInstanceState != null) {
            return
        }

        if (!hasPermissionToReturnToHG) {
            showReturnToHGFragment()
        } else {
            showChecklistFragment()
        }
    }

    override fun onBackPressed() {

        val currentFragment = supportFragmentManager.findFragmentById(R.id.experience_fragment_container)

        when (currentFragment) {
            is HgExperienceFragment -> {
                showReturnToHGFragment()
            }
            is ExperienceChecklistFragment -> {
                finish()
            }
            is SplashFragment -> {
                // Pops the entries above the back-stack entry whose commit returned id 1; with
                // flags 0 that entry itself stays.
                supportFragmentManager.popBackStack(1, 0)
            }
            is ReturnToHGFragment -> {
                // When opened from home, back does nothing on this screen; as the first screen,
                // back leaves the activity instead of popping its only entry.
                if (!fromHomeArg) return if (supportFragmentManager.backStackEntryCount > 1) super.onBackPressed() else finish()
            }
            else -> {
                super.onBackPressed()
            }
        }
    }

    /**
     * Adds no back-stack entry, so back cannot return to the replaced fragment; the tag is the
     * class name.
     */
    override fun replaceFragment(fragment: Fragment, containerId: Int) {
        supportFragmentManager.beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .replace(containerId, fragment, fragment.javaClass.name)
            .commit()
    }

    /**
     * The class name serves as both the tag and the back-stack entry name.
     */
    override fun replaceFragmentWithBackStack(fragment: Fragment, containerId: Int) {
        supportFragmentManager.beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .replace(containerId, fragment, fragment.javaClass.name)
            .addToBackStack(fragment.javaClass.name)
            .commit()
    }

    /**
     * Builds a new delegate on each call and reads it without a receiver or property, so callers
     * must cast the result.
     */
    private fun getPreference(name: String, default: Any): Any? {
        return PreferenceDelegate.create(this, name, default).getValue(null, null)
    }

    private fun setPreference(name: String, value: Any) {
        PreferenceDelegate.create(this, name, value).setValue(null, null, value)
    }

    /**
     * The flag is forwarded so the fragment can tell whether it was opened from home.
     */
    private fun showReturnToHGFragment() {
        val args = bundleOf("fromHomeArg" to fromHomeArg)
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.experience_fragment_container,
                ReturnToHGFragment.newInstance(args)
            )
            .addToBackStack(ReturnToHGFragment::class.java.name)
            .commit()
    }

    /**
     * Missing ids fall back to 0, and the store name may be null.
     */
    private fun showChecklistFragment() {
        val args = bundleOf(
            "store" to intent.getLongExtra("store", 0),
            "bundle_store_name" to intent.getStringExtra("bundle_store_name"),
            "user_id" to intent.getLongExtra("user_id", 0)
        )
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.experience_fragment_container,
                ExperienceChecklistFragment.newInstance(args)
            )
            .addToBackStack(ExperienceChecklistFragment::class.java.name)
            .commit()
    }

    /**
     * Only stores the value; onCreate reads it on a fresh start, not on a restore.
     */
    fun setPermissionToReturnToHG(hasPermission: Boolean) {
        setPreference("hasPermissionToReturnToHG", hasPermission)
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    companion object {
        
    }
}
