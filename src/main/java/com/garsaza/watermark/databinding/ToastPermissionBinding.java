/*
 * Binds the toast_permission layout to typed fields so callers can reach its two text views
 * without repeated lookups. Callers either inflate the layout through one of the inflate
 * overloads, which both end in bind, or pass an already inflated root straight to bind. bind
 * checks that each required child exists before the object is built, so every public field is
 * non-null once construction succeeds.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;

public final class ToastPermissionBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextView tvExp;

  @NonNull
  public final TextView tvTitle;

  private ToastPermissionBinding(@NonNull LinearLayoutCompat rootView, @NonNull TextView tvExp,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.tvExp = tvExp;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ToastPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToastPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater itself never attaches; the addView below does that only on
    // request, so root is always the layout's own top view rather than the parent.
    View root = inflater.inflate(R.layout.toast_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToastPermissionBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so a break leaves it holding the first missing view in search
    // order, and its resource name goes into the exception message.
    int id;
    missingId: {
      id = R.id.tv_exp;
      TextView tvExp = ViewBindings.findChildViewById(rootView, id);
      if (tvExp == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayoutCompat; any other root type throws ClassCastException here.
      return new ToastPermissionBinding((LinearLayoutCompat) rootView, tvExp, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
