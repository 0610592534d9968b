/*
 * Binds fragment_complete_register_set_profile_picture. The title, the image, the loader and
 * content views, and the edit, back, continue and add-picture controls are each looked up once by
 * id when the binding is built. The binding keeps no state beyond these views, and inflate is its
 * only way to build one.
 */
package lambda;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;

public final class FragmentCompleteRegisterSetProfilePictureBinding implements ViewBinding {
  private final View root;
  public final TextView titleText;
  public final View loaderView, contentView, editPictureButton, backButton, continueButton, addPictureIcon;
  public final ImageView profileImage;

  private FragmentCompleteRegisterSetProfilePictureBinding(View root) {
    this.root = root;
    titleText = root.findViewById(R.id.titleText);
    loaderView = root.findViewById(R.id.loaderView);
    contentView = root.findViewById(R.id.contentView);
    editPictureButton = root.findViewById(R.id.editPictureButton);
    backButton = root.findViewById(R.id.backButton);
    continueButton = root.findViewById(R.id.continueButton);
    addPictureIcon = root.findViewById(R.id.addPictureIcon);
    profileImage = root.findViewById(R.id.profileImage);
  }

  @Override public View getRoot() { return root; }

  public static FragmentCompleteRegisterSetProfilePictureBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
    // The attach flag is applied after inflation, so the binding always searches the layout root
    // and never the parent.
    View root = inflater.inflate(R.layout.fragment_complete_register_set_profile_picture, parent, false);
    if (attach) parent.addView(root);
    return new FragmentCompleteRegisterSetProfilePictureBinding(root);
  }
}
