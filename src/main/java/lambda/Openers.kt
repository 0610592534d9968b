package lambda

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.webkit.URLUtil
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.daltaza.R
import com.daltaza.application.Application

/** Opens a web page (or whatever app handles the link) outside the app. */
object UrlOpener {
    /**
     * NEW_TASK lets a non-activity context start it. If no app handles the link, startActivity
     * throws ActivityNotFoundException.
     */
    fun openUrl(context: Context, url: String) =
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

typealias CatchUpLauncher = UrlOpener

object IntentHelper {
    /** Starts the app again at its launcher, closing every screen open now. */
    fun restartApp(context: Context) = context.startActivity(
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    )

    /**
     * The address goes into the mailto URI as given, without encoding.
     */
    fun sendEmail(context: Context, address: String) =
        context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

    /** Opens the page of [app] at [url] (the URL names the page; the app that handles it shows it). */
    fun openSocialApp(context: Context, url: String, @Suppress("UNUSED_PARAMETER") app: Enum<*>) =
        UrlOpener.openUrl(context, url)
}

object ImageLoader {
    fun loadInto(view: ImageView, url: String?) {
        Glide.with(view).load(url).into(view)
    }
}

class UrlValidator {
    fun isValid(url: String) = URLUtil.isNetworkUrl(url)
}

/** Whether the device has a network connection now. */
object NetworkChecker {
    /**
     * Null network info, meaning no active network, counts as not connected.
     */
    fun isConnected(): Boolean {
        val manager = Application.instanceV2.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        return manager.activeNetworkInfo?.isConnected == true
    }
}

typealias NetworkState = NetworkChecker

/** Tells the user that the device has no connection. */
object NetworkErrorHandler {
    /**
     * Always shows the same title, description and OK button, whatever the cause.
     */
    fun handle(context: Context) = ErrorDialogBuilder(
        context, context.getString(R.string.error_title_2001), context.getString(R.string.error_description_2001)
    ).setPositiveButton(R.string.error_option_ok).create().show()
}
