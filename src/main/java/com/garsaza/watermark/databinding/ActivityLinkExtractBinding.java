/*
 * Wraps the inflated activity_link_extract layout in an object that exposes each required child
 * view as a typed final field. Callers get an instance from inflate, which builds the view tree
 * from the layout resource and hands it to bind, or from bind directly on a tree they already
 * hold. bind resolves every id in a fixed order and constructs the object only after all are
 * found, so every field of a returned instance is non-null. A missing child stops the lookup and
 * raises a NullPointerException naming that id, and the root must be a ConstraintLayout because
 * bind casts it to one.
 */
package com.garsaza.watermark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.garsaza.watermark.R;
import com.makeramen.roundedimageview.RoundedImageView;

import net.lucode.hackware.magicindicator.MagicIndicator;

public final class ActivityLinkExtractBinding implements ViewBinding {
  /**
   * Top of the view tree, returned by getRoot; it is the same object that mainContainer holds.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backCloseIV;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final AppCompatTextView contentEt;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView copyIv;

  @NonNull
  public final ConstraintLayout copyLayout;

  @NonNull
  public final TextView downloadListTv;

  @NonNull
  public final ConstraintLayout downloadListView;

  @NonNull
  public final ViewPager2 downloadVp;

  @NonNull
  public final TextView durationTv;

  @NonNull
  public final TextView extractTv;

  @NonNull
  public final ConstraintLayout headLayout;

  @NonNull
  public final RoundedImageView iconIv;

  @NonNull
  public final EditText inputEt;

  @NonNull
  public final MagicIndicator magicIndicator;

  /**
   * Not looked up by id: bind fills it by casting the root view, so it is the same instance as
   * rootView rather than a child of it.
   */
  @NonNull
  public final ConstraintLayout mainContainer;

  @NonNull
  public final TextView saveTv;

  @NonNull
  public final LinearLayout selectAll;

  @NonNull
  public final ImageView selectIv;

  @NonNull
  public final TextView tipsTv;

  @NonNull
  public final ConstraintLayout titleLayout;

  /**
   * Private so instances come only from bind, which checks every argument first; the constructor
   * just stores the references.
   */
  private ActivityLinkExtractBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backCloseIV, @NonNull LinearLayout bottomLayout,
      @NonNull AppCompatTextView contentEt, @NonNull ConstraintLayout contentLayout,
      @NonNull ImageView copyIv, @NonNull ConstraintLayout copyLayout,
      @NonNull TextView downloadListTv, @NonNull ConstraintLayout downloadListView,
      @NonNull ViewPager2 downloadVp, @NonNull TextView durationTv, @NonNull TextView extractTv,
      @NonNull ConstraintLayout headLayout, @NonNull RoundedImageView iconIv,
      @NonNull EditText inputEt, @NonNull MagicIndicator magicIndicator,
      @NonNull ConstraintLayout mainContainer, @NonNull TextView saveTv,
      @NonNull LinearLayout selectAll, @NonNull ImageView selectIv, @NonNull TextView tipsTv,
      @NonNull ConstraintLayout titleLayout) {
    this.rootView = rootView;
    this.backCloseIV = backCloseIV;
    this.bottomLayout = bottomLayout;
    this.contentEt = contentEt;
    this.contentLayout = contentLayout;
    this.copyIv = copyIv;
    this.copyLayout = copyLayout;
    this.downloadListTv = downloadListTv;
    this.downloadListView = downloadListView;
    this.downloadVp = downloadVp;
    this.durationTv = durationTv;
    this.extractTv = extractTv;
    this.headLayout = headLayout;
    this.iconIv = iconIv;
    this.inputEt = inputEt;
    this.magicIndicator = magicIndicator;
    this.mainContainer = mainContainer;
    this.saveTv = saveTv;
    this.selectAll = selectAll;
    this.selectIv = selectIv;
    this.tipsTv = tipsTv;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLinkExtractBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLinkExtractBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here; a non-null parent still supplies the layout params for the root,
    // and the attach itself is done by the addView below.
    View root = inflater.inflate(R.layout.activity_link_extract, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a required view is missing the root is already inside
    // parent when the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static ActivityLinkExtractBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The return at the end of this block is reached only when all twenty lookups succeed; any
    // break skips it and lands on the error code below, with id still set to the lookup that
    // failed.
    missingId: {
      id = R.id.backCloseIV;
      // findChildViewById returns null rather than throwing when no view under rootView has the
      // id, and its result is cast to the declared type, so a view of another class under this id
      // fails here with ClassCastException.
      ImageView backCloseIV = ViewBindings.findChildViewById(rootView, id);
      if (backCloseIV == null) {
        break missingId;
      }

      id = R.id.bottom_layout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.content_et;
      AppCompatTextView contentEt = ViewBindings.findChildViewById(rootView, id);
      if (contentEt == null) {
        break missingId;
      }

      id = R.id.content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.copy_iv;
      ImageView copyIv = ViewBindings.findChildViewById(rootView, id);
      if (copyIv == null) {
        break missingId;
      }

      id = R.id.copy_layout;
      ConstraintLayout copyLayout = ViewBindings.findChildViewById(rootView, id);
      if (copyLayout == null) {
        break missingId;
      }

      id = R.id.download_list_tv;
      TextView downloadListTv = ViewBindings.findChildViewById(rootView, id);
      if (downloadListTv == null) {
        break missingId;
      }

      id = R.id.download_list_view;
      ConstraintLayout downloadListView = ViewBindings.findChildViewById(rootView, id);
      if (downloadListView == null) {
        break missingId;
      }

      id = R.id.download_vp;
      ViewPager2 downloadVp = ViewBindings.findChildViewById(rootView, id);
      if (downloadVp == null) {
        break missingId;
      }

      id = R.id.duration_tv;
      TextView durationTv = ViewBindings.findChildViewById(rootView, id);
      if (durationTv == null) {
        break missingId;
      }

      id = R.id.extract_tv;
      TextView extractTv = ViewBindings.findChildViewById(rootView, id);
      if (extractTv == null) {
        break missingId;
      }

      id = R.id.head_layout;
      ConstraintLayout headLayout = ViewBindings.findChildViewById(rootView, id);
      if (headLayout == null) {
        break missingId;
      }

      id = R.id.icon_iv;
      RoundedImageView iconIv = ViewBindings.findChildViewById(rootView, id);
      if (iconIv == null) {
        break missingId;
      }

      id = R.id.input_et;
      EditText inputEt = ViewBindings.findChildViewById(rootView, id);
      if (inputEt == null) {
        break missingId;
      }

      id = R.id.magicIndicator;
      MagicIndicator magicIndicator = ViewBindings.findChildViewById(rootView, id);
      if (magicIndicator == null) {
        break missingId;
      }

      // No id is assigned for this step, so it can never break out; a root that is not a
      // ConstraintLayout fails here with ClassCastException instead of the missing-view error.
      ConstraintLayout mainContainer = (ConstraintLayout) rootView;

      id = R.id.save_tv;
      TextView saveTv = ViewBindings.findChildViewById(rootView, id);
      if (saveTv == null) {
        break missingId;
      }

      id = R.id.select_all;
      LinearLayout selectAll = ViewBindings.findChildViewById(rootView, id);
      if (selectAll == null) {
        break missingId;
      }

      id = R.id.select_iv;
      ImageView selectIv = ViewBindings.findChildViewById(rootView, id);
      if (selectIv == null) {
        break missingId;
      }

      id = R.id.tips_tv;
      TextView tipsTv = ViewBindings.findChildViewById(rootView, id);
      if (tipsTv == null) {
        break missingId;
      }

      id = R.id.title_layout;
      ConstraintLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      // The root goes in twice, once as rootView and once as mainContainer.
      return new ActivityLinkExtractBinding((ConstraintLayout) rootView, backCloseIV, bottomLayout,
          contentEt, contentLayout, copyIv, copyLayout, downloadListTv, downloadListView, downloadVp,
          durationTv, extractTv, headLayout, iconIv, inputEt, magicIndicator, mainContainer, saveTv,
          selectAll, selectIv, tipsTv, titleLayout);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/entry name, so a missing copy_iv gives a message ending in id/copy_iv.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means a caller never receives an instance with an unset
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
