/*
 * Wraps an already inflated awards view. bind resolves the two lists and hands each blank-state
 * include to its own binding, so the caller inflates the layout and passes the root in. The
 * lifecycle owner and title are only stored for callers to read back.
 */
package com.daltaza.databinding;

import android.view.View;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;
import lambda.ProfileBlankAwardsBinding;
import lambda.ProfileBlankRecognitionsBinding;

public final class FragmentGetAwardsBinding implements ViewBinding {
  private final View root;
  public final RecyclerView awardsList, recognitionsList;
  public final ProfileBlankAwardsBinding blankAwards;
  public final ProfileBlankRecognitionsBinding blankRecognitions;
  private LifecycleOwner lifecycleOwner;
  private String title;

  /**
   * The views are looked up once and kept in final fields, so later changes under root are not
   * reflected in them.
   */
  private FragmentGetAwardsBinding(View root) {
    this.root = root;
    awardsList = root.findViewById(R.id.awardsList);
    recognitionsList = root.findViewById(R.id.recognitionsList);
    blankAwards = ProfileBlankAwardsBinding.bind(root.findViewById(R.id.blankAwards));
    blankRecognitions = ProfileBlankRecognitionsBinding.bind(root.findViewById(R.id.blankRecognitions));
  }

  @Override public View getRoot() { return root; }

  public static FragmentGetAwardsBinding bind(View root) { return new FragmentGetAwardsBinding(root); }

  public void setLifecycleOwner(LifecycleOwner owner) { lifecycleOwner = owner; }
  public LifecycleOwner getLifecycleOwner() { return lifecycleOwner; }
  /** The brand colour (the adapters read it themselves). */
  public void setTitle(String title) { this.title = title; }
  public String getTitle() { return title; }
}
