/*
 * Binds the summary card to SummaryViewModel. Each UI state sets the name text and the selected
 * item's name, and the continue button is only exposed for callers. The observer runs under the
 * stored lifecycle owner, so setLifecycleOwner must precede setViewModel. The title is stored but
 * shown nowhere.
 */
package lambda;

import android.view.View;
import android.widget.TextView;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;

public final class FragmentGetUserSummaryBinding implements ViewBinding {
  private final View root;
  public final TextView summaryName;
  public final TextView summaryBrand;
  public final View continueButton;
  private LifecycleOwner lifecycleOwner;
  private SummaryViewModel viewModel;
  private String title;

  private FragmentGetUserSummaryBinding(View root) {
    this.root = root;
    summaryName = root.findViewById(R.id.summaryName);
    summaryBrand = root.findViewById(R.id.summaryBrand);
    continueButton = root.findViewById(R.id.continueButton);
  }

  @Override public View getRoot() { return root; }

  public static FragmentGetUserSummaryBinding bind(View root) { return new FragmentGetUserSummaryBinding(root); }

  public LifecycleOwner getLifecycleOwner() { return lifecycleOwner; }

  public void setLifecycleOwner(LifecycleOwner owner) { lifecycleOwner = owner; }

  public SummaryViewModel getViewModel() { return viewModel; }

  /** The card shows the user's name and the selected brand's. */
  public void setViewModel(SummaryViewModel viewModel) {
    this.viewModel = viewModel;
    viewModel.getUiState().observe(lifecycleOwner, state -> {
      summaryName.setText(state.getName());
      SummaryItem brand = state.getSelected();
      // With no item selected, the brand text is cleared to an empty string instead of keeping the
      // previous brand's name.
      summaryBrand.setText(brand == null ? "" : brand.getName());
    });
  }

  public String getTitle() { return title; }

  public void setTitle(String title) { this.title = title; }
}
