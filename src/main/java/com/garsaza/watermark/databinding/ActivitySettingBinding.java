/*
 * Binds the activity_setting layout, whose root is a LinearLayout, to an object holding its image,
 * two Switch controls, the two LinearLayout rows and a ConstraintLayout. inflate builds the tree
 * and passes it to bind. bind looks up the six child ids in order and constructs the object only
 * if every one is present; otherwise it throws a NullPointerException with the name of the first
 * absent id.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;

public final class ActivitySettingBinding implements ViewBinding {
  /**
   * Top of the tree, returned by getRoot; bind casts it to LinearLayout, so a root of another
   * class fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backCloseIV;

  @NonNull
  public final LinearLayout cgeoLayout;

  @NonNull
  public final Switch cgeoSwitch;

  @NonNull
  public final LinearLayout hdLayout;

  @NonNull
  public final Switch hdSwitch;

  @NonNull
  public final ConstraintLayout headLayout;

  private ActivitySettingBinding(@NonNull LinearLayout rootView, @NonNull ImageView backCloseIV,
      @NonNull LinearLayout cgeoLayout, @NonNull Switch cgeoSwitch, @NonNull LinearLayout hdLayout,
      @NonNull Switch hdSwitch, @NonNull ConstraintLayout headLayout) {
    this.rootView = rootView;
    this.backCloseIV = backCloseIV;
    this.cgeoLayout = cgeoLayout;
    this.cgeoSwitch = cgeoSwitch;
    this.hdLayout = hdLayout;
    this.hdSwitch = hdSwitch;
    this.headLayout = headLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent supply layout params without adding the view.
    // The explicit addView below does the attach and needs a non-null parent when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.activity_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The six lookups run in field order, and control reaches the return only when all succeed.
    missingId: {
      id = R.id.backCloseIV;
      ImageView backCloseIV = ViewBindings.findChildViewById(rootView, id);
      if (backCloseIV == null) {
        break missingId;
      }

      id = R.id.cgeo_layout;
      LinearLayout cgeoLayout = ViewBindings.findChildViewById(rootView, id);
      if (cgeoLayout == null) {
        break missingId;
      }

      id = R.id.cgeo_switch;
      Switch cgeoSwitch = ViewBindings.findChildViewById(rootView, id);
      if (cgeoSwitch == null) {
        break missingId;
      }

      id = R.id.hd_layout;
      LinearLayout hdLayout = ViewBindings.findChildViewById(rootView, id);
      if (hdLayout == null) {
        break missingId;
      }

      id = R.id.hd_switch;
      Switch hdSwitch = ViewBindings.findChildViewById(rootView, id);
      if (hdSwitch == null) {
        break missingId;
      }

      id = R.id.head_layout;
      ConstraintLayout headLayout = ViewBindings.findChildViewById(rootView, id);
      if (headLayout == null) {
        break missingId;
      }

      return new ActivitySettingBinding((LinearLayout) rootView, backCloseIV, cgeoLayout,
          cgeoSwitch, hdLayout, hdSwitch, headLayout);
    }
    // Builds the message from the resource name, so a missing hd_switch gives one ending in
    // id/hd_switch.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
