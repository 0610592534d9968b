/*
 * Wraps an experience_toolbar view: bind looks up the back button and the title once and exposes
 * each under three field names.
 */
package lambda;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;

/** Binding of experience_toolbar (back button and title), under the names each screen uses. */
public final class ExperienceToolbarBinding implements ViewBinding {
  private final View root;
  public final Button backButton, btnBack, backLabel;
  public final TextView title, tvTitle, titleText;

  private ExperienceToolbarBinding(View root) {
    this.root = root;
    // The chained assignment gives all three fields one and the same view object.
    backButton = btnBack = backLabel = root.findViewById(R.id.back_button);
    title = tvTitle = titleText = root.findViewById(R.id.title);
  }

  @Override public View getRoot() { return root; }

  public static ExperienceToolbarBinding bind(View root) { return new ExperienceToolbarBinding(root); }
}
