/*
 * Inflates activity_content with no parent and keeps only the root view. No child views are looked
 * up, so callers find them through getRoot().
 */
package lambda;

import android.view.LayoutInflater;
import android.view.View;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;

public final class ActivityContentBinding implements ViewBinding {
  private final View root;

  private ActivityContentBinding(View root) { this.root = root; }

  @Override public View getRoot() { return root; }

  public static ActivityContentBinding inflate(LayoutInflater inflater) {
    return new ActivityContentBinding(inflater.inflate(R.layout.activity_content, null, false));
  }
}
