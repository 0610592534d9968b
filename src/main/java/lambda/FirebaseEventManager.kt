/*
 * Wraps Firebase Analytics so the app can log typed events. A FirebaseEventType supplies the
 * logged name, a FirebaseEvent gathers its parameters in a Bundle, and FirebaseEventManager sends
 * both in one logEvent call. The type aliases only give these same classes further names, and
 * track and put call straight through to logEvent and addParam.
 */
package lambda

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** The analytics events the app logs; the logged name is the lower-case name. */
enum class FirebaseEventType {
    HG_START_EXAM, HG_REGISTER_SUCCESS, HG_OPEN_SCREEN, HG_CLOSE_SCREEN;

    val eventName get() = name.lowercase()
}

typealias AnalyticsEventType = FirebaseEventType

enum class FirebaseScreen(val screenName: String) { EXPERIENCE("experience") }

/** One event with its parameters. */
class FirebaseEvent(val type: FirebaseEventType) {
    val params = Bundle()

    /**
     * Int and Long values go in as longs, and anything else goes in as its toString text, with
     * null stored as a null string. So 5 becomes 5L, while 5.0 becomes "5.0".
     */
    fun addParam(key: String, value: Any?) = when (value) {
        is Int, is Long -> params.putLong(key, (value as Number).toLong())
        else -> params.putString(key, value?.toString())
    }

    fun put(key: String, value: Any?) = addParam(key, value)
}

typealias AnalyticsEvent = FirebaseEvent
typealias EventBuilder = FirebaseEvent

/** Logs the app's events through Firebase Analytics. */
class FirebaseEventManager private constructor(private val analytics: FirebaseAnalytics) {
    fun logEvent(event: FirebaseEvent) = analytics.logEvent(event.type.eventName, event.params)
    fun track(event: FirebaseEvent) = logEvent(event)

    companion object {
        fun getInstance(context: Context) = FirebaseEventManager(FirebaseAnalytics.getInstance(context))
    }
}

typealias Analytics = FirebaseEventManager
typealias AnalyticsTracker = FirebaseEventManager
