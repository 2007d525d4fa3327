/*
 * Binds the activity_file_download layout, which has a single required child: a RecyclerView, held
 * alongside the ConstraintLayout root. inflate creates the layout and passes the root to bind,
 * which looks the list up by ID. When the list is not found, bind throws a NullPointerException
 * naming the ID instead of returning a holder.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;

public final class ActivityFileDownloadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView downloadRV;

  private ActivityFileDownloadBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView downloadRV) {
    this.rootView = rootView;
    this.downloadRV = downloadRV;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFileDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFileDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches only when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_file_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFileDownloadBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The only lookup, so a missing downloadRV is the only way the exception below can be
      // reached.
      id = R.id.downloadRV;
      RecyclerView downloadRV = ViewBindings.findChildViewById(rootView, id);
      if (downloadRV == null) {
        break missingId;
      }

      // The root cast throws a ClassCastException if the layout's root is not a ConstraintLayout.
      return new ActivityFileDownloadBinding((ConstraintLayout) rootView, downloadRV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
