/*
 * Binds fragment_change_password_settings, pairing field names so either version of the screen's
 * code finds the same toolbar, link and save button. setViewModel ties the three password fields
 * to the view model through the shared twoWay helper of FragmentProfileInfoSettingsBinding, and it
 * makes the save button follow getButtonEnabled. Its observers use observeForever, so no lifecycle
 * owner is needed, and the owner and brand colour are only stored.
 */
package lambda;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;

/**
 * The settings' change of password, under the names of both versions of the screen. With a view model the three
 * fields follow its LiveData both ways, and the save button its enabled state.
 */
public final class FragmentChangePasswordSettingsBinding implements ViewBinding {
  private final View root;
  public final ProfileToolbarBinding header, toolbar;
  public final TextView requestCodeLink, textForgotPassword;
  public final EditText editActualPassword, editNewPassword, editConfirmPassword;
  public final View saveButton, btnSave;
  private ChangePasswordViewModel viewModel;
  private LifecycleOwner lifecycleOwner;
  private String brandColor;

  private FragmentChangePasswordSettingsBinding(View root) {
    this.root = root;
    // The header view is handed to ProfileToolbarBinding.bind, and header and toolbar hold that
    // one result.
    header = toolbar = ProfileToolbarBinding.bind(root.findViewById(R.id.header));
    requestCodeLink = textForgotPassword = root.findViewById(R.id.requestCodeLink);
    editActualPassword = root.findViewById(R.id.editActualPassword);
    editNewPassword = root.findViewById(R.id.editNewPassword);
    editConfirmPassword = root.findViewById(R.id.editConfirmPassword);
    saveButton = btnSave = root.findViewById(R.id.saveButton);
  }

  @Override public View getRoot() { return root; }

  public static FragmentChangePasswordSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
    View root = inflater.inflate(R.layout.fragment_change_password_settings, parent, false);
    if (attach) parent.addView(root);
    return new FragmentChangePasswordSettingsBinding(root);
  }

  /**
   * Each call registers another observer and text watcher for each field, on top of any from an
   * earlier call.
   */
  public void setViewModel(ChangePasswordViewModel vm) {
    viewModel = vm;
    FragmentProfileInfoSettingsBinding.twoWay(editActualPassword, vm.getCurrentPassword());
    FragmentProfileInfoSettingsBinding.twoWay(editNewPassword, vm.getNewPassword());
    FragmentProfileInfoSettingsBinding.twoWay(editConfirmPassword, vm.getConfirmPassword());
    // Only an explicit false disables the button; true or a null value both leave it enabled.
    vm.getButtonEnabled().observeForever(on -> saveButton.setEnabled(on == null || on));
  }
  public ChangePasswordViewModel getViewModel() { return viewModel; }
  public void setLifecycleOwner(LifecycleOwner owner) { lifecycleOwner = owner; }
  public LifecycleOwner getLifecycleOwner() { return lifecycleOwner; }
  public void setBrandColor(String color) { brandColor = color; }
  public String getBrandColor() { return brandColor; }
}
