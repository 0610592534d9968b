/*
 * Runs a settings screen where the user types the current, new and confirmation passwords and
 * saves them through ChangePasswordViewModel, or takes the forgot-password link to code
 * verification. Setup follows the fragment lifecycle: onAttach takes the host as FragmentListener,
 * onCreate reads the contact arguments, onCreateView inflates the binding, and onViewCreated wires
 * the view models, listeners, loading dialog and result observer. Each text edit recomputes
 * whether the save button is enabled. Saving runs local checks before calling the view model, and
 * the observed result drives the loading, success and error dialogs. Navigation is delegated to
 * the host, which swaps fragments inside settings_fragment_container.
 */
package com.daltaza.presentation.ui.profile.settings.fragment

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.daltaza.R
import com.daltaza.presentation.ui.access.recoverpassword.fragment.CodeVerificationFragment
import com.daltaza.presentation.fragment.profile_module.viewmodel.ProfileViewModel
import lambda.AppException
import lambda.ChangePasswordViewModel
import lambda.ErrorCodeFormatter
import lambda.ErrorDialogBuilder
import lambda.ErrorInfo
import lambda.ErrorOptionOkListener
import lambda.FragmentChangePasswordSettingsBinding
import lambda.FragmentListener
import lambda.InfoDialogBuilder
import lambda.LoadingDialog
import lambda.VerificationTypeDialog

class ChangePasswordSettingsFragment : BaseSettingsFragment() {
    companion object {
        /**
         * The bundle should carry "email", "phone" and "phone_code", which onCreate reads. Missing
         * keys fall back to empty strings and 0.
         */
        fun newInstance(arguments: Bundle) = ChangePasswordSettingsFragment().apply { this.arguments = arguments }
    }

    private var _binding: FragmentChangePasswordSettingsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Outside that window the getter throws
     * AppException.Custom with code -1 instead of returning null.
     */
    private val binding: FragmentChangePasswordSettingsBinding
        get() = _binding ?: throw AppException.Custom(-1, "Null binding", null)
    /**
     * Scoped to this fragment, while profileViewModel is shared with the activity and is only read
     * here for the brand color.
     */
    private val changePasswordViewModel: ChangePasswordViewModel by viewModels()
    private val profileViewModel: ProfileViewModel by activityViewModels()
    private var listener: FragmentListener? = null
    /**
     * Created once per view in initLoadingDialog. observeResult shows it on loading and dismisses
     * it on data or error.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * An empty string means that contact is absent. onContinueClick uses this to decide between
     * asking the user and going straight to verification.
     */
    private var email: String = ""
    private var phone: String = ""
    private var phoneCode: Int = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A failed cast is rethrown with a message naming the context. The host activity must
        // implement FragmentListener, or attaching fails.
        listener = try {
            context as FragmentListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement FragmentListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With null arguments, email, phone and phoneCode keep their defaults.
        arguments?.let { bundle ->
            email = bundle.getString("email", "")
            phone = bundle.getString("phone", "")
            phoneCode = bundle.getInt("phone_code", 0)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentChangePasswordSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Moves focus to the current-password field each time the screen resumes.
        this.binding.editActualPassword.requestFocus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets the data-binding variables. The lifecycleOwner lets the layout observe LiveData
        // exposed by the view model.
        binding.apply {
            viewModel = changePasswordViewModel
            lifecycleOwner = viewLifecycleOwner
            brandColor = profileViewModel.getBrandColor()
        }
        // The binding must exist before these helpers run. initLoadingDialog comes before
        // observeResult so a loading emission has a dialog to show.
        setupToolbar(binding)
        setListeners(binding)
        initLoadingDialog()
        observeResult()
    }

    private fun setupToolbar(binding: FragmentChangePasswordSettingsBinding) {
        binding.toolbar.btnBack.setOnClickListener { onBackClick() }
        binding.toolbar.textTitle.setText(getString(R.string.settings))
        // Underline is added to the existing paint flags.
        binding.textForgotPassword.paintFlags = binding.textForgotPassword.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    private fun setListeners(binding: FragmentChangePasswordSettingsBinding) {
        binding.editActualPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Completeness is read from the view model, not from s. An edit in any one field
            // therefore re-evaluates the whole form.
            override fun afterTextChanged(s: Editable?) {
                changePasswordViewModel.setButtonEnabled(changePasswordViewModel.isFormComplete())
            }
        })
        binding.editNewPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                changePasswordViewModel.setButtonEnabled(changePasswordViewModel.isFormComplete())
            }
        })
        binding.editConfirmPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                changePasswordViewModel.setButtonEnabled(changePasswordViewModel.isFormComplete())
            }
        })
        // The layout's brand color is forwarded so the verification screens can use it.
        binding.textForgotPassword.setOnClickListener { onContinueClick(binding.brandColor) }
        binding.btnSave.setOnClickListener { onSaveClick() }
    }

    private fun initLoadingDialog() {
        loadingDialog = LoadingDialog(requireActivity())
    }

    private fun observeResult() {
        // The observer is bound to viewLifecycleOwner, so it stops with the view. Its three checks
        // are independent: an emission carrying both data and an error would show the success
        // dialog and then the error dialog.
        changePasswordViewModel.getChangePasswordResult().observe(viewLifecycleOwner) {
            if (it.isLoading) loadingDialog?.show()
            if (it.data != null) {
                loadingDialog?.dismiss()
                showPasswordUpdatedDialog()
            }
            it.error?.let { error ->
                loadingDialog?.dismiss()
                showErrorWithDetails(error)
            }
        }
    }

    private fun onBackClick() {
        activity?.onBackPressed()
    }

    private fun onContinueClick(brandColor: String) {
        if (phone.isNotEmpty() && email.isNotEmpty()) {
            chooseVerificationMethod(brandColor)
        } else {
            var user = email
            if (user.isEmpty()) {
                user = phone
            }
            // The map built by bundleOf is copied into a new Bundle before it is passed to
            // CodeVerificationFragment.
            val bundle =
                Bundle(
                    bundleOf(
                        "from" to "changePasswordSettings",
                        "user" to user,
                        "user_login_type" to if (email.isEmpty()) 1 else 2,
                        "country_id" to phoneCode,
                        "hg-brand-color" to brandColor,
                    ),
                )
            replaceFragment(CodeVerificationFragment.newInstance(bundle))
        }
    }

    private fun onSaveClick() {
        submitPassword()
    }

    private fun submitPassword() {
        // Format is checked before matching. A badly formatted new password reports code 1013 even
        // if the confirmation also differs, and code 1010 appears only for well-formatted
        // passwords that differ.
        if (changePasswordViewModel.isPasswordFormatValid()) {
            if (changePasswordViewModel.doPasswordsMatch()) {
                changePasswordViewModel.changePassword()
            } else {
                showError(AppException.Custom(1010, "Passwords don't match", null).toErrorInfo())
            }
        } else {
            showError(AppException.Custom(1013, "Invalid Password Format", null).toErrorInfo())
        }
    }

    private fun chooseVerificationMethod(brandColor: String) {
        // The dialog receives both contacts and is shown at once through childFragmentManager. The
        // selection listener is attached right after it is shown.
        val typeVerificationFragment =
            VerificationTypeDialog
                .newInstance(
                    bundleOf(
                        "phoneArg" to phone,
                        "emailArg" to email,
                    ),
                ).also {
                    if (!it.isAdded) {
                        it.show(childFragmentManager, it.tag)
                    }
                }
        typeVerificationFragment.setOnTypeSelectedListener { method ->
            val user = if (method == 2) email else phone
            val bundle =
                Bundle(
                    bundleOf(
                        "from" to "changePasswordSettings",
                        "user" to user,
                        "user_login_type" to method,
                        "country_id" to phoneCode,
                        "hg-brand-color" to brandColor,
                    ),
                )
            // The chooser is dismissed before the verification fragment replaces this one.
            typeVerificationFragment.dismiss()
            replaceFragment(CodeVerificationFragment.newInstance(bundle))
        }
    }

    /**
     * A null fragment is ignored. The call also does nothing while listener is still null.
     */
    private fun replaceFragment(fragment: Fragment?) {
        if (fragment != null) {
            listener?.replaceFragment(fragment, R.id.settings_fragment_container)
        }
    }

    /**
     * Shows the local validation errors from submitPassword. Non-fatal codes get only the error's
     * positive option.
     */
    private fun showError(error: ErrorInfo) {
        val titleRes = error.titleRes
        val descriptionRes = error.descriptionRes
        val errorCode = error.code.toString()
        val showErrorCode = error.showErrorCode
        // A resource id of 0 means no title or description. The dialog then receives null for that
        // text.
        val title: String? = if (titleRes != 0) getString(titleRes) else null
        val description = if (descriptionRes != 0) getString(descriptionRes) else null
        // The code line appears only when showErrorCode is set, as the formatter's prefix followed
        // by the number.
        val codeText = if (showErrorCode) "${ErrorCodeFormatter.getPrefix()}$errorCode" else null
        // An error whose code is -2 shows no dialog at all.
        if (errorCode.trim() != "-2") {
            val dialog =
                ErrorDialogBuilder(
                    requireContext(),
                    title,
                    description,
                    codeText,
                )
            // Codes known to the dialog only offer a non-cancelable OK button
            if (errorCode.isNotEmpty() && dialog.getFatalErrorCodes().contains(errorCode.toInt())) {
                dialog.setCancelable(false)
                // Fatal codes replace the error's own options with a single OK button handled by
                // ErrorOptionOkListener bound to this fragment.
                dialog.setPositiveButton(R.string.error_option_ok, ErrorOptionOkListener(this))
            } else {
                dialog.setPositiveOption(error.positiveOption)
            }
            dialog.create().show()
        }
    }

    /**
     * Shows errors coming from the view model's result. Unlike showError, non-fatal codes here get
     * both the positive and the negative option.
     */
    private fun showErrorWithDetails(error: ErrorInfo) {
        val titleRes = error.titleRes
        val descriptionRes = error.descriptionRes
        val errorCode = error.code.toString()
        val showErrorCode = error.showErrorCode
        val title: String? = if (titleRes != 0) getString(titleRes) else null
        val description = if (descriptionRes != 0) getString(descriptionRes) else null
        val codeText = if (showErrorCode) "${ErrorCodeFormatter.getPrefix()}$errorCode" else null
        if (errorCode.trim() != "-2") {
            val dialog =
                ErrorDialogBuilder(
                    requireContext(),
                    title,
                    description,
                    codeText,
                )
            // Codes known to the dialog only offer a non-cancelable OK button
            if (errorCode.isNotEmpty() && dialog.getFatalErrorCodes().contains(errorCode.toInt())) {
                dialog.setCancelable(false)
                dialog.setPositiveButton(R.string.error_option_ok, ErrorOptionOkListener(this))
            } else {
                dialog.setPositiveOption(error.positiveOption)
                dialog.setNegativeOption(error.negativeOption)
            }
            dialog.create().show()
        }
    }

    /**
     * The success dialog cannot be cancelled. Accepting it triggers the activity's back press,
     * which leaves this screen.
     */
    private fun showPasswordUpdatedDialog() {
        InfoDialogBuilder(requireContext(), getString(R.string.update_password)).apply {
            this.setCancelable(false)
            this.setOnAcceptListener { activity?.onBackPressed() }
            this.create().show()
        }
    }
}
