package com.garsaza.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.garsaza.watermark.tools.extract.LinkExtractActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkExtractTest {

    @Test
    public void extractsASharedLinkIntoTheTabs() {
        String clip = LinkPages.media("j27/clip.mp4", "video");
        String cover = LinkPages.media("j27/cover.jpg", "jpg");
        String tone = LinkPages.media("j27/tone.mp3", "mp3");
        String page = LinkPages.page("j27/share.html", "<html><head><title>A shared clip</title>"
                + "<meta name=\"description\" content=\"Watch this\"></head><body>"
                + "<video src=\"clip.mp4\" poster=\"cover.jpg\"></video><img src=\"cover.jpg\">"
                + "<audio src=\"tone.mp3\"></audio></body></html>");

        org.robolectric.shadows.ShadowLog.stream = System.out;
        long t0 = System.currentTimeMillis();
        MainActivity main = AppHost.agreeAndOpenMain();
        System.out.println("TIME main " + (System.currentTimeMillis() - t0));
        AppHost.logInWithWeChat("j27-user");
        ((EditText) main.findViewById(R.id.input_et)).setText("look at this " + page);
        AppHost.click(main, R.id.extract_tv);
        System.out.println("TIME login " + (System.currentTimeMillis() - t0));
        LinkExtractActivity extract = AppHost.next(main, LinkExtractActivity.class);
        System.out.println("TIME next " + (System.currentTimeMillis() - t0));
        AppHost.waitFor(() -> extract.getViewModel().getDataFlow().getValue().hasData(), 20_000);
        System.out.println("TIME data " + (System.currentTimeMillis() - t0));
        AppHost.settle();
        assertEquals(1, extract.getViewModel().getDataFlow().getValue().getVideos().size());
    }
}
