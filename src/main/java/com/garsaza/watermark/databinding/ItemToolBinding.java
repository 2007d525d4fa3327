/*
 * Binds the item_tool layout, a ConstraintLayout holding one image view and one text view, to
 * typed fields. Both inflate overloads pass through bind, which finds the two children by id and
 * throws a NullPointerException naming the first one absent, so a built instance never has a null
 * field.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;
import com.garsaza.watermark.widget.RoundedSquareImageView;

public final class ItemToolBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoundedSquareImageView toolIv;

  @NonNull
  public final TextView toolTv;

  private ItemToolBinding(@NonNull ConstraintLayout rootView, @NonNull RoundedSquareImageView toolIv,
      @NonNull TextView toolTv) {
    this.rootView = rootView;
    this.toolIv = toolIv;
    this.toolTv = toolTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemToolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemToolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned root is the layout itself and not parent.
    // Attaching is then done by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_tool, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemToolBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // tool_iv is checked before tool_tv, so if both are missing only tool_iv is named in the
    // exception.
    missingId: {
      id = R.id.tool_iv;
      RoundedSquareImageView toolIv = ViewBindings.findChildViewById(rootView, id);
      if (toolIv == null) {
        break missingId;
      }

      id = R.id.tool_tv;
      TextView toolTv = ViewBindings.findChildViewById(rootView, id);
      if (toolTv == null) {
        break missingId;
      }

      // Throws ClassCastException if the root passed in is not a ConstraintLayout.
      return new ItemToolBinding((ConstraintLayout) rootView, toolIv, toolTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
