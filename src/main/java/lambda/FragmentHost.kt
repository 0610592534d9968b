package lambda

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

/**
 * An activity that shows its fragments in a container. Callers use either name of each pair; an activity overrides
 * one of them and the other follows it.
 */
interface FragmentHost {
    /**
     * Each default calls its partner, so an activity must override at least one of each pair, or a
     * call recurses until StackOverflowError.
     */
    fun replaceFragment(fragment: Fragment, containerId: Int): Unit = showFragment(fragment, containerId)
    fun replaceFragmentWithBackStack(fragment: Fragment, containerId: Int): Unit =
        showFragmentWithBackStack(fragment, containerId)
    fun showFragment(fragment: Fragment, containerId: Int): Unit = replaceFragment(fragment, containerId)
    fun showFragmentWithBackStack(fragment: Fragment, containerId: Int): Unit =
        replaceFragmentWithBackStack(fragment, containerId)
}

typealias FragmentListener = FragmentHost

/** Told when a page fragment of a host is attached or detached. */
interface FragmentCallbacks {
    fun onFragmentAttached(fragment: Fragment, position: Int)
    fun onFragmentDetached(fragment: Fragment, position: Int)
}

object FragmentNavigation {
    /**
     * Finds the NavController of the nearest NavHostFragment above this fragment, and throws if
     * there is none.
     */
    fun findNavController(fragment: Fragment): NavController = NavHostFragment.findNavController(fragment)
}

/** The plain base of the app's fragments: a fragment with its layout. */
open class BaseFragment(layoutId: Int = 0) : Fragment(layoutId)
