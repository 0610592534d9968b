/*
 * Binds the profile info form. Through setViewModel it links six text fields to the view model's
 * MutableLiveData with twoWay and makes the enrollment field's enabled state follow
 * enrollmentEditable. twoWay is also used by the change-password settings binding. The gender
 * field, the two input layouts and the save button are only exposed, and the brand colour is
 * stored but changes no view.
 */
package lambda;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import androidx.lifecycle.MutableLiveData;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;
import com.google.android.material.textfield.TextInputLayout;

/** The profile info form; with a view model each field and its LiveData follow each other (two-way). */
public final class FragmentProfileInfoSettingsBinding implements ViewBinding {
  private final View root;
  public final ProfileToolbarBinding toolbar;
  public final View saveButton;
  public final EditText firstNameInput, lastNameInput, emailInput, countryCodeInput, phoneInput, birthdayInput, editEmployeeEnrollment;
  public final AutoCompleteTextView atGender;
  public final TextInputLayout countryCodeLayout, employeeEnrollmentLayout;
  private ProfileSettingsViewModel viewModel;
  private String brandColor;

  private FragmentProfileInfoSettingsBinding(View root) {
    this.root = root;
    toolbar = ProfileToolbarBinding.bind(root.findViewById(R.id.toolbar));
    saveButton = root.findViewById(R.id.saveButton);
    firstNameInput = root.findViewById(R.id.firstNameInput);
    lastNameInput = root.findViewById(R.id.lastNameInput);
    emailInput = root.findViewById(R.id.emailInput);
    countryCodeInput = root.findViewById(R.id.countryCodeInput);
    phoneInput = root.findViewById(R.id.phoneInput);
    birthdayInput = root.findViewById(R.id.birthdayInput);
    editEmployeeEnrollment = root.findViewById(R.id.editEmployeeEnrollment);
    atGender = root.findViewById(R.id.atGender);
    countryCodeLayout = root.findViewById(R.id.countryCodeLayout);
    employeeEnrollmentLayout = root.findViewById(R.id.employeeEnrollmentLayout);
  }

  @Override public View getRoot() { return root; }

  public static FragmentProfileInfoSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
    View root = inflater.inflate(R.layout.fragment_profile_info_settings, parent, false);
    if (attach) parent.addView(root);
    return new FragmentProfileInfoSettingsBinding(root);
  }

  public void setBrandColor(String brandColor) { this.brandColor = brandColor; }
  public String getBrandColor() { return brandColor; }
  public ProfileSettingsViewModel getViewModel() { return viewModel; }

  public void setViewModel(ProfileSettingsViewModel vm) {
    viewModel = vm;
    twoWay(firstNameInput, vm.getFirstName());
    twoWay(lastNameInput, vm.getLastName());
    twoWay(emailInput, vm.email());
    twoWay(countryCodeInput, vm.countryCode());
    twoWay(phoneInput, vm.phoneNumber());
    twoWay(birthdayInput, vm.getBirthday());
    // The enrollment field turns on and off with each value of enrollmentEditable, and like the
    // texts this needs no lifecycle owner.
    vm.enrollmentEditable().observeForever(editEmployeeEnrollment::setEnabled);
  }

  /** The field shows the LiveData's value, and typing sets it (the form lives as long as its view model). */
  static void twoWay(EditText field, MutableLiveData<String> data) {
    // The equality check breaks the loop between the two directions. Typing "Ana" sets the
    // LiveData to "Ana", the observer finds the field already holds "Ana" and skips setText, so
    // the watcher is not fired again. A null value leaves the field's text unchanged.
    data.observeForever(value -> {
      if (value != null && !value.equals(field.getText().toString())) field.setText(value);
    });
    // The watcher is added after the observer, so the observer's first delivery of an existing
    // value fills the field without being written back into the LiveData.
    field.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
      // Every edit ends here, including a setText from the observer, and replaces the LiveData
      // value with the whole current text.
      @Override public void afterTextChanged(Editable s) { data.setValue(s.toString()); }
    });
  }
}
