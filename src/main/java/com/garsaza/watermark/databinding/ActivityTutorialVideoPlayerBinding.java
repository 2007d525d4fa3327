/*
 * Binds the activity_tutorial_video_player layout: a ConstraintLayout root with image, text,
 * layout and TextureView children, plus an included section wrapped in its own
 * ViewPlayerControllerTutorialBinding. inflate builds the tree and passes it to bind, which
 * resolves the children in order and nests the second binding for controller_container. If any
 * required id is absent, the lookup stops and a NullPointerException names that id, so a returned
 * object never has an unset field.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsaza.watermark.R;

public final class ActivityTutorialVideoPlayerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backCloseIV;

  @NonNull
  public final ConstraintLayout controller;

  /**
   * Holds a binding object, not a view: bind wraps the view found under controller_container with
   * ViewPlayerControllerTutorialBinding.bind.
   */
  @NonNull
  public final ViewPlayerControllerTutorialBinding controllerContainer;

  @NonNull
  public final ConstraintLayout headLayout;

  /**
   * Same instance as rootView; bind assigns it by casting the root rather than by an id lookup.
   */
  @NonNull
  public final ConstraintLayout mainContainer;

  @NonNull
  public final AppCompatImageView playIV;

  @NonNull
  public final TextView tutorialTV;

  @NonNull
  public final ConstraintLayout videoParent;

  @NonNull
  public final TextureView videoTV;

  private ActivityTutorialVideoPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backCloseIV, @NonNull ConstraintLayout controller,
      @NonNull ViewPlayerControllerTutorialBinding controllerContainer,
      @NonNull ConstraintLayout headLayout, @NonNull ConstraintLayout mainContainer,
      @NonNull AppCompatImageView playIV, @NonNull TextView tutorialTV,
      @NonNull ConstraintLayout videoParent, @NonNull TextureView videoTV) {
    this.rootView = rootView;
    this.backCloseIV = backCloseIV;
    this.controller = controller;
    this.controllerContainer = controllerContainer;
    this.headLayout = headLayout;
    this.mainContainer = mainContainer;
    this.playIV = playIV;
    this.tutorialTV = tutorialTV;
    this.videoParent = videoParent;
    this.videoTV = videoTV;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTutorialVideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTutorialVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only shapes the layout params. The addView below attaches
    // the view and requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_tutorial_video_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTutorialVideoPlayerBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.backCloseIV;
      ImageView backCloseIV = ViewBindings.findChildViewById(rootView, id);
      if (backCloseIV == null) {
        break missingId;
      }

      id = R.id.controller;
      ConstraintLayout controller = ViewBindings.findChildViewById(rootView, id);
      if (controller == null) {
        break missingId;
      }

      id = R.id.controller_container;
      // Found as a plain View because only the nested binding needs its concrete type.
      View controllerContainer = ViewBindings.findChildViewById(rootView, id);
      if (controllerContainer == null) {
        break missingId;
      }
      // Runs as soon as the container is found, before head_layout and the later ids are looked
      // up; the constructor receives the wrapper it returns, not the raw view.
      ViewPlayerControllerTutorialBinding binding_controllerContainer = ViewPlayerControllerTutorialBinding.bind(controllerContainer);

      id = R.id.head_layout;
      ConstraintLayout headLayout = ViewBindings.findChildViewById(rootView, id);
      if (headLayout == null) {
        break missingId;
      }

      // No id is assigned for this step, so it cannot reach the missing-view path; a root that is
      // not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout mainContainer = (ConstraintLayout) rootView;

      id = R.id.playIV;
      AppCompatImageView playIV = ViewBindings.findChildViewById(rootView, id);
      if (playIV == null) {
        break missingId;
      }

      id = R.id.tutorialTV;
      TextView tutorialTV = ViewBindings.findChildViewById(rootView, id);
      if (tutorialTV == null) {
        break missingId;
      }

      id = R.id.videoParent;
      ConstraintLayout videoParent = ViewBindings.findChildViewById(rootView, id);
      if (videoParent == null) {
        break missingId;
      }

      id = R.id.videoTV;
      TextureView videoTV = ViewBindings.findChildViewById(rootView, id);
      if (videoTV == null) {
        break missingId;
      }

      return new ActivityTutorialVideoPlayerBinding((ConstraintLayout) rootView, backCloseIV,
          controller, binding_controllerContainer, headLayout, mainContainer, playIV, tutorialTV,
          videoParent, videoTV);
    }
    // id still holds the last id assigned before the break, for example R.id.videoTV when only the
    // TextureView is absent, and getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
