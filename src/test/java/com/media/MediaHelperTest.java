/*
 * Runs MediaHelper.run twice with a listener that records every callback. First it runs a delogo
 * command on a real two-second video and expects exit code 0, a single success, progress of at
 * least 1900, and a 160-wide output of about 2 s. Then it runs a command whose input does not
 * exist and expects a nonzero code, exactly one failure message naming the missing file, and no
 * output file.
 */
package com.media;

import com.garsaza.watermark.HostMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** MediaHelper.run, the app's ffmpeg entry, on the host: a real input becomes a real output; a bad command fails. */
@RunWith(RobolectricTestRunner.class)
public class MediaHelperTest {

    @Test
    public void runTurnsInputIntoOutputAndReportsFailure() {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File in = HostMedia.video(dir, "in.mp4", 2);
        File out = new File(dir, "out.mp4");
        Outcome ok = new Outcome();
        // the command the watermark remover builds
        int code = MediaHelper.run(new String[]{"ffmpeg", "-y", "-i", in.getPath(), "-vf", "delogo=x=10:y=10:w=40:h=30:show=0",
                out.getPath()}, ok);
        assertEquals(0, code);
        assertEquals(List.of("success"), ok.ends);
        // The last progress value that was reported must be at least 1900.
        assertTrue(ok.progress.get(ok.progress.size() - 1) >= 1900);
        assertEquals("160", HostMedia.probe(out.getPath(), "v:0").get("width"));
        assertEquals(2.0, Double.parseDouble(HostMedia.probe(out.getPath(), "v:0").get("duration")), 0.1);

        Outcome bad = new Outcome();
        File missing = new File(dir, "missing.mp4");
        File none = new File(dir, "none.mp4");
        // The input file is never created, so ffmpeg fails before it writes anything to none.mp4.
        assertNotEquals(0, MediaHelper.run(new String[]{"ffmpeg", "-y", "-i", missing.getPath(), none.getPath()}, bad));
        assertEquals(1, bad.ends.size());
        assertTrue(bad.ends.get(0), bad.ends.get(0).contains("No such file"));
        assertFalse(none.exists());
    }

    /**
     * Success and failure both go into one list, ends, so a test can check that exactly one
     * outcome was reported and which one.
     */
    private static final class Outcome implements MediaListener {
        final List<String> ends = new ArrayList<>();
        final List<Long> progress = new ArrayList<>();

        @Override
        public void onFail(String msg) {
            ends.add(msg);
        }

        @Override
        public void onProgress(long pro) {
            progress.add(pro);
        }

        @Override
        public void onSuccess() {
            ends.add("success");
        }
    }
}
