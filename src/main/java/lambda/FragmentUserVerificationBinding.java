/*
 * Holds the code-verification screen's views, found by id once when fragment_code_verification is
 * inflated. These are four code fields, the title, description, user and counter texts, a resend
 * text, the code-sent block, the back image and the confirm button. Several field names differ
 * from their layout ids: textDescription is txtCodeSent, buttonResend is txtResend, buttonBack is
 * imgBackButton and buttonConfirm is btnContinue.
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

/** The register code screen: the code-verification layout under UserVerificationFragment's names. */
public final class FragmentUserVerificationBinding implements ViewBinding {
  private final View root;
  public final EditText editCode1, editCode2, editCode3, editCode4;
  public final TextView textTitle, textDescription, textUser, textCounter, buttonResend;
  public final View codeSentInfo, buttonBack;
  public final Button buttonConfirm;

  private FragmentUserVerificationBinding(View root) {
    this.root = root;
    editCode1 = root.findViewById(R.id.editCode1);
    editCode2 = root.findViewById(R.id.editCode2);
    editCode3 = root.findViewById(R.id.editCode3);
    editCode4 = root.findViewById(R.id.editCode4);
    textTitle = root.findViewById(R.id.txtTitle);
    textDescription = root.findViewById(R.id.txtCodeSent);
    textUser = root.findViewById(R.id.txtUser);
    textCounter = root.findViewById(R.id.txtCounter);
    buttonResend = root.findViewById(R.id.txtResend);
    codeSentInfo = root.findViewById(R.id.layoutCodeInfo);
    buttonBack = root.findViewById(R.id.imgBackButton);
    buttonConfirm = root.findViewById(R.id.btnContinue);
  }

  @Override public View getRoot() { return root; }

  public static FragmentUserVerificationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
    View root = inflater.inflate(R.layout.fragment_code_verification, parent, false);
    if (attach) parent.addView(root);
    return new FragmentUserVerificationBinding(root);
  }
}
