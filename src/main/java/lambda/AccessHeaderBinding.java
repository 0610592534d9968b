package lambda;

import android.view.View;
import android.widget.TextView;
import com.daltaza.R;

/** The access screens' included header (layout access_header), under the field names each screen uses. */
public final class AccessHeaderBinding {
  public final TextView title, titleText, txtTitle;
  public final View backButton, btnBack;

  AccessHeaderBinding(View root) {
    // All three names hold the same view, so a screen can use whichever it expects.
    title = titleText = txtTitle = root.findViewById(R.id.header_title);
    backButton = btnBack = root.findViewById(R.id.header_back);
  }
}
