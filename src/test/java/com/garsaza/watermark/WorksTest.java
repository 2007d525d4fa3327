/*
 * Exercises the works screens end to end: each test logs in a new user, writes real media files
 * into the works folders with ffmpeg and rows into the works database, then drives the works tabs,
 * the per-row menu, bulk delete, the players and the tool result screens, checking the list, the
 * files and the rows together. List helpers measure and lay out a tab's RecyclerView at 1080 ×
 * 4000 px so every row is a child, then read the names; popups are found as BasePopupView children
 * of the content view. The list order follows file ages set by media and row times, so the tests
 * choose ages to make it known. A ContentProvider registered for the MediaStore authority records
 * what result screens publish to the gallery.
 */
package com.garsaza.watermark;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garsaza.watermark.bean.works.AudioBean;
import com.garsaza.watermark.bean.works.ImageBean;
import com.garsaza.watermark.bean.works.SubtitleBean;
import com.garsaza.watermark.bean.works.VideoBean;
import com.garsaza.watermark.dao.DaoMaster;
import com.garsaza.watermark.dao.DaoSession;
import com.garsaza.watermark.dao.WorkDBBeanDao;
import com.garsaza.watermark.db.DbHelper;
import com.garsaza.watermark.db.GreenDaoHelper;
import com.garsaza.watermark.db.bean.DownloadDBBean;
import com.garsaza.watermark.db.bean.WorkDBBean;
import com.garsaza.watermark.home.ui.WorksPageFragment;
import com.garsaza.watermark.home.ui.worksSub.WorksAudioPageFragment;
import com.garsaza.watermark.home.ui.worksSub.WorksBasePageFragment;
import com.garsaza.watermark.home.ui.worksSub.WorksImagePageFragment;
import com.garsaza.watermark.home.ui.worksSub.WorksSubtitlePageFragment;
import com.garsaza.watermark.home.ui.worksSub.WorksVideoPageFragment;
import com.garsaza.watermark.manager.KeepFileLocalManager;
import com.garsaza.watermark.manager.TokenManager;
import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.player.audio.AudioDisplayActivity;
import com.garsaza.watermark.player.audio.AudioPlayerActivity;
import com.garsaza.watermark.player.image.ImageDisplayActivity;
import com.garsaza.watermark.player.image.ImagePlayerActivity;
import com.garsaza.watermark.player.video.VideoDisplayActivity;
import com.garsaza.watermark.player.video.VideoPlayerActivity;
import com.garsaza.watermark.tools.audioExtract.AudioExtractActivity;
import com.garsaza.watermark.tools.modifymd5.ModifyMD5Activity;
import com.garsaza.watermark.tools.removeWatermark.RemoveImageMarkActivity;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.GsonUtils;
import com.garsaza.watermark.utils.SharePreUtils;
import com.lxj.xpopup.core.BasePopupView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The works jobs, each from the start: the works tabs over the "watermark-db" rows and the works
 * folders, bulk delete, the per-work menu, the players and the result screens. Works are made here as the app
 * makes them (rows through the beans' wrapDBBean, small real files made with Debian's ffmpeg); the device's media
 * framework is the host's, so each test tells it about the files it plays, as the device would know them.
 */
@RunWith(RobolectricTestRunner.class)
public class WorksTest {
    /**
     * Static so it keeps counting across tests in the shared JVM; each logIn takes the next value
     * and so logs in a user never seen before.
     */
    private static int codes;
    /**
     * Set by logIn; the database tests never log in and leave it null.
     */
    private MainActivity main;

    @Before
    public void freshProcess() throws Exception {
        // Each test is a new start of the app's process; the JVM is shared, so what a process holds in statics is
        // made afresh: the database handle, the preference store, the event bus, the logged-in user and the
        // FileProvider's roots.
        ReflectionHelpers.setStaticField(DbHelper.class, "mDbHelper", null);
        ReflectionHelpers.setStaticField(SharePreUtils.class, "kv", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        TokenManager.getInstance().setToken(null);
        // UserManager keeps its instance in a static field of its Holder class; putting a new
        // instance there leaves no one logged in.
        Class<?> holder = Class.forName(UserManager.class.getName() + "$Holder");
        ReflectionHelpers.setStaticField(holder, "manager", ReflectionHelpers.callConstructor(UserManager.class));
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void worksTabsListTheUsersRowsAndTheWorksFolders() throws Exception {
        logIn("list");
        KeepFileLocalManager dirs = KeepFileLocalManager.getInstance();
        save(new VideoBean(media(dirs.findUserWorksVideoDir() + "/VID_1.mp4", 3000), 1000));
        media(dirs.findWorksVideoDir() + "/loose.mp4", 2000);
        // wrapDBBean ties the row to the current user, so the user id is overwritten afterwards to
        // make a row this user must not see.
        WorkDBBean others = new VideoBean(media(dirs.findUserWorksVideoDir() + "/VID_2.mp4", 1000), 1000).wrapDBBean();
        others.setUserId("someone else");
        DbHelper.getInstance(BaseApplication.instance).insertOrReplace(others);
        save(new ImageBean(media(dirs.findUserWorksImageDir() + "/IMG_1.jpg", 3000)));
        media(dirs.findWorksImageDir() + "/loose.png", 2000);
        media(dirs.findWorksImageDir() + "/notes.txt", 1000);
        save(new AudioBean(media(dirs.findUserWorksAudioDir() + "/AUD_1.m4a", 3000), 1000));
        media(dirs.findWorksAudioDir() + "/loose.m4a", 2000);
        media(dirs.findWorksAudioDir() + "/loose.mp3", 1000);
        save(new SubtitleBean(media(dirs.findUserWorksSubtitleDir() + "/SUB_1.srt", 3000), "Subtitles", "https://v.example/s"));
        media(dirs.findWorksSubtitleDir() + "/loose.srt", 2000);

        // Each tab lists the user's rows together with the loose files of its type, newest first:
        // loose (2000 s old) above VID_1 (3000 s). The other user's VID_2 and notes.txt are
        // absent, only one of the two loose audio files is listed, and the subtitle tab shows its
        // row by title but not the loose .srt.
        assertEquals(List.of("loose", "VID_1"), names(refresh(tab(WorksVideoPageFragment.class))));
        assertEquals(List.of("loose", "IMG_1"), names(refresh(tab(WorksImagePageFragment.class))));
        assertEquals(List.of("loose", "AUD_1"), names(refresh(tab(WorksAudioPageFragment.class))));
        assertEquals(List.of("Subtitles"), names(refresh(tab(WorksSubtitlePageFragment.class))));
    }

    @Test
    public void deleteBarRemovesTheSelectedRowsAndFilesButKeepsAFileAnotherItemShows() throws Exception {
        logIn("delete");
        KeepFileLocalManager dirs = KeepFileLocalManager.getInstance();
        File shared = media(dirs.findWorksVideoDir() + "/shared.mp4", 3000);
        // The same file is both this downloaded row's file and a loose file in the works folder,
        // so the list shows it twice, once by the row's title and once by its file name.
        save(new VideoBean(shared, 1000, "Downloaded clip", "https://v.example/1"));
        File own = media(dirs.findUserWorksVideoDir() + "/VID_1.mp4", 1000);
        save(new VideoBean(own, 1000));
        WorksVideoPageFragment videos = refresh(tab(WorksVideoPageFragment.class));
        assertEquals(List.of("VID_1", "Downloaded clip", "shared"), names(videos));

        AppHost.click(main, R.id.edit_all_delete);
        row(videos, "Downloaded clip").performClick();
        AppHost.settle();
        // The counter shows the one selected item.
        assertEquals("1", ((TextView) main.findViewById(R.id.delete_num)).getText().toString());
        AppHost.click(main, R.id.delete_layout);
        popupClick(main, R.id.confirm);
        assertEquals(List.of("VID_1", "shared"), names(videos));
        // Deleting only the downloaded row removes that row but keeps shared.mp4, which the loose
        // item still shows.
        assertEquals(List.of(own.getPath()), rowPaths());
        assertTrue(shared.exists());

        AppHost.click(main, R.id.edit_all_delete);
        // select_all marks both remaining items, so both files and VID_1's row go, and the edit
        // bar hides once the list is empty.
        AppHost.click(main, R.id.select_all);
        AppHost.click(main, R.id.delete_layout);
        popupClick(main, R.id.confirm);
        assertEquals(List.of(), names(videos));
        assertEquals(List.of(), rowPaths());
        assertFalse(own.exists());
        assertFalse(shared.exists());
        assertEquals(View.GONE, main.findViewById(R.id.edit_delete_layout).getVisibility());
    }

    @Test
    public void workMenuCopiesTheLinkSharesTheFileAndRenamesTheRow() throws Exception {
        logIn("menu");
        File file = media(KeepFileLocalManager.getInstance().findUserWorksVideoDir() + "/VID_1.mp4", 1000);
        save(new VideoBean(file, 1000, "Downloaded clip", "https://v.example/clip"));
        WorksVideoPageFragment videos = refresh(tab(WorksVideoPageFragment.class));

        menu(videos, "Downloaded clip", R.id.copy_works_link_ll);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy action puts the row's source link on the clipboard.
        assertEquals("https://v.example/clip", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        installShareTarget("video/*");
        menu(videos, "Downloaded clip", R.id.share_works_ll);
        assertSharesFile(shadowOf(main).getNextStartedActivity(), "video/*", file);

        menu(videos, "Downloaded clip", R.id.rename_works_ll);
        rename(main, "Downloaded clip", "My clip");
        AppHost.waitFor(() -> names(videos).equals(List.of("My clip")), 5000);
        WorkDBBean row = DbHelper.getInstance(BaseApplication.instance)
                .searchByUser(UserManager.getInstance().getId(), WorkDBBean.class).get(0);
        // Renaming a row changes only its name: the path and the file stay as they were.
        assertEquals("My clip", row.getName());
        assertEquals(file.getPath(), row.getPath());
        assertTrue(file.exists());
    }

    @Test
    public void renamingAFileWorkRenamesTheFileAndRefusesATakenName() throws Exception {
        logIn("rename");
        String dir = KeepFileLocalManager.getInstance().findWorksVideoDir();
        File loose = media(dir + "/loose.mp4", 2000);
        File taken = media(dir + "/taken.mp4", 1000);
        WorksVideoPageFragment videos = refresh(tab(WorksVideoPageFragment.class));

        menu(videos, "loose", R.id.rename_works_ll);
        // The name is taken by taken.mp4, so the dialog stays open and neither file moves.
        rename(main, "loose", "taken");
        assertNotNull("the dialog stays open", popup(main));
        assertTrue(loose.exists());
        assertTrue(taken.exists());
        ((EditText) popup(main).findViewById(R.id.edit_view)).setText("fresh");
        popupClick(main, R.id.confirm);
        // Renaming a loose file moves it on disk and creates no row; fresh sorts after taken (1000
        // s old), so the moved file kept its 2000 s age.
        AppHost.waitFor(() -> names(videos).equals(List.of("taken", "fresh")), 5000);
        assertFalse(loose.exists());
        assertTrue(new File(dir, "fresh.mp4").exists());
        assertEquals(List.of(), rowPaths());
    }

    @Test
    public void dbHelperSearchesTheRowsOfOneUserNewestFirst() {
        DbHelper db = DbHelper.getInstance(BaseApplication.instance);
        // Rows a to c belong to user 1 and d to user 2; searching user 1 for type 2 gives b (time
        // 300) before a (100), newest first, leaving out c of type 1 and d of user 2.
        db.insertOrReplace(row("a", "1", 2, 100));
        db.insertOrReplace(row("b", "1", 2, 300));
        db.insertOrReplace(row("c", "1", 1, 200));
        db.insertOrReplace(row("d", "2", 2, 400));
        List<String> ids = new ArrayList<>();
        for (WorkDBBean r : db.searchByUser("1", WorkDBBean.class, WorkDBBeanDao.Properties.Type.eq(2))) {
            ids.add(r.getId());
        }
        assertEquals(List.of("b", "a"), ids);
        assertEquals(3, db.searchByUser("1", WorkDBBean.class).size());
        // An empty user id matches no rows.
        assertEquals(List.of(), db.searchByUser("", WorkDBBean.class, WorkDBBeanDao.Properties.Type.eq(2)));
    }

    @Test
    public void aSchemaUpgradeKeepsTheSavedDownloadsAndWorks() {
        // The database is built with the current tables, marked one version old and reopened
        // through GreenDaoHelper, so its upgrade path runs on data that must survive it.
        SQLiteDatabase old = BaseApplication.instance.openOrCreateDatabase("upgrade-db", Context.MODE_PRIVATE, null);
        DaoMaster master = new DaoMaster(old);
        DaoMaster.createAllTables(master.getDatabase(), false);
        DaoSession before = master.newSession();
        DownloadDBBean download = new DownloadDBBean();
        download.setId("saved");
        before.getDownloadDBBeanDao().insert(download);
        before.getWorkDBBeanDao().insert(row("w", "1", 2, 100));
        // A version one below SCHEMA_VERSION makes the next open treat the database as an upgrade.
        old.setVersion(DaoMaster.SCHEMA_VERSION - 1);
        old.close();

        DaoSession after = new DaoMaster(new GreenDaoHelper(BaseApplication.instance, "upgrade-db").getWritableDb()).newSession();
        assertEquals("saved", after.getDownloadDBBeanDao().loadAll().get(0).getId());
        assertEquals(1, after.getWorkDBBeanDao().count());
    }

    @Test
    public void videoPlayerPlaysPausesSeeksRenamesSharesAndDeletesTheOpenedWork() throws Exception {
        logIn("player");
        KeepFileLocalManager dirs = KeepFileLocalManager.getInstance();
        File kept = media(dirs.findUserWorksVideoDir() + "/VID_1.mp4", 1000);
        save(new VideoBean(kept, 1000));
        File clip = media(dirs.findWorksVideoDir() + "/clip.mp4", 2000);
        WorksVideoPageFragment videos = refresh(tab(WorksVideoPageFragment.class));
        assertEquals(List.of("VID_1", "clip"), names(videos));

        // Robolectric records the start instead of running it, so the player is built from the
        // recorded intent, and its result is later fed back to main by hand.
        row(videos, "clip").performClick();
        AppHost.settle();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, open.intent).setup().get();
        // surfaceUp gives the player its surface and returns its MediaPlayer; playback starts by
        // itself and iv_play pauses it.
        MediaPlayer mediaPlayer = HostMedia.surfaceUp(player);
        assertTrue(mediaPlayer.isPlaying());
        AppHost.click(player, R.id.iv_play);
        assertFalse(mediaPlayer.isPlaying());
        SeekBar seek = player.findViewById(R.id.progress_seek_bar);
        // The bar's max is the clip's length in ms, 1000 for ffmpeg's 1 s clip; dragging to the
        // middle must move the player to the bar's progress.
        assertEquals(1000, seek.getMax());
        drag(seek, 0.5f);
        assertTrue(seek.getProgress() > 0);
        assertEquals(seek.getProgress(), mediaPlayer.getCurrentPosition());

        AppHost.click(player, R.id.rename_layout);
        // Renaming in the player moves clip.mp4 to holiday.mp4, and the works list picks up the
        // new name.
        rename(player, "clip", "holiday");
        File renamed = new File(dirs.findWorksVideoDir(), "holiday.mp4");
        assertTrue(renamed.exists());
        assertFalse(clip.exists());
        AppHost.waitFor(() -> names(videos).equals(List.of("VID_1", "holiday")), 5000);

        AppHost.click(player, R.id.share_layout);
        assertSharesFile(shadowOf(player).getNextStartedActivity(), "video/*", renamed);

        AppHost.click(player, R.id.delete_layout);
        popupClick(player, R.id.confirm);
        assertTrue(player.isFinishing());
        // Deleting finishes the player with RESULT_OK; handing that result to main makes the list
        // drop the item while the other video and its row stay.
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        shadowOf(main).receiveResult(open.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        AppHost.settle();
        assertEquals(List.of("VID_1"), names(videos));
        assertFalse(renamed.exists());
        assertTrue(kept.exists());
        assertEquals(List.of(kept.getPath()), rowPaths());
    }

    @Test
    public void imagePlayerShowsTheImageAndAudioPlayerPlaysTheAudio() throws Exception {
        logIn("viewers");
        KeepFileLocalManager dirs = KeepFileLocalManager.getInstance();
        save(new ImageBean(media(dirs.findUserWorksImageDir() + "/IMG_1.png", 1000)));
        WorksImagePageFragment images = refresh(tab(WorksImagePageFragment.class));
        row(images, "IMG_1").performClick();
        AppHost.settle();
        ImagePlayerActivity viewer = Robolectric.buildActivity(ImagePlayerActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("IMG_1", ((TextView) viewer.findViewById(R.id.name_tv)).getText().toString());
        // media writes the .png as a single 8 × 8 frame, so the shown drawable is 8 wide.
        assertEquals(8, ((ImageView) viewer.findViewById(R.id.content_iv)).getDrawable().getIntrinsicWidth());

        File song = media(dirs.findUserWorksAudioDir() + "/AUD_1.m4a", 1000);
        // The same file decoded to raw 16-bit PCM; its byte count is how much must reach
        // AudioTrack before the audio counts as played.
        byte[] pcm = run(List.of("ffmpeg", "-v", "error", "-i", song.getPath(), "-f", "s16le", "-"));
        save(new AudioBean(song, 1000));
        AtomicInteger played = new AtomicInteger();
        // The listener adds up every buffer written to any AudioTrack.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        WorksAudioPageFragment audios = refresh(tab(WorksAudioPageFragment.class));
        // The audio screen draws on every display frame for as long as it is open; the device shows a frame as
        // its clock moves on, not all at once.
        ShadowChoreographer.setPaused(true);
        row(audios, "AUD_1").performClick();
        AppHost.settle();
        ActivityController<AudioPlayerActivity> player = Robolectric.buildActivity(AudioPlayerActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        AppHost.waitFor(() -> played.get() >= pcm.length, 10_000);
        assertEquals(1000, ((SeekBar) player.get().findViewById(R.id.progress_seek_bar)).getMax());
        // Pausing, stopping and destroying the player ends its playback and per-frame drawing.
        player.pause().stop().destroy();
    }

    @Test
    public void resultScreensKeepAResultInTheGalleryOrDiscardIt() throws Exception {
        logIn("results");
        // Registered under MediaStore's authority, so the app's gallery inserts, updates and file
        // writes land in this provider.
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        KeepFileLocalManager dirs = KeepFileLocalManager.getInstance();
        WorksVideoPageFragment videos = refresh(tab(WorksVideoPageFragment.class));

        // A video tool hands its result over: kept, it goes to the gallery and the works list.
        ModifyMD5Activity videoTool = tool(ModifyMD5Activity.class, dirs.findUserWorksVideoDir());
        File video = media(FileUtils.getVideoSavePath(dirs.findUserWorksVideoDir()), 1000);
        // saveAndOpenVideo keeps the result as a work and opens VideoDisplayActivity; cancel keeps
        // it, finishing both screens, filling gallery row 1 under Movies/Watermark and adding the
        // works row.
        videoTool.saveAndOpenVideo(video.getPath());
        VideoDisplayActivity videoResult = AppHost.next(videoTool, VideoDisplayActivity.class);
        AppHost.click(videoResult, R.id.cancel);
        assertTrue(videoResult.isFinishing());
        assertTrue(videoTool.isFinishing());
        gallery.assertHolds(1, "Movies/Watermark", video);
        AppHost.waitFor(() -> names(videos).size() == 1, 5000);
        assertEquals(List.of(video.getPath()), rowPaths());

        // An image tool's result, discarded: its row and file go.
        RemoveImageMarkActivity imageTool = tool(RemoveImageMarkActivity.class, dirs.findUserWorksImageDir());
        File image = media(FileUtils.getImageSavePath(dirs.findUserWorksImageDir()), 1000);
        // The image result is opened as the tool opens it after saving its row; deleting it
        // removes both file and row, so only the video's row remains.
        ImageDisplayActivity imageResult = result(ImageDisplayActivity.class, imageTool, save(new ImageBean(image))).get();
        AppHost.click(imageResult, R.id.delete_layout);
        popupClick(imageResult, R.id.confirm);
        assertTrue(imageResult.isFinishing());
        assertTrue(imageTool.isFinishing());
        assertFalse(image.exists());
        assertEquals(List.of(video.getPath()), rowPaths());

        // An audio tool's result, kept.
        AudioExtractActivity audioTool = tool(AudioExtractActivity.class, dirs.findUserWorksAudioDir());
        File audio = media(FileUtils.getAudioSavePath(dirs.findUserWorksAudioDir()), 1000);
        // Paused for the same reason as in the audio player test: the audio result screen draws on
        // every frame too.
        ShadowChoreographer.setPaused(true);
        ActivityController<AudioDisplayActivity> audioScreen = result(AudioDisplayActivity.class, audioTool, save(new AudioBean(audio, 1000)));
        AudioDisplayActivity audioResult = audioScreen.get();
        AppHost.click(audioResult, R.id.cancel);
        assertTrue(audioResult.isFinishing());
        assertTrue(audioTool.isFinishing());
        // The kept audio becomes gallery row 2 under Music/Watermark, and its file stays.
        gallery.assertHolds(2, "Music/Watermark", audio);
        assertTrue(audio.exists());
        audioScreen.pause().stop().destroy();
    }

    /** A tool screen, opened as the Tools tab opens it (its works folder as "target_dir"). */
    private <T extends Activity> T tool(Class<T> type, String dir) {
        // setup takes the screen through create, start and resume with the target_dir extra the
        // Tools tab sets.
        T tool = Robolectric.buildActivity(type, new Intent(main, type).putExtra("target_dir", dir)).setup().get();
        AppHost.settle();
        return tool;
    }

    /** Opens the result screen as the tool does once its result is kept as a work. */
    private static <T extends Activity> ActivityController<T> result(Class<T> type, Activity tool, ImageBean bean) {
        // The bean travels as JSON in "bean_json"; the parameter type ImageBean also takes the
        // audio and video beans, which extend it as save's bound shows.
        ActivityController<T> screen = Robolectric.buildActivity(type, new Intent(tool, type).putExtra("bean_json", GsonUtils.toJsonString(bean))).setup();
        AppHost.settle();
        return screen;
    }

    /** The device's media store, a host program: it keeps the rows the app inserts and the files it writes. */
    public static class Gallery extends ContentProvider {
        /**
         * Rows are kept in insert order: row n sits at index n − 1 and gets id n, which insert
         * appends to the uri.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(new ContentValues(values));
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Merges the values into the row whose id ends the uri; id 1 is index 0.
            rows.get((int) ContentUris.parseId(uri) - 1).putAll(values);
            return 1;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Each row's file is gallery-<id> in the cache folder, opened in the requested mode so
            // the app can write the copy that assertHolds compares.
            return ParcelFileDescriptor.open(file(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        private File file(long id) {
            return new File(getContext().getCacheDir(), "gallery-" + id);
        }

        /** Row `id` is a finished copy of the file, under this folder of the shared storage. */
        void assertHolds(long id, String folder, File original) throws IOException {
            // The row must carry the source file's name, the given relative folder, IS_PENDING 0,
            // and the written file must hold the same bytes.
            ContentValues row = rows.get((int) id - 1);
            assertEquals(original.getName(), row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            assertEquals(folder, row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            assertEquals(Integer.valueOf(0), row.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
            assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(file(id).toPath()));
        }
    }

    /** The user drags the seek bar's thumb to this fraction of its track. */
    private static void drag(SeekBar seek, float fraction) {
        // The track width excludes both paddings: a 1000 px bar with 20 px padding on each side
        // gives x = 20 + 0.5 × 960 = 500 for a fraction of 0.5.
        float x = seek.getPaddingLeft() + fraction * (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight());
        float y = seek.getHeight() / 2f;
        // Down, move and up at one point make a single user drag, which the SeekBar reports as a
        // change from the user.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
            seek.dispatchTouchEvent(event);
            event.recycle();
        }
        AppHost.settle();
    }

    /** Opens a row's "more" menu and taps one of its actions. */
    private void menu(WorksBasePageFragment<?> tab, String name, int action) {
        // more_iv opens the row's popup menu, whose actions are then found in the popup on the
        // main screen.
        row(tab, name).findViewById(R.id.more_iv).performClick();
        AppHost.settle();
        popupClick(main, action);
    }

    /** The rename dialog shows the old name; the user types the new one and confirms. */
    private static void rename(Activity activity, String old, String name) {
        EditText edit = popup(activity).findViewById(R.id.edit_view);
        assertEquals(old, edit.getText().toString());
        edit.setText(name);
        popupClick(activity, R.id.confirm);
    }

    /** Another app on the device takes shared files of this type. */
    private static void installShareTarget(String type) throws Exception {
        // Intent resolution needs both the registered activity and an ACTION_SEND filter with the
        // default category and the MIME type.
        ComponentName target = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        shadowOf(BaseApplication.instance.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        shadowOf(BaseApplication.instance.getPackageManager()).addIntentFilterForActivity(target, filter);
    }

    /** The chooser offers the file through the app's FileProvider, and the receiving app can read it. */
    private static void assertSharesFile(Intent chooser, String type, File file) throws IOException {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent, whose stream uri must use the app's
        // FileProvider authority and read back the file's exact bytes.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(type, send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.garsaza.watermark.fileProvider", uri.getAuthority());
        try (InputStream in = BaseApplication.instance.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    /** The paths of the current user's rows. */
    private static List<String> rowPaths() {
        List<String> paths = new ArrayList<>();
        // Reads the rows of whoever is logged in at call time, in searchByUser's newest-first
        // order.
        for (WorkDBBean r : DbHelper.getInstance(BaseApplication.instance).searchByUser(UserManager.getInstance().getId(), WorkDBBean.class)) {
            paths.add(r.getPath());
        }
        return paths;
    }

    private static WorkDBBean row(String id, String user, int type, long time) {
        // The id doubles as the name and as the path under /works; only id, user, type and time
        // vary between calls.
        return new WorkDBBean(id, type, user, id, "/works/" + id, "", "", time, 1, "1B", 0, 1103);
    }

    /** The top popup shown in the activity, or null. */
    private static BasePopupView popup(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Scanning from the last child finds the popup added most recently, the one on top.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof BasePopupView) {
                return (BasePopupView) content.getChildAt(i);
            }
        }
        return null;
    }

    private static void popupClick(Activity activity, int id) {
        BasePopupView popup = popup(activity);
        assertNotNull("no popup", popup);
        // settle lets the effects of the click run before the caller checks them.
        popup.findViewById(id).performClick();
        AppHost.settle();
    }

    private static View row(WorksBasePageFragment<?> tab, String name) {
        for (View row : rows(tab)) {
            if (name.equals(((TextView) row.findViewById(R.id.works_name_tv)).getText().toString())) {
                return row;
            }
        }
        // The error lists the names the tab held, to show what was there instead.
        throw new AssertionError("no row " + name + " in " + names(tab));
    }

    private void logIn(String code) {
        main = AppHost.agreeAndOpenMain();
        // Each log-in uses a code never used before in this JVM, so each test gets its own user,
        // rows and user works folders.
        AppHost.logInWithWeChat("works-" + code + "-" + (++codes));
        AppHost.click(main, R.id.works_tab);
    }

    /** Shows the works tab of this type, as tapping its title does. */
    private <T extends WorksBasePageFragment<?>> T tab(Class<T> type) {
        // The works tabs are child fragments of WorksPageFragment; the tab's index among them is
        // used as the ViewPager page, which relies on the child list following page order.
        WorksPageFragment works = fragment(main.getSupportFragmentManager().getFragments(), WorksPageFragment.class);
        List<Fragment> tabs = works.getChildFragmentManager().getFragments();
        T tab = fragment(tabs, type);
        ((ViewPager) works.getView().findViewById(R.id.works_vp)).setCurrentItem(tabs.indexOf(tab), false);
        AppHost.settle();
        return tab;
    }

    /** Pulls the list down to reload it, and waits for the load. */
    private static <T extends WorksBasePageFragment<?>> T refresh(T tab) {
        SmartRefreshLayout refresh = tab.getView().findViewById(R.id.refreshLayout);
        // autoRefresh starts the same load a pull-down does; the wait ends when the layout stops
        // refreshing, within 5 s.
        refresh.autoRefresh();
        AppHost.settle();
        AppHost.waitFor(() -> !refresh.isRefreshing(), 5000);
        AppHost.settle();
        return tab;
    }

    /** The names the list shows, top to bottom. */
    private static List<String> names(WorksBasePageFragment<?> tab) {
        List<String> names = new ArrayList<>();
        for (View row : rows(tab)) {
            names.add(((TextView) row.findViewById(R.id.works_name_tv)).getText().toString());
        }
        return names;
    }

    private static List<View> rows(WorksBasePageFragment<?> tab) {
        RecyclerView list = tab.recyclerView;
        // Laying the list out at 1080 × 4000 px lets the RecyclerView make a child for every row
        // the tests create, since only children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        // A hidden refresh layout counts as an empty list, whatever children the RecyclerView
        // still holds.
        if (tab.getView().findViewById(R.id.refreshLayout).getVisibility() == View.VISIBLE) {
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static <T> T fragment(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Keeps a work in the database as the tools do (insertOrReplace of the bean's row, under the current user). */
    private static <T extends ImageBean> T save(T bean) {
        DbHelper.getInstance(BaseApplication.instance).insertOrReplace(bean.wrapDBBean());
        // Returns the bean so a call can save it and pass it on in one expression.
        return bean;
    }

    /**
     * Makes a small real file with Debian's ffmpeg (text for .srt and .txt), last modified `age` seconds ago, so
     * that lists have a known order.
     */
    private static File media(String path, int age) throws IOException, InterruptedException {
        File out = new File(path);
        out.getParentFile().mkdirs();
        // The extension picks the content: .srt and .txt get one subtitle cue, .mp4 a 1 s 32 × 32
        // test pattern, .m4a and .mp3 a 1 s 440 Hz tone, anything else one 8 × 8 red frame.
        String ext = path.substring(path.lastIndexOf('.') + 1);
        if (ext.equals("srt") || ext.equals("txt")) {
            Files.writeString(out.toPath(), "1\n00:00:00,000 --> 00:00:01,000\nhello\n");
        } else {
            List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i"));
            switch (ext) {
                case "mp4":
                    cmd.addAll(List.of("testsrc=size=32x32:rate=5", "-t", "1", "-pix_fmt", "yuv420p"));
                    break;
                case "m4a":
                case "mp3":
                    cmd.addAll(List.of("sine=frequency=440:duration=1:sample_rate=8000"));
                    break;
                default:
                    cmd.addAll(List.of("color=red:size=8x8", "-frames:v", "1"));
                    break;
            }
            // ffmpeg picks the output format from the path's extension; -y overwrites a file left
            // by an earlier run.
            cmd.add(path);
            run(cmd);
        }
        // The current time is cut to whole seconds before the age is taken off: at 12345678 ms,
        // age 2000 gives 12345000 − 2000000 = 10345000.
        out.setLastModified(System.currentTimeMillis() / 1000 * 1000 - age * 1000L);
        return out;
    }

    private static byte[] run(List<String> cmd) throws IOException, InterruptedException {
        // stderr goes to the test's own output; stdout is read fully before waitFor, so a large
        // output such as the PCM cannot fill the pipe and stall the process.
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        byte[] out = p.getInputStream().readAllBytes();
        // A non-zero exit fails with the command line as the message.
        assertEquals(String.join(" ", cmd), 0, p.waitFor());
        return out;
    }
}
