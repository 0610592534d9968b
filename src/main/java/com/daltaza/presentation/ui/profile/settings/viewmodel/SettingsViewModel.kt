/*
 * A settings screen's state holder that keeps form fields and operation results in LiveData and
 * runs repository flows and use cases in viewModelScope. Account deletion, password change, avatar
 * upload and profile update first post a loading state, then collect a flow and post either a
 * success state or an error state built with toAppError. Loading the user posts no loading state
 * and fills the form fields before posting its result. Biometric changes read the Android ID,
 * enroll or disable, and then reload the session list. The hasChanges flag is shared by three
 * setters, and the aliases at the end expose the same members under other names.
 */
package com.daltaza.presentation.ui.profile.settings.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import lambda.AndroidIdUseCase
import lambda.AvatarUploadState
import lambda.CredentialValidator
import lambda.DeleteAccountRepository
import lambda.DeleteAccountState
import lambda.DisableBiometricAuthUseCase
import lambda.EnrollBiometricUseCase
import lambda.ExternalAppResolver
import lambda.FileImportHelper
import lambda.IsBiometricEnabledUseCase
import lambda.PasswordChangeState
import lambda.ProfileUpdateState
import lambda.SessionListUseCase
import lambda.SingleLiveEvent
import lambda.UpdateProfileRepository
import lambda.UrlValidator
import lambda.User
import lambda.UserDataState
import lambda.UserSettingsRepository
import lambda.SessionItem
import lambda.ExternalApp
import lambda.toAppError
import java.io.File

/**
 * Use cases can be passed in and fall back to new default instances; the helpers and repositories
 * declared below are always created inside the class and cannot be replaced from outside.
 */
class SettingsViewModel (
    private val isBiometricEnableUseCase: IsBiometricEnabledUseCase = IsBiometricEnabledUseCase(),
    private val enrollBiometricUseCase: EnrollBiometricUseCase = EnrollBiometricUseCase(),
    private val disableBiometricAuthUseCase: DisableBiometricAuthUseCase = DisableBiometricAuthUseCase(),
    private val getAndroidIdUseCase: AndroidIdUseCase = AndroidIdUseCase(),
    private val getSessionListUseCase: SessionListUseCase = SessionListUseCase()

) : ViewModel() {

    /**
     * Written by setHasChanges, by setBiometricAvailability (always true) and by
     * refreshBiometricStatus (the inverse of the status); read only through isHasChanges.
     */
    private var hasChanges = false
    private val fileImportHelper = FileImportHelper()
    private val userSettingsRepository = UserSettingsRepository()
    private val deleteAccountRepository = DeleteAccountRepository()
    private val updateProfileRepository = UpdateProfileRepository()
    private val credentialValidator = CredentialValidator()
    private val urlValidator = UrlValidator()
    private val externalAppResolver = ExternalAppResolver()

    /**
     * Each of these is written with postValue from flow callbacks and is also returned by the
     * alias methods at the end, for example avatarUploadState through securityState.
     */
    val avatarUploadState = SingleLiveEvent<AvatarUploadState>()
    val deleteAccountState = SingleLiveEvent<DeleteAccountState>()
    val userDataState = SingleLiveEvent<UserDataState>()
    val profileUpdateState = SingleLiveEvent<ProfileUpdateState>()
    val passwordChangeState = SingleLiveEvent<PasswordChangeState>()

    private val _biometricPromptState = MutableLiveData<Boolean>()
    val biometricPromptState: LiveData<Boolean> get() = _biometricPromptState
    /**
     * Holds false until loadUser, setUserEnabled or updateProfile sets it.
     */
    private val _userEnabled = MutableLiveData(false)
    val userEnabled: LiveData<Boolean> get() = _userEnabled
    private val _sessionListLiveData = MutableLiveData<List<SessionItem>>()
    val sessionListLiveData: LiveData<List<SessionItem>> get() = _sessionListLiveData
    private val _biometricAvailability = MutableLiveData<Boolean>()
    val biometricAvailability: LiveData<Boolean> get() = _biometricAvailability
    /**
     * The form fields start as empty strings, so the null checks in the password validators fail
     * only if a field is set to null.
     */
    val currentPasswordLiveData = MutableLiveData("")
    val newPasswordLiveData = MutableLiveData("")
    val confirmPasswordLiveData = MutableLiveData("")
    val avatarUrlLiveData = MutableLiveData("")
    val fullNameLiveData = MutableLiveData("")
    val emailLiveData = MutableLiveData("")

    fun loadUser(userId: Long) {
        userSettingsRepository.loadUser(userId)
            .onEach { user: User ->
                fullNameLiveData.value = "${user.firstName} ${user.lastName}"
                emailLiveData.value = user.email
                avatarUrlLiveData.value = user.avatarUrl
                _userEnabled.value = user.isEnabled
                // The fields above are set synchronously, while postValue delivers later on the
                // main thread, so observers of this state already find the fields filled.
                userDataState.postValue(UserDataState(isLoading = false, user = user))
            }
            .catch { e ->
                userDataState.postValue(
                    UserDataState(
                        isLoading = false,
                        error = e.toAppError()
                    )
                )
            }
            .launchIn(viewModelScope)
    }

    fun deleteAccount() {
        // This is posted before the flow is collected, so the screen shows loading even if the
        // delete fails immediately.
        deleteAccountState.postValue(DeleteAccountState(loading = true))
        deleteAccountRepository.delete()
        .onEach {
            // Every emission counts as success and the emitted value is ignored.
            deleteAccountState.postValue(DeleteAccountState(success = true, loading = false))
        }
        .catch { e ->
            deleteAccountState.postValue(
                DeleteAccountState(
                    success = false,
                    loading = false,
                    error = e.toAppError()
                )
            )
        }
        .launchIn(viewModelScope)
    }

    fun toggleBiometric(enable: Boolean) {
        viewModelScope.launch {
            // The ID is used only by the disable branch; enrollBiometric launches its own
            // coroutine and reads the ID again.
            val androidId = getAndroidIdUseCase.get()
            if (enable) enrollBiometric()
            else {
                disableBiometricAuthUseCase.disable(androidId)
                // Runs after disable finishes inside the same coroutine, so the reloaded list
                // reflects the change.
                loadSessions()
            }
        }
    }

    fun setBiometricPrompt(prompt: Boolean) {
        _biometricPromptState.value = prompt
    }


    fun setHasChanges(changes: Boolean){
        hasChanges = changes
    }

    fun setBiometricAvailability(available: Boolean){
        _biometricAvailability.value = available
        // Marks the settings as changed on every call, even when the value is unchanged.
        hasChanges = true
    }

    fun setUserEnabled(enabled: Boolean) {
        _userEnabled.value = enabled
    }

    fun refreshBiometricStatus() {
        viewModelScope.launch {
            isBiometricEnableUseCase.check().also { status ->
                setHasChanges(!status)
                _biometricAvailability.value = status
            }
        }
    }

    fun loadSessions() {
        viewModelScope.launch {
            val sessions = getSessionListUseCase.load()
            // Set with value, which is allowed because viewModelScope launches on the main
            // dispatcher.
            _sessionListLiveData.value = sessions
        }
    }
    fun changePassword() {
        passwordChangeState.postValue(PasswordChangeState(isLoading = true))
        // Null fields are turned into empty strings by orEmpty before they are passed on.
        credentialValidator.change(
            currentPasswordLiveData.value.orEmpty(),
            confirmPasswordLiveData.value.orEmpty()
        )
            .onEach { response ->
                passwordChangeState.postValue(
                    PasswordChangeState(
                        data = response,
                        isLoading = false
                    )
                )
            }
            .catch {
                passwordChangeState.postValue(
                    PasswordChangeState(
                        error = it.toAppError(),
                        isLoading = false
                    )
                )
            }
            .launchIn(viewModelScope)
    }

    fun uploadAvatar(file: File) {
        avatarUploadState.postValue(AvatarUploadState(isLoading = true))
        fileImportHelper.upload(file)
            .onEach { upload ->
                avatarUrlLiveData.value = upload.url
                avatarUploadState.postValue(
                    AvatarUploadState(success = true, isLoading = false)
                )
            }
            .catch { e ->
                avatarUploadState.postValue(
                    AvatarUploadState(
                        success = false,
                        isLoading = false,
                        error = e.toAppError()
                    )
                )
            }
            .launchIn(viewModelScope)
    }

    fun updateProfile(userId: Long, enabled: Boolean) {
        profileUpdateState.postValue(ProfileUpdateState(isLoading = true))
        updateProfileRepository.update(userId, enabled)
            .onEach { response ->
                profileUpdateState.postValue(ProfileUpdateState(isLoading = false, data = response))
                // The switch keeps the requested value only after the update flow emits.
                _userEnabled.value = enabled
            }
            .catch { e ->
                profileUpdateState.postValue(
                    ProfileUpdateState(
                        isLoading = false,
                        error = e.toAppError()
                    )
                )
                // The update failed, so show the previous value again
                _userEnabled.value = !enabled
            }
            .launchIn(viewModelScope)
    }

    /**
     * The current password is only checked for null, while the confirm and new fields must also
     * pass the validator; any null field gives false.
     */
    fun isPasswordValid(): Boolean =
        currentPasswordLiveData.value != null &&
        confirmPasswordLiveData.value != null &&
        newPasswordLiveData.value != null &&
        credentialValidator.isValid(confirmPasswordLiveData.value.toString()) &&
        credentialValidator.isValid(newPasswordLiveData.value.toString())

    fun isPasswordMatching():Boolean = if ( currentPasswordLiveData.value != null &&
        confirmPasswordLiveData.value != null &&
        newPasswordLiveData.value != null) {
        // The confirm field is passed as password and the new field as confirmPassword, and this
        // only runs when all three fields are non-null.
        credentialValidator.matches(
            password = confirmPasswordLiveData.value.toString(),
            confirmPassword = newPasswordLiveData.value.toString())
    } else { false }

    fun isPasswordChangeValid(): Boolean = if (
        currentPasswordLiveData.value != null &&
        confirmPasswordLiveData.value != null &&
        newPasswordLiveData.value != null) {
        // Receives all three fields in the order current, confirm, new, and gives false if any of
        // them is null.
        credentialValidator.matchesAll(
            currentPasswordLiveData.value.toString(),
            confirmPasswordLiveData.value.toString(),
            newPasswordLiveData.value.toString()
        )
    } else { false }

    fun isValidUrl(url: String): Boolean{
        return urlValidator.isValid(url)
    }

    fun enrollBiometric() {
        viewModelScope.launch {
            val androidId = getAndroidIdUseCase.get()
            // Enrollment finishes before loadSessions runs because both calls share this
            // coroutine.
            enrollBiometricUseCase.enroll(androidId)
            loadSessions()
        }
    }

    fun isHasChanges(): Boolean = hasChanges

    /**
     * Gives false before the first load (a null list), for an empty list, or when every id is
     * empty; gives true if at least one session has a non-empty id.
     */
    fun hasSessions(): Boolean = sessionListLiveData.value?.any { it.id.isNotEmpty() } ?: false

    fun getExternalAppUrl(externalApp: ExternalApp): String = externalAppResolver.resolve(externalApp)

    // The names SettingsFragment (lambda.SettingsViewModel) uses
    fun setNotificationsEnabled(enabled: Boolean) = setUserEnabled(enabled)
    /**
     * Each alias below forwards to a member above without changing it, so observers or callers of
     * either name share the same state.
     */
    fun notificationsEnabled() = userEnabled
    fun securityState() = avatarUploadState
    fun accountState() = deleteAccountState
    fun pushState() = profileUpdateState
    fun profileState() = userDataState
    fun uploadProfileImage(file: File) = uploadAvatar(file)
    fun updateNotifications(userId: Long, enabled: Boolean) = updateProfile(userId, enabled)
    fun getSocialUrl(app: ExternalApp) = getExternalAppUrl(app)
    /**
     * Runs deleteAccount, so it posts to deleteAccountState, the same object that accountState
     * returns.
     */
    fun logout() = deleteAccount()
}
