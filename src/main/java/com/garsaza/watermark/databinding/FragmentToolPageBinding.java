/*
 * Inflates fragment_tool_page and exposes its children through final fields. mainContainer is not
 * looked up; it is the root itself, so it and rootView refer to the same object. The remaining
 * four children are searched in order, and the first missing one ends bind with a
 * NullPointerException naming its ID.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;

public final class FragmentToolPageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout mainContainer;

  @NonNull
  public final RecyclerView startRv;

  @NonNull
  public final TextView titleMainTv;

  @NonNull
  public final TextView titleSubTv;

  @NonNull
  public final RecyclerView toolRv;

  private FragmentToolPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout mainContainer, @NonNull RecyclerView startRv,
      @NonNull TextView titleMainTv, @NonNull TextView titleSubTv, @NonNull RecyclerView toolRv) {
    this.rootView = rootView;
    this.mainContainer = mainContainer;
    this.startRv = startRv;
    this.titleMainTv = titleMainTv;
    this.titleSubTv = titleSubTv;
    this.toolRv = toolRv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentToolPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentToolPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach; parent only supplies layout parameters. addView attaches, and
    // throws if attachToParent is true with a null parent.
    View root = inflater.inflate(R.layout.fragment_tool_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentToolPageBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID here first, so after a break id names the child that was missing.
    int id;
    missingId: {
      // Taken by cast rather than lookup, so this step can never reach the missing-ID path. A root
      // that is not a ConstraintLayout throws ClassCastException here, before any child is
      // searched.
      ConstraintLayout mainContainer = (ConstraintLayout) rootView;

      id = R.id.start_rv;
      RecyclerView startRv = ViewBindings.findChildViewById(rootView, id);
      if (startRv == null) {
        break missingId;
      }

      id = R.id.title_main_tv;
      TextView titleMainTv = ViewBindings.findChildViewById(rootView, id);
      if (titleMainTv == null) {
        break missingId;
      }

      id = R.id.title_sub_tv;
      TextView titleSubTv = ViewBindings.findChildViewById(rootView, id);
      if (titleSubTv == null) {
        break missingId;
      }

      id = R.id.tool_rv;
      RecyclerView toolRv = ViewBindings.findChildViewById(rootView, id);
      // If the three earlier views exist but tool_rv does not, the block is left with id equal to
      // R.id.tool_rv.
      if (toolRv == null) {
        break missingId;
      }

      return new FragmentToolPageBinding((ConstraintLayout) rootView, mainContainer, startRv,
          titleMainTv, titleSubTv, toolRv);
    }
    // The numeric ID is turned into its package:type/name resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
