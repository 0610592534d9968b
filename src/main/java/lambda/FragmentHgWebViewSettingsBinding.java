/*
 * Binds fragment_hg_web_view_settings to a web view and to a profile toolbar bound from the header
 * view. It holds no state and sets no content itself.
 */
package lambda;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;

public final class FragmentHgWebViewSettingsBinding implements ViewBinding {
  private final View root;
  public final ProfileToolbarBinding header;
  public final WebView wbContent;

  private FragmentHgWebViewSettingsBinding(View root) {
    this.root = root;
    header = ProfileToolbarBinding.bind(root.findViewById(R.id.header));
    wbContent = root.findViewById(R.id.wbContent);
  }

  @Override public View getRoot() { return root; }

  public static FragmentHgWebViewSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
    // Inflated unattached so the layout's own root comes back for the lookups, then added to the
    // parent only when attach is set.
    View root = inflater.inflate(R.layout.fragment_hg_web_view_settings, parent, false);
    if (attach) parent.addView(root);
    return new FragmentHgWebViewSettingsBinding(root);
  }
}
