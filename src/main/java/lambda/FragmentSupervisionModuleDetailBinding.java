/*
 * Holds the supervision module detail screen's views: a toolbar with back button and title, text
 * views for the module name and the total and completed counts, and the checklist list. inflate
 * builds the tree from fragment_supervision_module_detail, and the constructor finds every view by
 * id once. The lifecycle owner and model are stored and returned unchanged; nothing here binds
 * them to the views.
 */
package lambda;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;

public final class FragmentSupervisionModuleDetailBinding implements ViewBinding {
  private final View root;
  public final Toolbar toolbar;
  public final TextView textModuleName;
  public final TextView textTotalCount;
  public final TextView textCompletedCount;
  public final RecyclerView recyclerChecklists;
  private LifecycleOwner lifecycleOwner;
  private Object model;

  public static final class Toolbar {
    public final View buttonBack;
    public final TextView textTitle;

    /**
     * The toolbar's views are searched from the whole screen root, so the first view carrying
     * back_button or title_text anywhere in the layout is the one taken.
     */
    Toolbar(View root) {
      buttonBack = root.findViewById(R.id.back_button);
      textTitle = root.findViewById(R.id.title_text);
    }
  }

  private FragmentSupervisionModuleDetailBinding(View root) {
    this.root = root;
    toolbar = new Toolbar(root);
    textModuleName = root.findViewById(R.id.text_module_name);
    textTotalCount = root.findViewById(R.id.text_total_count);
    textCompletedCount = root.findViewById(R.id.text_completed_count);
    recyclerChecklists = root.findViewById(R.id.recycler_checklists);
  }

  @Override public View getRoot() { return root; }

  public LifecycleOwner getLifecycleOwner() { return lifecycleOwner; }

  public void setLifecycleOwner(LifecycleOwner owner) { lifecycleOwner = owner; }

  public Object getModel() { return model; }

  public void setModel(Object model) { this.model = model; }

  public static FragmentSupervisionModuleDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
    View root = inflater.inflate(R.layout.fragment_supervision_module_detail, parent, false);
    if (attach) parent.addView(root);
    return new FragmentSupervisionModuleDetailBinding(root);
  }
}
