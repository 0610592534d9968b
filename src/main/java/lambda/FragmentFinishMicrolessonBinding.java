/*
 * Binds an already inflated microlesson-finish view through bind, finding its close button, texts,
 * illustration, progress list and action button once by id. setBrandColor stores the colour string
 * and tints the action button's background with it. getBrandColor returns the string as it was
 * given.
 */
package lambda;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;

public final class FragmentFinishMicrolessonBinding implements ViewBinding {
  private final View root;
  public final View closeButton;
  public final TextView titleText;
  public final ImageView illustrationImage;
  public final TextView descriptionText;
  public final TextView detailText;
  public final RecyclerView progressList;
  public final Button actionButton;
  private String brandColor;

  private FragmentFinishMicrolessonBinding(View root) {
    this.root = root;
    closeButton = root.findViewById(R.id.closeButton);
    titleText = root.findViewById(R.id.titleText);
    illustrationImage = root.findViewById(R.id.illustrationImage);
    descriptionText = root.findViewById(R.id.descriptionText);
    detailText = root.findViewById(R.id.detailText);
    progressList = root.findViewById(R.id.progressList);
    actionButton = root.findViewById(R.id.actionButton);
  }

  @Override public View getRoot() { return root; }

  public static FragmentFinishMicrolessonBinding bind(View root) { return new FragmentFinishMicrolessonBinding(root); }

  public String getBrandColor() { return brandColor; }

  /** The action button takes the brand colour. */
  public void setBrandColor(String brandColor) {
    this.brandColor = brandColor;
    // The string must be one Color.parseColor accepts, such as "#1A2B3C". Any other text makes it
    // throw IllegalArgumentException before the tint changes, though the field has already been
    // updated.
    actionButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(brandColor)));
  }
}
