/*
 * Holds biometric-login state for the registration flow: each action runs a use case in
 * viewModelScope, and biometricEnabled exposes a private MutableLiveData. refreshBiometricEnabled
 * reloads that value from isBiometricEnableUseCase, while setBiometricEnabled overwrites it
 * directly. updateBiometricAuth never touches it, so callers refresh or set it afterwards.
 */
package com.daltaza.presentation.ui.access.completeregister.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import lambda.BiometricNoticeWasShownUseCase
import lambda.DisableBiometricAuthUseCase
import lambda.EnrollBiometricUseCase
import lambda.GetAndroidIdUseCase
import lambda.IsBiometricEnableUseCase

class EnableBiometricViewModel(
    private val biometricNoticeWasShownUseCase: BiometricNoticeWasShownUseCase,
    private val isBiometricEnableUseCase: IsBiometricEnableUseCase,
    private val enrollBiometricUseCase: EnrollBiometricUseCase,
    private val disableBiometricAuthUseCase: DisableBiometricAuthUseCase,
    private val getAndroidIdUseCase: GetAndroidIdUseCase

) : ViewModel() {

    /**
     * Starts at false, so observers see false before any refresh.
     */
    private val biometricEnabledState = MutableLiveData(false)
    val biometricEnabled: LiveData<Boolean> get() = biometricEnabledState

    fun setNoticeShown(isNoticeShown: Boolean = true) {
        viewModelScope.launch {
            biometricNoticeWasShownUseCase(isNoticeShown)
        }

    }

    fun updateBiometricAuth(enabled: Boolean) {
        viewModelScope.launch {
            // The ID is fetched first because both the enroll and the disable use cases take it.
            val androidId = getAndroidIdUseCase()
            if (enabled) enrollBiometricUseCase(androidId)
            else disableBiometricAuthUseCase(androidId)
        }
    }

    fun setBiometricEnabled(value: Boolean) {
        biometricEnabledState.setValue(value)
    }

    fun refreshBiometricEnabled() {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, which setValue requires.
            biometricEnabledState.setValue(isBiometricEnableUseCase())
        }
    }
}
