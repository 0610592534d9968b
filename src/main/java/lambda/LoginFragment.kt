/*
 * Wires the sign-in form to LogInViewModel. Each edit of the user field goes to the view model's
 * input watcher, and the validation message it publishes both shows under the field and locks the
 * button. A click shows a loading dialog and passes the raw field texts to login. Either a result
 * on loginResult or an error event dismisses the dialog. Errors go through ErrorMapper into
 * showAccessError, whose positive button opens AccessActivity with access type 3 only when the
 * mapped code is 3313.
 */
package lambda

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.daltaza.R
import com.daltaza.presentation.activity.AccessActivity
import com.daltaza.presentation.activity.MainActivity
import com.daltaza.presentation.ui.access.login.viewmodel.LogInViewModel

/**
 * The sign-in form (AccessActivity, type 1): an e-mail or phone and a password. Signed in, it opens MainActivity;
 * a wrong password's dialog offers to recover the password with a code.
 */
class LoginFragment : Fragment(R.layout.fragment_login) {

    private val viewModel: LogInViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val user = view.findViewById<EditText>(R.id.loginUser)!!
        val password = view.findViewById<EditText>(R.id.loginPassword)!!
        val message = view.findViewById<TextView>(R.id.loginUserMessage)!!
        val button = view.findViewById<Button>(R.id.loginButton)!!
        val loading = LoadingDialog(requireActivity())

        user.addTextChangedListener(viewModel.inputWatcher)
        viewModel.usernameValidation.observe(viewLifecycleOwner) {
            message.text = it
            // A null result means the user field passed validation, so the message hides and
            // sign-in is allowed; any non-null message is shown and keeps the button disabled.
            message.isVisible = it != null
            button.isEnabled = it == null
        }
        button.setOnClickListener {
            loading.show()
            viewModel.login(user.text.toString(), password.text.toString())
        }
        viewModel.loginResult.observe(viewLifecycleOwner) { session ->
            loading.dismiss()
            // A null session only dismisses the loader; only a real session starts MainActivity,
            // carrying its userId as the "user_id" extra.
            session?.let { startActivity(Intent(activity, MainActivity::class.java).putExtra("user_id", it.userId)) }
        }
        viewModel.errorEvent.observeEvent(viewLifecycleOwner) { error ->
            loading.dismiss()
            val info = ErrorMapper.map(error)
            // Every mapped error reaches the dialog, but the positive button navigates only for
            // code 3313; for any other code it just closes.
            showAccessError(info) {
                if (info.code == 3313) startActivity(
                    Intent(activity, AccessActivity::class.java).putExtra(AccessActivity.ACCESS_TYPE_PARAM, 3)
                )
            }
        }
    }

    companion object {
        fun newInstance(bundle: Bundle) = LoginFragment().apply { arguments = bundle }
    }
}

/** The error dialog of the access screens: the record's title, message and code, and its buttons. */
fun Fragment.showAccessError(error: ErrorInfo, onPositive: () -> Unit = {}) {
    // An error coded AppError.NO_DIALOG shows nothing, so onPositive never runs for it.
    if (error.code == AppError.NO_DIALOG) return
    ErrorDialogBuilder(
        requireContext(),
        error.titleRes.takeIf { it != 0 }?.let(::getString),
        error.messageRes.takeIf { it != 0 }?.let(::getString),
        if (error.showCode) ErrorFormat.prefix() + error.code else null
    ).setPositiveButton(error.positiveButton, onPositive)
        .apply { if (error.negativeButton > 0) setNegativeButton(error.negativeButton) }
        .create().show()
}
