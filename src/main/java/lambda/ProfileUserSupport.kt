package lambda

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

typealias SettingsViewModel = com.daltaza.presentation.ui.profile.settings.viewmodel.SettingsViewModel

/** The signed-in user's account for the settings screen. */
class UserSettingsRepository {
    fun loadUser(userId: Long): Flow<User> = flow {
        val p = callBackend { loadProfile() }
        emit(User(p.id, p.name, p.lastName, p.email, p.avatar, p.notifications == true, phone = p.phone, phoneCode = p.countryId))
    }
}

data class UserDataState(val isLoading: Boolean = false, val user: User? = null, val error: ErrorInfo? = null)

typealias ProfileState = UserDataState

data class SessionItem(val id: String)

/** The sessions this device keeps for biometric sign-in. */
class SessionListUseCase {
    fun load() = listOfNotNull(GetFirstSessionWithBiometricTokenUseCase()()?.let { SessionItem(it.token) })
}
