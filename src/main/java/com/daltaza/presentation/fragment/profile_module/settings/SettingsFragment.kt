/*
 * Runs the account settings screen: it sends taps to navigation, dialogs and external intents, and
 * reacts to four state streams from SettingsViewModel by showing or hiding one shared progress
 * dialog and error dialogs. Changing the profile photo goes through a chain: permission check,
 * source picker, camera capture or gallery, crop, then upload through the view model. Profile
 * state caches email and phone details, which the change-password navigation later passes on. The
 * notifications switch uses a guard flag kept in the companion object, so onCreateView, onPause,
 * onResume and the switch callback all read and write one shared value.
 */
package com.daltaza.presentation.fragment.profile_module.settings

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.daltaza.R
import com.daltaza.presentation.fragment.profile_module.viewmodel.ProfileViewModel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import lambda.AccountState
import lambda.AppAlertDialog
import lambda.ErrorCode
import lambda.ErrorDialog
import lambda.ErrorOptionAction
import lambda.FragmentSettingsBinding
import lambda.ImageSourceDialog
import lambda.IntentHelper
import lambda.LanguageDialog
import lambda.LoadingDialog
import lambda.ProfileState
import lambda.PushState
import lambda.SecurityState
import lambda.SettingsViewModel
import lambda.SocialApp
import lambda.UiError

/**
 * Takes its layout from the constructor argument and inherits blockingCodes, which showErrorDialog
 * uses.
 */
class SettingsFragment : BaseSettingsFragment(R.layout.fragment_settings) {

    private val settingsViewModel: SettingsViewModel by viewModels()

    /**
     * Scoped to the activity, so this fragment shares the instance with any other fragment in the
     * same activity; its uiState is passed into the binding.
     */
    private val profileViewModel : ProfileViewModel by activityViewModels()

    private var binding: FragmentSettingsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; the !! throws if it is used outside that
     * window.
     */
    private val viewBinding get() = binding!!

    private var progressDialog: LoadingDialog ?= null
    private var userId: Long? = null

    private var email: String = ""
    private var phone: String = ""
    private var phoneCode = 0

    private var cameraImageUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getLongExtra returns 0 when the extra is missing, so from here on userId is never null
        // and the later let blocks run with 0 in that case.
        userId = requireActivity().intent.getLongExtra("user_id", 0L)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) : View {
        // Inflation has to come first because every helper called below reads viewBinding.
        binding = FragmentSettingsBinding.inflate(inflater, container, false)
        viewBinding.apply {
            setViewModel(settingsViewModel)
            setLifecycleOwner(viewLifecycleOwner)
            setUiState(profileViewModel.uiState)
        }

        // Starts the user load, whose result comes back through profileState to onProfileState.
        userId?.let { uid -> settingsViewModel.loadUser(uid) }

        // Order matters: the progress dialog must exist before the observers attach, because a
        // state that is already loading would otherwise call show on null and nothing would
        // appear.
        setAccountSettingsTitle()
        initProgressDialog()
        loadNotificationPreference()
        bindClickListeners()
        observeSecurityState()
        observePushState()
        observeProfileState()
        observeAccountState()

        return viewBinding.root
    }

    private fun setAccountSettingsTitle() {
        viewBinding.toolbar.title.text = getString(R.string.account_settings)
    }

    private fun initProgressDialog() {
        // Created again each time the view is created; showProgressDialog and
        // dismissProgressDialog do nothing while it is null.
        progressDialog = LoadingDialog(requireActivity())
    }

    private fun loadNotificationPreference() {
        // The preferences file name and the key are both "hg-notifications"; a missing key reads
        // as off.
        val prefs = requireContext().getSharedPreferences("hg-notifications", Context.MODE_PRIVATE)
        settingsViewModel.setNotificationsEnabled(prefs.getBoolean("hg-notifications", false))

        // When the stored value is not true, the guard is armed right away, so the user's first
        // toggle is not swallowed as the initial-state callback.
        if (settingsViewModel.notificationsEnabled().value != true) notificationsSwitchGuard = 1
    }

    private fun bindClickListeners() {
        viewBinding.toolbar.backButton.setOnClickListener { onNavigateUpClick(it) }
        viewBinding.changePhotoButton.setOnClickListener { onCameraClick(it) }
        viewBinding.notificationsSwitch.setOnCheckedChangeListener { button, isChecked -> onNotificationsToggle(button, isChecked) }
        viewBinding.logoutButton.setOnClickListener { onLogoutClick(it) }
        viewBinding.changePasswordButton.setOnClickListener { onChangePasswordClick(it) }
        viewBinding.facebookButton.setOnClickListener { onFacebookClick(it) }
        viewBinding.instagramButton.setOnClickListener { onInstagramClick(it) }
        viewBinding.rateAppButton.setOnClickListener { onRateAppClick(it) }
        viewBinding.youtubeButton.setOnClickListener { onYoutubeClick(it) }
        viewBinding.contactButton.setOnClickListener { onContactClick(it) }
        viewBinding.aboutButton.setOnClickListener { onAboutClick(it) }
        viewBinding.faqsButton.setOnClickListener { onFaqsClick(it) }
        viewBinding.termsButton.setOnClickListener { onTermsClick(it) }
        viewBinding.privacyButton.setOnClickListener { onPrivacyClick(it) }
        viewBinding.languageButton.setOnClickListener { onLanguageClick(it) }
        viewBinding.profileInfoButton.setOnClickListener { onProfileInfoClick(it) }
    }

    private fun observeSecurityState() {
        // All four observers use viewLifecycleOwner, so they detach in onDestroyView before
        // binding is cleared.
        settingsViewModel.securityState().observe(viewLifecycleOwner) { onSecurityState(it) }
    }

    private fun observeAccountState() {
        settingsViewModel.accountState().observe(viewLifecycleOwner) { onAccountState(it) }
    }

    private fun observePushState() {
        settingsViewModel.pushState().observe(viewLifecycleOwner){ onPushState(it) }
    }

    private fun observeProfileState() {
        settingsViewModel.profileState().observe(viewLifecycleOwner) { onProfileState(it) }
    }

    /**
     * A non-null data value (signed out) dismisses the progress dialog and starts the app again. An
     * error dismisses it too, through showErrorDialogFor, before the error dialog appears.
     */
    private fun onAccountState(state: AccountState) {
        if (state.isLoading) showProgressDialog()
        val success = state.data
        if (success != null) { dismissProgressDialog(); IntentHelper.restartApp(requireContext()) }
        val exception = state.error
        if (exception != null) showErrorDialogFor(exception)
    }

    private fun onSecurityState(state: SecurityState) {
        // Only success dismisses the dialog here; an error dismisses it through
        // showErrorDialogFor.
        if (state.isLoading) showProgressDialog()
        if (state.isSuccess) dismissProgressDialog()
        val error = state.error
        if (error != null) showErrorDialogFor(error)
    }

    private fun onPushState(state: PushState) {
        // Any state that is not a finished success shows the progress dialog, including an error
        // state. In that case showErrorDialogFor below hides it again right away. For example,
        // isLoading=false, isSuccess=false with an error leads to show, then dismiss, then the
        // error dialog.
        if (!state.isLoading && state.isSuccess) {
            dismissProgressDialog()
            IntentHelper.restartApp(requireContext())
        } else showProgressDialog()
        val error = state.error
        if (error != null) showErrorDialogFor(error)
    }

    private fun onProfileState(state: ProfileState) {
        // Caches contact details for onChangePasswordClick; a null email or phone becomes "" and a
        // null phone code becomes 0.
        state.user?.let { member ->
            email = member.email ?: ""
            phone = member.phone ?: ""
            phoneCode = member.phoneCode ?: 0
        }

        if (state.error != null) {
            // A profile error turns off photo changes on this screen.
            viewBinding.changePhotoButton.isEnabled = false
        }
    }

    private fun showErrorDialogFor(error: UiError) {
        dismissProgressDialog()
        showErrorDialog(error)
    }

    private fun showProgressDialog() {
        progressDialog?.show()
    }

    private fun dismissProgressDialog() {
        // The isShowing check makes dismissing safe to call when the dialog is hidden.
        progressDialog?.takeIf { it.isShowing() }?.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not hold the destroyed view tree; viewBinding
        // throws after this.
        binding = null
    }

    private fun showImageSourceDialog() {
        with(ImageSourceDialog()) {
            // Shown in the child fragment manager so the dialog is tied to this fragment.
            if (!isAdded) show(this@SettingsFragment.childFragmentManager, tag)

            setOnCameraClick {
                // The URI must exist before TakePicture is launched, because the camera writes the
                // photo to it and startCameraCrop later reads from the same field.
                prepareCameraUri()
                cameraLauncher.launch(cameraImageUri)
                dismiss()
            }

            setOnGalleryClick {
                startGalleryCrop()
                dismiss()
            }
        }
    }

    private fun prepareCameraUri() {
        // Built once per fragment instance and reused, so later captures write to the same file.
        if (cameraImageUri == null) {
            context?.let { ctx ->
                val authority = "${ctx.applicationContext?.packageName}.cropper.fileprovider"
                // If context is null, no URI is made and cameraImageUri stays null.
                cameraImageUri = FileProvider.getUriForFile(requireContext(), authority, createImageFile())
            }
        }
    }

    private fun createImageFile(): File {
        // The file name is JPEG_ followed by the local yyyyMMdd_HHmmss time and an underscore;
        // createTempFile then adds a unique part and the .jpg suffix.
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // This is the app-specific external pictures directory. When it is null, createTempFile
        // falls back to the system temporary directory.
        val storageDir: File? = activity?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir)
    }

    private fun startCameraCrop() {
        cropLauncher.launch(
            CropImageContractOptions(
                cameraImageUri,
                CropImageOptions().apply {
                    allowFlipping = false
                    cropMenuCropButtonTitle = getString(R.string.crop)
                }
            )
        )
    }

    private fun startGalleryCrop() {
        galleryCropLauncher.launch(
            CropImageContractOptions(
                null,
                CropImageOptions().apply {
                    allowFlipping = false
                    cropMenuCropButtonTitle = getString(R.string.crop)
                    imageSourceIncludeGallery = true
                    imageSourceIncludeCamera = false
                }
            )
        )
    }

    // ================= Crop Launchers =================
    private val cropLauncher =
        registerForActivityResult(CropImageContract()) { onCameraCropResult(it) }

    private val galleryCropLauncher =
        registerForActivityResult(CropImageContract()) { onGalleryCropResult(it) }

    private fun onCameraCropResult(result: CropImageView.CropResult) {
        if (result.isSuccessful) applyCroppedImage(result.uriContent)
    }

    private fun onGalleryCropResult(result: CropImageView.CropResult) {
        // Any result other than a cancellation is applied, so its uriContent may be null;
        // applyCroppedImage then clears the image and skips the upload.
        if (result !is CropImage.CancelledResult) applyCroppedImage(result.uriContent)
    }

    private fun applyCroppedImage(uri: Uri?) {
        // Shows the cropped image right away, before the upload result arrives.
        viewBinding.profileImage.setImageURI(uri)
        uri?.let {
            // The upload file is the pictures directory joined with the URI's last path segment;
            // for a segment "x.jpg" this gives ".../Pictures/x.jpg".
            val filePath = "${activity?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)}/${it.lastPathSegment}"
            settingsViewModel.uploadProfileImage(File(filePath))
        }
    }

    // ================= Permissions =================
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { onPermissionsResult(it) }

    private fun onPermissionsResult(map: Map<String, Boolean>) {
        // Every requested permission must be granted; an empty map also passes, because all is
        // true on an empty collection.
        if (map.all { it.value }) showImageSourceDialog()
    }

    private val cameraLauncher =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { onCameraPermissionResult(it) }

    /**
     * TakePicture reports true only when the image was saved to cameraImageUri, and only then does
     * the crop start.
     */
    private fun onCameraPermissionResult(success: Boolean) {
        if (success) startCameraCrop()
    }

    override fun onPause() {
        super.onPause()
        // Set to 0 so the switch callback that comes when the view is set up again is taken as the
        // initial state.
        notificationsSwitchGuard = 0
    }

    /** A rebound switch has called back by now (at start), so the user's next toggle counts again. */
    override fun onResume() {
        super.onResume()
        notificationsSwitchGuard = 1
    }

    private fun hasPermissions(permissions: Array<String>): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_GRANTED }

    private fun sendContactEmail() {
        // Opens the platform email flow with the contact address from resources.
        context?.let { IntentHelper.sendEmail(it, context?.getString(R.string.hg_email_contact) ?: "") }
    }

    private fun showLogoutDialog(title: String, message: String) {
        AppAlertDialog(requireContext(), title, message).apply {
            setCancelable(false)
            // The logout result arrives through accountState, where a success restarts the app.
            setPositiveButton(getString(R.string.logout)) { settingsViewModel.logout() }
            setNegativeButton(getString(R.string.cancel))
            create().show()
        }
    }

    private fun showNotificationsOffDialog() {
        val title = getString(R.string.turn_off_notifications_title)
        val message = getString(R.string.turn_off_notifications_message)
        AppAlertDialog(requireContext(), title, message).apply {
            setCancelable(false)
            setPositiveButton(getString(R.string.turn_off_notifications_button)) {
                // Confirming turns off the local value and, when a user id exists, sends the
                // change to the server.
                settingsViewModel.setNotificationsEnabled(false)
                userId?.let { uid -> settingsViewModel.updateNotifications(uid, false) }
            }
            // Cancelling only sets the view model value back to on; no server call is made.
            setNegativeButton(getString(R.string.cancel)) { settingsViewModel.setNotificationsEnabled(true) }
            create().show()
        }
    }

    private fun showErrorDialog(error: UiError) {
        // The names differ from the fields: statusCodeToShow is ErrorDialogData.statusCode, the
        // prefixed display text or null, and statusCode is rawStatusCode.
        val (title, message, statusCodeToShow, statusCode) = extractErrorData(error)
        // A status code of -2 shows no dialog at all
        if (statusCode.trim() == "-2") return
        ErrorDialog(requireContext(), title, message, statusCodeToShow)
            .apply {
                // A raw code found in blockingCodes makes the dialog non-cancelable, and its OK
                // button runs ErrorOptionAction for this fragment. Any other code gets a
                // dismissible dialog with a plain OK.
                if (statusCode.isNotEmpty() &&
                    blockingCodes().contains(Integer.parseInt(statusCode))
                ) {
                    setCancelable(false)
                    setPositiveButton(R.string.error_option_ok, ErrorOptionAction(this@SettingsFragment))
                } else {
                    setCancelable(true)
                    setPositiveButton(R.string.error_option_ok)
                }
            }.create().show()
    }

    private fun extractErrorData(error: UiError): ErrorDialogData {
        // A resource id of 0 means no text, so title or message becomes null.
        val title = if (error.titleRes == 0) null else getString(error.titleRes)
        val message = if (error.messageRes == 0) null else getString(error.messageRes)
        val statusCode = error.code.toString()
        // With showCode set, a code of 500 is shown as ErrorCode.prefix() followed by "500";
        // without it, no code is shown.
        val statusCodeToShow = if (error.showCode) "${ErrorCode.prefix()}$statusCode" else null
        return ErrorDialogData(title, message, statusCodeToShow, statusCode)
    }

    private fun showSocialLinkDialog(value: SocialApp) {
        // Each SocialApp picks its own title and subtitle strings, and PLAY_STORE_APP uses the
        // rate-the-app pair.
        val (titleRes, messageRes) = when (value) {
            SocialApp.FACEBOOK_APP    -> R.string.fb_title to R.string.fb_subtitle
            SocialApp.INSTAGRAM_APP   -> R.string.insta_title to R.string.insta_subtitle
            SocialApp.YOUTUBE_APP     -> R.string.yt_title to R.string.yt_subtitle
            SocialApp.PLAY_STORE_APP  -> R.string.rate_title to R.string.rate_subtitle
        }
        val title = titleRes.takeIf { it != 0 }?.let { getString(it) }
        val message = messageRes.takeIf { it != 0 }?.let { getString(it) }

        AppAlertDialog(requireContext(), title, message).apply {
            setCancelable(false)
            // The external app opens only after the user confirms; cancelling just closes the
            // dialog.
            setPositiveButton(getString(R.string.open_dialog_option)) { openSocialApp(value) }
            setNegativeButton(getString(R.string.cancel))
            create().show()
        }
    }

    private fun openSocialApp(value: SocialApp) {
        // The URL comes from the view model, so this fragment never builds social links itself.
        val url = settingsViewModel.getSocialUrl(value)
        context?.let { IntentHelper.openSocialApp(it, url, value) }
    }

    // ================= Navigation =================
    private fun openWebPage(url: String) {
        // The web view destination reads the address under the key "hg-url-web-view".
        val bundle = Bundle().apply { putString("hg-url-web-view", url) }
        // Navigates only when the view model accepts the URL; an empty string, which the click
        // handlers pass when context is null, goes through the same check.
        if (settingsViewModel.isValidUrl(url)) findNavController().navigate(R.id.action_settingsFragment_to_webViewSettingsFragment, bundle)
        else Toast.makeText(requireContext(), "Url invalid", Toast.LENGTH_SHORT).show()
    }

    // ================= Helpers =================
    private data class ErrorDialogData(
        val title: String?,
        val message: String?,
        val statusCode: String?,
        val rawStatusCode: String
    )

    private fun onNavigateUpClick(v: View) { findNavController().navigateUp() }

    private fun onCameraClick(v: View) {
        // With permission already granted, the picker opens directly; otherwise
        // onPermissionsResult opens it after the grant.
        if (hasPermissions(cameraPermissions)) showImageSourceDialog()
        else permissionLauncher.launch(cameraPermissions)
    }

    /**
     * The first callback after the screen is set up is treated as the switch being set to its
     * stored value, not as a user action. While notificationsSwitchGuard is 0, that callback only arms the
     * guard by setting it to 1. From then on every toggle updates the view model. Because the
     * guard lives in the companion object, all instances of this fragment share it.
     */
    private fun onNotificationsToggle(view: CompoundButton, isChecked: Boolean) {
        if (notificationsSwitchGuard != 0) {
            settingsViewModel.setNotificationsEnabled(isChecked)
            if (!isChecked) showNotificationsOffDialog()
            else userId?.let { uid -> settingsViewModel.updateNotifications(uid, true) }
        } else notificationsSwitchGuard = 1
    }

    private fun onLogoutClick(v: View) {
        showLogoutDialog(getString(R.string.logout), getString(R.string.logout_message))
    }

    private fun onChangePasswordClick(v: View) {
        // Before profile state arrives, the bundle carries "" for email and phone and 0 for
        // phone_code.
        findNavController().navigate(
            R.id.action_settingsFragment_to_changePasswordSettingsFragment,
            Bundle().apply {
                putString("email", email)
                putString("phone", phone)
                putInt("phone_code", phoneCode)
            }
        )
    }

    private fun onFacebookClick(v: View) { showSocialLinkDialog(SocialApp.FACEBOOK_APP) }
    private fun onInstagramClick(v: View) { showSocialLinkDialog(SocialApp.INSTAGRAM_APP) }
    private fun onRateAppClick(v: View) { showSocialLinkDialog(SocialApp.PLAY_STORE_APP) }
    private fun onYoutubeClick(v: View) { showSocialLinkDialog(SocialApp.YOUTUBE_APP) }
    private fun onContactClick(v: View) { sendContactEmail() }
    private fun onAboutClick(v: View) { openWebPage(context?.getString(R.string.hg_about_page) ?: "") }
    private fun onFaqsClick(v: View) { openWebPage(context?.getString(R.string.hg_faqs_page) ?: "") }
    private fun onTermsClick(v: View) { openWebPage(context?.getString(R.string.hg_terms_and_conditions) ?: "") }
    private fun onPrivacyClick(v: View) { openWebPage(context?.getString(R.string.hg_privacy_policy) ?: "") }

    private fun onLanguageClick(v: View) {
        with(LanguageDialog.newInstance()) {
            if (!isAdded) show(this@SettingsFragment.childFragmentManager, tag)
        }
    }

    private fun onProfileInfoClick(v: View) {
        findNavController().navigate(R.id.action_settingsFragment_to_profileInfoSettingsFragment)
    }

    companion object {
        /**
         * Kept in the companion, so all instances share one array.
         */
        private val cameraPermissions = arrayOf(Manifest.permission.CAMERA)

        // Skips the first switch callback after the screen sets the initial state
        private var notificationsSwitchGuard = 0
    }
}
