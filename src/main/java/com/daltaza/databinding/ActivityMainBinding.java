/*
 * Inflates activity_main with no parent and looks up the bottom navigation once, in the
 * constructor. The lifecycle owner is only stored for callers to read back. The title is stored as
 * given and also drives the navigation tint through setTitle.
 */
package com.daltaza.databinding;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewbinding.ViewBinding;
import com.daltaza.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class ActivityMainBinding implements ViewBinding {
  private final View root;
  public final BottomNavigationView bottomNavigation;
  private LifecycleOwner lifecycleOwner;
  private String title;

  private ActivityMainBinding(View root) {
    this.root = root;
    bottomNavigation = root.findViewById(R.id.bottomNavigation);
  }

  @Override public View getRoot() { return root; }

  public static ActivityMainBinding inflate(LayoutInflater inflater) {
    return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
  }

  public LifecycleOwner getLifecycleOwner() { return lifecycleOwner; }

  public void setLifecycleOwner(LifecycleOwner owner) { lifecycleOwner = owner; }

  public String getTitle() { return title; }

  /** The brand colour: the selected tab shows in it (no brand yet: the theme's colours stay). */
  public void setTitle(String title) {
    this.title = title;
    int color;
    // The title is stored even when Color.parseColor rejects it, and a rejected value leaves the
    // current tint unchanged.
    try { color = Color.parseColor(title); } catch (RuntimeException notAColour) { return; }
    // The checked state comes first because a ColorStateList uses the first matching entry, and
    // the empty set matches every state. For example, "#FF0000" gives a red icon and label on the
    // checked tab and grey on the others.
    ColorStateList tint = new ColorStateList(new int[][] {{android.R.attr.state_checked}, {}}, new int[] {color, Color.GRAY});
    bottomNavigation.setItemIconTintList(tint);
    bottomNavigation.setItemTextColor(tint);
  }
}
