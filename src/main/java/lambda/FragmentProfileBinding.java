/*
 * Binds the profile screen's swipe-refresh layout and tab layout from an inflated view, each found
 * once by id. The lifecycle owner is kept only for callers to read back. Nothing in the binding
 * observes with it, and no tabs or listeners are added here.
 */
package lambda;

import android.view.View;
import androidx.lifecycle.LifecycleOwner;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;
import com.google.android.material.tabs.TabLayout;

public final class FragmentProfileBinding implements ViewBinding {
  private final View root;
  public final SwipeRefreshLayout swipeRefreshLayout;
  public final TabLayout tabLayout;
  private LifecycleOwner lifecycleOwner;

  private FragmentProfileBinding(View root) {
    this.root = root;
    swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
    tabLayout = root.findViewById(R.id.tabLayout);
  }

  @Override public View getRoot() { return root; }

  public static FragmentProfileBinding bind(View root) { return new FragmentProfileBinding(root); }

  public void setLifecycleOwner(LifecycleOwner owner) { lifecycleOwner = owner; }
  public LifecycleOwner getLifecycleOwner() { return lifecycleOwner; }
}
