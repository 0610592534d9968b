/*
 * Chooses one account-access screen from an int extra and places it in R.id.fragment_container. It
 * also implements FragmentHost, so the fragments it shows can swap the container contents
 * themselves. Each private show method builds a Bundle that carries USER_VALIDATION_TYPE set to
 * its own constant. The login case gets a LoginFragment. The other four cases all get a
 * UserValidationFragment and differ only by that int. The first screen is committed without a back
 * stack entry, so Back on it leaves the activity.
 */
package com.daltaza.presentation.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.daltaza.R

import lambda.FragmentHost
import lambda.LoginFragment
import lambda.UserValidationFragment

class AccessActivity: AppCompatActivity(), FragmentHost {

    companion object {
        /**
         * Intent extra key read in onCreate. Its values are the VALIDATION_TYPE constants. Code
         * outside this class can name only the register and login constants, because the other
         * three are private.
         */
        const val ACCESS_TYPE_PARAM = "access_type_param"
        /**
         * Argument key the show methods write into each fragment's Bundle. It is internal to the
         * module, unlike the intent key above.
         */
        internal const val USER_VALIDATION_TYPE = "user_validation_type"
        const val VALIDATION_TYPE_REGISTER = 0
        const val VALIDATION_TYPE_LOGIN = 1
        private const val VALIDATION_TYPE_INVITE_REGISTER = 2
        private const val VALIDATION_TYPE_FORGET = 3
        private const val VALIDATION_TYPE_UPDATE_PASSWORD = 4
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_access)
        // A missing extra falls back to VALIDATION_TYPE_REGISTER, and any unknown value also lands
        // in the else branch, so the register screen is the default. A recreated activity keeps
        // the screens its fragment manager restored.
        val selectedUserValidationType =
            intent.getIntExtra(ACCESS_TYPE_PARAM,
                VALIDATION_TYPE_REGISTER)
        if (savedInstanceState == null) when(selectedUserValidationType) {
            VALIDATION_TYPE_LOGIN -> showLogin()
            VALIDATION_TYPE_INVITE_REGISTER -> showInviteRegister()
            VALIDATION_TYPE_FORGET -> showForgotPassword()
            VALIDATION_TYPE_UPDATE_PASSWORD -> showUpdatePassword()
            else -> showRegister()
        }
    }

    /**
     * Uses replace rather than add, so any fragment already in the container is removed. There is
     * no back stack entry.
     */
    private fun showRegister() {
        val bundle = Bundle().apply {
            putInt(USER_VALIDATION_TYPE, VALIDATION_TYPE_REGISTER)
        }
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, UserValidationFragment.newInstance(bundle))
            .commit()
    }

    private fun showLogin() {
        val bundle = Bundle().apply {
            putInt(USER_VALIDATION_TYPE, VALIDATION_TYPE_LOGIN)
        }
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, LoginFragment.newInstance(bundle))
            .commit()
    }

    private fun showInviteRegister() {
        val bundle = Bundle().apply {
            putInt(USER_VALIDATION_TYPE, VALIDATION_TYPE_INVITE_REGISTER)
        }
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, UserValidationFragment.newInstance(bundle))
            .commit()
    }

    private fun showForgotPassword() {
        val bundle = Bundle().apply {
            putInt(USER_VALIDATION_TYPE, VALIDATION_TYPE_FORGET)
        }
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, UserValidationFragment.newInstance(bundle))
            .commit()
    }

    private fun showUpdatePassword() {
        val bundle = Bundle().apply {
            putInt(USER_VALIDATION_TYPE, VALIDATION_TYPE_UPDATE_PASSWORD)
        }
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, UserValidationFragment.newInstance(bundle))
            .commit()
    }

    /**
     * The fragment's class name is both its tag and its back stack entry name. Back therefore pops
     * to the previous fragment, and two entries of the same class share one name.
     */
    override fun showFragmentWithBackStack(fragment: Fragment, containerId: Int) {
        supportFragmentManager
            .beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .replace(containerId, fragment, fragment.javaClass.name)
            .addToBackStack(fragment.javaClass.name)
            .commit()
    }

    /**
     * Same transaction as above but without addToBackStack. Back does not return to the replaced
     * fragment.
     */
    override fun showFragment(fragment: Fragment, containerId: Int) {
        supportFragmentManager
            .beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .replace(containerId, fragment, fragment.javaClass.name)
            .commit()
    }
}
