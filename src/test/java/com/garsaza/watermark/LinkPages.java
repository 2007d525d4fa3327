package com.garsaza.watermark;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garsaza.watermark.bean.DownBean;
import com.garsaza.watermark.event.login.RefreshUserEvent;
import com.garsaza.watermark.http.SSLHttpManager;
import com.garsaza.watermark.http.api.VipApi;
import com.garsaza.watermark.http.httpBody.CreatePayBody;
import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.tools.extract.LinkExtractActivity;
import com.garsaza.watermark.tools.extract.model.DownloadStatusViewModel;
import com.garsaza.watermark.tools.extract.model.DownloadViewModel;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Shared pages of the link jobs' tests: small real media made with Debian's ffmpeg and the pages that link them,
 * written into the folder the server stand-in serves (AppHost.files()).
 */
final class LinkPages {
    private LinkPages() {
    }

    /**
     * The base URL of the server stand-in, where files() is served; the device's storage (the host's) has room for
     * downloads.
     */
    static String base() {
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        return AppHost.server().baseUrl();
    }

    /** From Home, logged in as a new user: the extraction screen for the link. */
    static LinkExtractActivity openExtract(String user, String link) {
        MainActivity main = AppHost.agreeAndOpenMain();
        AppHost.logInWithWeChat(user);
        ((EditText) main.findViewById(R.id.input_et)).setText(link);
        AppHost.click(main, R.id.extract_tv);
        return AppHost.next(main, LinkExtractActivity.class);
    }

    /**
     * The logged-in user buys a VIP level: the app's order request, the billing service's confirmation (the
     * server stand-in's test hook), then the app refreshes its user.
     */
    static void becomeVip(int productId) {
        VipApi api = SSLHttpManager.getInstance().provideApi(VipApi.class);
        api.createPay(new CreatePayBody(CreatePayBody.ALIPAY, productId, "test", null)).blockingFirst();
        AppHost.server().markOrderPaid(AppHost.server().latestOrderId());
        EventBus.getDefault().post(new RefreshUserEvent());
        AppHost.waitFor(() -> UserManager.getInstance().isVip(), 10_000);
    }

    /**
     * Waits until the app's download list, one for the process and so for the whole test JVM, holds none of these
     * rows: a saved download leaves it last, so no download work outlives the test and the next test's list starts
     * empty.
     */
    static void leftTheDownloadList(List<DownBean> rows) {
        Set<String> ids = rows.stream().map(d -> d.id).collect(Collectors.toSet());
        AppHost.waitFor(() -> DownloadViewModel.getInstance().getDataFlow().getValue().stream()
                .noneMatch(d -> ids.contains(d.id)), 60_000);
    }

    /**
     * The rows of a tab's list once it holds at least count: the page hands the extracted items on to each tab,
     * which checks them in the background before it lists them.
     */
    static List<DownBean> rows(DownloadStatusViewModel tab, int count) {
        AppHost.waitFor(() -> tab.getDataFlow().getValue().size() >= count, 30_000);
        return tab.getDataFlow().getValue();
    }

    /** The first fragment of the type that the activity holds. */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The text of the app's last toast (its own toasts show a TextView). */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the view of the list's row at position, as the user taps it, once the row is shown. */
    static void clickRow(View root, int list, int position, int id) {
        RecyclerView rows = root.findViewById(list);
        AppHost.waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null, 30_000);
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        AppHost.settle();
    }

    /** Writes a page under files() and answers its URL. */
    static String page(String name, String html) {
        write(name, html.getBytes(StandardCharsets.UTF_8));
        return base() + name;
    }

    static void write(String name, byte[] bytes) {
        try {
            Path file = AppHost.files().resolve(name);
            Files.createDirectories(file.getParent());
            Files.write(file, bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Makes one small media file under files() once: kind "video" (H.264 + AAC mp4), "silent" (H.264 only),
     * "m4a", "mp3" or "jpg". Answers its URL.
     */
    static String media(String name, String kind) {
        Path file = AppHost.files().resolve(name);
        if (!Files.exists(file)) {
            List<String> args = new ArrayList<>(List.of("/usr/bin/ffmpeg", "-v", "error", "-y"));
            String video = "testsrc=size=176x144:rate=10";
            String tone = "sine=frequency=440";
            switch (kind) {
                case "video":
                    args.addAll(List.of("-f", "lavfi", "-i", video, "-f", "lavfi", "-i", tone, "-t", "1",
                            "-c:v", "libx264", "-preset", "ultrafast", "-c:a", "aac", "-b:a", "32k", "-shortest"));
                    break;
                case "silent":
                    args.addAll(List.of("-f", "lavfi", "-i", video, "-t", "1", "-an", "-c:v", "libx264",
                            "-preset", "ultrafast"));
                    break;
                case "m4a":
                    args.addAll(List.of("-f", "lavfi", "-i", tone, "-t", "1", "-c:a", "aac", "-b:a", "32k"));
                    break;
                case "mp3":
                    args.addAll(List.of("-f", "lavfi", "-i", tone, "-t", "1", "-c:a", "libmp3lame", "-b:a", "32k"));
                    break;
                default:
                    args.addAll(List.of("-f", "lavfi", "-i", "color=c=red:size=64x64", "-frames:v", "1"));
                    break;
            }
            args.add(file.toString());
            run(file, args);
        }
        return base() + name;
    }

    private static void run(Path out, List<String> args) {
        try {
            Files.createDirectories(out.getParent());
            Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
            String log = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IllegalStateException("ffmpeg failed: " + log);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
