/*
 * Runs the password-recovery step where a four-digit code is requested for the user's contact and
 * typed into four single-character fields. When the view is created it asks RecoveryViewModel for
 * a code and keeps the fields disabled until codeSent reports success, which also starts a
 * sixty-second wait before resending is offered again. Continue joins the four fields, sends them
 * for verification and, on a true result, opens ChangePasswordFragment with the contact, code,
 * origin and brand color. The navigatedToChangePassword flag and the verified code are kept in
 * saved state, so a restored screen that had already verified refills its fields instead of
 * requesting a new code. With an empty "from" argument navigation goes through the host's
 * FragmentListener; otherwise it goes through the navigation controller.
 */
package com.daltaza.presentation.fragment.access_module.recover_password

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
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.daltaza.R
import com.daltaza.presentation.activity.AccessActivity
import com.daltaza.presentation.fragment.profile_module.viewmodel.ProfileViewModel
import java.util.Locale
import lambda.CodeVerificationBinding
import lambda.CustomDialogHelper
import lambda.ErrorCodeLabel
import lambda.ErrorData
import lambda.ErrorDialogOkAction
import lambda.FragmentListener
import lambda.FragmentNavigation
import lambda.LoadingDialog
import lambda.OptionsDialogOkAction
import lambda.observeEvent
import lambda.RecoveryViewModel

class CodeVerificationFragment : Fragment(), View.OnClickListener {

    private var _binding: CodeVerificationBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, which nulls the backing field.
     */
    private val binding get() = _binding!!
    private val viewModel: ProfileViewModel by activityViewModels()
    private var listener: FragmentListener? = null
    private var loader: LoadingDialog? = null
    private val stateKeyFlag = "complete_verification"
    private val stateKeyCode = "verification_code"

    /**
     * True once a verification has succeeded; it decides whether setupViews requests a code and
     * whether Continue verifies again or goes straight on.
     */
    private var navigatedToChangePassword: Boolean = false
    private var verificationCode: String? = ""

    private var resendTimer: CountDownTimer? = null
    private var userContact: String? = null
    private var loginType: Int = 0
    /**
     * Set to 1 by sendCode and 2 by submitCode; the error dialog's positive button resends the
     * code only when it is 1.
     */
    private var actionData: Int? = 0
    private var from: String = ""
    /**
     * Elapsed-realtime stamp of the last accepted Continue tap, used by submitCode to drop
     * repeated taps.
     */
    private var lastClickTime: Long = 0L
    private var brandColor: String = ""

    private val recoveryViewModel: RecoveryViewModel by viewModels()

    /**
     * The observers are held in fields so the same instance is passed on every observe call;
     * LiveData ignores a repeated observer added with the same owner.
     */
    private val codeSentObserver = Observer<Boolean> { handleSendCodeResult(it) }
    private val errorObserver = Observer<ErrorData> { handleError(it) }
    private val verifyResultObserver = Observer<Boolean> { handleVerificationResult(it) }
    private val loadingObserver = Observer<Boolean> { handleLoadingState(it) }
    private val focusObserver = Observer<Int> { focusCodeField(it) }

    /**
     * Always returns false, so the key event still reaches the field's default handling.
     */
    private val keyListener = View.OnKeyListener { v, keyCode, event -> handleKeyDown(v, keyCode, event) }

    private fun showErrorDialog(error: ErrorData) {
        val titleRes = error.titleRes()
        val messageRes = error.messageRes()
        val code = error.code().toString()
        val showCode = error.showCode()

        // An error code of "-2" shows no dialog
        if (code.trim() != "-2") {
            // Resource ids of 0 become null texts, and the code line appears only when showCode is
            // true.
            val dialog = CustomDialogHelper(
                requireContext(),
                titleRes.takeIf { it != 0 }?.let { getString(it) },
                messageRes.takeIf { it != 0 }?.let { getString(it) },
                showCode.takeIf { it }?.let { ErrorCodeLabel.prefix() + code }
            )

            val action = {
                if (actionData == 1) {
                    sendCode()
                }
            }

            // Codes listed by the dialog as blocking get a dialog that cannot be dismissed and
            // whose only button is ErrorDialogOkAction; any other error gets cancelable buttons
            // taken from its own resources, shown only when they are positive ids.
            if (code.takeIf { it.isNotEmpty() }?.let { dialog.blockingErrorCodes().contains(it.toInt()) } == true) {
                dialog.setCancelable(false)
                dialog.setPositiveButton(R.string.error_option_ok, ErrorDialogOkAction(this))
            } else {
                dialog.setCancelable(true)
                error.positiveButtonRes().takeIf { it > 0 }?.let { dialog.setPositiveButton(it, action) }
                error.negativeButtonRes().takeIf { it > 0 }?.let { dialog.setNegativeButton(it) {} }
            }

            dialog.build()?.show()
        }
    }

    private fun showLoading() {
        loader?.show()
    }

    /**
     * With an empty "from" the fragment instance is shown through the host; otherwise only its
     * arguments are used as the navigation bundle, or an empty bundle when it is null.
     */
    private fun navigateNext(fragment: Fragment?) {
        if (from.isEmpty()) {
            fragment?.let { listener?.showFragment(it, R.id.fragment_container) }
        } else {
            FragmentNavigation.findNavController(this).navigate(
                R.id.action_codeVerificationFragment_to_changePasswordFragment,
                fragment?.arguments ?: Bundle()
            )
        }
    }

    private fun handleVerificationResult(result: Boolean?) {
        // The loader is dismissed even for a null result, which otherwise leaves everything
        // unchanged.
        dismissLoading()
        result?.let {
            if (it) {
                navigatedToChangePassword = true
                navigateNext(ChangePasswordFragment.newInstance(Bundle().apply {
                    putString("user", userContact)
                    putString("verification_code", verificationCode)
                    putString("from", from)
                    putString("hg-brand-color", brandColor)
                }))
            } else {
                navigatedToChangePassword = false
            }
        }
    }

    private fun handleLoadingState(loading: Boolean?) {
        // A null value returns before the button is touched; otherwise the value is mirrored into
        // the view model, and true enables Continue while false disables it.
        recoveryViewModel.setContinueEnabled(loading ?: return)
        if (loading == true) enableContinueButton() else disableContinueButton()
    }

    private fun disableContinueButton() {
        binding.btnContinue.isEnabled = false
    }

    private fun enableContinueButton() {
        binding.btnContinue.isEnabled = true
    }

    private fun handleError(error: ErrorData) {
        dismissLoading()
        showErrorDialog(error)
    }

    private fun focusCodeField(focus: Int?) {
        focus?.let {
            // Any position other than 2, 3 or 4 puts focus on the first field, so 0 or 5 behave
            // like 1.
            when (it) {
                1 -> binding.editCode1.requestFocus()
                2 -> binding.editCode2.requestFocus()
                3 -> binding.editCode3.requestFocus()
                4 -> binding.editCode4.requestFocus()
                else -> binding.editCode1.requestFocus()
            }
        }
    }

    private fun getMaskedContact(): String? {
        if (from == "changePasswordExperience") {
            if (loginType == 2) {
                val domain = userContact?.split("@")
                if (!domain.isNullOrEmpty()) {
                    val username = domain[0].let { if (it.length > 3) "****${it.subSequence(it.length - 3, it.length)}" else it }
                    return "$username@${domain[1]}"
                }
                return userContact
            } else {
                return userContact?.let { "********${it.subSequence(it.length - 2, it.length)}" }
            }
        }
        return userContact
    }

    private fun dismissLoading() {
        if (loader?.isShowing() == true) loader?.dismiss()
    }

    private fun setupViews() {
        // The loader is built on the current activity and stays null if none is attached, in which
        // case showing and dismissing it do nothing.
        loader = activity?.let { LoadingDialog(it) }
        binding.btnContinue.setOnClickListener(this)
        binding.imgBackButton.setOnClickListener(this)
        binding.txtResend.setOnClickListener(this)
        binding.txtUser.setOnClickListener(this)
        binding.editCode1.addTextChangedListener(recoveryViewModel.codeWatcher1())
        binding.editCode2.addTextChangedListener(recoveryViewModel.codeWatcher2())
        binding.editCode3.addTextChangedListener(recoveryViewModel.codeWatcher3())
        binding.editCode4.addTextChangedListener(recoveryViewModel.codeWatcher4())
        binding.editCode1.setOnKeyListener(keyListener)
        binding.editCode2.setOnKeyListener(keyListener)
        binding.editCode3.setOnKeyListener(keyListener)
        binding.editCode4.setOnKeyListener(keyListener)
        // requireArguments throws if the fragment was created without arguments.
        userContact = requireArguments().getString("user")
        recoveryViewModel.codeComplete()?.observe(viewLifecycleOwner, loadingObserver)
        recoveryViewModel.focusPosition()?.observe(viewLifecycleOwner, focusObserver)

        // Resending becomes possible again after one minute
        resendTimer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                binding.txtResend.apply {
                    isEnabled = true
                    visibility = View.VISIBLE
                    binding.txtCounter.visibility = View.GONE
                    setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent))
                    paintFlags = Paint.UNDERLINE_TEXT_FLAG
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                binding.txtCounter.text = String.format(Locale.getDefault(), getString(R.string.register_verify_counter_text), (millisUntilFinished / 1000).toInt().toString())
            }
        }

        // A fresh screen requests a code. A restored screen that already verified puts one saved
        // character into each field, and leaves them empty if the saved code is not exactly four
        // characters long.
        if (!navigatedToChangePassword) {
            sendCode()
        } else if (verificationCode?.length == 4) {
            binding.editCode1.setText(verificationCode?.get(0).toString())
            binding.editCode2.setText(verificationCode?.get(1).toString())
            binding.editCode3.setText(verificationCode?.get(2).toString())
            binding.editCode4.setText(verificationCode?.get(3).toString())
        }
    }

    /**
     * Backspace on an empty field moves focus back one field, and checking only ACTION_DOWN gives
     * one move per press. A non-empty field keeps its text for the default delete, and the first
     * field has nowhere to go back to.
     */
    private fun handleKeyDown(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
            when (v.id) {
                R.id.editCode2 -> if (binding.editCode2.text.toString().isEmpty()) binding.editCode1.requestFocus()
                R.id.editCode3 -> if (binding.editCode3.text.toString().isEmpty()) binding.editCode2.requestFocus()
                R.id.editCode4 -> if (binding.editCode4.text.toString().isEmpty()) binding.editCode3.requestFocus()
            }
        }
        return false
    }

    /**
     * Does nothing without a contact. The fields stay disabled until a successful send re-enables
     * them, and observers are attached after the request is made.
     */
    private fun sendCode() {
        userContact?.let {
            actionData = 1
            binding.editCode1.isEnabled = false
            binding.editCode2.isEnabled = false
            binding.editCode3.isEnabled = false
            binding.editCode4.isEnabled = false
            recoveryViewModel.requestCode(it, loginType)
            recoveryViewModel.codeSent()?.observe(viewLifecycleOwner, codeSentObserver)
            recoveryViewModel.errors()?.observeEvent(viewLifecycleOwner, errorObserver)
            binding.txtResend.isEnabled = false
            binding.txtResend.visibility = View.GONE
            binding.txtCounter.visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the layout's space while the code is being sent.
            binding.layoutCodeInfo.visibility = View.INVISIBLE
            binding.txtResend.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorNotSelected))
        }
    }

    /**
     * Only a true result reveals the masked contact, enables the fields and starts the resend
     * countdown; false or null changes nothing here.
     */
    private fun handleSendCodeResult(success: Boolean?) {
        success?.let {
            if (it) {
                binding.txtCodeSent.visibility = View.VISIBLE
                binding.txtUser.visibility = View.VISIBLE
                binding.txtUser.text = getMaskedContact()
                binding.txtUser.paintFlags = Paint.UNDERLINE_TEXT_FLAG
                binding.layoutCodeInfo.visibility = View.VISIBLE
                binding.editCode1.isEnabled = true
                binding.editCode2.isEnabled = true
                binding.editCode3.isEnabled = true
                binding.editCode4.isEnabled = true
                resendTimer?.start()
            }
        }
    }

    private fun submitCode() {
        // Taps less than 1000 ms after the last accepted one are dropped: after an accepted tap at
        // 5000, a tap at 5600 is ignored and one at 6100 goes through.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return
        lastClickTime = SystemClock.elapsedRealtime()

        // Once the code has been verified, Continue goes straight to the password change screen
        // without sending the code again.
        if (!navigatedToChangePassword) {
            userContact?.let {
                actionData = 2
                // The four fields are joined in order, so "1", "2", "3", "4" yields "1234".
                val code = StringBuffer().apply {
                    append(binding.editCode1.text.toString())
                    append(binding.editCode2.text.toString())
                    append(binding.editCode3.text.toString())
                    append(binding.editCode4.text.toString())
                }
                showLoading()
                recoveryViewModel.verifyCode(it, code.toString())
                recoveryViewModel.codeVerified()?.observe(viewLifecycleOwner, verifyResultObserver)
                // Stored right after the request so that it is saved with the instance state and
                // passed on to ChangePasswordFragment.
                verificationCode = code.toString()
            }
        } else {
            // After a successful verification Continue skips the server call and reuses the stored
            // code.
            navigatedToChangePassword = true
            navigateNext(ChangePasswordFragment.newInstance(Bundle().apply {
                putString("user", userContact)
                putString("verification_code", verificationCode)
                putString("from", from)
                putString("hg-brand-color", brandColor)
            }))
        }
    }

    /**
     * Used only when "from" is set. The settings origin gets a title and the Continue label, while
     * any other origin gets an empty title and the "next" label. The toolbar's back button pops
     * the navigation stack in place of the hidden image button.
     */
    private fun setupChangePasswordMode() {
        binding.apply {
            layoutHeader.visibility = View.VISIBLE
            imgBackButton.visibility = View.INVISIBLE
            toolbar.txtTitle.text = if ("changePasswordSettings" == from) getString(R.string.change_password) else ""
            btnContinue.text = getString(if ("changePasswordSettings" == from) R.string.general_continue_button else R.string.general_next)

            toolbar.btnBack.setOnClickListener { goBack() }
        }
    }

    private fun goBack() {
        FragmentNavigation.findNavController(this).popBackStack()
    }

    private fun showForgotOptions(title: String, message: String, options: ArrayList<String>) {
        if ("".trim() != "-2") {
            val dialog = CustomDialogHelper(
                requireContext(),
                title,
                message,
                ""
            )
            if ("".takeIf { it.isNotEmpty() }?.let { dialog.blockingErrorCodes().contains(it.toInt()) } == true) {
                dialog.setCancelable(false)
                dialog.setPositiveButton(R.string.error_option_ok, OptionsDialogOkAction(this))
            } else {
                // options must hold at least two entries. The first opens AccessActivity with
                // CLEAR_TOP and access type 4, and the second only closes the dialog.
                dialog.setPositiveText(options[0]) {
                    val intent = Intent(activity, AccessActivity::class.java)
                    intent.run {
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        putExtra("access_type_param", 4)
                        startActivity(this)
                    }
                }
                dialog.setNegativeText(options[1])
            }
            dialog.build()?.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state is restored before the arguments are read. A missing "from" defaults to
        // empty, which routes navigation through the listener, and a missing login type defaults
        // to 0, which selects the non-email masking.
        savedInstanceState?.let {
            navigatedToChangePassword = it.getBoolean(stateKeyFlag)
            verificationCode = it.getString(stateKeyCode)
        }
        arguments?.let {
            from = it.getString("from", "")
            loginType = it.getInt("user_login_type")
            brandColor = it.getString("hg-brand-color") ?: ""
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = CodeVerificationBinding.bind(inflater.inflate(R.layout.fragment_code_verification, container, false))
        val view = binding.root
        // The view model and lifecycle owner are bound before setupViews, so the watchers and
        // observers it registers work against a live binding.
        binding.setViewModel(recoveryViewModel)
        binding.setLifecycleOwner(viewLifecycleOwner)
        setupViews()
        if (from.isNotEmpty()) setupChangePasswordMode()
        binding.setBrandColor(brandColor)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The timer is cancelled before the binding is cleared, since its callbacks use the
        // binding. The loader's window belongs to this view's activity, so it goes with the view.
        resendTimer?.cancel()
        dismissLoading()
        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These two values are read back in onCreate; together they let a recreated screen skip
        // requesting a new code.
        outState.putBoolean(stateKeyFlag, navigatedToChangePassword)
        outState.putString(stateKeyCode, verificationCode)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnContinue -> submitCode()
            R.id.txtResend -> sendCode()
            R.id.imgBackButton -> activity?.onBackPressed()
            // Tapping the shown contact offers the forgot-options dialog with its two localized
            // choices.
            R.id.txtUser -> showForgotOptions(getString(R.string.forgot_modal_title_text), getString(R.string.forgot_modal_description_text), arrayListOf(
                getString(R.string.forgot_modal_option1_text),
                getString(R.string.forgot_modal_option2_text)
            ))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The host activity must implement FragmentListener; any other host fails at attach
            // with a message naming the context.
            listener = context as FragmentListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement FragmentListener")
        }
    }

    companion object {
        /**
         * retainInstance keeps this instance across configuration changes, so its fields persist
         * along with the saved state.
         */
        fun newInstance(bundle: Bundle): CodeVerificationFragment {
            return CodeVerificationFragment().apply {
                retainInstance = true
                arguments = bundle
            }
        }
    }
}
