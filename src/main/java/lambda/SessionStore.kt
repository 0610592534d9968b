package lambda

import android.content.Context
import android.content.SharedPreferences
import com.daltaza.application.Application
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlin.reflect.KProperty

/**
 * The signed-in session and the app's saved flags, kept in one SharedPreferences file. Sign-in saves the session
 * ([save]), sign-out clears it ([clear]); the flags (such as "hasPermissionToReturnToHG") go through
 * [PreferenceDelegate].
 */
object SessionStore {
    const val FILE = "hg-session"
    const val DEFAULT_BRAND_COLOR = "#024D80"
    private const val TOKEN = "token"
    private const val USER_ID = "user_id"
    private const val BRAND_COLOR = "brand_color"
    private const val REGISTER_TOKEN = "register_token"
    private const val NUI = "nui"

    /**
     * Every caller reads and writes the same file; with no context given, the application's
     * context is used.
     */
    fun prefs(context: Context = Application.instanceV2): SharedPreferences =
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    fun getToken(): String? = prefs().getString(TOKEN, null)
    /**
     * 0 when no user id is saved.
     */
    fun getUserId(): Long = prefs().getLong(USER_ID, 0L)
    /**
     * The default colour applies when none is saved.
     */
    fun brandColor(): String = prefs().getString(BRAND_COLOR, null) ?: DEFAULT_BRAND_COLOR

    /** The token and id a registration started with a verified code carries until the account is made. */
    fun registerToken(): String? = prefs().getString(REGISTER_TOKEN, null)
    fun nui(): String? = prefs().getString(NUI, null)

    /**
     * A null brandColor removes the saved colour, so brandColor() returns the default. apply
     * updates memory at once and writes to disk later.
     */
    fun save(userId: Long, token: String, brandColor: String?) = prefs().edit()
        .putLong(USER_ID, userId).putString(TOKEN, token).putString(BRAND_COLOR, brandColor).apply()

    /**
     * Null values remove their keys, so saveRegistration(null, null) clears both.
     */
    fun saveRegistration(registerToken: String?, nui: String?) = prefs().edit()
        .putString(REGISTER_TOKEN, registerToken).putString(NUI, nui).apply()

    /** Ends the session; the saved flags stay. */
    fun clear() = prefs().edit()
        .remove(TOKEN).remove(USER_ID).remove(BRAND_COLOR).remove(REGISTER_TOKEN).remove(NUI).apply()
}

typealias SessionHolder = SessionStore
typealias RegisterSession = SessionStore

/** The session as the view models read it: each flow gives the current value and completes. */
class SessionReader {
    /**
     * Empty when no token is saved.
     */
    fun getToken(): String = SessionStore.getToken().orEmpty()
    /**
     * Reads once when collected; later changes are not emitted.
     */
    fun observeUserId(): Flow<Long> = flow { emit(SessionStore.getUserId()) }
    fun idUpdates() = observeUserId()
    fun getUserId() = observeUserId()
    fun observe() = observeUserId()
    fun fetchBrandColor() = SessionStore.brandColor()
}

typealias TokenStore = SessionReader
typealias TokenProvider = SessionReader
typealias UserHelper = SessionReader
typealias EmployeeIdSource = SessionReader

/** One saved flag of [SessionStore]'s file, read and written like a delegated property. */
class PreferenceDelegate<T>(context: Context, private val name: String, private val default: T) {
    /**
     * Flags share the session's file, so a flag name must differ from the session's keys.
     */
    private val prefs = SessionStore.prefs(context)

    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any?, property: KProperty<*>?): T = when (default) {
        is Boolean -> prefs.getBoolean(name, default)
        is Int -> prefs.getInt(name, default)
        is Long -> prefs.getLong(name, default)
        else -> prefs.getString(name, default?.toString())
    } as T

    /**
     * The type of value chooses the setter. A null or other value is stored as its string, and
     * null removes the key.
     */
    operator fun setValue(thisRef: Any?, property: KProperty<*>?, value: T) = with(prefs.edit()) {
        when (value) {
            is Boolean -> putBoolean(name, value)
            is Int -> putInt(name, value)
            is Long -> putLong(name, value)
            else -> putString(name, value?.toString())
        }
    }.apply()

    fun commit(thisRef: Any?, property: KProperty<*>?, value: T) = setValue(thisRef, property, value)

    companion object {
        fun <T> create(context: Context, name: String, default: T) = PreferenceDelegate(context, name, default)
    }
}

object PreferenceStore {
    fun save(context: Context, name: String, value: Any?) = PreferenceDelegate(context, name, value)
}
