/*
 * Holds the settings screen's views, each found by id once at inflation: the profile toolbar, the
 * profile image, the notifications switch and fourteen clickable rows. setViewModel and
 * setLifecycleOwner may be called in either order. Each stores its argument and calls bindSwitch,
 * which does nothing until both are present and then makes the switch follow the view model's
 * notifications-enabled value. The UI state flow is only stored and returned.
 */
package lambda;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;
import com.daltaza.presentation.ui.profile.settings.viewmodel.SettingsViewModel;
import kotlinx.coroutines.flow.StateFlow;

/** The settings screen; with a view model and a lifecycle owner the notifications switch follows the view model. */
public final class FragmentSettingsBinding implements ViewBinding {
  private final View root;
  public final ProfileToolbarBinding toolbar;
  /**
   * Each is looked up by id in the constructor; an id absent from the layout leaves its field
   * null.
   */
  public final View changePhotoButton, logoutButton, changePasswordButton, facebookButton, instagramButton, rateAppButton,
      youtubeButton, contactButton, aboutButton, faqsButton, termsButton, privacyButton, languageButton, profileInfoButton;
  public final CompoundButton notificationsSwitch;
  public final ImageView profileImage;
  private SettingsViewModel viewModel;
  private LifecycleOwner lifecycleOwner;
  private StateFlow<ProfileUiState> uiState;

  private FragmentSettingsBinding(View root) {
    this.root = root;
    toolbar = ProfileToolbarBinding.bind(root.findViewById(R.id.toolbar));
    changePhotoButton = root.findViewById(R.id.changePhotoButton);
    logoutButton = root.findViewById(R.id.logoutButton);
    changePasswordButton = root.findViewById(R.id.changePasswordButton);
    facebookButton = root.findViewById(R.id.facebookButton);
    instagramButton = root.findViewById(R.id.instagramButton);
    rateAppButton = root.findViewById(R.id.rateAppButton);
    youtubeButton = root.findViewById(R.id.youtubeButton);
    contactButton = root.findViewById(R.id.contactButton);
    aboutButton = root.findViewById(R.id.aboutButton);
    faqsButton = root.findViewById(R.id.faqsButton);
    termsButton = root.findViewById(R.id.termsButton);
    privacyButton = root.findViewById(R.id.privacyButton);
    languageButton = root.findViewById(R.id.languageButton);
    profileInfoButton = root.findViewById(R.id.profileInfoButton);
    notificationsSwitch = root.findViewById(R.id.notificationsSwitch);
    profileImage = root.findViewById(R.id.profileImage);
  }

  @Override public View getRoot() { return root; }

  public static FragmentSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attach) parent.addView(root);
    return new FragmentSettingsBinding(root);
  }

  /**
   * Setting a view model or owner again once both are present runs bindSwitch again and adds a
   * second observer.
   */
  public void setViewModel(SettingsViewModel vm) { viewModel = vm; bindSwitch(); }
  public SettingsViewModel getViewModel() { return viewModel; }
  public void setLifecycleOwner(LifecycleOwner owner) { lifecycleOwner = owner; bindSwitch(); }
  public LifecycleOwner getLifecycleOwner() { return lifecycleOwner; }
  public void setUiState(StateFlow<ProfileUiState> state) { uiState = state; }
  public StateFlow<ProfileUiState> getUiState() { return uiState; }

  private void bindSwitch() {
    // Returns early until both are set, so whichever setter runs second is the one that attaches
    // the observer.
    if (viewModel == null || lifecycleOwner == null) return;
    viewModel.notificationsEnabled().observe(lifecycleOwner, on -> {
      // A null value is ignored, and the switch is changed only when it differs from its checked
      // state. For example, true with the switch already checked leaves it untouched.
      if (on != null && on != notificationsSwitch.isChecked()) notificationsSwitch.setChecked(on);
    });
  }
}
