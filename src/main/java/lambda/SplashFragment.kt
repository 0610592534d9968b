/*
 * Splash screen that decides where the app goes at launch. Creating the view starts a remote
 * config fetch and subscribes to the view model's update-URL and user-id streams. When the fetch
 * completes, whether or not it succeeds, the view model is told. A non-empty update URL shows a
 * dialog whose buttons either open that URL or close the activity. An empty one leads to the view
 * model's navigation check, passing first through the notification permission step on Android 13
 * and later. The user-id stream then opens the main screen for positive ids or onboarding
 * otherwise.
 */
package lambda

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.daltaza.R
import com.daltaza.presentation.activity.OnboardingActivity
import com.daltaza.presentation.activity.MainActivity

class SplashFragment : Fragment() {

    private var rootView: View? = null
    private val viewModel: SplashViewModel by viewModels()

    companion object SplashFragmentFactory {
        fun newInstance(bundle: Bundle?): SplashFragment {
            val fragment = SplashFragment()

            // Keeps this fragment instance across configuration changes instead of recreating it;
            // the given bundle becomes its arguments.
            fragment.retainInstance = true
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_splash, container, false)
        setupRemoteConfig()
        return rootView
    }

    private fun setupRemoteConfig() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // Remote config fetches from the server at most once every 14400 seconds, which is four
        // hours; within that window the cached values are used.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(14400L)
            .build()

        remoteConfig.setConfigSettingsAsync(configSettings)
        // Passing the activity scopes the listener to it, so the callback is dropped when the
        // activity stops. The task result itself is not inspected.
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener(requireActivity()) { task ->
                onFetchComplete(task)
            }

        viewModel.apply {
            // Observing with the view lifecycle removes these observers when the view is
            // destroyed. A stream that is null is simply not observed.
            urlLiveData?.observe(viewLifecycleOwner, updateUrlCallback)
            userIdLiveData?.observe(viewLifecycleOwner, userIdCallback)
        }
    }

    private fun onFetchComplete(task: Task<Boolean>) {
        viewModel.onConfigFetched()
    }

    private val updateUrlCallback = Observer<String> { value ->
        handleUpdateUrl(value)
    }

    private val userIdCallback = Observer<Long> { value ->
        handleUserId(value)
    }

    private fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // NEW_TASK lets the app that handles the URL open in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * Registered in a property initializer because activity result launchers must be registered
     * before the fragment is started.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            onPermissionResult(granted)
        }

    /**
     * Navigation is checked whether or not the permission was granted, so declining it never stops
     * startup.
     */
    private fun onPermissionResult(granted: Boolean) {
        if (granted) {
            viewModel.checkNavigation()
        } else {
            viewModel.checkNavigation()
        }
    }

    /**
     * On API 33 (TIRAMISU) and later, the prompt appears only if POST_NOTIFICATIONS is not yet
     * granted, and the navigation check follows the user's answer.
     */
    private fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            when {
                ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED -> {
                    // Permission already granted; you can post notifications
                    viewModel.checkNavigation()
                }

                else -> notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        } else {
            // For Android 12 and below, no runtime permission is needed
            viewModel.checkNavigation()
        }
    }
    /**
     * Both buttons finish the activity, and the accept path opens the URL first, so the app does
     * not continue past this dialog through either button.
     */
    private fun showForceUpdateDialog(url: String) {
        val dialog = AlertDialog.Builder(requireActivity())
            .setTitle(R.string.force_update_title)
            .setMessage(R.string.force_update_message)
            .setPositiveButton(R.string.force_update_accept_button) { dialog, which ->
               onUpdateAccepted(updateUrl = url, dialog, id = which)
            }
            .setNegativeButton(R.string.force_update_cancel_button) { dialog, which ->
               onUpdateCancelled(dialog, id = which)
            }
            .create()

        dialog.show()
    }

    private fun onUpdateAccepted(updateUrl: String, dialog: DialogInterface, id: Int) {
        openUrl(updateUrl)
        requireActivity().finish()
    }

    private fun onUpdateCancelled(dialog: DialogInterface, id: Int) {
        requireActivity().finish()
    }

    private fun navigateToMain(userId: Long) {
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("user_id", userId)
        // CLEAR_TASK together with NEW_TASK empties the current task, so pressing back from the
        // main screen does not return to the splash.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    private fun navigateToOnboarding() {
        val intent = Intent(context, OnboardingActivity::class.java)
        // Same task clearing as for the main screen, so the splash is not left behind onboarding.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
    /**
     * An empty string means no forced update, so startup moves on to the permission step.
     */
    private fun handleUpdateUrl(value: String){
        if (value.isNotEmpty()) {
            showForceUpdateDialog(value)
        } else {
            requestNotificationPermission()
        }
    }
    /**
     * Ids of zero or below, such as 0, route to onboarding; any positive id, such as 15, opens the
     * main screen with that id in the user_id extra.
     */
    private fun handleUserId(userId:Long){
        if (userId > 0) {
            navigateToMain(userId)
        } else {
            navigateToOnboarding()
        }
    }
}
