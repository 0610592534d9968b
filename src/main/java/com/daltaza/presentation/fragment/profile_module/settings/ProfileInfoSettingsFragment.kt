/*
 * Edits the signed-in user's profile settings. The fragment binds a fragment-scoped settings view
 * model to the layout and loads the profile for the user id from the hosting activity's intent.
 * Form edits to gender, enrollment, country and birthday are copied into that view model's live
 * values. Saving runs a fixed chain of field checks and only then asks the view model to save; its
 * update state then drives a loading dialog, a confirmation that pops back, or an API error
 * dialog. Countries arrive from the shared country list or from a bottom-sheet result, and both
 * paths go through applySelectedCountry.
 */
package com.daltaza.presentation.fragment.profile_module.settings

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.MaterialDatePicker
import com.daltaza.R
import com.daltaza.presentation.fragment.profile_module.viewmodel.ProfileViewModel
import lambda.ApiError
import lambda.ConfirmationDialog
import lambda.Country
import lambda.CountryDialog
import lambda.CountryViewModel
import lambda.ErrorCodeFormatter
import lambda.ErrorDialog
import lambda.FragmentProfileInfoSettingsBinding
import lambda.LoadingDialog
import lambda.MessageDialog
import lambda.ProfileSettingsViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

class ProfileInfoSettingsFragment : Fragment() {

    private var _binding: FragmentProfileInfoSettingsBinding? = null
    /**
     * Non-null accessor over _binding; it is only usable between onCreateView and onDestroyView,
     * which clears the backing field.
     */
    private val binding: FragmentProfileInfoSettingsBinding get() = _binding!!
    /**
     * The settings view model lives with this fragment, while the country and profile view models
     * are shared with the activity and outlive it.
     */
    private val settingsViewModel: ProfileSettingsViewModel by viewModels()
    private val countryViewModel: CountryViewModel by activityViewModels()
    private val profileViewModel: ProfileViewModel by activityViewModels()
    private var loadingDialog: LoadingDialog? = null
    /**
     * Set in onCreate from getLongExtra with a 0L default, so after onCreate it is never null and
     * a missing extra yields 0.
     */
    private var userId: Long? = null
    /**
     * Zero means no country picked yet; this value is handed to the country dialog as
     * "country_selected" and updated by applySelectedCountry.
     */
    private var selectedCountryId: Int = 0
    private var selectedFlagCode: String = ""

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userId = requireActivity().intent.getLongExtra("user_id", 0L)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentProfileInfoSettingsBinding.inflate(inflater, container, false)
        // Starts the shared country load early; loadCountries below observes its result once the
        // view exists.
        countryViewModel.loadCountries()

        binding.setViewModel(settingsViewModel)
        binding.setBrandColor(profileViewModel.profile())

        setupToolbar()
        setupListeners()
        setupGenderDropdown()
        createLoadingDialog()
        observeState()
        observeGender()
        // The profile result reaches the screen through profileEvent, which observeGender has
        // already subscribed to.
        userId?.let { settingsViewModel.loadProfile(it) }
        // Reads the view model's countryId at this point to choose which country to preselect.
        loadCountries()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun createLoadingDialog() {
        loadingDialog = LoadingDialog(requireActivity())
    }

    private fun showLoading() {
        loadingDialog?.show()
    }

    private fun dismissLoading() {
        // Dismisses only a dialog that is actually showing, so a success or error without a prior
        // loading state does nothing here.
        loadingDialog?.takeIf { it.isShowing() }?.dismiss()
    }

    private fun setupListeners() {
        with(binding) {
            // Guardar cambios en validación
            saveButton.setOnClickListener {
                validateAndSave()
            }
            countryCodeInput.setOnClickListener {
                showCountryDialog()
            }
            birthdayInput.setOnClickListener {
                showBirthdayPicker()
            }
            // Observa cambios en género
            atGender.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Pushes the full text on every change, including the setText calls made by
                    // observeGender, so genderText always matches the visible field.
                    settingsViewModel.genderText().value = s.toString()
                }
            })
            // Observa cambios en matrícula de empleado
            editEmployeeEnrollment.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Also fires when observeGender fills in an existing enrollment, writing the
                    // same value back into the view model.
                    settingsViewModel.employeeEnrollment().value = s.toString()
                }
            })
        }
    }

    private fun setupToolbar() {
        with(binding) {
            toolbar.backButton.setOnClickListener {
                findNavController().popBackStack()
            }
            toolbar.titleText.text = getString(R.string.settings)
        }
    }

    private fun setupGenderDropdown() {
        val genderList = resources.getStringArray(R.array.gender)
        val adapter = ArrayAdapter(
            requireContext(),
            R.layout.support_simple_spinner_dropdown_item,
            genderList
        )
        binding.atGender.setAdapter(adapter)

        // Maps by list position: 0 stores the woman label, 1 the man label, and any other
        // position, e.g. 2, the neutral label. The stored value is a string resource id, not the
        // displayed text.
        binding.atGender.setOnItemClickListener { _, _, position, _ ->
            val genderLabel = when (position) {
                0 -> R.string.woman
                1 -> R.string.man
                else -> R.string.neutral
            }

            settingsViewModel.genderLabel().value = genderLabel
        }
    }

    /**
     * Each emitted state is checked for loading, success and error independently; both success and
     * error close the loading dialog before showing their own dialog.
     */
    private fun observeState() {
        settingsViewModel
            .updateState()
            .observe(viewLifecycleOwner) { state ->
                if(state.isLoading()) showLoading()
                state.success()?.let {
                    dismissLoading()
                    showSavedChangesDialog()
                }
                state.error()?.let {
                    dismissLoading()
                    showApiError(it)
                }
            }
    }

    private fun observeGender() {
        settingsViewModel
            .profileEvent()
            .observe(viewLifecycleOwner) { gender ->
                gender.content()?.let {
                    // Profile code "F" maps to woman and "M" to man; any other value, including
                    // null, falls to neutral. setText is called with filtering off so the dropdown
                    // list is not filtered or opened.
                    when (it.gender()) {
                        "F" -> {
                            settingsViewModel.genderLabel().value = R.string.woman
                            binding.atGender.setText(getString(R.string.woman), false)
                        }

                        "M" -> {
                            settingsViewModel.genderLabel().value = R.string.man
                            binding.atGender.setText(getString(R.string.man), false)
                        }

                        else -> {
                            settingsViewModel.genderLabel().value = R.string.neutral
                            binding.atGender.setText(getString(R.string.neutral), false)
                        }
                    }

                    // An empty enrollment gets a placeholder hint and stays editable. A saved one
                    // is shown and the field is locked. A null value takes the locked branch too,
                    // because isEmpty() == true is false for null.
                    if (settingsViewModel.employeeEnrollment().value?.isEmpty() == true) {
                        binding.employeeEnrollmentLayout.hint = "000000"
                        settingsViewModel.setEnrollmentEditable(true)
                    } else {
                        binding.editEmployeeEnrollment.setText(settingsViewModel.employeeEnrollment().value)
                        binding.editEmployeeEnrollment.isEnabled = false
                        settingsViewModel.setEnrollmentEditable(false)
                    }
                }
            }
    }

    private fun showSavedChangesDialog() {
        val message = getString(R.string.saved_changes)

        // Not cancelable, so confirming is the only way out, and it returns to the previous
        // screen.
        ConfirmationDialog(requireContext(), message).apply {
            setCancelable(false)
            setOnConfirm {
                findNavController().popBackStack()
            }
            create().show()
        }
    }

    private fun validateEmailField(): Boolean {
        // Only checks presence; the email format is checked separately in validateAndSave.
        return settingsViewModel.email().value?.isNotEmpty() == true
    }

    private fun validateCountryCodeField(): Boolean {
        // Comparing with true treats a null result from isValidNumber as invalid.
        return settingsViewModel.isValidNumber(settingsViewModel.countryCode().value.orEmpty()) == true
    }
    //   region Validate
    private fun validateAndSave() {
        // Checks run in order: email present, email format, country code numeric, phone numeric,
        // then the view model's required fields. The first failure shows its own dialog and stops.
        // Only when all pass is saveProfile called, with userId or 0.
        if (validateEmailField()) {
            if (settingsViewModel.isValidEmail(settingsViewModel.email().value.orEmpty()) == true) {
                if (validateCountryCodeField()) {
                    if (validateCountryCodeField() &&
                        settingsViewModel.isValidNumber(settingsViewModel.phoneNumber().value.orEmpty()) == true
                    ) {
                        if (settingsViewModel.hasRequiredFields()) settingsViewModel.saveProfile(userId ?: 0L)
                        else showErrorDialog(
                            getString(R.string.empty_fields_title),
                            getString(R.string.empty_fields_message)
                        )
                    } else showErrorDialog(
                        getString(R.string.phone_number),
                        getString(R.string.phone_message)
                    )
                } else showErrorDialog(
                    getString(R.string.country_code),
                    getString(R.string.code_country_message)
                )
            } else showErrorDialog(
                getString(R.string.error_title_1011),
                getString(R.string.error_description_1011)
            )
        } else showErrorDialog(
            getString(R.string.email),
            getString(R.string.email_message)
        )
    }
    //   endregion

    //   region Helpers
    private fun showErrorDialog(title: String, message: String) {
        // Blocking message with a single OK button; it does not navigate.
        MessageDialog(requireContext(), title, message).apply {
            setCancelable(false)
            setPositiveButton(getString(R.string.general_ok))
            create().show()
        }
    }

    private fun showCountryDialog() {
        // Passes the current selection so the dialog can receive it under "country_selected".
        val bundle = Bundle()
        bundle.putInt("country_selected", selectedCountryId)
        val countryBottomSheetDialog = CountryDialog.newInstance(bundle)

        if(!countryBottomSheetDialog.isAdded) {
            countryBottomSheetDialog.show(
                parentFragmentManager,
                "country_dialog"
            )
        }

        // Registered on every open under the "country_dialog" key, which replaces any earlier
        // listener for that key. It is bound to the view lifecycle, so it stops when the view is
        // destroyed. A result without a "country" parcelable is ignored. An exception while
        // applying the country is printed, and the selection may be left partly applied.
        parentFragmentManager.setFragmentResultListener(
            "country_dialog",
            viewLifecycleOwner
        ) { _, bundle ->
            val country = bundle.getParcelable<Country>("country")
            country?.let {
                try {
                    applySelectedCountry(it)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun showBirthdayPicker() {
        val calendar = Calendar.getInstance()
        val constraintCalendar = Calendar.getInstance()
        val leapYearCalendar = GregorianCalendar()

        // Moves the default selection back 18 years: if today is a date in year Y, the picker
        // opens on the same date in year Y−18.
        calendar.add(Calendar.YEAR, -18)
        constraintCalendar.add(Calendar.YEAR, -18)
        // The limit becomes the last day of year Y−18. DAY_OF_YEAR is set after MONTH, so it
        // decides the date: 366 in a leap year and 365 otherwise, both landing on December 31. The
        // leap check uses year Y−18, not the current year.
        constraintCalendar.set(Calendar.MONTH, Calendar.DECEMBER)

        if (leapYearCalendar.isLeapYear(calendar.get(Calendar.YEAR))) {
            constraintCalendar.set(Calendar.DAY_OF_YEAR, 366)
        } else {
            constraintCalendar.set(Calendar.DAY_OF_YEAR, 365)
        }
        // Only dates up to the end of the year the user turns 18 can be selected
        val constraintsBuilder = CalendarConstraints.Builder()
            .setValidator(DateValidatorPointBackward.before(constraintCalendar.timeInMillis))
        val datePicker = MaterialDatePicker.Builder.datePicker()
            .setTitleText(getString(R.string.register_complete_profile_birthday_title_text))
            .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
            .setSelection(calendar.timeInMillis)
            .setCalendarConstraints(constraintsBuilder.build())
            .setTheme(R.style.ThemeOverlay_App_DatePicker)
            .build()
        // The positive-button listener is attached after show; it runs only when the user
        // confirms.
        datePicker.show(parentFragmentManager, "Calendar")
        datePicker.addOnPositiveButtonClickListener { selectionInMillis ->
            val date = Date(selectionInMillis)
            val sdfInput = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            val sdfDate = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            // The picker returns UTC midnight; formatting in UTC and reparsing in the default zone
            // gives the chosen calendar day's local midnight, shown again in the default zone.
            val inputDate = sdfDate.parse(sdfInput.format(date))

            if (inputDate != null) {
                // Formats the local-midnight date back to the same pattern, e.g. "05/03/2001", and
                // writes it into the birthday field.
                val dobValue = sdfDate.format(Date(inputDate.time))
                binding.birthdayInput.setText(dobValue)
            }
        }
    }

    private fun loadCountries() {
        // Prefers the view model's country id when it is nonzero; otherwise falls back to
        // selectedCountryId. A null view model value also passes the nonzero test and becomes 0 in
        // the bundle.
        val selectedCountry =
            if (settingsViewModel.countryId().value != 0) settingsViewModel.countryId().value else selectedCountryId
        val bundleCountry = Bundle()

        bundleCountry.putInt("country_selected", selectedCountry ?: 0)

        try {
            countryViewModel.countries()?.observe(viewLifecycleOwner) { countries ->
                val country = countries?.firstOrNull {
                    // Strips "+" and compares the number, so a phone code of "+52" matches a
                    // stored value of 52. A match on the country's own id works as well, and the
                    // first country to match either way wins.
                    val phoneCode = it.phoneCode()?.replace("+", "")?.toInt()
                    phoneCode == selectedCountry ||
                        it.id() == selectedCountry
                }
                // With no match, nothing is applied, and the field keeps whatever it showed
                // before.
                if(country != null) applySelectedCountry(country)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun applySelectedCountry(country: Country) {
        // Clears the icon tint so the flag drawable keeps its own colors.
        binding.countryCodeLayout.setStartIconTintList(null)
        binding.countryCodeLayout.setStartIconDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                resources.getIdentifier(
                    "flag_${country.isoCode()?.lowercase(Locale.getDefault()).orEmpty()}",
                    "drawable",
                    requireContext().packageName
                )
            )
        )
        // Keeps the fragment field and the view model's countryId in step; showCountryDialog reads
        // the former the next time it opens.
        selectedCountryId = country.id()
        settingsViewModel.countryId().value = selectedCountryId
        selectedFlagCode = country.isoCode()?.lowercase(Locale.getDefault()).toString()
        // Displays the phone code, e.g. "+52", as the country code the validators later check.
        binding.countryCodeInput.setText(country.phoneCode())
    }

    // region API ERRORS
    private fun showApiError(error: ApiError) {
        var dialog: Dialog? = null

        // A resource id of 0 means none, so the title or message is passed as null. When showCode
        // is set, a subtitle is built from the formatter prefix followed by the numeric code.
        val titleRes = error.titleRes()
        val messageRes = error.messageRes()
        val code = error.code().toString()
        val shouldPrefixCode = error.showCode()
        val title = if (titleRes == 0) null else getString(titleRes)
        val message = if (messageRes == 0) null else getString(messageRes)
        val subtitle = if (shouldPrefixCode) "${ErrorCodeFormatter.prefix()}$code" else null

        // Code "-2" builds no dialog at all; dialog stays null and the final show does nothing.
        if (code.trim() != "-2") {
            val context = requireContext()
            val unifiedDialog = ErrorDialog(
                context = context,
                title = title,
                message = message,
                subtitle = subtitle
            )

            // Codes in the dialog's exit list get a non-cancelable dialog whose button leaves the
            // screen. Every other code gets a plain OK button that only closes the dialog.
            if (code.isNotEmpty() && code.toInt() in unifiedDialog.exitErrorCodes()) {
                unifiedDialog.setCancelable(false)
                unifiedDialog.setExitButton(R.string.error_option_ok) {
                    findNavController().popBackStack()
                }
            } else {
                unifiedDialog.setPositiveButton(R.string.error_option_ok, onPositive = null)
            }

            dialog = unifiedDialog.create()
        }

        dialog?.show()
    }
    // endregion
}
