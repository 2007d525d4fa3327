/*
 * Binds the view_download_list_action layout so callers reach its three LinearLayout children, the
 * delete-batch, pause-all and start-all views, as typed fields. Both inflate overloads funnel into
 * bind, which resolves each child id in turn and builds the binding only when all three are
 * present. A root that is not a LinearLayout fails at the final cast.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;

public final class ViewDownloadListActionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout deleteBatchView;

  @NonNull
  public final LinearLayout pauseAllView;

  @NonNull
  public final LinearLayout startAllView;

  private ViewDownloadListActionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout deleteBatchView, @NonNull LinearLayout pauseAllView,
      @NonNull LinearLayout startAllView) {
    this.rootView = rootView;
    this.deleteBatchView = deleteBatchView;
    this.pauseAllView = pauseAllView;
    this.startAllView = startAllView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDownloadListActionBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form, with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDownloadListActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself, which keeps root as the layout's own top view;
    // it is added to parent below only when attachToParent is true.
    View root = inflater.inflate(R.layout.view_download_list_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDownloadListActionBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so a break carries out the id of the first missing
    // child, checked in the order delete, pause, start; its resource name then goes into the
    // exception text.
    int id;
    missingId: {
      id = R.id.delete_batch_view;
      LinearLayout deleteBatchView = ViewBindings.findChildViewById(rootView, id);
      if (deleteBatchView == null) {
        break missingId;
      }

      id = R.id.pause_all_view;
      LinearLayout pauseAllView = ViewBindings.findChildViewById(rootView, id);
      if (pauseAllView == null) {
        break missingId;
      }

      id = R.id.start_all_view;
      LinearLayout startAllView = ViewBindings.findChildViewById(rootView, id);
      if (startAllView == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ViewDownloadListActionBinding((LinearLayout) rootView, deleteBatchView,
          pauseAllView, startAllView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
