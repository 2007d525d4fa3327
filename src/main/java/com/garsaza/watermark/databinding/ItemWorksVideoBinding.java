/*
 * Holds typed references to the views of the item_works_video layout, rooted at a
 * SwipeHorizontalMenuLayout. It has the same set of children as the audio row, including
 * works_duration. inflate creates the view tree and passes it to bind. bind locates each required
 * child by id in sequence and builds the binding only when all are found; the first absent id ends
 * the lookups with an exception. swipeContent and getRoot both refer to the root view.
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
import com.makeramen.roundedimageview.RoundedImageView;
import com.tubb.smrv.SwipeHorizontalMenuLayout;

// İş öğesi videosu için görünüm
public final class ItemWorksVideoBinding implements ViewBinding {
  /**
   * Returned from getRoot; it is the same object bind stores in swipeContent.
   */
  @NonNull
  private final SwipeHorizontalMenuLayout rootView;

  @NonNull
  public final RoundedImageView coverIv;

  @NonNull
  public final TextView createTimeTv;

  @NonNull
  public final TextView delete;

  @NonNull
  public final ImageView deleteSelect;

  @NonNull
  public final ImageView moreIv;

  @NonNull
  public final LinearLayout smContentView;

  @NonNull
  public final LinearLayout smMenuViewRight;

  @NonNull
  public final SwipeHorizontalMenuLayout swipeContent;

  @NonNull
  public final TextView worksDuration;

  @NonNull
  public final TextView worksNameTv;

  @NonNull
  public final TextView worksSize;

  /**
   * Private; bind calls it only after every required view has been found, so all fields are
   * non-null.
   */
  private ItemWorksVideoBinding(@NonNull SwipeHorizontalMenuLayout rootView,
      @NonNull RoundedImageView coverIv, @NonNull TextView createTimeTv, @NonNull TextView delete,
      @NonNull ImageView deleteSelect, @NonNull ImageView moreIv,
      @NonNull LinearLayout smContentView, @NonNull LinearLayout smMenuViewRight,
      @NonNull SwipeHorizontalMenuLayout swipeContent, @NonNull TextView worksDuration,
      @NonNull TextView worksNameTv, @NonNull TextView worksSize) {
    this.rootView = rootView;
    this.coverIv = coverIv;
    this.createTimeTv = createTimeTv;
    this.delete = delete;
    this.deleteSelect = deleteSelect;
    this.moreIv = moreIv;
    this.smContentView = smContentView;
    this.smMenuViewRight = smMenuViewRight;
    this.swipeContent = swipeContent;
    this.worksDuration = worksDuration;
    this.worksNameTv = worksNameTv;
    this.worksSize = worksSize;
  }

  @Override
  @NonNull
  public SwipeHorizontalMenuLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes yield no LayoutParams and the view is not
   * attached anywhere.
   */
  @NonNull
  public static ItemWorksVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so parent only shapes the root's LayoutParams; addView then
   * attaches it, so a null parent with attachToParent true fails at addView.
   */
  @NonNull
  public static ItemWorksVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_works_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWorksVideoBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it identifies the absent view; e.g. if
    // works_duration is missing, id is R.id.works_duration and the two later lookups are skipped.
    int id;
    missingId: {
      id = R.id.cover_iv;
      // Searches below rootView for the id; a found view of the wrong class throws
      // ClassCastException at this assignment.
      RoundedImageView coverIv = ViewBindings.findChildViewById(rootView, id);
      if (coverIv == null) {
        break missingId;
      }

      id = R.id.create_time_tv;
      TextView createTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (createTimeTv == null) {
        break missingId;
      }

      id = R.id.delete;
      TextView delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.delete_select;
      ImageView deleteSelect = ViewBindings.findChildViewById(rootView, id);
      if (deleteSelect == null) {
        break missingId;
      }

      id = R.id.more_iv;
      ImageView moreIv = ViewBindings.findChildViewById(rootView, id);
      if (moreIv == null) {
        break missingId;
      }

      id = R.id.smContentView;
      LinearLayout smContentView = ViewBindings.findChildViewById(rootView, id);
      if (smContentView == null) {
        break missingId;
      }

      id = R.id.smMenuViewRight;
      LinearLayout smMenuViewRight = ViewBindings.findChildViewById(rootView, id);
      if (smMenuViewRight == null) {
        break missingId;
      }

      // Assumes the root is a SwipeHorizontalMenuLayout; a root of any other type makes this cast
      // throw ClassCastException.
      SwipeHorizontalMenuLayout swipeContent = (SwipeHorizontalMenuLayout) rootView;

      id = R.id.works_duration;
      TextView worksDuration = ViewBindings.findChildViewById(rootView, id);
      if (worksDuration == null) {
        break missingId;
      }

      id = R.id.works_name_tv;
      TextView worksNameTv = ViewBindings.findChildViewById(rootView, id);
      if (worksNameTv == null) {
        break missingId;
      }

      id = R.id.works_size;
      TextView worksSize = ViewBindings.findChildViewById(rootView, id);
      if (worksSize == null) {
        break missingId;
      }

      return new ItemWorksVideoBinding((SwipeHorizontalMenuLayout) rootView, coverIv, createTimeTv,
          delete, deleteSelect, moreIv, smContentView, smMenuViewRight, swipeContent, worksDuration,
          worksNameTv, worksSize);
    }
    // Only reached through a break. The message uses the resource name, e.g.
    // "com.garsaza.watermark:id/works_duration".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
