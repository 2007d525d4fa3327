/*
 * Binds the tutorial-video dialog layout: a TextureView, a SeekBar, a time TextView and a
 * LinearLayout of bottom controls inside a FrameLayout root. inflate builds the tree, optionally
 * attaches it, and then calls bind. bind looks up four children by id and takes the fifth field,
 * dialogRoot, from the root itself. A missing child ends bind with an exception naming its id.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;

/**
 * A view binding for the <code>dialog_tutorial_video.xml</code> layout file.
 */
public final class DialogTutorialVideoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout bottomControls;

  /**
   * dialogRoot is not looked up; bind assigns it the root view, so it and getRoot() always return
   * the same FrameLayout.
   */
  @NonNull
  public final FrameLayout dialogRoot;

  @NonNull
  public final TextView timeLabel;

  @NonNull
  public final SeekBar videoSeekBar;

  @NonNull
  public final TextureView videoTexture;

  private DialogTutorialVideoBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout bottomControls, @NonNull FrameLayout dialogRoot,
      @NonNull TextView timeLabel, @NonNull SeekBar videoSeekBar,
      @NonNull TextureView videoTexture) {
    this.rootView = rootView;
    this.bottomControls = bottomControls;
    this.dialogRoot = dialogRoot;
    this.timeLabel = timeLabel;
    this.videoSeekBar = videoSeekBar;
    this.videoTexture = videoTexture;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTutorialVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTutorialVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the layout root rather than the parent; attaching, if
    // requested, happens next and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_tutorial_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTutorialVideoBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.bottomControls;
      LinearLayout bottomControls = ViewBindings.findChildViewById(rootView, id);
      if (bottomControls == null) {
        break missingId;
      }

      // dialogRoot is taken from the root by a cast, with no id lookup or null check. A root that
      // is not a FrameLayout throws ClassCastException here, after bottomControls has already been
      // found.
      FrameLayout dialogRoot = (FrameLayout) rootView;

      id = R.id.timeLabel;
      TextView timeLabel = ViewBindings.findChildViewById(rootView, id);
      if (timeLabel == null) {
        break missingId;
      }

      id = R.id.videoSeekBar;
      SeekBar videoSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (videoSeekBar == null) {
        break missingId;
      }

      // videoTexture is the last lookup; if it is absent, id already holds R.id.videoTexture and
      // the message names it.
      id = R.id.videoTexture;
      TextureView videoTexture = ViewBindings.findChildViewById(rootView, id);
      if (videoTexture == null) {
        break missingId;
      }

      return new DialogTutorialVideoBinding((FrameLayout) rootView, bottomControls, dialogRoot,
          timeLabel, videoSeekBar, videoTexture);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
