/*
 * Binds the empty-awards layout by looking each view up under root once and keeping it in a public
 * field. The nested activeProgramsLayout is bound through ProfileBlankMessageBinding, so its text
 * is reached as activeProgramsLayout.message.
 */
package lambda;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;

/** profile_blank_awards: what the awards tab shows when the user has none. */
public final class ProfileBlankAwardsBinding implements ViewBinding {
  private final View root;
  public final ProfileBlankMessageBinding activeProgramsLayout;
  public final TextView learningText, networkHeroesText;
  public final Button catchUpButton;

  private ProfileBlankAwardsBinding(View root) {
    this.root = root;
    // The included card's root must carry this id; the nested binding then searches for its
    // message only inside it.
    activeProgramsLayout = ProfileBlankMessageBinding.bind(root.findViewById(R.id.activeProgramsLayout));
    learningText = root.findViewById(R.id.learningText);
    networkHeroesText = root.findViewById(R.id.networkHeroesText);
    catchUpButton = root.findViewById(R.id.catchUpButton);
  }

  @Override public View getRoot() { return root; }

  public static ProfileBlankAwardsBinding bind(View root) { return new ProfileBlankAwardsBinding(root); }
}
