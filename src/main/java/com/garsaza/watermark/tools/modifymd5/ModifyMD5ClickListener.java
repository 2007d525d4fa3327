/*
 * Click listener that forwards to one of ModifyMD5Activity's static click methods, chosen by the
 * index given at construction: 0 save, 1 cancel, 2 play button, 3 restart, 4 play icon. Each
 * clickable view gets its own instance.
 */
package com.garsaza.watermark.tools.modifymd5;

import android.view.View;

public final class ModifyMD5ClickListener implements View.OnClickListener {
   public final int index;
   public final ModifyMD5Activity activity;

   public ModifyMD5ClickListener(ModifyMD5Activity activity, int index) {
      this.index = index;
      this.activity = activity;
   }

   @Override
   public final void onClick(View v) {
      switch (this.index) {
         case 0:
            ModifyMD5Activity.saveImageClick(this.activity, v);
            return;
         case 1:
            ModifyMD5Activity.cancelClick(this.activity, v);
            return;
         case 2:
            ModifyMD5Activity.playButtonClick(this.activity, v);
            return;
         case 3:
            ModifyMD5Activity.restartClick(this.activity, v);
            return;
         case 4:
            ModifyMD5Activity.playIconClick(this.activity, v);
            return;
         // Index 5 and any value not listed above fall through to the choose-video action.
         default:
            ModifyMD5Activity.choiceVideoClick(this.activity, v);
      }
   }
}
