/*
 * Binds fragment_code_verification under the names its verification screen uses, which differ from
 * the layout ids: resendButton is txtResend, verifyButton is btnContinue, sentMessageText is
 * txtCodeSent and backButton is imgBackButton. The header layout is wrapped in an
 * AccessHeaderBinding exposed as toolbar. The four code fields each keep their own id.
 */
package lambda;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;

/** Layout fragment_code_verification, as the access flow's CodeVerificationFragment names its views. */
public final class FragmentCodeVerificationBinding implements ViewBinding {
  private final View root;
  public final View sentMessageText, codeSentLayout, backButton, headerLayout;
  public final TextView userText, resendButton, counterText;
  public final EditText editCode1, editCode2, editCode3, editCode4;
  public final Button verifyButton;
  public final AccessHeaderBinding toolbar;

  private FragmentCodeVerificationBinding(View root) {
    this.root = root;
    sentMessageText = root.findViewById(R.id.txtCodeSent);
    codeSentLayout = root.findViewById(R.id.layoutCodeInfo);
    backButton = root.findViewById(R.id.imgBackButton);
    headerLayout = root.findViewById(R.id.layoutHeader);
    userText = root.findViewById(R.id.txtUser);
    resendButton = root.findViewById(R.id.txtResend);
    counterText = root.findViewById(R.id.txtCounter);
    editCode1 = root.findViewById(R.id.editCode1);
    editCode2 = root.findViewById(R.id.editCode2);
    editCode3 = root.findViewById(R.id.editCode3);
    editCode4 = root.findViewById(R.id.editCode4);
    verifyButton = root.findViewById(R.id.btnContinue);
    toolbar = new AccessHeaderBinding(headerLayout);
  }

  @Override public View getRoot() { return root; }

  /**
   * Inflating unattached returns the layout's own root, which the constructor needs. Attach then
   * adds that root to the parent in a separate step.
   */
  public static FragmentCodeVerificationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
    View root = inflater.inflate(R.layout.fragment_code_verification, parent, false);
    if (attach) parent.addView(root);
    return new FragmentCodeVerificationBinding(root);
  }

  // Data-binding variables: no view of this screen depends on them
  public void setViewModel(Object viewModel) {}
  public void setLifecycleOwner(Object owner) {}
  public void setBrandColor(String color) {}
}
