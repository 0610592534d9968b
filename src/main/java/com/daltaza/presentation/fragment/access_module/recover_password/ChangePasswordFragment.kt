/*
 * Runs a password change screen: the user types a new password and its confirmation, the view
 * model checks them, and the screen then sends a reset request built from the "user" and
 * "verification_code" arguments. A click on continue calls submitNewPassword, which fires
 * requestPasswordReset. A true reset result reaches resultObserver, which calls
 * updateUserPassword, and a loaded user with a positive id reaches userObserver, which navigates
 * away. The fields user, newPassword and submitState carry state from the first stage to the
 * second, while the enabledState and errorEvent streams drive the button and the error dialogs.
 */
package com.daltaza.presentation.fragment.access_module.recover_password

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.daltaza.R
import com.daltaza.presentation.activity.MainActivity
import lambda.AppError
import lambda.ChangePasswordViewModel
import lambda.ErrorDialogBuilder
import lambda.ErrorFormat
import lambda.ErrorInfo
import lambda.ErrorOkListener
import lambda.FragmentChangePasswordBinding
import lambda.FragmentListener
import lambda.LoadingDialog
import lambda.User

class ChangePasswordFragment : Fragment(), View.OnClickListener {

    private var binding: FragmentChangePasswordBinding? = null
    private var listener: FragmentListener? = null
    private val viewModel: ChangePasswordViewModel by viewModels()
    private var user: String? = null
    private var newPassword: String? = null
    private var loadingDialog: LoadingDialog? = null
    /**
     * Set to 1 while the reset request is pending and to 2 while the password update is pending;
     * the dialog button handlers in showError branch on it.
     */
    private var submitState: Int? = 0
    private var userId: Long = 0L
    /**
     * Comes from the "from" argument. An empty value means no header, and success starts
     * MainActivity; "changePasswordSettings" and "changePasswordExperience" instead pop back to
     * their own destinations.
     */
    private var source: String = ""
    private var brandColor: String = ""

    companion object Factory {
        /**
         * The given bundle becomes the fragment's arguments, so it should hold "user" and
         * "verification_code" before submit is pressed.
         */
        fun newInstance(args: Bundle?): ChangePasswordFragment {
            val fragment = ChangePasswordFragment().apply {
                retainInstance = true
            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Final stage: only a user with a positive id counts as success; a null user or an id of 0 or
     * less just hides the loading dialog and leaves the screen open.
     */
    private val userObserver = Observer<User?> { loadedUser ->
        dismissLoading()
        loadedUser?.let {
            if (it.id > 0) {
                // Kept so that the header back button's fallback can pass the loaded id to
                // MainActivity; until this runs it stays 0.
                userId = it.id
                navigateAfterSuccess(it.id)
            }
        }
    }

    private val resultObserver = Observer<Boolean?> { result ->
        dismissLoading()

        // A false or null result only hides the loading dialog; a true one starts the update, but
        // only when both user and newPassword were saved by submitNewPassword.
        if (result != null && result) {
            user?.let {
                newPassword?.let { password ->
                    submitState = 2
                    showLoading()
                    viewModel.updateUserPassword(it, password)
                    viewModel.userResult()?.observe(this, userObserver)
                }
            }
        }
    }

    private val errorObserver = Observer<ErrorInfo> { error ->
        dismissLoading()
        showError(error)
    }

    /**
     * Null values are ignored; each non-null value is echoed back to the view model and mirrored
     * on the continue button.
     */
    private val enabledObserver = Observer<Boolean?> { enabled ->
        enabled?.let { state ->
            viewModel.setButtonEnabled(state)
            if (state)
                enableButton()
            else
                disableButton()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read here rather than in onCreateView so that source is already set when the header
        // check runs.
        arguments?.let { extras ->
            source = extras.getString("from", "")
            brandColor = extras.getString("hg-brand-color") ?: ""
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentChangePasswordBinding.bind(inflater.inflate(R.layout.fragment_change_password, container, false))
        val view = getBinding().root
        getBinding().viewModel = viewModel
        getBinding().lifecycleOwner = viewLifecycleOwner
        setupListeners()

        if (source.isNotEmpty())
            setupHeader()

        getBinding().setBrandColor(brandColor)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the destroyed view is not held; getBinding throws if called after this point.
        binding = null
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.imgBackButton -> activity?.onBackPressed()
            R.id.btnContinue -> submitNewPassword()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // Casting a context that does not implement FragmentListener throws here, and the
            // exception is rethrown with a clearer message.
            listener = context as FragmentListener?
        } catch (castException: ClassCastException) {
            throw ClassCastException("$context must implement FragmentListener")
        }
    }

    private fun disableButton() {
        getBinding().btnContinue.isEnabled = false
    }

    private fun enableButton() {
        getBinding().btnContinue.isEnabled = true
    }

    private fun dismissLoading() {
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
    }

    private fun setupListeners() {
        // Stays null when no activity is attached, and then showLoading and dismissLoading do
        // nothing.
        loadingDialog = activity?.let { LoadingDialog(it) }

        getBinding().let {
            it.imgBackButton.setOnClickListener(this)
            it.btnContinue.setOnClickListener(this)

            it.newPasswordEdit.addTextChangedListener(viewModel.passwordWatcher())
            it.confirmPasswordEdit.addTextChangedListener(viewModel.confirmWatcher())

            viewModel.enabledState()?.observe(viewLifecycleOwner, enabledObserver)
        }
    }

    private fun submitNewPassword() {
        // Format is checked before matching, so "abc" typed in both fields gets error 1013 and
        // never reaches the match check with its 1010.
        if (viewModel.isValidPassword(getBinding().newPasswordEdit.text.toString())) {
            if (viewModel.passwordsMatch(
                    getBinding().newPasswordEdit.text.toString(),
                    getBinding().confirmPasswordEdit.text.toString()
                )
            ) {
                // Both arguments are read at submit time and must be present, since the !! on the
                // next call throws on null.
                user = requireArguments().getString("user")
                val verificationCode = requireArguments().getString("verification_code")
                newPassword = getBinding().newPasswordEdit.text.toString()
                submitState = 1
                showLoading()
                viewModel.requestPasswordReset(user!!, verificationCode!!, newPassword!!)
                // These observers use the fragment itself as owner, not viewLifecycleOwner, unlike
                // the enabledState observer.
                viewModel.resetResult()?.observe(this, resultObserver)
                viewModel.errorEvent()?.observe(this, errorObserver)
            } else {
                val error = AppError.Custom(1010, "Passwords don't match", null).toErrorInfo()
                showError(error)
            }
        } else {
            val error = AppError.Custom(1013, "Invalid Password Format", null).toErrorInfo()
            showError(error)
        }
    }

    private fun setupHeader() {
        getBinding().apply {
            headerContainer.visibility = View.VISIBLE
            imgBackButton.visibility = View.INVISIBLE
            // Only the settings source gets a "settings" title and a save label; any other
            // non-empty source shows a blank title and the general "next" label.
            header.title.text = if (source == "changePasswordSettings") {
                getString(R.string.settings)
            } else {
                ""
            }
            btnContinue.text = if (source == "changePasswordSettings") {
                getString(R.string.save_change)
            } else {
                getString(R.string.general_next)
            }

            header.backButton.setOnClickListener {
                // Source values other than the two listed do nothing on back; if navigation
                // throws, MainActivity is started with the user id loaded so far (0 before the
                // update succeeds).
                try {
                    when (source) {
                        "changePasswordExperience" -> findNavController().popBackStack(R.id.returnHGFragment, false)
                        "changePasswordSettings" -> findNavController().popBackStack(R.id.settingsFragment, false)
                    }
                } catch (error: Throwable) {
                    error.printStackTrace()
                    val moveToMain = Intent(activity, MainActivity::class.java)
                    moveToMain.putExtra("user_id", userId)
                    startActivity(moveToMain)
                }
            }
        }
    }

    private fun getBinding(): FragmentChangePasswordBinding {
        return binding!!
    }

    private fun showLoading() {
        loadingDialog?.show()
    }

    private fun showError(error: ErrorInfo) {
        var alertDialog: Dialog? = null

        // A resource id of 0 means the title or message is left out of the dialog.
        val titleString = if (error.titleRes == 0) null else getString(error.titleRes)
        val messageString = if (error.messageRes == 0) null else getString(error.messageRes)
        val codeString = error.code.toString()
        val showCode = error.showCode

        // The code is shown with the ErrorFormat prefix only when the error asks for it; otherwise
        // the builder gets null.
        val code = if (showCode) "${ErrorFormat.prefix()}$codeString" else null
        // "-2" marks errors that are shown without a dialog
        if (codeString.trim() != "-2") {
            var errorBuilder = ErrorDialogBuilder(requireContext(), titleString, messageString, code)

            // Codes listed in the builder's errorCodes give a dialog that cannot be cancelled,
            // whose only OK button goes to ErrorOkListener; other codes give a cancelable dialog.
            if (codeString.isNotEmpty() && errorBuilder.errorCodes.contains(codeString.toInt())) {

                errorBuilder.setCancelable(false)

                errorBuilder.setPositiveButton(R.string.error_option_ok, ErrorOkListener(this))

            } else {

                errorBuilder.setCancelable(true)

                // Each extra button is added only when its resource id is positive.
                if (error.positiveButton > 0) {
                    errorBuilder.setPositiveButton(error.positiveButton) {
                        when (submitState) {
                            1 -> {
                            }
                            2 -> {
                            }
                            else -> {
                            }
                        }
                    }
                }

                if (error.negativeButton > 0) {
                    errorBuilder.setNegativeButton(error.negativeButton) {
                        when (submitState) {
                            1 -> {
                            }
                            2 -> {
                            }
                            else -> {
                            }
                        }
                    }
                }
            }

            alertDialog = errorBuilder.create()
        }

        // For code "-2" no dialog is built, so nothing is shown.
        alertDialog?.show()
    }

    private fun navigateAfterSuccess(id: Long) {

        // With no source the screen was opened outside the nav flows handled here, so it goes
        // straight to MainActivity with the new user id; otherwise it pops back the same way as
        // the header back button, with the same fallback.
        if (source.isEmpty()) {
            val moveToMain = Intent(activity, MainActivity::class.java)
            moveToMain.putExtra("user_id", id)
            startActivity(moveToMain)
        } else
            try {
                when (source) {
                    "changePasswordExperience" -> findNavController().popBackStack(R.id.returnHGFragment, false)
                    "changePasswordSettings" -> findNavController().popBackStack(R.id.settingsFragment, false)
                }
            } catch (error: Throwable) {
                error.printStackTrace()
                val moveToMain = Intent(activity, MainActivity::class.java)
                moveToMain.putExtra("user_id", id)
                startActivity(moveToMain)
            }
    }
}
