/*
 * Fills the five medal texts of the medals tab from the medal state of GetMedalsViewModel.
 * setViewModel turns the state flow into LiveData and observes it with the stored lifecycle owner,
 * so setLifecycleOwner must come first. On each state, show rewrites every text.
 */
package lambda;

import android.view.View;
import android.widget.TextView;
import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;
import com.daltaza.presentation.fragment.profile_module.viewmodel.GetMedalsViewModel;
import java.util.List;

/** The medals tab; with a view model it shows how many medals of each kind the user has. */
public final class FragmentGetMedalsListBinding implements ViewBinding {
  private final View root;
  public final TextView goldMedal, silverMedal, bronzeMedal, sleepyMedal, tryAgainMedal;
  private LifecycleOwner lifecycleOwner;
  private GetMedalsViewModel viewModel;

  private FragmentGetMedalsListBinding(View root) {
    this.root = root;
    goldMedal = root.findViewById(R.id.goldMedal);
    silverMedal = root.findViewById(R.id.silverMedal);
    bronzeMedal = root.findViewById(R.id.bronzeMedal);
    sleepyMedal = root.findViewById(R.id.sleepyMedal);
    tryAgainMedal = root.findViewById(R.id.tryAgainMedal);
  }

  @Override public View getRoot() { return root; }

  public static FragmentGetMedalsListBinding bind(View root) { return new FragmentGetMedalsListBinding(root); }

  public void setLifecycleOwner(LifecycleOwner owner) { lifecycleOwner = owner; }
  public LifecycleOwner getLifecycleOwner() { return lifecycleOwner; }
  public GetMedalsViewModel getViewModel() { return viewModel; }

  public void setViewModel(GetMedalsViewModel vm) {
    viewModel = vm;
    FlowLiveDataConversions.asLiveData(vm.getMedalsState()).observe(lifecycleOwner, state -> {
      List<Medal> medals = state.getMedals();
      // The kind values 3, 2, 1, 0 and -1 go to the gold, silver, bronze, sleepy and try-again
      // texts; medals of any other kind are counted nowhere.
      show(goldMedal, R.string.sheet_medal_gold_title, medals, 3);
      show(silverMedal, R.string.sheet_medal_silver_title, medals, 2);
      show(bronzeMedal, R.string.sheet_medal_bronze_title, medals, 1);
      show(sleepyMedal, R.string.sheet_medal_sleepy_title, medals, 0);
      show(tryAgainMedal, R.string.sheet_medal_try_again_title, medals, -1);
    });
  }

  /**
   * Sums the counts of all medals of one kind and formats the total with the medal's title through
   * profile_medal_count. For medals [kind 3 ×2, kind 3 ×1, kind 1 ×4], gold shows 3, bronze shows
   * 4 and the rest show 0. A null list gives 0 everywhere.
   */
  private static void show(TextView view, int name, List<Medal> medals, int kind) {
    int count = 0;
    if (medals != null) for (Medal m : medals) if (m.getKind() == kind) count += m.getCount();
    view.setText(view.getContext().getString(R.string.profile_medal_count, view.getContext().getString(name), count));
  }
}
