/*
 * Backs a sign-in screen: it loads experiences into loginState, runs password or biometric-token
 * login, and keeps the screen title, the password field and a biometric toggle. Both login paths
 * share loginBiometricState, posting a loading state first and then one success or failure state
 * from a coroutine in viewModelScope. Password login also enrols the device for biometrics when
 * they are enabled.
 */
package com.daltaza.presentation.ui.experience.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import lambda.BiometricLoginUseCase
import lambda.EnrollBiometricUseCase
import lambda.ExperienceIdService
import lambda.GetAndroidIdUseCase
import lambda.GetBiometricTokenUseCase
import lambda.IdProvider
import lambda.IsBiometricEnableUseCase
import lambda.LoginBiometricState
import lambda.LoginState
import lambda.LoginUseCase
import lambda.SingleLiveEvent
import lambda.TitleService
import lambda.toUserMessage

class ReturnToHGViewModel(
    private val biometricLoginUseCase: BiometricLoginUseCase,
    private val getBiometricTokenUseCase: GetBiometricTokenUseCase,
    private val getAndroidIdUseCase: GetAndroidIdUseCase,
    private val isBiometricActive: IsBiometricEnableUseCase,
    private val enrollBiometricUseCase: EnrollBiometricUseCase,
) : ViewModel() {

    private val loginUseCase = LoginUseCase()

    private val repository = ExperienceIdService()
    private val idProvider = IdProvider()
    private val titleProvider = TitleService()

    // Use case response livedata
    val loginState = SingleLiveEvent<LoginState>()
    /**
     * Written by both login and loginWithBiometricToken, so observers cannot tell from the state
     * alone which path produced it.
     */
    val loginBiometricState = SingleLiveEvent<LoginBiometricState>()
    /**
     * Starts false and changes only through setBiometricState.
     */
    private val _biometricState = MutableLiveData(false)
    val biometricState: LiveData<Boolean> get() = _biometricState

    // Ui livedata
    var title: String = ""
        private set

    val password = MutableLiveData("")

    /**
     * Each call starts another collection that runs until viewModelScope is cleared, so loginState
     * gets one value per emitted experience, or one error message if the flow throws.
     */
    fun loadExperience(id: Long) {
        repository.observeExperience(id)
            .onEach { loginState.value = LoginState(isLoading = false, experience = it) }
            .catch {
                loginState.value =
                    LoginState(isLoading = false, error = it.toUserMessage())
            }
            .launchIn(viewModelScope)
    }

    fun loginWithBiometricToken() {
        viewModelScope.launch {
            try {
                loginBiometricState.value = LoginBiometricState(isLoading = true)
                // The token and the Android id are fetched before the login call, and a throw from
                // any of the three steps lands in the catch below.
                val token = getBiometricTokenUseCase.getToken()
                val id = getAndroidIdUseCase.getAndroidId()
                val auth = biometricLoginUseCase.login(token, id)
                loginBiometricState.value =
                    LoginBiometricState(isSuccess = true, isLoading = false, authentication = auth)
            } catch (e: Throwable) {
                // The failure state carries the raw Throwable, not a message from toUserMessage.
                loginBiometricState.value =
                    LoginBiometricState(
                        isSuccess = false,
                        error = e,
                    )
            }
        }
    }

    fun refreshTitle() {
        title = titleProvider.getTitle()
    }

    fun login(user: String, password: String) {
        viewModelScope.launch {
            try {
                loginBiometricState.value = LoginBiometricState(isLoading = true)
                // Enrolment runs only after a successful login, and an exception from enrolment
                // also reaches the catch, so the whole login is reported as failed.
                val authentication = loginUseCase.login(user, password)
                // Enrol this device for biometric login when biometrics are active
                if (isBiometricActive.isEnabled()) enrollBiometricUseCase.enroll(
                    getAndroidIdUseCase.getAndroidId()
                )
                loginBiometricState.value =
                    LoginBiometricState(isSuccess = true, isLoading = false, authentication = authentication)
            } catch (e: Throwable) {
                loginBiometricState.value = LoginBiometricState(isSuccess = false, error = e)
            }
        }
    }

    fun setBiometricState(isChecked: Boolean) {
        _biometricState.value = isChecked
    }

    fun hasPasswordEntered(): Boolean {
        // A null value and "" both count as no password entered.
        return !password.value.isNullOrEmpty()
    }
}
