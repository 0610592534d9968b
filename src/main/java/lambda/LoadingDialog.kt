package lambda

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

/** The progress dialog screens show while a request runs: a spinner that the user cannot dismiss. */
class LoadingDialog(context: Context) : Dialog(context) {
    init {
        setContentView(ProgressBar(context))
        // The back key does not close it, so the caller must dismiss it.
        setCancelable(false)
    }
}

typealias Loader = LoadingDialog
