package com.garsaza.watermark.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;

import androidx.recyclerview.widget.RecyclerView;

import com.garsaza.watermark.AppHost;
import com.garsaza.watermark.HostMedia;
import com.garsaza.watermark.MainActivity;
import com.garsaza.watermark.R;
import com.garsaza.watermark.db.bean.WorkDBBean;
import com.garsaza.watermark.pictureSelect.MarkPictureSelectActivity;
import com.garsaza.watermark.pictureSelect.PictureSelectCallBack;
import com.garsaza.watermark.player.image.ImageDisplayActivity;
import com.garsaza.watermark.tools.removeWatermark.RemoveImageMarkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** A watermark painted over on a chosen picture is inpainted away, saved to the works and opened. */
@RunWith(RobolectricTestRunner.class)
public class RemoveImageMarkTest {
    private static final int GRAY = 0xff808080;

    @Test
    public void paintedMarkIsRemovedAndSaved() throws Exception {
        // frames come with the clock: the editor's frame callback reposts itself every frame
        ShadowChoreographer.setPaused(true);
        // the picture: flat gray with a white 40x20 mark at (80,40) and a black detail at the left edge
        int w = 200;
        int h = 100;
        Bitmap source = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        source.eraseColor(GRAY);
        for (int y = 40; y < 60; y++) {
            for (int x = 80; x < 120; x++) {
                source.setPixel(x, y, 0xffffffff);
            }
            for (int x = 4; x < 16; x++) {
                source.setPixel(x, y, 0xff000000);
            }
        }
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "marked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            source.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);

        // Tools tab -> the image card
        MainActivity main = AppHost.agreeAndOpenMain();
        AppHost.click(main, R.id.tool_tab);
        RecyclerView cards = main.findViewById(R.id.start_rv);
        cards.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppHost.settle();
        RemoveImageMarkActivity tool = AppHost.next(main, RemoveImageMarkActivity.class);

        // choose the picture: the picker hands its path back through the app's callback
        AppHost.click(tool, R.id.preview_choice_picture);
        assertEquals(MarkPictureSelectActivity.class.getName(),
                Shadows.shadowOf(tool).getNextStartedActivity().getComponent().getClassName());
        PictureSelectCallBack.getListener().onSelect(picture.getPath(), tool);
        AppHost.settle();

        // the surface comes up at the view's size (the system's part)
        SurfaceView surface = tool.findViewById(R.id.content_sv);
        HostMedia.surfaceUp(surface);
        AppHost.settle();
        Rect bounds = RemoveImageMarkActivity.getImageMarkView(tool).getDrawBounds();
        assertTrue(bounds.width() > 0);

        // paint a stray stroke over the detail, undo it, redo it, undo it again; then paint over the mark
        stroke(surface, bounds, w, h, 10, 35, 10, 65);
        AppHost.click(tool, R.id.undo_iv);
        assertTrue(RemoveImageMarkActivity.getWaterMarkPath(tool).isEmpty());
        AppHost.click(tool, R.id.redo_iv);
        assertFalse(RemoveImageMarkActivity.getWaterMarkPath(tool).isEmpty());
        AppHost.click(tool, R.id.undo_iv);
        stroke(surface, bounds, w, h, 85, 50, 115, 50);

        // start: the painted region is inpainted off the UI thread
        AppHost.click(tool, R.id.start_remove_tv);
        AppHost.waitFor(() -> RemoveImageMarkActivity.getCachePath(tool) != null, 60_000);

        // save: copied to the works folder, a row is written, the display screen opens
        AppHost.click(tool, R.id.save_image);
        ImageDisplayActivity display = AppHost.next(tool, ImageDisplayActivity.class);
        // the works rows: one, for the file in the works folder
        List<WorkDBBean> rows = AppHost.works(tool.getIntent().getStringExtra("target_dir"));
        assertEquals(1, rows.size());
        String saved = rows.get(0).getPath();

        Bitmap result = BitmapFactory.decodeFile(saved);
        assertEquals(w, result.getWidth());
        // the mark under the stroke is gone (gray again); the detail under the undone stroke and the rest stay
        for (int x = 84; x < 117; x += 4) {
            assertTrue("painted pixel " + x, near(result.getPixel(x, 50), GRAY, 24));
        }
        for (int y = 42; y < 58; y += 3) {
            assertTrue("detail " + y, near(result.getPixel(10, y), 0xff000000, 24));
        }
        for (int y = 5; y < 95; y += 10) {
            assertTrue(near(result.getPixel(40, y), GRAY, 6));
            assertTrue(near(result.getPixel(180, y), GRAY, 6));
        }
        assertTrue(display != null);
    }

    /** A finger drawn from one picture point to another, on the surface as the user sees it. */
    private static void stroke(SurfaceView surface, Rect bounds, int w, int h, int x0, int y0, int x1, int y1) {
        long t = SystemClock.uptimeMillis();
        int steps = 8;
        for (int i = 0; i <= steps + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int k = Math.min(i, steps);
            float x = bounds.left + (x0 + (x1 - x0) * k / (float) steps) * bounds.width() / w;
            float y = bounds.top + (y0 + (y1 - y0) * k / (float) steps) * bounds.height() / h;
            MotionEvent event = MotionEvent.obtain(t, t + i * 16L, action, x, y, 0);
            surface.dispatchTouchEvent(event);
            event.recycle();
        }
        AppHost.settle();
    }

    private static boolean near(int color, int expected, int tolerance) {
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs(((color >> shift) & 0xff) - ((expected >> shift) & 0xff)) > tolerance) {
                return false;
            }
        }
        return true;
    }
}
