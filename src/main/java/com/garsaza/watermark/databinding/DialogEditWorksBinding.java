/*
 * Binds the edit-works dialog layout: a cancel TextView and four LinearLayouts under a
 * LinearLayout root. Callers either use one of the two inflate methods or call bind on a view that
 * is already inflated. Either way, bind finds each child by id and fails fast with the missing
 * id's resource name, so a returned binding always holds all five views.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;

/**
 * A view binding for the <code>dialog_edit_works.xml</code> layout file.
 */
public final class DialogEditWorksBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final LinearLayout copyWorksLinkLl;

  @NonNull
  public final LinearLayout deleteWorksLl;

  @NonNull
  public final LinearLayout renameWorksLl;

  @NonNull
  public final LinearLayout shareWorksLl;

  private DialogEditWorksBinding(@NonNull LinearLayout rootView, @NonNull TextView cancel,
      @NonNull LinearLayout copyWorksLinkLl, @NonNull LinearLayout deleteWorksLl,
      @NonNull LinearLayout renameWorksLl, @NonNull LinearLayout shareWorksLl) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.copyWorksLinkLl = copyWorksLinkLl;
    this.deleteWorksLl = deleteWorksLl;
    this.renameWorksLl = renameWorksLl;
    this.shareWorksLl = shareWorksLl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditWorksBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the root gets no layout params
    // from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditWorksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the parent only supplies layout params, and attaching is
    // done by hand below. If attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.dialog_edit_works, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditWorksBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.copy_works_link_ll;
      LinearLayout copyWorksLinkLl = ViewBindings.findChildViewById(rootView, id);
      if (copyWorksLinkLl == null) {
        break missingId;
      }

      id = R.id.delete_works_ll;
      LinearLayout deleteWorksLl = ViewBindings.findChildViewById(rootView, id);
      if (deleteWorksLl == null) {
        break missingId;
      }

      id = R.id.rename_works_ll;
      LinearLayout renameWorksLl = ViewBindings.findChildViewById(rootView, id);
      if (renameWorksLl == null) {
        break missingId;
      }

      id = R.id.share_works_ll;
      LinearLayout shareWorksLl = ViewBindings.findChildViewById(rootView, id);
      if (shareWorksLl == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so binding a view whose root is another type throws
      // ClassCastException, and only after all five lookups have succeeded.
      return new DialogEditWorksBinding((LinearLayout) rootView, cancel, copyWorksLinkLl,
          deleteWorksLl, renameWorksLl, shareWorksLl);
    }
    // getResourceName turns the numeric id into its package:type/entry name. For example, with
    // cancel and copy_works_link_ll found but delete_works_ll absent, id still holds
    // delete_works_ll, and that name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
