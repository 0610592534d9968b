/*
 * Holds the supervision modules screen's views: a header with back button and title, the manager
 * name text and the module list. setManager accepts either a plain value, shown at once, or a
 * LiveData. A LiveData's values are shown as they change once the root is attached to a window
 * whose view tree has a lifecycle owner.
 */
package lambda;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;

public final class FragmentSupervisionModulesBinding implements ViewBinding {
  private final View root;
  public final Header header;
  public final TextView managerName;
  public final RecyclerView moduleList;

  public static final class Header {
    public final View backButton;
    public final TextView titleText;

    Header(View root) {
      backButton = root.findViewById(R.id.back_button);
      titleText = root.findViewById(R.id.title_text);
    }
  }

  private FragmentSupervisionModulesBinding(View root) {
    this.root = root;
    header = new Header(root);
    managerName = root.findViewById(R.id.manager_name);
    moduleList = root.findViewById(R.id.module_list);
  }

  @Override public View getRoot() { return root; }

  /** Shows the manager's name; a LiveData is followed while the view is attached. */
  @SuppressWarnings("unchecked")
  public void setManager(Object manager) {
    if (!(manager instanceof LiveData)) {
      // Null shows as empty text and any other object as its toString; for example, an Integer 7
      // shows "7".
      managerName.setText(manager == null ? "" : manager.toString());
      return;
    }
    // Observing waits for attachment because ViewTreeLifecycleOwner.get finds an owner only once
    // the view is in such a tree. Each new attach adds another observation.
    root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override public void onViewAttachedToWindow(View v) {
        ((LiveData<Object>) manager).observe(ViewTreeLifecycleOwner.get(v),
            value -> managerName.setText(value == null ? "" : value.toString()));
      }

      @Override public void onViewDetachedFromWindow(View v) { }
    });
  }

  public static FragmentSupervisionModulesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
    View root = inflater.inflate(R.layout.fragment_supervision_modules, parent, false);
    if (attach) parent.addView(root);
    return new FragmentSupervisionModulesBinding(root);
  }
}
