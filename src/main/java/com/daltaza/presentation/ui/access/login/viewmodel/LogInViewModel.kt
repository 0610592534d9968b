/*
 * Drives a password login screen: it checks the username as the user types, logs in inside a
 * coroutine and looks up a stored session that holds a biometric token. Results reach the screen
 * through LiveData. A session goes to loginResult, while a null session or any thrown error goes
 * to errorEvent. Biometric enrollment runs before the session is posted, so loginResult is only
 * set once enrollment has returned.
 */
package com.daltaza.presentation.ui.access.login.viewmodel

import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import lambda.AppError
import lambda.BaseViewModel
import lambda.EnrollBiometricUseCase
import lambda.GetAndroidIdUseCase
import lambda.GetFirstSessionWithBiometricTokenUseCase
import lambda.IsBiometricActiveUseCase
import lambda.LoginUseCase
import lambda.PostableLiveData
import lambda.Session
import lambda.SingleLiveEvent

/**
 * Every use case passed in has a default, so the class can be built with no arguments;
 * LoginUseCase is always created inside.
 */
class LogInViewModel(
    private val getFirstSessionWithBiometricTokenUseCase: GetFirstSessionWithBiometricTokenUseCase = GetFirstSessionWithBiometricTokenUseCase(),
    private val isBiometricActive: IsBiometricActiveUseCase = IsBiometricActiveUseCase(),
    private val enrollBiometricUseCase: EnrollBiometricUseCase = EnrollBiometricUseCase(),
    private val getAndroidIdUseCase: GetAndroidIdUseCase = GetAndroidIdUseCase()
): BaseViewModel() {

    private val loginUseCase = LoginUseCase()
    val loginResult = PostableLiveData<Session?>()
    val errorEvent = SingleLiveEvent<Throwable>()
    val usernameValidation = PostableLiveData<String?>()
    private val biometricSessionLiveData = PostableLiveData<Session?>()

    /**
     * Read-only view of the private holder, so only this class can post sessions.
     */
    val biometricSession: LiveData<Session?>
        get() = biometricSessionLiveData

    val inputWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        // Only this callback acts; the other two must exist for TextWatcher and do nothing.
        override fun afterTextChanged(s: Editable) {
            // Validates the whole current text after every change, deletions included, and posts
            // whatever validate returns.
            usernameValidation.postValue(loginUseCase.validate(s.toString()))
        }
    }

    fun login(user: String, password: String) {
        viewModelScope.launch {
            try {
                // A null session is posted as an error, so the screen stops waiting and says so.
                loginUseCase.invoke(user, password)?.let {
                    // Enrolls this device for biometric login when biometrics are active
                    if (isBiometricActive())
                        // If enrollment throws, the catch below posts the error and loginResult is
                        // never set, even though the login worked.
                        enrollBiometricUseCase.invoke(getAndroidIdUseCase.invoke())
                    loginResult.postValue(it)
                } ?: errorEvent.postValue(AppError.General(AppError.UNKNOWN, "LogInViewModel: no session", null))
            } catch (e: Throwable) {
                // Failures from login, the biometric check or enrollment all end here as one error
                // event.
                errorEvent.postValue(e)
            }
        }
    }

    fun loadBiometricSession() {
        viewModelScope.launch {
            // Posts the use case's result, null included; this launch has no catch, so its errors
            // never reach errorEvent.
            biometricSessionLiveData.postValue(getFirstSessionWithBiometricTokenUseCase.invoke())
        }
    }
}
