/*
 * Drives a registration form whose watchers and spinner listener update the view model's flags and
 * password fields, so that each change either recomputes whether submit is enabled or publishes a
 * password-pair check through LiveData. register and uploadPhoto run in viewModelScope and fail
 * fast when NetworkState reports no connection. They publish repository results to LiveData and
 * send any thrown error, converted by toAppError, through the single-shot errorEvent. The screen
 * must attach each watcher and listener to its view, because nothing else writes the flags.
 */
package com.daltaza.presentation.ui.access.completeregister.viewmodel

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.launch
import lambda.AppError
import lambda.ErrorInfo
import lambda.NetworkState
import lambda.RegisterRepository
import lambda.RegisterResponse
import lambda.RegisterSession
import lambda.SingleLiveEvent
import lambda.toAppError

class CompleteRegisterViewModel : ViewModel() {

    private val repository = RegisterRepository()

    /**
     * These four flags are written only by the callbacks below and combined by validateSubmit;
     * since submitEnabled is created without a value, observers see nothing until the first
     * callback fires.
     */
    var isEmailFilled = false
    var isPasswordFilled = false
    var isPasswordValid = false
    var isGenderSelected = false

    val registerResult = MutableLiveData<RegisterResponse?>()

    val uploadResult = MutableLiveData<Any?>()

    val submitEnabled = MutableLiveData<Boolean>()

    val genderState = MutableLiveData<String>()

    /**
     * register and uploadPhoto share this event, so an observer cannot tell from it which call
     * failed.
     */
    val errorEvent = SingleLiveEvent<ErrorInfo>()

    val checkResult = MutableLiveData<Any?>()

    /**
     * These hold the latest text of each password field, so each watcher below can compare its own
     * new text with the other field's last value.
     */
    var password = ""
    var confirmPassword = ""

    val emailWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            isEmailFilled = s.isNotEmpty()
            validateSubmit()
        }
    }

    val passwordFilledWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            isPasswordFilled = s.isNotEmpty()
            validateSubmit()
        }
    }

    /**
     * isPasswordFilled only tracks emptiness; this flag holds repository.isValidInput's verdict on
     * the whole text, and both must be true for submit.
     */
    val passwordValidationWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            isPasswordValid = repository.isValidInput(s.toString())
            validateSubmit()
        }
    }

    val genderListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // Spinner position to gender code; position 0 is the placeholder
            when (position) {
                0 -> genderState.setValue("0")
                1 -> genderState.setValue("F")
                2 -> genderState.setValue("M")
                3 -> genderState.setValue("O")
                else -> genderState.setValue("0")
            }
            // Position 0 leaves this false, so submit stays disabled until a real choice is made
            // even though genderState is set.
            isGenderSelected = position > 0
            validateSubmit()
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    val passwordWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        // Runs on every keystroke in onTextChanged and stores the text before checking, e.g.
        // typing "ab" while the confirmation holds "a" publishes checkPasswords("ab", "a").
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            this@CompleteRegisterViewModel.password = s.toString()
            checkResult.setValue(repository.checkPasswords(this@CompleteRegisterViewModel.password, confirmPassword))
        }
    }

    val confirmPasswordWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            this@CompleteRegisterViewModel.confirmPassword = s.toString()
            checkResult.setValue(repository.checkPasswords(password, this@CompleteRegisterViewModel.confirmPassword))
        }
    }

    private fun validateSubmit() {
        // Submit needs all four flags true; setValue requires the main thread, which is where
        // these view callbacks run.
        submitEnabled.setValue(isEmailFilled && isPasswordFilled && isPasswordValid && isGenderSelected)
    }

    fun isValidField(field: String): Boolean {
        return repository.isValidField(field)
    }

    fun isValidPassword(password: String): Boolean {
        return repository.isValidPassword(password)
    }

    fun doPasswordsMatch(password: String, confirmPassword: String): Boolean {
        return repository.doPasswordsMatch(password, confirmPassword)
    }

    fun register(
        email: String,
        phone: String,
        password: String,
        name: String,
        lastName: String,
        birthDate: String,
        gender: String,
        imageAvatar: Int?
    ) {
        viewModelScope.launch {
            try {
                // Throwing here sends the no-connection case through the same catch as repository
                // failures, reaching errorEvent as code 2001.
                if (!NetworkState.isConnected()) throw AppError.Coded(2001, "No connection", null)
                // If RegisterSession.registerToken() returns null, run is skipped, the repository
                // is not called and registerResult is set to null; otherwise the token goes in as
                // the ninth argument beside RegisterSession.nui().
                registerResult.setValue(
                    RegisterSession.registerToken()?.run {
                        repository.register(
                            email,
                            phone,
                            password,
                            name,
                            lastName,
                            birthDate,
                            gender,
                            RegisterSession.nui(),
                            this,
                            imageAvatar
                        )
                    }
                )
            } catch (error: Throwable) {
                // On any failure registerResult keeps its previous value and only errorEvent
                // fires.
                errorEvent.setValue(error.toAppError())
            }
        }
    }

    fun uploadPhoto(file: File) {
        viewModelScope.launch {
            try {
                if (!NetworkState.isConnected()) throw AppError.Coded(2001, "No connection", null)
                // Whatever repository.uploadPhoto returns is published as is; on failure
                // uploadResult is left unchanged.
                uploadResult.setValue(repository.uploadPhoto(file))
            } catch (error: Throwable) {
                errorEvent.setValue(error.toAppError())
            }
        }
    }

    // The profile-picture screen's names for the photo upload (CompleteRegisterSetProfilePictureViewModel)
    fun uploadProfilePicture(file: File) = uploadPhoto(file)

    /**
     * The cast changes only the static type; observers receive the values set by uploadPhoto.
     */
    @Suppress("UNCHECKED_CAST")
    fun uploadResult() = uploadResult as LiveData<Boolean>

    /**
     * Returns the event itself, not a read-only view, so callers can also post to it.
     */
    fun errors() = errorEvent
}
