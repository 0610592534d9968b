/*
 * Lists two entries from the arguments, the phone first and then the e-mail. It reports the tapped
 * entry's position plus one to the listener: the phone gives 1, the e-mail 2.
 */
package lambda

import android.app.AlertDialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.daltaza.R

/** Asks where the verification code goes: the phone (`phoneArg`, login type 1) or the e-mail (`emailArg`, 2). */
class VerificationTypeDialog : DialogFragment() {
    /**
     * The listener lives only in this instance, so a dialog that the framework recreates has none,
     * and a tap does nothing until one is set again.
     */
    private var listener: ((Int) -> Unit)? = null

    fun setOnTypeSelectedListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    fun setOnLoginTypeSelected(listener: (Int) -> Unit) = setOnTypeSelectedListener(listener)

    override fun onCreateDialog(savedInstanceState: Bundle?) = AlertDialog.Builder(requireContext())
        .setTitle(R.string.access_send_code_to)
        .setItems(arrayOf(requireArguments().getString("phoneArg"), requireArguments().getString("emailArg"))) { _, which ->
            listener?.invoke(which + 1)
        }.create()

    companion object {
        fun newInstance(args: Bundle) = VerificationTypeDialog().apply { arguments = args }

        fun newInstance(phone: String, email: String) = newInstance(bundleOf("phoneArg" to phone, "emailArg" to email))
    }
}

typealias LoginTypeDialog = VerificationTypeDialog
