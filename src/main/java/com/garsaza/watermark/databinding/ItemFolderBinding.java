/*
 * Holds the views of the item_folder layout: its root LinearLayout and three required children,
 * each kept as a typed field. Both inflate overloads build the view tree and pass it to bind. bind
 * can also be called on a tree that was inflated somewhere else. It finds and checks every child,
 * so an instance exists only when all three were found, and each field then points into that one
 * tree.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;

public final class ItemFolderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView firstImage;

  @NonNull
  public final TextView folderName;

  @NonNull
  public final TextView folderNum;

  /**
   * Private, so bind is the only way to get an instance and its null checks cannot be skipped;
   * firstImage, folderName and folderNum are therefore never null.
   */
  private ItemFolderBinding(@NonNull LinearLayout rootView, @NonNull ImageView firstImage,
      @NonNull TextView folderName, @NonNull TextView folderNum) {
    this.rootView = rootView;
    this.firstImage = firstImage;
    this.folderName = folderName;
    this.folderNum = folderNum;
  }

  /**
   * Returns the root as a LinearLayout instead of the plain View that ViewBinding declares, so
   * callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFolderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes in only to build layout params, and the inflater is told not to attach.
    // Attaching is done by hand below, so a true attachToParent with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.item_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFolderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.first_image;
      ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = R.id.folder_name;
      TextView folderName = ViewBindings.findChildViewById(rootView, id);
      if (folderName == null) {
        break missingId;
      }

      id = R.id.folder_num;
      TextView folderNum = ViewBindings.findChildViewById(rootView, id);
      if (folderNum == null) {
        break missingId;
      }

      // Assumes the layout's root is a LinearLayout; a view of any other type throws
      // ClassCastException here.
      return new ItemFolderBinding((LinearLayout) rootView, firstImage, folderName, folderNum);
    }
    // The id is turned into its resource name for the message. If first_image is present but
    // folder_name is absent, the exception names folder_name, not a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
