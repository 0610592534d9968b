/*
 * Holds the return-to-HG password screen's views and wires them to a ReturnToHGViewModel. The
 * constructor finds the header toolbar, the password field and both buttons once. setViewModel
 * then pushes each edit of the password into the view model's password value. setLifecycleOwner
 * makes the submit button's enabled state follow the view model's submit-enabled value.
 * setViewModel must run before setLifecycleOwner, because the observer is added only when a view
 * model is already set. The brand colour is only stored and returned.
 */
package lambda;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;

/** Binding of fragment_return_to_hg; the view model gets the typed password and enables the submit button. */
public final class FragmentReturnToHgBinding implements ViewBinding {
  private final View root;
  public final ExperienceToolbarBinding header;
  public final EditText editPassword;
  public final Button submitButton;
  public final Button continueButton;
  private ReturnToHGViewModel viewModel;
  private LifecycleOwner lifecycleOwner;
  private String brandColor;

  private FragmentReturnToHgBinding(View root) {
    this.root = root;
    header = ExperienceToolbarBinding.bind(root.findViewById(R.id.header));
    editPassword = root.findViewById(R.id.edit_password);
    submitButton = root.findViewById(R.id.submit_button);
    continueButton = root.findViewById(R.id.continue_button);
  }

  @Override public View getRoot() { return root; }

  public void setViewModel(ReturnToHGViewModel vm) {
    viewModel = vm;
    // Each call adds another watcher, so after a second call every edit is written to both the old
    // and the new view model.
    editPassword.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
      // The whole current text is copied after every edit, deletions included.
      @Override public void afterTextChanged(Editable s) { vm.getPassword().setValue(s.toString()); }
    });
  }

  public ReturnToHGViewModel getViewModel() { return viewModel; }

  public void setLifecycleOwner(LifecycleOwner owner) {
    lifecycleOwner = owner;
    if (viewModel != null) viewModel.getSubmitEnabled().observe(owner, submitButton::setEnabled);
  }

  public LifecycleOwner getLifecycleOwner() { return lifecycleOwner; }
  public void setBrandColor(String value) { brandColor = value; }
  public String getBrandColor() { return brandColor; }

  public static FragmentReturnToHgBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
    // The row is inflated unattached and added by hand only when attach is true, so parent may be
    // null only when attach is false.
    View root = inflater.inflate(R.layout.fragment_return_to_hg, parent, false);
    if (attach) parent.addView(root);
    return new FragmentReturnToHgBinding(root);
  }
}
