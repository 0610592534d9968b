/*
 * Binds the views of fragment_change_password and exposes each one under two field names, so code
 * written against either naming reaches the same view. The header is wrapped from the header
 * container view. The view-model, lifecycle-owner and colour setters only store their arguments or
 * drop them.
 */
package lambda;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;

/** Layout fragment_change_password under the field names of both ChangePasswordFragments. */
public final class FragmentChangePasswordBinding implements ViewBinding {
  private final View root;
  public final Button btnContinue, buttonSubmit;
  public final View imgBackButton, backButton, headerContainer, settingsHeader;
  public final EditText newPasswordEdit, passwordInput, confirmPasswordEdit, confirmPasswordInput;
  public final AccessHeaderBinding header, toolbar;
  private Object viewModel, lifecycleOwner;

  private FragmentChangePasswordBinding(View root) {
    this.root = root;
    // Each chained assignment gives both names one object, so a listener or text set through
    // buttonSubmit lands on btnContinue too.
    btnContinue = buttonSubmit = root.findViewById(R.id.btnContinue);
    imgBackButton = backButton = root.findViewById(R.id.imgBackButton);
    headerContainer = settingsHeader = root.findViewById(R.id.headerContainer);
    newPasswordEdit = passwordInput = root.findViewById(R.id.newPasswordEdit);
    confirmPasswordEdit = confirmPasswordInput = root.findViewById(R.id.confirmPasswordEdit);
    header = toolbar = new AccessHeaderBinding(headerContainer);
  }

  @Override public View getRoot() { return root; }

  public static FragmentChangePasswordBinding bind(View root) { return new FragmentChangePasswordBinding(root); }

  public static FragmentChangePasswordBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
    // The layout is inflated unattached so the call returns its own root rather than the parent.
    // That root is then added by hand when attach is set, and it is the view the constructor
    // searches.
    View root = inflater.inflate(R.layout.fragment_change_password, parent, false);
    if (attach) parent.addView(root);
    return new FragmentChangePasswordBinding(root);
  }

  // Data-binding variables: no view of this screen depends on them
  public Object getViewModel() { return viewModel; }
  public void setViewModel(Object viewModel) { this.viewModel = viewModel; }
  /**
   * Writes the same field as setViewModel, so getViewModel returns whichever of the two was called
   * last.
   */
  public void setModel(Object model) { viewModel = model; }
  public Object getLifecycleOwner() { return lifecycleOwner; }
  public void setLifecycleOwner(Object owner) { lifecycleOwner = owner; }
  public void setBrandColor(String color) {}
  public void setHeaderColor(String color) {}
}
