/*
 * Holds the supervision screen's views: a stores dropdown, a managers dropdown and a submit
 * button, found by id once when fragment_supervision is inflated. The view model, state and
 * lifecycle owner are stored as given and bound to no view here. Callers attach adapters and
 * listeners to the public fields themselves.
 */
package lambda;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;

public final class FragmentSupervisionBinding implements ViewBinding {
  private final View root;
  public final AutoCompleteTextView storesDropdown;
  public final AutoCompleteTextView managersDropdown;
  public final Button submitButton;
  private Object viewModel;
  private Object state;
  private LifecycleOwner lifecycleOwner;

  private FragmentSupervisionBinding(View root) {
    this.root = root;
    storesDropdown = root.findViewById(R.id.stores_dropdown);
    managersDropdown = root.findViewById(R.id.managers_dropdown);
    submitButton = root.findViewById(R.id.submit_button);
  }

  @Override public View getRoot() { return root; }

  public void setViewModel(Object viewModel) { this.viewModel = viewModel; }

  public void setState(Object state) { this.state = state; }

  public void setLifecycleOwner(LifecycleOwner owner) { lifecycleOwner = owner; }

  /**
   * The root is added to parent only when attach is true, so parent must be non-null in that case.
   */
  public static FragmentSupervisionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
    View root = inflater.inflate(R.layout.fragment_supervision, parent, false);
    if (attach) parent.addView(root);
    return new FragmentSupervisionBinding(root);
  }
}
