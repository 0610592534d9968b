package lambda

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

typealias SettingsViewModel = com.daltaza.presentation.ui.profile.settings.viewmodel.SettingsViewModel

/** The signed-in user's account for the settings screen. */
class UserSettingsRepository {
    fun loadUser(userId: Long): Flow<User> = flow {
        val p = callBackend { loadProfile() }
        emit(User(p.id, p.name, p.lastName, p.email, p.phone, p.countryId, p.avatar, p.notifications == true))
    }
}

data class UserDataState(val isLoading: Boolean = false, val user: User? = null, val error: ErrorInfo? = null)

typealias ProfileState = UserDataState
