/*
 * Gives typed access to the evaluator filter dialog's views: inflate builds the
 * evaluator_filters_dialog layout, and the constructor looks up the radio group, its six
 * sort-order buttons and the apply button once so callers read the fields.
 */
package lambda;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;

public final class EvaluatorFiltersDialogBinding implements ViewBinding {
  private final View root;
  public final RadioGroup filterRadioGroup;
  public final RadioButton radioButtonRecentFirst;
  public final RadioButton radioButtonOldFirst;
  public final RadioButton radioButtonColaboratorAZ;
  public final RadioButton radioButtonColaboratorZA;
  public final RadioButton radioButtonCourseAZ;
  public final RadioButton radioButtonCourseZA;
  public final View applyButton;
  private LifecycleOwner lifecycleOwner;
  private String brandKey;

  /**
   * An id missing from the layout leaves its field null, since findViewById returns null rather
   * than failing.
   */
  private EvaluatorFiltersDialogBinding(View root) {
    this.root = root;
    filterRadioGroup = root.findViewById(R.id.filter_radio_group);
    radioButtonRecentFirst = root.findViewById(R.id.radio_button_recent_first);
    radioButtonOldFirst = root.findViewById(R.id.radio_button_old_first);
    radioButtonColaboratorAZ = root.findViewById(R.id.radio_button_colaborator_a_z);
    radioButtonColaboratorZA = root.findViewById(R.id.radio_button_colaborator_z_a);
    radioButtonCourseAZ = root.findViewById(R.id.radio_button_course_a_z);
    radioButtonCourseZA = root.findViewById(R.id.radio_button_course_z_a);
    applyButton = root.findViewById(R.id.apply_button);
  }

  @Override public View getRoot() { return root; }

  public void setLifecycleOwner(LifecycleOwner owner) { lifecycleOwner = owner; }

  public void setBrandKey(String brandKey) { this.brandKey = brandKey; }

  public static EvaluatorFiltersDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
    // Inflated with attachToRoot false even when attaching, so the parent still supplies layout
    // params and the new view itself is returned; it is added by hand on the next line.
    View root = inflater.inflate(R.layout.evaluator_filters_dialog, parent, false);
    // With attach true the parent must be non-null, since addView is called on it.
    if (attach) parent.addView(root);
    return new EvaluatorFiltersDialogBinding(root);
  }
}
