/*
 * Backs a biometric login screen with two ways in: a stored biometric token paired with the
 * device's Android id, or a user name and password. It can also load the saved sessions and the
 * first session that holds a biometric token. Each action launches in viewModelScope and posts to
 * LiveData, and both login paths share loginResult and errorEvent. sessions and biometricToken
 * start at null and stay null until their load finishes.
 */
package com.daltaza.presentation.ui.access.login.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import lambda.BaseViewModel
import lambda.BiometricLoginUseCase
import lambda.EnrollBiometricUseCase
import lambda.GetAndroidIdUseCase
import lambda.GetFirstSessionWithBiometricTokenUseCase
import lambda.GetSessionsListUseCase
import lambda.IsBiometricActiveUseCase
import lambda.LoginUseCase
import lambda.PostableLiveData
import lambda.Session
import lambda.SingleLiveEvent

/**
 * Every use case must be supplied by the caller except LoginUseCase, which is built inside.
 */
class BiometricLoginViewModel(
    private val getSessionsListUseCase: GetSessionsListUseCase,
    private val getAndroidIdUseCase: GetAndroidIdUseCase,
    private val biometricLoginUseCase: BiometricLoginUseCase,
    private val getFirstSessionWithBiometricTokenUseCase: GetFirstSessionWithBiometricTokenUseCase,
    private val isBiometricActive: IsBiometricActiveUseCase,
    private val enrollBiometricUseCase: EnrollBiometricUseCase
): BaseViewModel() {
    private val loginUseCase = LoginUseCase()

    val loginResult = PostableLiveData<Session?>()
    val errorEvent = SingleLiveEvent<Throwable>()
    /**
     * Null here means either not loaded yet or cleared by clearSessions.
     */
    private val sessionsLiveData = PostableLiveData<List<Session>?>(null)
    private val biometricTokenLiveData = PostableLiveData<Session?>(null)

    val biometricToken: LiveData<Session?>
        get() = biometricTokenLiveData

    val sessions: LiveData<List<Session>?>
        get() = sessionsLiveData

    fun loginWithBiometricToken(token: String) {
        viewModelScope.launch {
            try {
                // Whatever the token login returns is posted, null included; nothing turns null
                // into an error.
                loginResult.postValue(
                    biometricLoginUseCase.invoke(
                        token,
                        getAndroidIdUseCase.invoke()
                    )
                )
            } catch (e: Throwable) {
                errorEvent.postValue(e)
            }
        }
    }

    /**
     * Resets only the session list, while biometricToken keeps its value.
     */
    fun clearSessions() {
        sessionsLiveData.postValue(null)
    }

    fun login(user: String, password: String) {
        viewModelScope.launch {
            try {
                val session = loginUseCase.invoke(user, password)
                // Enrolls this device for biometric login when biometrics are active
                if (session != null && isBiometricActive())
                    // If enrollment throws, the catch posts the error and the session is not
                    // posted.
                    enrollBiometricUseCase.invoke(getAndroidIdUseCase.invoke())
                loginResult.postValue(session)
            } catch (e: Throwable) {
                errorEvent.postValue(e)
            }
        }
    }

    fun loadBiometricToken() {
        viewModelScope.launch {
            // There is no catch here or in loadSessions, so their failures never reach errorEvent.
            biometricTokenLiveData.postValue(getFirstSessionWithBiometricTokenUseCase.invoke())
        }
    }

    fun loadSessions() {
        viewModelScope.launch {
            sessionsLiveData.postValue(getSessionsListUseCase.invoke())
        }
    }
}
