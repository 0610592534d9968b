/*
 * Inflates activity_experience with no parent and holds just the root view. No children are
 * resolved, so callers look them up from getRoot() themselves.
 */
package lambda;

import android.view.LayoutInflater;
import android.view.View;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;

public final class ActivityExperienceBinding implements ViewBinding {
  private final View root;

  private ActivityExperienceBinding(View root) { this.root = root; }

  @Override public View getRoot() { return root; }

  public static ActivityExperienceBinding inflate(LayoutInflater inflater) {
    return new ActivityExperienceBinding(inflater.inflate(R.layout.activity_experience, null, false));
  }
}
