/*
 * Binds fragment_experience and gives the submit button and the store autocomplete field two names
 * each, so both store pickers reach the same views. viewState and uiState are only held for
 * callers: no view reads them, and setting one leaves the other as it was.
 */
package lambda;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;
import com.google.android.material.textfield.TextInputLayout;

/** Binding of fragment_experience; the two store pickers name the same views differently. */
public final class FragmentExperienceBinding implements ViewBinding {
  private final View root;
  public final Button btnSubmit, openStoreButton;
  public final AutoCompleteTextView atStores, storeAutoComplete;
  public final TextInputLayout storeLayout;
  private Object viewState, uiState;

  private FragmentExperienceBinding(View root) {
    this.root = root;
    // btnSubmit and openStoreButton are one Button, and atStores and storeAutoComplete are one
    // field. A click listener set through one name therefore replaces one set through the other.
    btnSubmit = openStoreButton = root.findViewById(R.id.btn_submit);
    atStores = storeAutoComplete = root.findViewById(R.id.at_stores);
    storeLayout = root.findViewById(R.id.store_layout);
  }

  @Override public View getRoot() { return root; }

  public void setViewState(Object value) { viewState = value; }
  public Object getViewState() { return viewState; }
  public void setUiState(Object value) { uiState = value; }
  public Object getUiState() { return uiState; }

  public static FragmentExperienceBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
    View root = inflater.inflate(R.layout.fragment_experience, parent, false);
    if (attach) parent.addView(root);
    return new FragmentExperienceBinding(root);
  }
}
