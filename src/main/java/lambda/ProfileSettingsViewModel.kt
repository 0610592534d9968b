/*
 * Backs the profile info form. loadProfile fetches the profile, copies its fields into the form's
 * LiveData and hands the whole profile on once through profileEvent. saveProfile copies the edited
 * fields over that fetched profile and sends it. Both report failures through updateState, which a
 * save first sets to loading. CountryViewModel fills the phone-code picker's country list.
 */
package lambda

import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.daltaza.R
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.launch

typealias ApiError = ErrorInfo

/** The save's progress: loading, then the saved profile or the error. */
class ProfileUpdateResult(private val loading: Boolean, private val saved: UserProfile?, private val failure: ApiError?) {
    fun isLoading() = loading
    fun success() = saved
    fun error() = failure
}

/** A loaded profile, handed over once. */
class LoadedProfile(private val profile: UserProfile) {
    private var taken = false
    /**
     * Returns the profile on the first call and null on every later one, so an observer that
     * LiveData re-delivers the same event to does not apply it twice.
     */
    fun content(): UserProfile? = profile.takeUnless { taken }.also { taken = true }
}

/** The profile info form: loads the signed-in user's profile, checks the fields and saves them. */
class ProfileSettingsViewModel : ViewModel() {
    val firstName = MutableLiveData("")
    val lastName = MutableLiveData("")
    val birthday = MutableLiveData("")
    private val email = MutableLiveData("")
    private val countryCode = MutableLiveData("")
    private val phoneNumber = MutableLiveData("")
    private val genderText = MutableLiveData("")
    /**
     * A string resource id for the chosen gender, with 0 meaning none; GENDERS turns it into the
     * code the server gets.
     */
    private val genderLabel = MutableLiveData(0)
    private val employeeEnrollment = MutableLiveData("")
    private val countryId = MutableLiveData(0)
    private val enrollmentEditable = MutableLiveData(true)
    private val updateState = MutableLiveData<ProfileUpdateResult>()
    private val profileEvent = MutableLiveData<LoadedProfile>()
    /**
     * The profile last fetched. saveProfile copies the form over it, so fields the form doesn't
     * edit go back as they were fetched.
     */
    private var profile = UserProfile()

    fun email() = email
    fun countryCode() = countryCode
    fun phoneNumber() = phoneNumber
    fun genderText() = genderText
    fun genderLabel() = genderLabel
    fun employeeEnrollment() = employeeEnrollment
    fun countryId() = countryId
    fun enrollmentEditable(): LiveData<Boolean> = enrollmentEditable
    fun updateState(): LiveData<ProfileUpdateResult> = updateState
    fun profileEvent(): LiveData<LoadedProfile> = profileEvent

    fun setEnrollmentEditable(editable: Boolean) {
        enrollmentEditable.value = editable
    }

    /**
     * Gives null for an empty value rather than false; otherwise the platform's e-mail pattern
     * decides.
     */
    fun isValidEmail(value: String): Boolean? = value.takeIf { it.isNotEmpty() }?.let { Patterns.EMAIL_ADDRESS.matcher(it).matches() }

    /** A phone number or country code: digits, with a leading "+" allowed. */
    fun isValidNumber(value: String): Boolean? = value.takeIf { it.isNotEmpty() }?.matches(Regex("\\+?\\d+"))

    /**
     * True only when first name, last name and birthday are non-blank and a gender is picked;
     * e-mail and phone are not checked here.
     */
    fun hasRequiredFields() = listOf(firstName, lastName, birthday).all { !it.value.isNullOrBlank() } && genderLabel.value != 0

    fun loadProfile(userId: Long) = viewModelScope.launch {
        try {
            profile = callBackend { loadProfile() }
            firstName.value = profile.name.orEmpty()
            lastName.value = profile.lastName.orEmpty()
            email.value = profile.email.orEmpty()
            phoneNumber.value = profile.phone.orEmpty()
            countryId.value = profile.countryId ?: 0
            countryCode.value = profile.phoneCode.orEmpty()
            // The server's yyyy-MM-dd becomes dd/MM/yyyy for the form, e.g. 1990-04-23 →
            // 23/04/1990. A date that does not parse throws and ends in the catch below.
            birthday.value = profile.birthDate?.let { SHOWN.format(SENT.parse(it)!!) }.orEmpty()
            employeeEnrollment.value = profile.nui.orEmpty()
            profileEvent.value = LoadedProfile(profile)
        } catch (e: Exception) {
            updateState.value = ProfileUpdateResult(false, null, e.toAppError())
        }
    }

    fun saveProfile(userId: Long) = viewModelScope.launch {
        // Loading is posted first, and the try below replaces it with the saved profile or the
        // error.
        updateState.value = ProfileUpdateResult(true, null, null)
        updateState.value = try {
            // The birthday goes back the other way, e.g. 23/04/1990 → 1990-04-23. An empty or
            // malformed birthday makes SHOWN.parse throw, which becomes an error result.
            val saved = callBackend {
                saveProfile(profile.copy(
                    id = userId, name = firstName.value, lastName = lastName.value, email = email.value,
                    phone = phoneNumber.value, countryId = countryId.value, gender = GENDERS[genderLabel.value],
                    birthDate = SENT.format(SHOWN.parse(birthday.value.orEmpty())!!), nui = employeeEnrollment.value
                ))
            }
            ProfileUpdateResult(false, saved, null)
        } catch (e: Exception) {
            ProfileUpdateResult(false, null, e.toAppError())
        }
    }

    private companion object {
        val SHOWN = SimpleDateFormat("dd/MM/yyyy", Locale.US)
        val SENT = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val GENDERS = mapOf(R.string.woman to "F", R.string.man to "M", R.string.neutral to "O")
    }
}

/** The countries of the phone-code picker, loaded once per activity. */
class CountryViewModel : ViewModel() {
    private val countries = MutableLiveData<List<Country>?>()

    fun countries(): LiveData<List<Country>?>? = countries

    fun loadCountries() {
        // Fetches only while nothing is loaded. A failure stores an empty list, which is not null,
        // so later calls on this view model don't retry.
        if (countries.value == null) viewModelScope.launch {
            countries.value = try { callBackend { countries() } } catch (e: Exception) { emptyList() }
        }
    }
}
