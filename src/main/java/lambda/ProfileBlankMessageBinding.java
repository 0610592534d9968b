/*
 * Binds a blank card by finding its message TextView under root once; bind only wraps the
 * constructor, and getRoot returns the view it was given.
 */
package lambda;

import android.view.View;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;

/** profile_blank_message: a blank card's message. */
public final class ProfileBlankMessageBinding implements ViewBinding {
  private final View root;
  public final TextView message;

  private ProfileBlankMessageBinding(View root) {
    this.root = root;
    message = root.findViewById(R.id.message);
  }

  @Override public View getRoot() { return root; }

  public static ProfileBlankMessageBinding bind(View root) { return new ProfileBlankMessageBinding(root); }
}
