/*
 * Binds the take_exam layout: it inflates it, finds the pager, progress bar and back, next and
 * quit buttons by id, and exposes the root view. It also carries a brand colour string for callers
 * to set and read; the binding does not apply that colour to any view.
 */
package lambda;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;

public final class TakeExamBinding implements ViewBinding {
  private final View root;
  public final ViewPager2 pager;
  public final ProgressBar progressBar;
  public final Button backButton;
  public final Button nextButton;
  public final Button quitButton;
  private String brandColor;

  private TakeExamBinding(View root) {
    this.root = root;
    pager = root.findViewById(R.id.pager);
    progressBar = root.findViewById(R.id.progressBar);
    backButton = root.findViewById(R.id.backButton);
    nextButton = root.findViewById(R.id.nextButton);
    quitButton = root.findViewById(R.id.quitButton);
  }

  @Override public View getRoot() { return root; }

  public void setBrandColor(String brandColor) { this.brandColor = brandColor; }

  public String getBrandColor() { return brandColor; }

  public static TakeExamBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
    // The layout is inflated unattached, so only the attach flag decides whether it is added to
    // parent; with attach true, parent must not be null.
    View root = inflater.inflate(R.layout.take_exam, parent, false);
    if (attach) parent.addView(root);
    return new TakeExamBinding(root);
  }
}
