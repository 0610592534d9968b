/*
 * Gives typed access to the evaluator screen's views: inflate builds evaluator_fragment, and the
 * constructor looks up the search view, filter button, empty-state view, swipe-refresh layout and
 * exam list once.
 */
package lambda;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;

public final class EvaluatorFragmentBinding implements ViewBinding {
  private final View root;
  public final SearchView searchView;
  public final View filterButton;
  public final View noPendingEvaluationsView;
  public final SwipeRefreshLayout swipeRefreshLayout;
  public final RecyclerView practicalExamsRecyclerView;
  private LifecycleOwner lifecycleOwner;
  private String brandKey;

  /**
   * A view id absent from the layout leaves its field null.
   */
  private EvaluatorFragmentBinding(View root) {
    this.root = root;
    searchView = root.findViewById(R.id.search_view);
    filterButton = root.findViewById(R.id.filter_button);
    noPendingEvaluationsView = root.findViewById(R.id.no_pending_evaluations_view);
    swipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);
    practicalExamsRecyclerView = root.findViewById(R.id.practical_exams_recycler_view);
  }

  @Override public View getRoot() { return root; }

  public void setLifecycleOwner(LifecycleOwner owner) { lifecycleOwner = owner; }

  public void setBrandKey(String brandKey) { this.brandKey = brandKey; }

  public static EvaluatorFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
    // The parent supplies layout params but is not attached here, so the returned root is the new
    // view; attaching, when asked, happens next and then needs a non-null parent.
    View root = inflater.inflate(R.layout.evaluator_fragment, parent, false);
    if (attach) parent.addView(root);
    return new EvaluatorFragmentBinding(root);
  }
}
