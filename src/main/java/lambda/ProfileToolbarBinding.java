package lambda;

import android.view.View;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;

/** The profile screens' toolbar (profile_toolbar): a back button and a title, under the names each screen uses. */
public final class ProfileToolbarBinding implements ViewBinding {
  private final View root;
  /**
   * Both names refer to the same view, so each screen can use the name it expects.
   */
  public final View backButton, btnBack;
  /**
   * All three names are the same TextView.
   */
  public final TextView titleText, title, textTitle;

  private ProfileToolbarBinding(View root) {
    this.root = root;
    backButton = btnBack = root.findViewById(R.id.backButton);
    titleText = title = textTitle = root.findViewById(R.id.titleText);
  }

  @Override public View getRoot() { return root; }

  public static ProfileToolbarBinding bind(View root) { return new ProfileToolbarBinding(root); }
}
