/*
 * Drives a four-box verification-code screen in a password recovery flow. On first creation it
 * asks the view model to send a code to the user named in the arguments, shows a 60-second
 * countdown before a resend is allowed, and joins the four boxes into one code to verify. Results
 * come back from view model LiveData through observers for send success, errors, code
 * completeness, focus position and verification. A successful check passes user, code, origin and
 * brand color to ChangePasswordFragment, placed in a container chosen by the "from" argument. The
 * verified flag and the entered code are saved in the instance state, so a recreated screen
 * refills the boxes instead of sending a new code.
 */
package com.daltaza.presentation.ui.access.recoverpassword.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.CountDownTimer
import android.os.SystemClock
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.daltaza.R
import com.daltaza.presentation.activity.AccessActivity
import lambda.AppError
import lambda.CodeVerificationViewModel
import lambda.CustomDialogBuilder
import lambda.DialogTexts
import lambda.ErrorDialogOkAction
import lambda.ErrorMapper
import lambda.ErrorModel
import lambda.FragmentCodeVerificationBinding
import lambda.FragmentListener
import lambda.LoadingDialog
import lambda.OptionsDialogOkAction
import lambda.observeEvent
import java.util.Locale

class CodeVerificationFragment : Fragment() {

    /**
     * Set in onAttach from the host activity; navigateTo asks it to swap in the next fragment.
     */
    private var listener: FragmentListener? = null
    /**
     * Non-null only between onCreateView and onDestroyView; getBinding throws AppError.Internal
     * outside that window.
     */
    private var binding: FragmentCodeVerificationBinding? = null

    private fun getBinding(): FragmentCodeVerificationBinding {
        return binding
            ?: throw AppError.Internal(-1, "CodeVerificationFragment: binding is null", null)
    }

    private val viewModel: CodeVerificationViewModel by viewModels()

    private var user: String? = null
    /**
     * Read with getInt, so it is 0 when the argument is missing; the value 2 makes
     * getDisplayedUser mask the user as an email.
     */
    private var loginType = 0
    private var progressDialog: LoadingDialog? = null
    /**
     * True after a successful verification and kept across recreation. It decides whether
     * setupViews sends a code, whether onResume restores the sent-code views, and whether a verify
     * click calls the server or goes straight to the next screen.
     */
    private var codeVerified = false
    /**
     * Rebuilt in setupViews for each new view, started after a successful send and in onResume
     * when verified, and cancelled in onDestroyView.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Elapsed-realtime timestamp of the last accepted verify click, used to drop repeat clicks
     * within one second.
     */
    private var lastClickTime: Long = 0
    /**
     * Holds the four joined digits. After restore it may be null, because Bundle.getString returns
     * null for a missing key.
     */
    private var verificationCode: String? = ""

    /**
     * Set to 1 while sending and to 2 after a verify attempt; the error dialog's positive button
     * retries only for 1.
     */
    private var step: Int? = 0

    private var from: String = ""
    private var brandColor: String = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not a FragmentListener fails at once with a message naming the context.
        listener = try {
            context as FragmentListener
        } catch (_: ClassCastException) {
            throw ClassCastException("$context must implement FragmentListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored before onCreateView runs, because setupViews reads codeVerified and
        // verificationCode.
        savedInstanceState?.let {
            codeVerified = it.getBoolean("complete_verification")
            verificationCode = it.getString("verification_code")
        }
        // requireArguments throws when the fragment has no arguments; the two-argument getString
        // gives "" for a missing origin.
        from = requireArguments().getString("from", "")
        loginType = requireArguments().getInt("user_login_type")
        brandColor = requireArguments().getString("hg-brand-color") ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentCodeVerificationBinding.inflate(inflater, container, false)
        // The layout binds to the view model and to the view's lifecycle, so its LiveData bindings
        // stop when the view is destroyed.
        getBinding().setViewModel(viewModel)
        getBinding().setLifecycleOwner(viewLifecycleOwner)
        setupViews(getBinding())

        // The header with toolbar is shown only when an origin was passed in.
        if (from.isNotEmpty()) {
            setupHeader(getBinding())
        }

        getBinding().setBrandColor(brandColor)

        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops onTick and onFinish from reaching the binding after it is set to null on the next
        // line.
        countDownTimer?.cancel()
        binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys match the ones read back in onCreate.
        outState.putBoolean("complete_verification", codeVerified)
        outState.putString("verification_code", verificationCode)
    }

    override fun onResume() {
        super.onResume()

        // Brings back the sent-code views after a return or recreation in the verified state.
        // start() runs the count again from 60 seconds.
        if (codeVerified) {
            getBinding().sentMessageText.visibility = View.VISIBLE
            getBinding().userText.visibility = View.VISIBLE
            getBinding().userText.text = getDisplayedUser()
            getBinding().userText.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            getBinding().codeSentLayout.visibility = View.VISIBLE
            countDownTimer?.start()
        }
    }

    private fun setupViews(registerBinding: FragmentCodeVerificationBinding) {

        // Built on the activity and shown only while a verification request is in flight.
        progressDialog = LoadingDialog(requireActivity())

        bindClickListeners(registerBinding)

        registerBinding.editCode1.addTextChangedListener(viewModel.firstCodeWatcher())
        registerBinding.editCode2.addTextChangedListener(viewModel.secondCodeWatcher())
        registerBinding.editCode3.addTextChangedListener(viewModel.thirdCodeWatcher())
        registerBinding.editCode4.addTextChangedListener(viewModel.fourthCodeWatcher())

        // One shared listener moves focus back on backspace in boxes 2 to 4.
        registerBinding.editCode1.setOnKeyListener(keyListener)
        registerBinding.editCode2.setOnKeyListener(keyListener)
        registerBinding.editCode3.setOnKeyListener(keyListener)
        registerBinding.editCode4.setOnKeyListener(keyListener)

        // Must be read before the resendCode call below, which does nothing while user is null.
        user = requireArguments().getString("user")

        // Both observers are tied to viewLifecycleOwner, so they detach when the view is
        // destroyed.
        viewModel.isCodeComplete().observe(viewLifecycleOwner, codeCompleteObserver)

        viewModel.focusPosition().observe(viewLifecycleOwner, focusObserver)

        // Runs 60000 ms with a tick every 1000 ms. onTick shows whole seconds left, for example
        // 42700 ms gives "42". onFinish brings back an enabled, underlined accent-colored resend
        // button.
        countDownTimer =
            object : CountDownTimer(60000L, 1000L) {
                override fun onFinish() {
                    registerBinding.resendButton.isEnabled = true
                    registerBinding.resendButton.visibility = View.VISIBLE
                    registerBinding.counterText.visibility = View.GONE
                    registerBinding.resendButton.setTextColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.colorAccent
                        )
                    )
                    registerBinding.resendButton.paintFlags = Paint.UNDERLINE_TEXT_FLAG
                }

                override fun onTick(millisUntilFinished: Long) {
                    registerBinding.counterText.text = String.format(
                        Locale.getDefault(),
                        getString(R.string.register_verify_counter_text),
                        (millisUntilFinished / 1000).toInt().toString()
                    )
                }
            }

        // A fresh screen sends a code right away. A verified, restored screen refills the boxes
        // only when the saved code has exactly four characters, for example "4821" gives 4, 8, 2
        // and 1.
        if (!codeVerified) {
            resendCode()
        } else {
            this.verificationCode?.let {
                if (it.length == 4) {
                    registerBinding.editCode1.setText(it[0].toString())
                    registerBinding.editCode2.setText(it[1].toString())
                    registerBinding.editCode3.setText(it[2].toString())
                    registerBinding.editCode4.setText(it[3].toString())
                }
            }
        }
    }

    /**
     * On backspace key-down in an empty box, focus moves to the box before it; box 1 has no case.
     * Returning false leaves the event unconsumed, so normal deletion still runs.
     */
    private val keyListener = View.OnKeyListener { v: View, keyCode: Int, event: KeyEvent ->
        if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
            when (v.id) {
                R.id.editCode2 -> if (getBinding().editCode2.text.toString().isEmpty()) {
                    getBinding().editCode1.requestFocus()
                }

                R.id.editCode3 -> if (getBinding().editCode3.text.toString().isEmpty()) {
                    getBinding().editCode2.requestFocus()
                }

                R.id.editCode4 -> if (getBinding().editCode4.text.toString().isEmpty()) {
                    getBinding().editCode3.requestFocus()
                }
            }
        }
        false
    }

    private fun resendCode() {
        user?.let {
            // This makes the error dialog's positive button retry sending. The boxes stay
            // disabled until a successful send, and nothing happens when user is null.
            step = 1
            getBinding().editCode1.isEnabled = false
            getBinding().editCode2.isEnabled = false
            getBinding().editCode3.isEnabled = false
            getBinding().editCode4.isEnabled = false
            viewModel.sendCode(it, loginType)
            // The observers are registered after the send call on each attempt; LiveData ignores a
            // repeated observe of the same observer under the same owner.
            viewModel.codeSent().observe(viewLifecycleOwner, sentObserver)
            viewModel.errors().observeEvent(viewLifecycleOwner, errorObserver)
            // Resend stays hidden and disabled until the countdown's onFinish, while the counter
            // text takes its place.
            getBinding().resendButton.isEnabled = false
            getBinding().resendButton.visibility = View.GONE
            getBinding().counterText.visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the layout's space while no code has been sent.
            getBinding().codeSentLayout.visibility = View.INVISIBLE

            getBinding().resendButton.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.colorNotSelected
                )
            )
        }
    }

    private val sentObserver = Observer<Boolean> { isSent ->
        onResendEnabled(isSent)
    }

    private val errorObserver = Observer<Throwable> { error ->
        handleError(error)
    }

    /**
     * Only a true value changes the UI: it shows the sent message, unlocks the boxes and starts
     * the countdown. False leaves the boxes disabled.
     */
    private fun onResendEnabled(isSent: Boolean) {
        if (isSent) {
            getBinding().sentMessageText.visibility = View.VISIBLE
            getBinding().userText.visibility = View.VISIBLE
            getBinding().userText.text = getDisplayedUser()
            getBinding().userText.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            getBinding().codeSentLayout.visibility = View.VISIBLE

            getBinding().editCode1.isEnabled = true
            getBinding().editCode2.isEnabled = true
            getBinding().editCode3.isEnabled = true
            getBinding().editCode4.isEnabled = true

            countDownTimer?.start()
        }
    }

    /**
     * The progress dialog is closed before the mapped error dialog is shown.
     */
    private fun handleError(error: Throwable) {
        hideProgress()
        showErrorDialog(ErrorMapper.map(error))
    }

    private fun onVerifyClick() {
        // Debounce: with clicks at 5000 ms and 5600 ms, the second is ignored because 600 is under
        // 1000.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return
        }

        lastClickTime = SystemClock.elapsedRealtime()

        // When the code is already verified, no request is sent and the saved code is passed to
        // ChangePasswordFragment.
        if (!codeVerified) {
            user?.let {
                // This keeps the error dialog's positive button from resending a code after a
                // failed verification.
                step = 2
                // The boxes are joined in order 1 to 4; the verify button is enabled only while
                // the view model reports the code complete.
                val code = StringBuffer()
                code.append(getBinding().editCode1.text.toString())
                    .append(getBinding().editCode2.text.toString())
                    .append(getBinding().editCode3.text.toString())
                    .append(getBinding().editCode4.text.toString())

                showProgress()
                // Stored before the request so the saved state and the next screen get the same
                // code.
                verificationCode = code.toString()
                viewModel.verifyCode(it, code.toString())
                // The result observer is attached after the request starts; each result goes
                // through handleVerifyResult.
                viewModel.codeVerified().observe(viewLifecycleOwner, verifyObserver)
            }
        } else {
            val args = Bundle()
            args.putString("verification_code", verificationCode)
            args.putString("user", user)
            args.putString("from", from)
            args.putString("hg-brand-color", brandColor)
            codeVerified = true
            val fragment = ChangePasswordFragment.newInstance(args)
            navigateTo(fragment)
        }
    }

    private fun hideProgress() {
        // Dismisses only a dialog that is currently showing, so it can be called whether or not
        // verification is in progress.
        progressDialog?.takeIf { it.isShowing() }?.dismiss()
    }

    private val verifyObserver = Observer<Boolean?> { verified ->
        handleVerifyResult(verified)
    }

    private fun handleVerifyResult(verified: Boolean?) {
        hideProgress()

        // A null result only closes the progress dialog. False keeps the user on this screen with
        // codeVerified false, and true moves on.
        verified?.let {
            if (it) {
                val args = Bundle()
                args.putString("user", user)
                args.putString("verification_code", verificationCode)
                args.putString("from", from)
                args.putString("hg-brand-color", brandColor)
                codeVerified = true

                viewModel.resetVerification()
                val fragment = ChangePasswordFragment.newInstance(args)

                navigateTo(fragment)
            } else {
                codeVerified = false
            }
        }
    }

    /**
     * Origin "changePasswordExperience" uses experience_fragment_container,
     * "changePasswordSettings" uses settings_fragment_container, and any other origin uses
     * fragment_container. A null fragment does nothing.
     */
    private fun navigateTo(fragment: Fragment?) {
        fragment?.let {
            listener?.replaceFragment(
                it,
                when (from) {
                    "changePasswordExperience" -> R.id.experience_fragment_container
                    "changePasswordSettings" -> R.id.settings_fragment_container
                    else -> R.id.fragment_container
                }
            )
        }
    }

    private fun showProgress() {
        progressDialog?.show()
    }

    private fun showOptionsDialog(title: String, message: String, buttons: ArrayList<String>) {
        if ("".trim() == "-2") {
            return
        }
        CustomDialogBuilder(requireContext(), title, message, "").apply {
            if ("".isNotEmpty() && getBlockingCodes().contains("".toInt())) {
                setCancelable(false)
                setPositiveButton(R.string.error_option_ok, OptionsDialogOkAction(this@CodeVerificationFragment))
            } else {
                // buttons[0] labels the positive button, which starts AccessActivity with
                // FLAG_ACTIVITY_CLEAR_TOP and ACCESS_TYPE_PARAM 4. buttons[1] labels a negative
                // button with no action of its own.
                setPositiveButtonText(buttons[0]) {
                    startActivity(
                        Intent(this@CodeVerificationFragment.context, AccessActivity::class.java)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .putExtra(AccessActivity.ACCESS_TYPE_PARAM, 4)
                    )
                }
                setNegativeButtonText(buttons[1])
            }
        }.create().show()
    }

    private fun showErrorDialog(errors: ErrorModel) {
        val errorCode = errors.code().toString()
        // A resource id of 0 leaves the title or message out as null. The code line is shown only
        // when the model asks for it, as the prefix followed by the number.
        val title = if (errors.titleRes() == 0) null else getString(errors.titleRes())
        val message = if (errors.messageRes() == 0) null else getString(errors.messageRes())
        val code = if (!errors.showCode()) null else DialogTexts.errorCodePrefix() + errorCode
        if (errorCode.trim() == "-2") {
            return
        }
        CustomDialogBuilder(requireContext(), title, message, code).apply {
            // Codes in the builder's blocking list get a dialog that cannot be cancelled, whose
            // only button runs ErrorDialogOkAction. All other codes get a cancellable dialog with
            // optional positive and negative buttons.
            if (errorCode.isNotEmpty() && getBlockingCodes().contains(errorCode.toInt())) {
                setCancelable(false)
                setPositiveButton(R.string.error_option_ok, ErrorDialogOkAction(this@CodeVerificationFragment))
            } else {
                setCancelable(true)
                if (errors.positiveButtonRes() > 0) {
                    setPositiveButton(errors.positiveButtonRes()) {

                        // The retry runs only for send failures (step 1); after a failed
                        // verification the positive button just closes the dialog.
                        if (step == 1) {
                            resendCode()
                        }
                    }
                }
                if (errors.negativeButtonRes() > 0) {
                    setNegativeButton(errors.negativeButtonRes()) {

                    }
                }
            }
        }.create().show()
    }

    /**
     * Shows the header but hides the layout's own back button in favor of the toolbar's. The
     * settings origin gets a "change password" title and a continue label; other origins get an
     * empty title and a next label.
     */
    private fun setupHeader(registerBinding: FragmentCodeVerificationBinding) {
        registerBinding.headerLayout.visibility = View.VISIBLE

        registerBinding.backButton.visibility = View.INVISIBLE

        registerBinding.toolbar.titleText.text = if (from == "changePasswordSettings")
            getString(R.string.change_password) else ""

        registerBinding.verifyButton.text = if (from == "changePasswordSettings")
            getString(R.string.general_continue_button) else getString(R.string.general_next)

        registerBinding.toolbar.backButton.setOnClickListener { onBackClick(it) }
    }

    private fun onBackClick(view: View) {
        requireActivity().onBackPressed()
    }

    private fun bindClickListeners(registerBinding: FragmentCodeVerificationBinding) {
        registerBinding.verifyButton.setOnClickListener { onVerifyButton(it) }
        registerBinding.resendButton.setOnClickListener { onRetryClick(registerBinding, it) }
        registerBinding.backButton.setOnClickListener { onBackPressedClick(it) }
        // Tapping the user text opens the help dialog for every origin except settings.
        if (from != "changePasswordSettings") {
            registerBinding.userText.setOnClickListener { onHelpClick(it) }
        }
    }

    private fun onVerifyButton(view: View) {
        onVerifyClick()
    }

    private fun onRetryClick(registerBinding: FragmentCodeVerificationBinding, view: View) {
        // Clears the verified state, the saved code and all four boxes before a new code is
        // requested, so the old entry cannot be submitted.
        codeVerified = false
        verificationCode = ""
        registerBinding.editCode1.setText("")
        registerBinding.editCode2.setText("")
        registerBinding.editCode3.setText("")
        registerBinding.editCode4.setText("")
        resendCode()
    }

    private fun onBackPressedClick(view: View) {
        requireActivity().onBackPressed()
    }

    private fun onHelpClick(view: View) {
        val title = getString(R.string.forgot_modal_title_text)
        val message = getString(R.string.forgot_modal_description_text)
        val button1 = getString(R.string.forgot_modal_option1_text)
        val button2 = getString(R.string.forgot_modal_option2_text)

        showOptionsDialog(title, message, arrayListOf(button1, button2))
    }

    private val codeCompleteObserver = Observer<Boolean> { isComplete ->
        handleCodeComplete(isComplete)
    }

    private fun handleCodeComplete(isComplete: Boolean) {
        viewModel.setCodeComplete(isComplete)

        // The verify button follows code completeness on each change.
        if (isComplete) {
            enableSubmit()
        } else {
            disableSubmit()
        }
    }

    private fun disableSubmit() {
        getBinding().verifyButton.isEnabled = false
    }

    private fun enableSubmit() {
        getBinding().verifyButton.isEnabled = true
    }

    private val focusObserver = Observer<Int> { position ->
        handleFocusPosition(position)
    }

    /**
     * Positions 1 to 4 focus that box; any other value, such as 0 or 5, falls back to box 1.
     */
    private fun handleFocusPosition(position: Int) {
        when (position) {
            1 -> getBinding().editCode1.requestFocus()
            2 -> getBinding().editCode2.requestFocus()
            3 -> getBinding().editCode3.requestFocus()
            4 -> getBinding().editCode4.requestFocus()
            else -> getBinding().editCode1.requestFocus()
        }
    }

    // Masks the email or phone number when the flow comes from the experience screen.
    private fun getDisplayedUser(): String? {
        var displayedUser = user
        if (from == "changePasswordExperience") {
            if (loginType == 2) {
                val emailSegments = user?.split("@")
                if (emailSegments != null && emailSegments.isNotEmpty()) {
                    var user = emailSegments[0]

                    if (user.length > 3) {
                        user =
                            "****" + user.subSequence(user.length - 3, user.length)
                    }

                    displayedUser = "$user@${emailSegments[1]}"
                }
            } else {
                user?.let {
                    displayedUser = "********" + it.subSequence(it.length - 2, it.length)
                }
            }
        }
        return displayedUser
    }

    companion object {
        /**
         * The bundle should carry "user", "from", "user_login_type" and "hg-brand-color". A null
         * bundle makes requireArguments in onCreate throw.
         */
        fun newInstance(args: Bundle?): CodeVerificationFragment {
            val fragment = CodeVerificationFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
