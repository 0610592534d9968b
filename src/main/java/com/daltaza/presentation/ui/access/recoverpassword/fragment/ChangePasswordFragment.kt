/*
 * Runs the set-new-password screen: the user types a password twice, the view model checks it and
 * submits it with the username and verification code taken from the fragment arguments, then logs
 * in with the new password and navigates onward. Control passes through a chain of LiveData
 * observers: the submit click calls changePassword, submitObserver reacts to success by calling
 * login, and userObserver navigates once a user with a positive id arrives. The "from" argument
 * picks the flow: empty means the access flow and a MainActivity launch, while non-empty shows a
 * settings header and returns by finishing the activity or popping the back stack. The status
 * field records the current step and is captured whenever an error dialog is built.
 */
package com.daltaza.presentation.ui.access.recoverpassword.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.daltaza.R
import com.daltaza.presentation.ui.experience.activity.ExperienceActivity
import com.daltaza.presentation.activity.MainActivity
import lambda.AppError
import lambda.ChangePasswordViewModel
import lambda.ErrorDialogBuilder
import lambda.ErrorMapper
import lambda.ErrorResult
import lambda.ErrorTexts
import lambda.FragmentChangePasswordBinding
import lambda.FragmentDialogAction
import lambda.FragmentListener
import lambda.LoadingDialog
import lambda.PreferenceStore
import lambda.User
import lambda.observeEvent

class ChangePasswordFragment : Fragment() {

    companion object {
        /**
         * Passes the bundle through unchanged as arguments; requireArguments in onCreate and
         * validateAndSubmit throws if it was null.
         */
        fun newInstance(bundle: Bundle?): ChangePasswordFragment {
            val fragment = ChangePasswordFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the view
     * exists; reads go through getBinding, which throws otherwise.
     */
    private var binding: FragmentChangePasswordBinding? = null
    private var listener: FragmentListener? = null
    /**
     * Filled only in validateAndSubmit after both checks pass, then reused by submitObserver to
     * log in with the same credentials.
     */
    private var username: String? = null
    private var password: String? = null
    private var loadingDialog: LoadingDialog? = null
    /**
     * Stays 0 until userObserver receives a user with a positive id; the fallback in goBackToMain
     * passes it to MainActivity.
     */
    private var userId: Long = 0

    private val viewModel: ChangePasswordViewModel by viewModels()

    /**
     * 0 before any submit, 1 once changePassword is requested, 2 once login starts after a
     * successful change.
     */
    private var status: Int? = 0
    private var fromScreen: String = ""
    private var brandColor: String = ""

    /**
     * Users whose id is zero or negative trigger no navigation, but the loading dialog is
     * dismissed in every case.
     */
    private val userObserver = Observer<User> { user ->
        dismissLoading()
        if (user.id() > 0) {
            userId = user.id()
            navigateAfterSuccess(user.id())
        }
    }

    /**
     * Continues only when the change succeeded and both stored credentials are non-null; the login
     * result is then observed with the fragment itself, not the view lifecycle, as owner.
     */
    private val submitObserver = Observer<Boolean> { success ->
        dismissLoading()
        username?.let { email ->
            password?.let { password ->
                if (success) {
                    status = 2
                    showLoading()
                    viewModel.login(email, password)
                    viewModel.loggedUser().observe(this, userObserver)
                }
            }
        }
    }

    /**
     * ErrorMapper turns any throwable into an ErrorResult, so the dialog gets resource ids and a
     * code rather than a raw exception.
     */
    private val errorObserver = Observer<Throwable> { error ->
        dismissLoading()
        showErrorDialog(ErrorMapper.map(error))
    }

    /**
     * Pushes the flag back into the view model and mirrors it on the submit button.
     */
    private val enabledObserver = Observer<Boolean> { isEnabled ->
        viewModel.updateSubmitEnabled(isEnabled)
        if (isEnabled) {
            enableSubmit()
        } else {
            disableSubmit()
        }
    }

    // --- Lifecycle ---

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time if the host does not implement FragmentListener, naming the context
        // in the message.
        try {
            listener = context as FragmentListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement FragmentListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireArguments().apply {
            // An empty value means the access flow; any other value switches the header and the
            // navigation after success to the settings behaviour.
            fromScreen = getString("from", "")
            brandColor = getString("hg-brand-color") ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentChangePasswordBinding.inflate(inflater, container, false)
        getBinding().apply {
            setModel(viewModel)
            // Giving the binding the view lifecycle owner lets data-bound LiveData stop updating
            // once the view is destroyed.
            setLifecycleOwner(viewLifecycleOwner)
            bindViewModel(this)
            // Settings context: shows header with back navigation
            if (fromScreen.isNotEmpty()) {
                setupSettingsHeader(this)
            }
            setHeaderColor(brandColor)
        }
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    // --- Setup ---

    private fun bindViewModel(binding: FragmentChangePasswordBinding) {
        // Created once per view and only if an activity is attached; showLoading and
        // dismissLoading do nothing while it is null.
        loadingDialog = activity?.let { LoadingDialog(it) }
        setClickListeners(binding)

        // Both fields feed the view model, which decides submitEnabled; enabledObserver then
        // toggles the button.
        binding.passwordInput.addTextChangedListener(viewModel.passwordWatcher())
        binding.confirmPasswordInput.addTextChangedListener(viewModel.confirmPasswordWatcher())

        viewModel.submitEnabled().observe(viewLifecycleOwner, enabledObserver)
    }

    private fun setClickListeners(binding: FragmentChangePasswordBinding) {
        binding.backButton.setOnClickListener { requireActivity().onBackPressed() }
        binding.buttonSubmit.setOnClickListener { validateAndSubmit() }
    }

    private fun setupSettingsHeader(binding: FragmentChangePasswordBinding) {
        binding.apply {
            settingsHeader.visibility = View.VISIBLE
            // INVISIBLE hides the default back button but keeps its layout space; the toolbar back
            // button takes over.
            backButton.visibility = View.INVISIBLE
            // Only the exact value "changePasswordSettings" gets the settings title and save
            // label; any other non-empty value leaves the title blank and labels the button as
            // next.
            toolbar.title.text = if ("changePasswordSettings" == fromScreen)
                getString(R.string.settings)
            else ""
            buttonSubmit.text = if ("changePasswordSettings" == fromScreen)
                getString(R.string.save_change)
            else
                getString(R.string.general_next)

            toolbar.backButton.setOnClickListener { goBackToMain() }
        }
    }

    // --- Actions ---

    private fun validateAndSubmit() {
        // Format is checked before the match, so a badly formatted password reports code 1013 even
        // when the confirmation also differs.
        if (viewModel.isValidPassword(getBinding().passwordInput.text.toString())) {
            if (viewModel.passwordsMatch(getBinding().passwordInput.text.toString(), getBinding().confirmPasswordInput.text.toString())) {
                username = requireArguments().getString("user")
                val verificationCode = requireArguments().getString("verification_code")
                password = getBinding().passwordInput.text.toString()
                status = 1
                showLoading()
                // The non-null assertions throw if the arguments lack "user" or
                // "verification_code".
                viewModel.changePassword(username!!, verificationCode!!, password!!)
                viewModel.changePasswordSuccess().observe(viewLifecycleOwner, submitObserver)
                viewModel.errors().observeEvent(this, errorObserver)
            } else {
                showErrorDialog(AppError.Coded(1010, "Passwords don't match", null).toErrorResult())
            }
        } else {
            showErrorDialog(AppError.Coded(1013, "Invalid Password Format", null).toErrorResult())
        }
    }

    // --- Navigation ---

    private fun navigateAfterSuccess(userId: Long) {
        // With no source screen, MainActivity is started with the user id, and this activity is
        // not finished here.
        if (fromScreen.isEmpty()) {
            val intent = Intent(activity, MainActivity::class.java)
            intent.putExtra("user_id", userId)
            startActivity(intent)
        } else {
            try {
                if (fromScreen.isNotEmpty()) {
                    // Inside ExperienceActivity launched with fromHomeToReturnToHG set, the whole
                    // activity finishes; otherwise popBackStack(0, 0) pops the entries above the
                    // one with id 0 and keeps that entry.
                    val fromHomeToReturnToHG = requireActivity().intent.getBooleanExtra("fromHomeToReturnToHG", false)
                    if (requireActivity() is ExperienceActivity && fromHomeToReturnToHG) {
                        requireActivity().finish()
                    } else {
                        activity?.supportFragmentManager?.popBackStack(0, 0)
                    }
                    // The return permission is saved after either navigation branch.
                    saveReturnPermission(true)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                val intent = Intent(activity, MainActivity::class.java)
                intent.putExtra("user_id", userId)
                startActivity(intent)
            }
        }
    }

    private fun goBackToMain() {
        try {
            // In the access flow this does nothing; the toolbar back button is only wired up by
            // setupSettingsHeader.
            if (fromScreen.isNotEmpty()) {
                activity?.onBackPressed()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            val intent = Intent(activity, MainActivity::class.java)
            intent.putExtra("user_id", userId)
            startActivity(intent)
        }
    }

    // --- Helpers ---

    private fun getBinding(): FragmentChangePasswordBinding {
        // Throws a coded AppError with code -1 when used outside the view's lifetime.
        return binding ?: throw AppError.Coded(-1, "ChangePasswordFragment: binding is null", null)
    }

    private fun saveSetting(key: String, value: Any?) {
        PreferenceStore.save(requireContext(), key, value)
            .commit(null, null, value)
    }

    private fun saveReturnPermission(value: Boolean) {
        saveSetting("hasPermissionToReturnToHG", value)
    }

    private fun dismissLoading() {
        // Does nothing when there is no dialog or it is not showing, so every observer can call it
        // unconditionally.
        if (loadingDialog?.isShowing() == true) {
            loadingDialog?.dismiss()
        }
    }

    private fun showLoading() {
        loadingDialog?.show()
    }

    private fun enableSubmit() {
        getBinding().buttonSubmit.isEnabled = true
    }

    private fun disableSubmit() {
        getBinding().buttonSubmit.isEnabled = false
    }

    private fun showErrorDialog(errorResult: ErrorResult) {
        val contentResId = errorResult.messageRes()
        val titleResId = errorResult.titleRes()
        val errorCode = errorResult.code().toString()
        val showCode = errorResult.showCode()

        // A resource id of 0 means no text, so that title or content is passed to the builder as
        // null.
        val contentText: String? = if (contentResId == 0) null else getString(contentResId)
        val titleText: String? = if (titleResId == 0) null else getString(titleResId)
        val codeText: String? = if (showCode) ErrorTexts.codePrefix() + errorCode else null

        // Code -2 shows no dialog; this check runs only after the texts are resolved.
        if (errorCode.trim() == "-2") {
            return
        }

        val builder = ErrorDialogBuilder(requireContext(), titleText, contentText, codeText)

        // Codes in the builder's blocking set give a non-cancelable dialog whose OK action goes
        // through FragmentDialogAction.
        if (errorCode.isNotEmpty() && builder.blockingCodes().contains(
                Integer.parseInt(errorCode)
            )
        ) {
            builder.setCancelable(false)
            builder.setPositiveButton(R.string.error_option_ok, FragmentDialogAction(this))
        } else {
            builder.setCancelable(true)
            // Copied here so the button handlers see the step as it was when the dialog was built,
            // not a later one.
            val statusWhenBuilt = status

            // Each button is added only when the error supplies a positive resource id for it.
            if (errorResult.positiveButtonRes() > 0) {
                builder.setPositiveButton(errorResult.positiveButtonRes()) {
                    if (statusWhenBuilt != 1 && statusWhenBuilt != null) {
                        if (statusWhenBuilt == 1) return@setPositiveButton
                    }
                }
            }
            if (errorResult.negativeButtonRes() > 0) {
                builder.setNegativeButton(errorResult.negativeButtonRes()) {
                    if (statusWhenBuilt != 1 && statusWhenBuilt != null) {
                        if (statusWhenBuilt == 1) return@setNegativeButton
                    }
                }
            }
        }

        // build may return null, in which case nothing is shown.
        builder.build()?.show()
    }
}
