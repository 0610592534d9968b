/*
 * Inflates the start-experience layout and resolves its toolbar, brand image, checklist texts and
 * start button once, in the constructor, so callers reach the views as fields. The title is a
 * plain stored value that nothing here reads.
 */
package com.daltaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;
import lambda.ExperienceToolbarBinding;

/** Binding of activity_start_experience (StartExperienceActivity and its fragment form, HgExperienceFragment). */
public final class ActivityStartExperienceBinding implements ViewBinding {
  private final View root;
  public final ExperienceToolbarBinding toolbar;
  public final ImageView imgBrandImage;
  public final TextView checklistName, checklistDescription;
  public final Button startButton;
  private String title;

  private ActivityStartExperienceBinding(View root) {
    this.root = root;
    toolbar = ExperienceToolbarBinding.bind(root.findViewById(R.id.toolbar));
    imgBrandImage = root.findViewById(R.id.img_brand_image);
    checklistName = root.findViewById(R.id.checklist_name);
    checklistDescription = root.findViewById(R.id.checklist_description);
    startButton = root.findViewById(R.id.start_button);
  }

  @Override public View getRoot() { return root; }

  public void setTitle(String value) { title = value; }
  public String getTitle() { return title; }

  public static ActivityStartExperienceBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
    // Inflating with a parent but attachToRoot false lets the parent supply layout params. It also
    // returns the layout's own root, whereas attaching during inflation would return the parent
    // and the binding would wrap the wrong view.
    View root = inflater.inflate(R.layout.activity_start_experience, parent, false);
    // With attach true the parent must be non-null, so the one-argument overload always passes
    // null and false.
    if (attach) parent.addView(root);
    return new ActivityStartExperienceBinding(root);
  }

  public static ActivityStartExperienceBinding inflate(LayoutInflater inflater) { return inflate(inflater, null, false); }
}
