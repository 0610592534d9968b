/*
 * Hosts a screen where a user enters a password that ReturnToHGViewModel submits, or continues to
 * a code verification screen. The user id comes from the host activity's intent. Email, phone and
 * country id come from the view model's profile and are kept in fields that later build the
 * verification arguments. The uiState stream drives the loading dialog, closes the host activity
 * on success, and shows network or error dialogs. Verification is opened by replacing the fragment
 * inside ExperienceActivity, or through the NavController anywhere else.
 */
package com.daltaza.presentation.fragment.experience_module

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.daltaza.R
import com.daltaza.presentation.ui.access.recoverpassword.fragment.CodeVerificationFragment
import com.daltaza.presentation.ui.experience.activity.ExperienceActivity
import lambda.AlertDialogBuilder
import lambda.ErrorMessages
import lambda.ErrorOkListener
import lambda.ErrorState
import lambda.FragmentReturnToHgBinding
import lambda.LoadingDialog
import lambda.LoginTypeDialog
import lambda.NetworkErrorHandler
import lambda.ReturnToHGViewModel

class ReturnToHGFragment : Fragment() {

    private var _binding: FragmentReturnToHgBinding? = null
    /**
     * Throws if used before onCreateView assigns _binding or after onDestroyView clears it.
     */
    private val binding get() = _binding!!

    private val viewModel: ReturnToHGViewModel by viewModels()

    /**
     * Stays null when the intent has no "hg-authenticate-experience" bundle, and then setUserId is
     * skipped.
     */
    private var userId: Long? = null
    private var countryId: Int = 0

    private var loadingDialog: LoadingDialog? = null

    /**
     * These stay empty (and countryId stays 0) until the profile is observed, so continuing
     * earlier sends an empty user with login type 1.
     */
    private var userEmail: String = ""
    private var userPhone: String = ""

    // ── Lifecycle ────────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getLong returns 0 when the bundle exists but has no "user_id" key.
        userId = requireActivity().intent
            .getBundleExtra("hg-authenticate-experience")
            ?.getLong("user_id")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentReturnToHgBinding
            .inflate(inflater, container, false)
            .also {
                it.viewModel = viewModel
                it.lifecycleOwner = viewLifecycleOwner
            }
        // The user id is set before clear() runs, and initLoadingDialog runs before
        // observeUiState, so the first state emission already finds a loading dialog.
        userId?.let { viewModel.setUserId(it) }
        clearViewModelState()
        binding.brandColor = viewModel.brandColor()
        setupViews()
        initLoadingDialog()
        bindEditPassword()
        observeProfile()
        observeUiState()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops view references once the view is destroyed, while the fragment itself may live on.
        _binding = null
    }

    // ── Setup ────────────────────────────────────────────────────────────────

    private fun clearViewModelState() = viewModel.clear()

    private fun setupViews() {
        with(binding.header) {
            backButton.setOnClickListener { finishHostActivity() }
            titleText.text = ""
        }
    }

    private fun finishHostActivity() {
        activity?.finish()
    }

    private fun navigateToVerification(brandColor: String) {
        val loginDialog = LoginTypeDialog.newInstance(userPhone, userEmail)

        if (!loginDialog.isAdded) {
            loginDialog.show(parentFragmentManager, loginDialog.tag)
        }

        // The chosen type decides the user value: type 2 sends userEmail, while type 1 or any
        // other value sends userPhone.
        loginDialog.setOnLoginTypeSelected { loginType ->
            // login type 2 selects the e-mail address, anything else the phone number
            val user = if (loginType == 2) userEmail else userPhone

            val fromParams = Bundle().apply {
                putString("from", "changePasswordExperience")
                putString("user", user)
                putInt("user_login_type", loginType)
                putInt("country_id", countryId)
                putString("hg-brand-color", brandColor)
            }

            // The dialog is closed before navigating, so it does not stay over the code screen.
            loginDialog.dismiss()
            navigate(
                R.id.action_returnHGFragmentFragment_to_codeVerificationFragment,
                fromParams
            )
        }
    }

    private fun showErrorDialog(error: ErrorState) {
        // A resource id of 0 means no title or message, and the builder receives null.
        val title = if (error.titleRes == 0) null else getString(error.titleRes)
        val message = if (error.messageRes == 0) null else getString(error.messageRes)
        val codeString = error.code.toString()
        // The code is shown only when showCode is set, with ErrorMessages.prefix() in front, for
        // example prefix + "3313".
        val code = if (!error.showCode) null else ErrorMessages.prefix() + codeString

        // An error with code -2 shows no dialog at all.
        if (codeString.trim() == "-2") return

        val builder = AlertDialogBuilder(
            context = requireContext(),
            title = title,
            message = message,
            code = code
        )
        // Codes listed by the builder as non-cancelable get a dialog that cannot be cancelled and
        // whose OK goes to ErrorOkListener. All other codes get a cancelable dialog with optional
        // action and neutral buttons.
        if (codeString.isNotEmpty() && codeString.toInt() in builder.nonCancelableCodes()) {
            builder.setCancelable(false)
            builder.setPositiveButton(
                R.string.error_option_ok,
                ErrorOkListener(this)
            )
        } else {
            builder.setCancelable(true)
            if (error.actionRes > 0) {
                builder.setPositiveButton(error.actionRes) {
                    // Only the action button for code 3313 continues to verification. For other
                    // codes the action runs nothing here.
                    if (error.code == 3313) {
                        continueToVerification()
                    }
                }
            }
            if (error.neutralRes > 0) {
                builder.setNeutralButton(error.neutralRes)
            }
        }

        builder.create().show()
    }

    private fun showLoadingDialog() {
        loadingDialog?.show()
    }

    /**
     * The email sent is the one taken from the profile, not text typed on this screen; only the
     * password is read from the field.
     */
    private fun onSubmitClicked(b: FragmentReturnToHgBinding) {
        viewModel.submit(
            email = userEmail,
            password = b.editPassword.text.toString()
        )
    }

    private fun onContinueClicked() {
        continueToVerification()
    }

    private fun continueToVerification() {
        // With both e-mail and phone known the user picks a channel in LoginTypeDialog; otherwise
        // the sole known value is sent directly: the e-mail with login type 2, else the phone with
        // login type 1 and its country id.
        if (userPhone.isNotEmpty() && userEmail.isNotEmpty()) {
            navigateToVerification(viewModel.brandColor())
        } else {
            // Example: email "" and phone "555" give user "555" with login type 1, while email
            // "a@b" gives user "a@b" with login type 2.
            val user = userEmail.ifEmpty { userPhone }
            Bundle().apply {
                putString("from", "changePasswordExperience")
                putString("user", user)
                putInt("user_login_type", if (userEmail.isEmpty()) 1 else 2)
                putInt("country_id", countryId)
                putString("hg-brand-color", viewModel.brandColor())
            }.also { fromParams ->
                navigate(
                    R.id.action_returnHGFragmentFragment_to_codeVerificationFragment,
                    fromParams
                )
            }
        }
    }

    /** ExperienceActivity hosts this screen without a navigation graph: there the code screen takes its place. */
    private fun navigate(actionId: Int, params: Bundle) {
        val host = activity
        if (host is ExperienceActivity) {
            // In this branch actionId is not used: a new CodeVerificationFragment built from
            // params is placed on the back stack in experience_fragment_container.
            host.replaceFragmentWithBackStack(CodeVerificationFragment.newInstance(params), R.id.experience_fragment_container)
        } else findNavController().navigate(actionId, params)
    }

    private fun dismissLoadingDialog() {
        // Dismiss is called only while the dialog is showing.
        loadingDialog?.let { if (it.isShowing()) it.dismiss() }
    }

    private fun initLoadingDialog() {
        loadingDialog = LoadingDialog(requireActivity())
    }

    // ── Binders ──────────────────────────────────────────────────────────────

    private fun bindEditPassword() {
        binding.apply {
            editPassword.addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) = Unit

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) = Unit

                    override fun afterTextChanged(editable: Editable?) {
                        // On every text change the submit state is recomputed through
                        // isSubmitEnabled.
                        viewModel.updateSubmitState(viewModel.isSubmitEnabled())
                    }
                }
            )

            // The binding is passed along so the password is read when the button is clicked, not
            // when it is bound.
            submitButton.setOnClickListener { onSubmitClicked(this) }

            continueButton.setOnClickListener { onContinueClicked() }
        }
    }

    private fun observeUiState() {
        viewModel.uiState.observe(viewLifecycleOwner) { state ->
            if (state.isLoading) showLoadingDialog() else dismissLoadingDialog()

            // Finishing does not stop this block, so the network and error checks below still run
            // for the same state.
            if (state.isSuccess) finishHostActivity()
            // A missing network takes precedence: in that case any error carried in the same state
            // is not shown.
            if (state.isNetworkUnavailable) {
                NetworkErrorHandler.handle(requireContext())
            } else {
                state.error?.let { showErrorDialog(it) }
            }
        }
    }

    private fun observeProfile() {
        viewModel.profile.observe(viewLifecycleOwner) { profileState ->
            profileState.profile?.let { profile ->
                userEmail = profile.email.orEmpty()
                userPhone = profile.phone.orEmpty()
                countryId = profile.countryId ?: 0
            }
        }
    }

    companion object {
        /**
         * The args become the fragment's arguments; the user id, though, is read from the activity
         * intent in onCreate.
         */
        fun newInstance(args: Bundle?) = ReturnToHGFragment().apply { arguments = args }
    }
}
