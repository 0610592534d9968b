package lambda

import android.provider.Settings
import com.daltaza.application.Application

// Biometric sign-in on this device: enrolling keeps the session's token as the device's biometric token in the
// session store, for a later sign-in without the password.
private const val BIOMETRIC_TOKEN = "biometric_token"

class IsBiometricActiveUseCase {
    /**
     * Biometric sign-in counts as active only while the token key is present. The stored device id
     * is not compared.
     */
    operator fun invoke() = SessionStore.prefs().contains(BIOMETRIC_TOKEN)
    fun execute() = invoke()
    fun check() = invoke()
}

typealias IsBiometricEnableUseCase = IsBiometricActiveUseCase
typealias IsBiometricEnabledUseCase = IsBiometricActiveUseCase

/** Enrolls the device [androidId] with the current session; gives the biometric token ("" without a session). */
class EnrollBiometricUseCase {
    operator fun invoke(androidId: String): String {
        // Without a session nothing is written and "" comes back, so callers must check for an
        // empty result.
        val token = SessionStore.getToken() ?: return ""
        // The biometric token is the session token as it was at enrolment.
        SessionStore.prefs().edit().putString(BIOMETRIC_TOKEN, token).putString("biometric_device", androidId).apply()
        return token
    }

    fun execute(androidId: String) = invoke(androidId)
    fun enroll(androidId: String) = invoke(androidId)
}

class DisableBiometricAuthUseCase {
    /**
     * Removes both keys, so IsBiometricActiveUseCase reports false afterwards.
     */
    fun disable(androidId: String) = SessionStore.prefs().edit().remove(BIOMETRIC_TOKEN).remove("biometric_device").apply()
}

/** The session enrolled for biometric sign-in, or null. */
class GetFirstSessionWithBiometricTokenUseCase {
    /**
     * The user id is the session store's current one; it is not kept with the biometric token.
     */
    operator fun invoke(): Session? =
        SessionStore.prefs().getString(BIOMETRIC_TOKEN, null)?.let { Session(SessionStore.getUserId(), it) }
}

class GetAndroidIdUseCase {
    /**
     * A null ANDROID_ID comes back as "".
     */
    operator fun invoke(): String =
        Settings.Secure.getString(Application.instanceV2.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

    fun execute() = invoke()

    fun get() = invoke()
}

typealias AndroidIdUseCase = GetAndroidIdUseCase
