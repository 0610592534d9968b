package com.daltaza.presentation.ui.access.completeregister.viewmodel

import androidx.lifecycle.q
import lambda.BiometricNoticeWasShownUseCase
import lambda.DisableBiometricAuthUseCase
import lambda.EnrollBiometricUseCase
import lambda.GetAndroidIdUseCase
import lambda.IsBiometricEnableUseCase
import lambda.du
import lambda.k17
import lambda.p17
import lambda.q54

class EnableBiometricViewModel(
    private val biometricNoticeWasShownUseCase: BiometricNoticeWasShownUseCase,
    private val isBiometricEnableUseCase: IsBiometricEnableUseCase,
    private val enrollBiometricUseCase: EnrollBiometricUseCase,
    private val disableBiometricAuthUseCase: DisableBiometricAuthUseCase,
    private val getAndroidIdUseCase: GetAndroidIdUseCase

) : k17() {

    private val biometricEnabledState = q54(false)
    /**
     * Exposed read-only; only this class writes the state, via setBiometricEnabled or
     * refreshBiometricEnabled.
     */
    val biometricEnabled: q<Boolean> get() = biometricEnabledState

    fun setNoticeShown(isNoticeShown: Boolean = true) {
        du.d(p17.a(this)) {
            biometricNoticeWasShownUseCase(isNoticeShown)
        }

    }

    fun updateBiometricAuth(enabled: Boolean) {
        du.d(p17.a(this)) {
            // The Android ID is read before choosing a branch, so enrol and disable act on the
            // same device key.
            val androidId = getAndroidIdUseCase()
            if (enabled) enrollBiometricUseCase(androidId)
            else disableBiometricAuthUseCase(androidId)
        }
    }

    fun setBiometricEnabled(value: Boolean) {
        // Sets the state directly without touching enrolment; call updateBiometricAuth to change
        // the stored setting.
        biometricEnabledState.n(value)
    }

    fun refreshBiometricEnabled() {
        du.d(p17.a(this)) {
            // Reloads the stored setting asynchronously, so observers see the initial false until
            // the lookup finishes.
            biometricEnabledState.n(isBiometricEnableUseCase())
        }
    }
}
