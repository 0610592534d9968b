/*
 * Reads the signed-in user's profile into the settings screen's User, defines the settings
 * screen's state, and lists the sessions kept for biometric sign-in.
 */
package lambda

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

typealias SettingsViewModel = com.daltaza.presentation.ui.profile.settings.viewmodel.SettingsViewModel

/** The signed-in user's account for the settings screen. */
class UserSettingsRepository {
    fun loadUser(userId: Long): Flow<User> = flow {
        val profile = callBackend { loadProfile() }
        // A null notifications flag counts as off.
        emit(User(profile.id, profile.name, profile.lastName, profile.email, profile.avatar, profile.notifications == true, phone = profile.phone, phoneCode = profile.countryId))
    }
}

data class UserDataState(val isLoading: Boolean = false, val user: User? = null, val error: ErrorInfo? = null)

typealias ProfileState = UserDataState

data class SessionItem(val id: String)

/** The sessions this device keeps for biometric sign-in. */
class SessionListUseCase {
    /**
     * Holds zero or one item: the use case's result, when it is not null, gives a single
     * SessionItem whose id is its token.
     */
    fun load() = listOfNotNull(GetFirstSessionWithBiometricTokenUseCase()()?.let { SessionItem(it.token) })
}
