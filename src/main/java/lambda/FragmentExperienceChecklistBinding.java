/*
 * Binds fragment_experience_checklist, exposing the store title and the checklist list under two
 * names each, and binds the toolbar view through ExperienceToolbarBinding. setThemeColor and
 * setDisplayValue write one shared field, so getThemeColor and getDisplayValue both return
 * whichever value was set last. No view reads that value.
 */
package lambda;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;

/** Binding of fragment_experience_checklist; the two checklist screens name the same views differently. */
public final class FragmentExperienceChecklistBinding implements ViewBinding {
  private final View root;
  public final ExperienceToolbarBinding toolbar;
  public final TextView storeTitle, tvStoreTitle;
  public final RecyclerView checklistRecycler, rvModules;
  private Object themeColor;

  private FragmentExperienceChecklistBinding(View root) {
    this.root = root;
    toolbar = ExperienceToolbarBinding.bind(root.findViewById(R.id.toolbar));
    storeTitle = tvStoreTitle = root.findViewById(R.id.store_title);
    // Both names hold one RecyclerView, so an adapter set through rvModules is the one
    // checklistRecycler shows.
    checklistRecycler = rvModules = root.findViewById(R.id.checklist_recycler);
  }

  @Override public View getRoot() { return root; }

  public void setThemeColor(Object value) { themeColor = value; }
  public Object getThemeColor() { return themeColor; }
  /**
   * For example, setThemeColor(a) followed by setDisplayValue(b) leaves getThemeColor returning b.
   */
  public void setDisplayValue(Object value) { themeColor = value; }
  public Object getDisplayValue() { return themeColor; }

  public static FragmentExperienceChecklistBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
    View root = inflater.inflate(R.layout.fragment_experience_checklist, parent, false);
    if (attach) parent.addView(root);
    return new FragmentExperienceChecklistBinding(root);
  }
}
