/*
 * Binds the message-loading dialog layout, exposing a close ImageView, a ProgressBar and a message
 * TextView under a ConstraintLayout root. inflate builds the view tree, optionally adds it to a
 * parent, and passes the root to bind. bind looks up the three children in a fixed order and
 * throws with the name of the first id it cannot find.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;

/**
 * A view binding for the <code>dialog_message_loading2.xml</code> layout file.
 */
public final class DialogMessageLoading2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView close;

  @NonNull
  public final ProgressBar loadingIv;

  @NonNull
  public final TextView message;

  private DialogMessageLoading2Binding(@NonNull ConstraintLayout rootView, @NonNull ImageView close,
      @NonNull ProgressBar loadingIv, @NonNull TextView message) {
    this.rootView = rootView;
    this.close = close;
    this.loadingIv = loadingIv;
    this.message = message;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMessageLoading2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMessageLoading2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here means the parent, if any, only provides layout params. Attaching happens in the
    // next step, so bind always receives the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.dialog_message_loading2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMessageLoading2Binding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    // Lookups run close, loading_iv, message in that order; only the first missing one is
    // reported, so fixing it may expose the next.
    missingId: {
      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.loading_iv;
      ProgressBar loadingIv = ViewBindings.findChildViewById(rootView, id);
      if (loadingIv == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout, otherwise ClassCastException
      // is thrown after all lookups succeed.
      return new DialogMessageLoading2Binding((ConstraintLayout) rootView, close, loadingIv,
          message);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
