/*
 * Binds the views of the activity_channel_link_extract layout to typed final fields, so callers
 * reach them without repeated lookups. Callers either use inflate, which creates the layout and
 * hands its root to bind, or call bind on a view that is already inflated. bind looks up each
 * required child by resource ID in a fixed order and builds the holder only when every lookup
 * succeeds. The root must be a ConstraintLayout and is exposed both through getRoot and as
 * mainContainer. The first ID that is not found aborts the whole bind with a NullPointerException
 * naming that ID.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.garsaza.watermark.R;
import com.makeramen.roundedimageview.RoundedImageView;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * Immutable holder: every field is final and set once by the private constructor, which only bind
 * calls, so a caller never sees a partly filled instance.
 */
public final class ActivityChannelLinkExtractBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout addService;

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
  public final TextView downloadListTv;

  @NonNull
  public final ConstraintLayout downloadListView;

  @NonNull
  public final ViewPager2 downloadVp;

  @NonNull
  public final TextView durationTv;

  @NonNull
  public final ConstraintLayout headLayout;

  @NonNull
  public final RoundedImageView iconIv;

  @NonNull
  public final MagicIndicator magicIndicator;

  /**
   * Not found by an ID lookup: bind assigns the root view itself here, so this never differs from
   * getRoot().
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
  public final ConstraintLayout titleLayout;

  @NonNull
  public final ConstraintLayout tutorialLayout;

  @NonNull
  public final TextView tutorialTV;

  /**
   * Private, so instances come only from bind, which has already rejected every null view before
   * calling this.
   */
  private ActivityChannelLinkExtractBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout addService, @NonNull ImageView backCloseIV,
      @NonNull LinearLayout bottomLayout, @NonNull AppCompatTextView contentEt,
      @NonNull ConstraintLayout contentLayout, @NonNull ImageView copyIv,
      @NonNull TextView downloadListTv, @NonNull ConstraintLayout downloadListView,
      @NonNull ViewPager2 downloadVp, @NonNull TextView durationTv,
      @NonNull ConstraintLayout headLayout, @NonNull RoundedImageView iconIv,
      @NonNull MagicIndicator magicIndicator, @NonNull ConstraintLayout mainContainer,
      @NonNull TextView saveTv, @NonNull LinearLayout selectAll, @NonNull ImageView selectIv,
      @NonNull ConstraintLayout titleLayout, @NonNull ConstraintLayout tutorialLayout,
      @NonNull TextView tutorialTV) {
    this.rootView = rootView;
    this.addService = addService;
    this.backCloseIV = backCloseIV;
    this.bottomLayout = bottomLayout;
    this.contentEt = contentEt;
    this.contentLayout = contentLayout;
    this.copyIv = copyIv;
    this.downloadListTv = downloadListTv;
    this.downloadListView = downloadListView;
    this.downloadVp = downloadVp;
    this.durationTv = durationTv;
    this.headLayout = headLayout;
    this.iconIv = iconIv;
    this.magicIndicator = magicIndicator;
    this.mainContainer = mainContainer;
    this.saveTv = saveTv;
    this.selectAll = selectAll;
    this.selectIv = selectIv;
    this.titleLayout = titleLayout;
    this.tutorialLayout = tutorialLayout;
    this.tutorialTV = tutorialTV;
  }

  /**
   * Narrows ViewBinding's View return type to ConstraintLayout, so callers can use the root's
   * layout API without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChannelLinkExtractBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root gets no layout params from a parent and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChannelLinkExtractBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and attaches by hand below; passing parent still
    // lets the inflater build layout params that match it. When attachToParent is true, parent
    // must be non-null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_channel_link_extract, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChannelLinkExtractBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break the code below the block can report
    // exactly which view was missing.
    int id;
    // Labelled block: any null lookup breaks out to the exception below, while the return at the
    // end of the block skips it.
    missingId: {
      id = R.id.addService;
      // The view's type is taken from the variable it is assigned to, so a view with this ID but a
      // different class fails with a ClassCastException rather than returning null.
      LinearLayout addService = ViewBindings.findChildViewById(rootView, id);
      if (addService == null) {
        break missingId;
      }

      id = R.id.backCloseIV;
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

      id = R.id.magicIndicator;
      MagicIndicator magicIndicator = ViewBindings.findChildViewById(rootView, id);
      if (magicIndicator == null) {
        break missingId;
      }

      // The root needs no lookup or null check; this cast throws a ClassCastException if the
      // layout's root is not a ConstraintLayout.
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

      id = R.id.title_layout;
      ConstraintLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.tutorialLayout;
      ConstraintLayout tutorialLayout = ViewBindings.findChildViewById(rootView, id);
      if (tutorialLayout == null) {
        break missingId;
      }

      id = R.id.tutorialTV;
      TextView tutorialTV = ViewBindings.findChildViewById(rootView, id);
      if (tutorialTV == null) {
        break missingId;
      }

      // Reached only when all 19 ID lookups found a view. The arguments must follow the
      // constructor's parameter order, because many share a type: swapping two ConstraintLayout
      // arguments would still compile but would put the wrong views in those fields.
      return new ActivityChannelLinkExtractBinding((ConstraintLayout) rootView, addService,
          backCloseIV, bottomLayout, contentEt, contentLayout, copyIv, downloadListTv,
          downloadListView, downloadVp, durationTv, headLayout, iconIv, magicIndicator,
          mainContainer, saveTv, selectAll, selectIv, titleLayout, tutorialLayout, tutorialTV);
    }
    // Turns the numeric ID into its full resource name, so a missing save_tv gives a message
    // ending in id/save_tv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
