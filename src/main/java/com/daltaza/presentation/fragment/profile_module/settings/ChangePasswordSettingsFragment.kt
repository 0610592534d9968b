/*
 * Lets the user change their password, or instead follow a link that requests a verification code.
 * onCreate reads email, phone and a country id from the arguments. onCreateView inflates the
 * binding and then sets up the header, input listeners, loading dialog and state observer, which
 * all read the binding. Edits in the three password fields toggle the save state on
 * ChangePasswordViewModel. Saving checks the format and then the match before calling
 * changePassword, and the observed state drives the loading, success and error dialogs. The code
 * link either opens a chooser between phone and email or goes straight to code verification with a
 * bundle holding the user, login type, country id and brand color.
 */
package com.daltaza.presentation.fragment.profile_module.settings

import android.app.Dialog
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.daltaza.R
import com.daltaza.presentation.fragment.profile_module.viewmodel.ProfileViewModel
import lambda.AlertDialogBuilder
import lambda.AppError
import lambda.ChangePasswordViewModel
import lambda.ErrorCodeLabel
import lambda.ErrorData
import lambda.ErrorOkListener
import lambda.FragmentChangePasswordSettingsBinding
import lambda.LoadingDialog
import lambda.LoginTypeDialog
import lambda.SuccessDialogBuilder

class ChangePasswordSettingsFragment : ProfileBaseFragment() {

    /**
     * Holds the view binding only while the view exists; getBinding asserts that it is non-null.
     */
    private var binding: FragmentChangePasswordSettingsBinding? = null
    /**
     * Both contact values default to an empty string when the argument is missing, and
     * onSubmitClick branches on that emptiness.
     */
    private var phone: String = ""
    private var email: String = ""
    private var countryId: Int = 0
    private var loadingDialog : LoadingDialog? = null

    /**
     * Scoped to this fragment, so the form state lasts as long as this screen; the profile view
     * model is shared with the host activity and only supplies the brand color here.
     */
    private val authViewModel : ChangePasswordViewModel by viewModels()
    private val profileViewModel : ProfileViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the fields keep their defaults: empty phone and email, and a country
        // id of 0.
        arguments?.let { bundle ->
            email = bundle.getString("email", "")
            phone = bundle.getString("phone", "")
            // The "phone_code" argument is stored as countryId and forwarded as "country_id".
            countryId = bundle.getInt("phone_code",0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View?  {
        binding = FragmentChangePasswordSettingsBinding.inflate(inflater, container, false)
        // The layout receives the view model and the lifecycle owner so its bindings can read and
        // observe it.
        getBinding().setViewModel(authViewModel)
        getBinding().setLifecycleOwner(viewLifecycleOwner)
        getBinding().setBrandColor(profileViewModel.getBrandColor())
        // These setup steps all dereference the binding, so they must run after the inflate above.
        setupHeader()
        bindInputListeners()
        initLoadingDialog()
        observeState()
        return getBinding().root
    }

    private fun setupHeader() {
        getBinding().header.backButton.setOnClickListener { navigateBack() }
        getBinding().header.titleText.text = getString(R.string.settings)

        getBinding().requestCodeLink.apply {
            // ORs the underline flag into the existing paint flags, so the flags already set are
            // kept.
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
    }

    private fun navigateBack() = findNavController().navigateUp()

    /**
     * With both contacts known, the user picks one in a dialog; otherwise navigation goes straight
     * to code verification with whichever contact exists. For example, an empty email and a set
     * phone sends the phone with login type 1, while a set email sends the email with type 2. If
     * both are empty, an empty user is sent with type 1.
     */
    private fun onSubmitClick() {
        if (phone.isNotEmpty() && email.isNotEmpty()) requestCode(getBinding().brandColor)
        else {
            val bundle = Bundle()
            val user = when {
                // Email wins whenever it is non-empty, so a phone-only path is taken only when
                // email is empty; it is then sent as the phone (type 1) with its country id.
                !email.isNullOrEmpty() -> email
                else -> phone
            }
            bundle.putString("from", "changePasswordSettings")
            bundle.putString("user", user)
            bundle.putInt("user_login_type", if (email.isEmpty()) 1 else 2)
            bundle.putInt("country_id", countryId)
            // The brand color is read back from the binding, where onCreateView stored it.
            bundle.putString("hg-brand-color" ,getBinding().brandColor)
            findNavController().navigate(
                R.id.action_changePasswordSettingsFragment_to_codeVerificationFragment,
                bundle
            )
        }
    }


    private fun requestCode(
        brandColor: String?
    ) {
        // A new dialog instance is built on each call and carries both contacts.
        val alertDialog = LoginTypeDialog.newInstance(phone, email)
        if (!alertDialog.isAdded) {
            alertDialog.show(
                childFragmentManager,
                alertDialog.tag
            )
        }
        // Runs when an option is chosen: it closes the dialog, then navigates with the same bundle
        // keys as the direct path in onSubmitClick, using the chosen option as the login type.
        alertDialog.setOnLoginTypeSelected { selectedOption ->
            // login type 2 uses the email address, any other the phone number
            val user = when {
                selectedOption == 2 -> email
                else -> phone
            }

            val bundle = Bundle()
            bundle.putString("from", "changePasswordSettings")
            bundle.putString("user", user)
            bundle.putInt("user_login_type", selectedOption)
            bundle.putInt("country_id", countryId)
            bundle.putString("hg-brand-color" ,brandColor)
            alertDialog.dismiss()
            findNavController().navigate(
                R.id.action_changePasswordSettingsFragment_to_codeVerificationFragment,
                bundle
            )
        }
    }

    /**
     * Builds a dialog for the local validation failures raised in validateAndSubmit. A resource id
     * of zero gives a null title or message, and when showCode is set the header is the
     * ErrorCodeLabel prefix followed by the code.
     */
    private fun showErrorDialog(error: ErrorData) {
        val titleError = error.titleRes
        val messageError = error.messageRes
        val code = error.code.toString()
        val showing = error.showCode
        val maybeDialog: Dialog? = run {
            val title = if (titleError != 0) getString(titleError) else null
            val message = if (messageError != 0) getString(messageError) else null
            var header: String? = null
            if (showing) {
                header = StringBuilder().run {
                    append(ErrorCodeLabel.prefix())
                    append(code).toString()
                }
            }
            // An error whose code is -2 produces no dialog at all.
            if (code.trim() != "-2") {
                AlertDialogBuilder(
                    requireContext(),
                    title,
                    message,
                    header
                )
                    .run {
                        // A code found in the builder's blockingCodes makes the dialog
                        // non-cancelable, with an OK button handled by ErrorOkListener; any other
                        // code gets the error's own positive text.
                        if (code.isNotEmpty() && this.blockingCodes().contains(code.toInt())) {
                            setCancelable(false)
                            setPositiveButton(
                                R.string.error_option_ok,
                                ErrorOkListener(this@ChangePasswordSettingsFragment)
                            )
                        } else {
                            setPositiveText(error.positiveText)
                        }

                        create()
                    }
            } else null
        }
        maybeDialog?.show()
    }

    /**
     * Built the same way as showErrorDialog, except that non-blocking errors also get the error's
     * negative text; used for errors that arrive through the observed state.
     */
    private fun showErrorDetailsDialog(error: ErrorData) {
        val titleError = error.titleRes
        val messageError = error.messageRes
        val code = error.code.toString()
        val showing = error.showCode
        val maybeDialog: Dialog? = run {
            val title = if (titleError != 0) getString(titleError) else null
            val message = if (messageError != 0) getString(messageError) else null
            var header: String? = null
            if (showing) {
                header = StringBuilder().run {
                    append(ErrorCodeLabel.prefix())
                    append(code).toString()
                }
            }
            if (code.trim() != "-2") {
                AlertDialogBuilder(
                    requireContext(),
                    title,
                    message,
                    header
                )
                    .run {
                        if (code.isNotEmpty() && this.blockingCodes().contains(code.toInt())) {
                            setCancelable(false)
                            setPositiveButton(
                                R.string.error_option_ok,
                                ErrorOkListener(this@ChangePasswordSettingsFragment)
                            )
                        } else {
                            setPositiveText(error.positiveText)
                            setNegativeText(error.negativeText)
                        }

                        create()
                    }
            } else null
        }
        maybeDialog?.show()
    }

    private fun onValidateClick(){
        validateAndSubmit()
    }

    /**
     * The dialog exists only after initLoadingDialog, so a call before that does nothing.
     */
    private fun showLoading() {
        loadingDialog?.show()
    }
    private fun showSuccessDialog(){
        // The dialog is non-cancelable, so confirming is the only way out, and that navigates
        // back.
        val message = getString(R.string.update_password)
        SuccessDialogBuilder(requireContext(), message).apply {
            setCancelable(false)
            setOnConfirmListener { navigateBack() }
            create().show()
        }
    }

    /**
     * Valid only between onCreateView and onDestroyView; calling it outside that window throws.
     */
    private fun getBinding(): FragmentChangePasswordSettingsBinding = binding!!

    private fun hideLoading() {
        val dialog = loadingDialog
        // Dismisses only a dialog that is showing, so a call when nothing is displayed does
        // nothing.
        if (dialog != null && dialog.isShowing()) dialog.dismiss()
    }

    private fun initLoadingDialog() {
        // Uses the activity as context and is created again each time the view is created.
        loadingDialog = LoadingDialog(requireActivity())
    }


    /**
     * After every edit, each of the three password fields re-evaluates areFieldsFilled and passes
     * the result to updateSaveEnabled, so the save state follows the latest content of all fields.
     */
    private fun bindInputListeners(){
        getBinding().editActualPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                authViewModel.updateSaveEnabled(authViewModel.areFieldsFilled())
            }

        })
        getBinding().editNewPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                authViewModel.updateSaveEnabled(authViewModel.areFieldsFilled())
            }

        })
        getBinding().editConfirmPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                authViewModel.updateSaveEnabled(authViewModel.areFieldsFilled())
            }

        })

        // The link starts the code request flow; the save button runs validation.
        getBinding().requestCodeLink.setOnClickListener { onSubmitClick() }
        getBinding().saveButton.setOnClickListener { onValidateClick() }
    }
    private fun observeState() {
        // A state can carry a loading flag, a success and an error. Each part that is present is
        // handled in that order, and both success and error hide the loading dialog before showing
        // their own dialog.
        authViewModel.changePasswordState().observe(viewLifecycleOwner) { state ->
            state.run {
                // A loading state shows the loading dialog.
                if (isLoading) showLoading()
                success?.run { hideLoading().also { showSuccessDialog() } }
                error?.run { hideLoading().also { showErrorDetailsDialog(this) } }
            }
        }
    }

    private fun validateAndSubmit() {
        // Format is checked before matching, so a badly formatted password reports the format
        // error even when the two entries differ. changePassword is called only when both checks
        // pass, and its outcome arrives through observeState.
        if (authViewModel.isPasswordFormatValid()) {
            if (authViewModel.doPasswordsMatch()) authViewModel.changePassword()
            else showErrorDialog(AppError.Custom(1010, "Passwords don't match", null).toErrorData())
        } else showErrorDialog(AppError.Custom(1013, "Invalid Password Format", null).toErrorData())
    }

    override fun onResume() {
        super.onResume()
        // Puts focus on the current-password field each time the fragment resumes.
        getBinding().editActualPassword.requestFocus()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is released with the view, so a fragment on the back stack holds no
        // destroyed view.
        binding = null
    }
}
