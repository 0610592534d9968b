/*
 * Binds the home screen's swipe-to-refresh layout from an existing view. The lifecycle owner is
 * only stored and returned; the binding observes nothing with it and sets no refresh listener
 * itself.
 */
package lambda;

import android.view.View;
import androidx.lifecycle.LifecycleOwner;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;

public final class FragmentHomeBinding implements ViewBinding {
  private final View root;
  public final SwipeRefreshLayout swipeRefresh;
  private LifecycleOwner lifecycleOwner;

  private FragmentHomeBinding(View root) {
    this.root = root;
    swipeRefresh = root.findViewById(R.id.swipeRefresh);
  }

  @Override public View getRoot() { return root; }

  public static FragmentHomeBinding bind(View root) { return new FragmentHomeBinding(root); }

  public LifecycleOwner getLifecycleOwner() { return lifecycleOwner; }

  public void setLifecycleOwner(LifecycleOwner owner) { lifecycleOwner = owner; }
}
