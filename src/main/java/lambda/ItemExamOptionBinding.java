/*
 * Holds one exam option row from item_exam_option and exposes only its options container, a
 * LinearLayout found by id once. When attach is true, inflate adds the row to parent itself rather
 * than letting the inflater attach it.
 */
package lambda;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;

public final class ItemExamOptionBinding implements ViewBinding {
  private final View root;
  public final LinearLayout optionsContainer;

  private ItemExamOptionBinding(View root) {
    this.root = root;
    optionsContainer = root.findViewById(R.id.optionsContainer);
  }

  @Override public View getRoot() { return root; }

  public static ItemExamOptionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
    View root = inflater.inflate(R.layout.item_exam_option, parent, false);
    if (attach) parent.addView(root);
    return new ItemExamOptionBinding(root);
  }
}
