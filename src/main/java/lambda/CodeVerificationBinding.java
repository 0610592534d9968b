/*
 * A ViewBinding for the code verification layout. bind wraps an already-inflated root, and the
 * constructor looks up each view once by id, including the four code fields. It also wraps the
 * header view in a nested AccessHeaderBinding exposed as toolbar.
 */
package lambda;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;

/** Layout fragment_code_verification, as the main graph's CodeVerificationFragment names its views. */
public final class CodeVerificationBinding implements ViewBinding {
  private final View root;
  public final Button btnContinue;
  public final View imgBackButton, txtCodeSent, layoutCodeInfo, layoutHeader;
  public final TextView txtResend, txtUser, txtCounter;
  public final EditText editCode1, editCode2, editCode3, editCode4;
  public final AccessHeaderBinding toolbar;

  /**
   * All lookups run once here; findViewById leaves a field null when its id is absent from the
   * layout.
   */
  private CodeVerificationBinding(View root) {
    this.root = root;
    btnContinue = root.findViewById(R.id.btnContinue);
    imgBackButton = root.findViewById(R.id.imgBackButton);
    txtCodeSent = root.findViewById(R.id.txtCodeSent);
    layoutCodeInfo = root.findViewById(R.id.layoutCodeInfo);
    layoutHeader = root.findViewById(R.id.layoutHeader);
    txtResend = root.findViewById(R.id.txtResend);
    txtUser = root.findViewById(R.id.txtUser);
    txtCounter = root.findViewById(R.id.txtCounter);
    editCode1 = root.findViewById(R.id.editCode1);
    editCode2 = root.findViewById(R.id.editCode2);
    editCode3 = root.findViewById(R.id.editCode3);
    editCode4 = root.findViewById(R.id.editCode4);
    toolbar = new AccessHeaderBinding(layoutHeader);
  }

  @Override public View getRoot() { return root; }

  /**
   * Does not inflate anything; the caller supplies the inflated root view.
   */
  public static CodeVerificationBinding bind(View root) { return new CodeVerificationBinding(root); }

  // Data-binding variables: no view of this screen depends on them
  public void setViewModel(Object viewModel) {}
  public void setLifecycleOwner(Object owner) {}
  public void setBrandColor(String color) {}
}
