/*
 * Hosts the app's navigation graph under a bottom bar, and shows or hides the supervision and
 * experience tabs from two integer flags in the paging state of HomeViewModel. onCreate inflates
 * the binding and observes the brand colour into the binding's title. It then wires the
 * NavController to the bar, requests the Firebase messaging token for the view model and starts
 * collecting the tab flags while the activity is started. Besides that collector, the flags are
 * applied again from the flow's current value whenever a bar item is selected or the bar is shown.
 * Back presses go to the launcher from home, return to home from the other tabs and otherwise use
 * the default behaviour.
 */
package com.daltaza.presentation.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessaging
import com.daltaza.R
import com.daltaza.databinding.ActivityMainBinding
import com.daltaza.presentation.fragment.experience_module.ExperienceFragment
import com.daltaza.presentation.fragment.main_module.home.HomeFragment
import com.daltaza.presentation.fragment.main_module.viewmodel.HomeViewModel
import com.daltaza.presentation.fragment.profile_module.profile.ProfileFragment
import com.daltaza.presentation.fragment.supervision_module.SupervisionFragment
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import lambda.FragmentCallbacks
import lambda.TargetViewModel

class MainActivity : BaseActivity(), FragmentCallbacks {
    private lateinit var binding: ActivityMainBinding
    private lateinit var navHost: NavHostFragment
    private lateinit var navController: NavController
    private lateinit var navView: BottomNavigationView
    /**
     * Filled from the "user_id" extra in onCreate, and stays 0 when that extra is absent.
     */
    private var userId:Long = 0

    private val targetViewModel: TargetViewModel by viewModels()
    private val homeViewModel: HomeViewModel by viewModels()


    private fun hideBottomNav() {
        binding.bottomNavigation.visibility = View.GONE
    }

    private fun setupNavigation() {
        // The cast throws ClassCastException if the container holds anything other than a
        // NavHostFragment.
        navHost = supportFragmentManager.findFragmentById(
            R.id.fragment_main_container
        ) as NavHostFragment
        navController = navHost.navController
        navView = binding.bottomNavigation

        // The bottom bar is only shown on the top-level destinations and the supervision screens
        navController.addOnDestinationChangedListener { _, destination, _ ->
            when (destination.id) {
                R.id.homeFragment,
                R.id.experienceFragment,
                R.id.supervisionFragment,
                R.id.supervisionModulesFragment,
                R.id.supervisionModuleDetailFragment,
                R.id.profileFragment->{
                    showBottomNav()
                }
                else -> {
                    hideBottomNav()
                }
            }

        }

        // This installs the library's own item-selected listener, which the listener set below
        // replaces, so tab navigation goes through the explicit onNavDestinationSelected call.
        navView.setupWithNavController(navController)

        navView.setOnItemSelectedListener { item ->
            NavigationUI.onNavDestinationSelected(item, navController)
            homeViewModel.getPagingStateFlow().value.let {
                updateTabVisibility(it.supervisionTab,it.experienceTab)
            }
            // Returning true marks the item as selected even if onNavDestinationSelected could not
            // navigate.
            true
        }

        // Uses the menu item id as a destination id and pops back to it, keeping it on the stack,
        // so a second tap on a tab returns to that tab's root.
        navView.setOnItemReselectedListener { item ->
            navController.popBackStack(item.itemId, false)
        }

    }

    private fun getCurrentFragment(): Fragment {
        // Treats the first child of the nav host's fragment manager as the visible screen, and
        // throws if no fragment is attached yet.
        return navHost.childFragmentManager.fragments[0]
    }

    private fun isHomeFragmentShown(): Boolean {
        return getCurrentFragment() is HomeFragment
    }

    private fun isSecondaryTabShown(): Boolean {
        val currentFragment = getCurrentFragment();
        return currentFragment is ProfileFragment ||
                currentFragment is SupervisionFragment ||
                currentFragment is ExperienceFragment
    }

    override fun onBackPressed() {
        if (isHomeFragmentShown()) {
            // Leaving the home tab sends the user to the launcher instead of closing the activity
            val homeIntent = Intent(Intent.ACTION_MAIN)
            homeIntent.addCategory(Intent.CATEGORY_HOME)
            // CLEAR_TASK only takes effect together with NEW_TASK; this activity is not finished,
            // only moved behind the launcher.
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(homeIntent)
        } else if (isSecondaryTabShown()) {
            val menu = binding.bottomNavigation.menu
            val firstNavItem = menu.getItem(0)
            // Checks the first bar item by hand so the highlight matches the home screen that the
            // pop below returns to, keeping homeFragment on the stack.
            firstNavItem.isChecked = true
            navController.popBackStack(R.id.homeFragment,false)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)

        // Must follow the inflate, because the observer writes into binding.title.
        observeTitle()

        // Lets the binding observe LiveData used in the layout for as long as this activity lives.
        binding.lifecycleOwner = this
        setContentView(binding.root)

        setupNavigation()
        fetchFcmToken()

        collectTabFlags()

        userId = intent.getLongExtra("user_id", 0L)


    }

    private fun collectTabFlags() =
        lifecycleScope.launch {
            // The collection is cancelled below STARTED and restarted on each start, so the latest
            // flag pair is applied again when the activity returns.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                homeViewModel.getPagingStateFlow().collect {
                    updateTabVisibility(it.supervisionTab, it.experienceTab)
                }
            }
        }

    private fun observeTitle() {
        homeViewModel.getBrandColorLiveData().observe(this){
           binding.title =  it
        }
    }

    private fun fetchFcmToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // The `!!` throws if a successful task carries a null token; a failed task is
                // ignored and nothing is stored.
                homeViewModel.setFirebaseToken(task.result!!);
            }
        }
    }

    private fun showBottomNav() {
        binding.bottomNavigation.visibility = View.VISIBLE
        homeViewModel.getPagingStateFlow().value.let {
            updateTabVisibility(it.supervisionTab,it.experienceTab)
        }
    }

    fun submitToViewModel(brandLogo: String) {
        // Passes the logo string to the activity-scoped TargetViewModel.
        targetViewModel.submit(brandLogo)
    }

    // A tab is shown only when its flag equals 1
    fun updateTabVisibility(supervisionTab: Int, experienceTab: Int) {
        // The `!!` throws if the bar has no item view with this id. For example, flags (1, 0) show
        // supervision and hide experience, and (2, 1) hide supervision because only 1 counts.
        binding.bottomNavigation.findViewById<View>(R.id.supervisionFragment)!!.visibility =
            when(supervisionTab){
                1 -> View.VISIBLE
                else -> View.GONE
            }

        binding.bottomNavigation.findViewById<View>(R.id.experienceFragment)!!.visibility =
            when(experienceTab){
                1 -> View.VISIBLE
                else -> View.GONE
            }
    }

    override fun onFragmentAttached(fragment: Fragment, position: Int) {

    }

    override fun onFragmentDetached(fragment: Fragment, position: Int) {

    }

}
