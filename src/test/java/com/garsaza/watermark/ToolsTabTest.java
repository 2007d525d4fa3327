/*
 * Starts the main screen, switches to the Tools tab and, for each item of its two lists (the four
 * cards of start_rv and the eight tools of tool_rv), taps the item and checks the activity the tap
 * starts. The expected folder is built from the app's external files directory, the user id from
 * UserManager and a works/video, works/image or works/audio subfolder. open checks that the
 * started intent names the right screen, carries that folder as "target_dir", and that the folder
 * exists on disk by then. Items are visited by adapter position, so the order of the calls mirrors
 * the order of the lists.
 */
package com.garsaza.watermark;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.tools.addMark.AddMarkActivity;
import com.garsaza.watermark.tools.angle.RotateVideoActivity;
import com.garsaza.watermark.tools.audioExtract.AudioExtractActivity;
import com.garsaza.watermark.tools.clipVideoDuration.VideoClippingActivity;
import com.garsaza.watermark.tools.cropVideo.CropVideoActivity2;
import com.garsaza.watermark.tools.mirrori.MirrorVideoActivity;
import com.garsaza.watermark.tools.modifymd5.ModifyMD5Activity;
import com.garsaza.watermark.tools.removeWatermark.RemoveImageMarkActivity;
import com.garsaza.watermark.tools.removeWatermark.RemoveVideoMarkActivity;
import com.garsaza.watermark.tools.replaceAudio.ReplaceAudioActivity;
import com.garsaza.watermark.tools.replaceCover.ReplaceCoverActivity;
import com.garsaza.watermark.tools.singleFrameCapture.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Each card and tool of the Tools tab opens its screen with the works folder it saves into. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTabTest {

    @Test
    public void everyCardAndToolOpensItsScreenWithItsWorksFolder() {
        MainActivity main = TabsHost.startMain().get();
        AppHost.click(main, R.id.tool_tab);
        // Built from the same user id the app reads, so a different id at tap time would make
        // every target_dir comparison fail.
        File works = new File(main.getExternalFilesDir(null), UserManager.getInstance().getId() + "/works");
        String video = new File(works, "video").getPath();
        String image = new File(works, "image").getPath();
        String audio = new File(works, "audio").getPath();

        RecyclerView cards = main.findViewById(R.id.start_rv);
        open(main, cards, 0, RemoveVideoMarkActivity.class, video);
        open(main, cards, 1, RemoveImageMarkActivity.class, image);
        open(main, cards, 2, AudioExtractActivity.class, audio);
        open(main, cards, 3, CropVideoActivity2.class, video);

        RecyclerView tools = main.findViewById(R.id.tool_rv);
        open(main, tools, 0, VideoClippingActivity.class, video);
        open(main, tools, 1, MirrorVideoActivity.class, video);
        open(main, tools, 2, ModifyMD5Activity.class, video);
        open(main, tools, 3, ReplaceCoverActivity.class, video);
        open(main, tools, 4, RotateVideoActivity.class, video);
        open(main, tools, 5, CaptureActivity.class, image);
        open(main, tools, 6, AddMarkActivity.class, video);
        open(main, tools, 7, ReplaceAudioActivity.class, video);
    }

    private static void open(MainActivity main, RecyclerView list, int position, Class<?> screen, String targetDir) {
        // Scrolling first makes the RecyclerView bind a holder for positions beyond the first
        // screen, and settle lets that layout run; otherwise findViewHolderForAdapterPosition
        // returns null and the assertion fails naming the position.
        list.scrollToPosition(position);
        AppHost.settle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("item " + position, holder);
        holder.itemView.performClick();
        AppHost.settle();
        // getNextStartedActivity consumes the recorded intent, so each call sees only what this
        // item's click started; a click that started nothing gives null.
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertNotNull("item " + position + " opened nothing", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(targetDir, intent.getStringExtra("target_dir"));
        // The directory check comes after the click, so the folder only has to exist once the tab
        // has handled the tap.
        assertTrue(new File(targetDir).isDirectory());
    }
}
