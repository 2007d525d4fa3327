package com.garsaza.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.garsaza.watermark.bean.DownBean;
import com.garsaza.watermark.db.DbHelper;
import com.garsaza.watermark.db.bean.DownloadDBBean;
import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.tools.extract.LinkDownloadActivity;
import com.garsaza.watermark.tools.extract.LinkExtractActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

/** The download list's per-item start, pause and delete, and its start all, pause all and batch delete. */
@RunWith(RobolectricTestRunner.class)
public class LinkDownloadTest {

    @Test
    public void controlsTheDownloadsOneByOneAndAllTogether() throws Exception {
        try (SlowFiles slow = new SlowFiles()) {
            String page = LinkPages.page("j30/two.html", "<html><body><video src=\"" + slow.url("a.mp4")
                    + "\"></video><video src=\"" + slow.url("b.mp4") + "\"></video></body></html>");
            MainActivity main = AppHost.agreeAndOpenMain();
            AppHost.logInWithWeChat("j30-list");
            LinkPages.becomeVip(1);
            ((EditText) main.findViewById(R.id.input_et)).setText(page);
            AppHost.click(main, R.id.extract_tv);
            LinkExtractActivity extract = AppHost.next(main, LinkExtractActivity.class);
            AppHost.waitFor(() -> extract.getViewModel().getDataFlow().getValue().hasData(), 60_000);
            AppHost.waitFor(() -> extract.findViewById(R.id.save_tv).isEnabled(), 30_000);
            AppHost.click(extract, R.id.save_tv);
            AppHost.click(extract, R.id.download_list_view);
            LinkDownloadActivity list = AppHost.next(extract, LinkDownloadActivity.class);
            AppHost.waitFor(() -> list.getAdapter().getCurrentList().size() == 2, 30_000);
            List<DownBean> rows = list.getAdapter().getCurrentList();
            fetching(rows, () -> { });

            action(list, R.id.pause_all_view);
            AppHost.waitFor(() -> rows.stream().allMatch(d -> d.downloadStatus == DownBean.DOWNLOAD_STATUS_PAUSED), 30_000);
            slow.awaitIdle();

            fetching(rows.subList(0, 1), () -> row(list, 0, R.id.control_iv));
            row(list, 0, R.id.control_iv);
            AppHost.waitFor(() -> rows.get(0).downloadStatus == DownBean.DOWNLOAD_STATUS_PAUSED, 30_000);
            slow.awaitIdle();

            fetching(rows, () -> action(list, R.id.start_all_view));
            assertEquals(rows, list.getAdapter().getCurrentList());

            DownBean second = rows.get(1);
            row(list, 0, R.id.delete_iv);
            AppHost.click(list, R.id.confirm);
            AppHost.waitFor(() -> list.getAdapter().getCurrentList().equals(List.of(second)), 30_000);

            action(list, R.id.delete_batch_view);
            AppHost.click(list, R.id.select_all);
            AppHost.click(list, R.id.edit_delete_layout);
            AppHost.click(list, R.id.confirm);
            AppHost.waitFor(() -> list.getAdapter().getCurrentList().isEmpty(), 30_000);
            assertEquals(View.VISIBLE, list.findViewById(R.id.works_empty_layout).getVisibility());
            // Nothing is left to come back at the next start.
            assertTrue(DbHelper.getInstance(BaseApplication.instance).searchByUser(UserManager.getInstance().getId(),
                    DownloadDBBean.class).isEmpty());
            slow.awaitIdle();
        }
    }

    /**
     * Starts the rows (or resumes them) and waits until each has fetched more bytes: the downloader's transfer
     * runs, so a pause reaches its connection. (The downloader reports progress at most every 250 ms of the
     * device's clock, which runs while AppHost.waitFor waits.)
     */
    private static void fetching(List<DownBean> rows, Runnable start) {
        long[] before = rows.stream().mapToLong(d -> d.currentSize).toArray();
        start.run();
        AppHost.waitFor(() -> IntStream.range(0, rows.size()).allMatch(i -> rows.get(i).currentSize > before[i]
                && rows.get(i).downloadStatus == DownBean.DOWNLOAD_STATUS_ING), 30_000);
    }

    /** Opens the list's action bubble and taps one of its actions. */
    private static void action(LinkDownloadActivity list, int id) {
        AppHost.click(list, R.id.action_iv);
        AppHost.click(list, id);
    }

    private static void row(LinkDownloadActivity list, int position, int id) {
        RecyclerView rows = list.findViewById(R.id.download_rv);
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        AppHost.settle();
    }

    /**
     * Media on a slow network, on loopback: each request is answered from the asked offset in small pieces, a few a
     * second, so a download runs far longer than the test and each pause reaches it between two pieces. The bytes
     * are zeros: the list never opens them.
     */
    private static final class SlowFiles implements AutoCloseable {
        private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
        private static final int LENGTH = 16 << 20;
        private final HttpServer server;
        private final AtomicInteger answering = new AtomicInteger();
        private volatile boolean closed;

        SlowFiles() throws IOException {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "slow-files");
                thread.setDaemon(true);
                return thread;
            }));
            server.createContext("/", exchange -> {
                answering.incrementAndGet();
                String range = exchange.getRequestHeaders().getFirst("Range");
                Matcher matcher = range == null ? null : RANGE.matcher(range);
                boolean ranged = matcher != null && matcher.matches();
                long start = ranged ? Long.parseLong(matcher.group(1)) : 0;
                long end = ranged && !matcher.group(2).isEmpty() ? Long.parseLong(matcher.group(2)) : LENGTH - 1;
                exchange.getResponseHeaders().set("Content-Type", "video/mp4");
                exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
                if (ranged) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + LENGTH);
                }
                byte[] piece = new byte[512];
                try (OutputStream out = exchange.getResponseBody()) {
                    exchange.sendResponseHeaders(ranged ? 206 : 200, end - start + 1);
                    for (long left = end - start + 1; left > 0 && !closed; left -= piece.length) {
                        out.write(piece, 0, (int) Math.min(piece.length, left));
                        out.flush();
                        Thread.sleep(20);
                    }
                } catch (IOException | InterruptedException e) {
                    // The app dropped the connection: a pause or a delete.
                } finally {
                    answering.decrementAndGet();
                }
            });
            server.start();
        }

        String url(String name) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
        }

        /**
         * Waits until the app has dropped every connection: the paused or deleted transfers have ended (a transfer
         * still ending would take the next pause of its download in place of the resumed one), and none outlives
         * the test.
         */
        void awaitIdle() {
            AppHost.waitFor(() -> answering.get() == 0, 30_000);
        }

        @Override
        public void close() {
            closed = true;
            server.stop(0);
        }
    }
}
