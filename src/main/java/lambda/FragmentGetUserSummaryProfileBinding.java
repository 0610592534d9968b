/*
 * Fills the name, label and value texts of the profile header from the UI state of
 * GetUserSummaryViewModel. The state is observed under the stored lifecycle owner, which therefore
 * has to be set before setViewModel. The menu button is only exposed for callers to wire.
 */
package lambda;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;

/** The profile header; with a view model and a lifecycle owner it shows the user's summary. */
public final class FragmentGetUserSummaryProfileBinding implements ViewBinding {
  private final View root;
  public final View profileMenuButton;
  public final TextView summaryName, summaryLabel, summaryValue;
  private LifecycleOwner lifecycleOwner;
  private GetUserSummaryViewModel viewModel;

  private FragmentGetUserSummaryProfileBinding(View root) {
    this.root = root;
    profileMenuButton = root.findViewById(R.id.profileMenuButton);
    summaryName = root.findViewById(R.id.summaryName);
    summaryLabel = root.findViewById(R.id.summaryLabel);
    summaryValue = root.findViewById(R.id.summaryValue);
  }

  @Override public View getRoot() { return root; }

  public static FragmentGetUserSummaryProfileBinding bind(View root) { return new FragmentGetUserSummaryProfileBinding(root); }

  public void setLifecycleOwner(LifecycleOwner owner) { lifecycleOwner = owner; }
  public LifecycleOwner getLifecycleOwner() { return lifecycleOwner; }
  public GetUserSummaryViewModel getViewModel() { return viewModel; }

  public void setViewModel(GetUserSummaryViewModel vm) {
    viewModel = vm;
    vm.getUiState().observe(lifecycleOwner, state -> {
      UserSummary summary = state.getSummary();
      // A state without a summary leaves all three texts as the last summary set them.
      if (summary == null) return;
      summaryName.setText(summary.getName());
      // The brand colour is read from the view model on each state, not once. It must be a string
      // Color.parseColor accepts, or the observer throws.
      summaryName.setTextColor(Color.parseColor(vm.getBrandColor()));
      summaryLabel.setText(summary.getLabel());
      summaryValue.setText(summary.getValue());
    });
  }
}
