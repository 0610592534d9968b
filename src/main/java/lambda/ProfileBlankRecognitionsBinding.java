/*
 * Binds the empty-recognitions layout, whose only exposed part is the nested card at answerLayout.
 * That card is bound through ProfileBlankMessageBinding, so callers set answerLayout.message.
 */
package lambda;

import android.view.View;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;

/** profile_blank_recognitions: what the awards tab shows when the user has no recognitions. */
public final class ProfileBlankRecognitionsBinding implements ViewBinding {
  private final View root;
  public final ProfileBlankMessageBinding answerLayout;

  private ProfileBlankRecognitionsBinding(View root) {
    this.root = root;
    answerLayout = ProfileBlankMessageBinding.bind(root.findViewById(R.id.answerLayout));
  }

  @Override public View getRoot() { return root; }

  public static ProfileBlankRecognitionsBinding bind(View root) { return new ProfileBlankRecognitionsBinding(root); }
}
