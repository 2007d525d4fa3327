/*
 * Holds typed references to the views of the item_works_subtitle layout, whose root is a
 * SwipeHorizontalMenuLayout. Its children match the image row plus a works_type text view.
 * Instances come from inflate, which builds the tree and then calls bind. bind fetches each child
 * by id in order and builds the binding only if all of them are present; otherwise it throws,
 * naming the first id it could not find. The same root appears as both rootView and swipeContent.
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

// İş öğesi altyazısı için görünüm
public final class ItemWorksSubtitleBinding implements ViewBinding {
  /**
   * What getRoot returns; bind also stores this object in swipeContent.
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
  public final TextView worksNameTv;

  @NonNull
  public final TextView worksSize;

  @NonNull
  public final TextView worksType;

  /**
   * Reachable only from bind, which calls it once every lookup has returned non-null.
   */
  private ItemWorksSubtitleBinding(@NonNull SwipeHorizontalMenuLayout rootView,
      @NonNull RoundedImageView coverIv, @NonNull TextView createTimeTv, @NonNull TextView delete,
      @NonNull ImageView deleteSelect, @NonNull ImageView moreIv,
      @NonNull LinearLayout smContentView, @NonNull LinearLayout smMenuViewRight,
      @NonNull SwipeHorizontalMenuLayout swipeContent, @NonNull TextView worksNameTv,
      @NonNull TextView worksSize, @NonNull TextView worksType) {
    this.rootView = rootView;
    this.coverIv = coverIv;
    this.createTimeTv = createTimeTv;
    this.delete = delete;
    this.deleteSelect = deleteSelect;
    this.moreIv = moreIv;
    this.smContentView = smContentView;
    this.smMenuViewRight = smMenuViewRight;
    this.swipeContent = swipeContent;
    this.worksNameTv = worksNameTv;
    this.worksSize = worksSize;
    this.worksType = worksType;
  }

  @Override
  @NonNull
  public SwipeHorizontalMenuLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent and no attachment, so the root's layout_ attributes produce no LayoutParams and
   * the caller gets a detached view.
   */
  @NonNull
  public static ItemWorksSubtitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is used only to build the root's LayoutParams during inflation; attachment is done
   * separately by addView, so attachToParent true needs a non-null parent.
   */
  @NonNull
  public static ItemWorksSubtitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_works_subtitle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWorksSubtitleBinding bind(@NonNull View rootView) {
    // Tracks the id under lookup; when a lookup returns null and the block is left, this is the
    // missing id, e.g. R.id.works_type when every earlier view was found.
    int id;
    missingId: {
      id = R.id.cover_iv;
      // Looks through rootView's descendants for the id; a view of an unexpected class there
      // causes ClassCastException on assignment, not the missing-view error.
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

      // The root view doubles as swipeContent, so it has to be a SwipeHorizontalMenuLayout or this
      // cast throws ClassCastException.
      SwipeHorizontalMenuLayout swipeContent = (SwipeHorizontalMenuLayout) rootView;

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

      // The last required lookup; if it succeeds, every field the constructor needs is non-null.
      id = R.id.works_type;
      TextView worksType = ViewBindings.findChildViewById(rootView, id);
      if (worksType == null) {
        break missingId;
      }

      return new ItemWorksSubtitleBinding((SwipeHorizontalMenuLayout) rootView, coverIv,
          createTimeTv, delete, deleteSelect, moreIv, smContentView, smMenuViewRight, swipeContent,
          worksNameTv, worksSize, worksType);
    }
    // Reached only by break. getResourceName yields a readable form, e.g.
    // "com.garsaza.watermark:id/works_type".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
