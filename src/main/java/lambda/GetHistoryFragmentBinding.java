/*
 * Wraps an already inflated history view, finding the help button and text, the more button, the
 * search view and the history list in bind. setLifecycleOwner must come before setViewModel,
 * because setViewModel observes the view model's UI state with the stored owner straight away.
 */
package lambda;

import android.view.View;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;
import com.daltaza.presentation.fragment.profile_module.get_history.HistoryEvent;

/** The history tab (fragment_get_history); with a view model its "more" button loads the next page. */
public final class GetHistoryFragmentBinding implements ViewBinding {
  private final View root;
  public final View helpButton, helpText, moreButton;
  public final SearchView searchView;
  public final RecyclerView historyList;
  private LifecycleOwner lifecycleOwner;
  private HistoryViewModel viewModel;

  private GetHistoryFragmentBinding(View root) {
    this.root = root;
    helpButton = root.findViewById(R.id.helpButton);
    helpText = root.findViewById(R.id.helpText);
    moreButton = root.findViewById(R.id.moreButton);
    searchView = root.findViewById(R.id.searchView);
    historyList = root.findViewById(R.id.historyList);
  }

  @Override public View getRoot() { return root; }

  public static GetHistoryFragmentBinding bind(View root) { return new GetHistoryFragmentBinding(root); }

  public void setLifecycleOwner(LifecycleOwner owner) { lifecycleOwner = owner; }
  public LifecycleOwner getLifecycleOwner() { return lifecycleOwner; }
  public HistoryViewModel getViewModel() { return viewModel; }

  public void setViewModel(HistoryViewModel vm) {
    viewModel = vm;
    FlowLiveDataConversions.asLiveData(vm.getUiState()).observe(lifecycleOwner, state ->
        moreButton.setVisibility(state.getHasMore() && state.getQuery().isEmpty() ? View.VISIBLE : View.GONE));
    // The page is read at click time, so on page 2 a click sends Load(3), which the view model
    // serves as the first three pages in one call.
    moreButton.setOnClickListener(v -> vm.onEvent(new HistoryEvent.Load(vm.getUiState().getValue().getPage() + 1)));
  }
}
