/*
 * Drives the app under Robolectric from a launcher start to check the first-run agreement, what
 * declining it does, and the main screen's tab switching. Each test begins as a new app process,
 * so stored preferences such as check_agreement start empty. The AppHost helpers launch screens,
 * run pending work with settle, pick up the next started activity, and poll with waitFor until
 * background requests answer.
 */
package com.garsaza.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.Process;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.garsaza.watermark.home.ui.HomePageFragment;
import com.garsaza.watermark.home.ui.MinePageFragment;
import com.garsaza.watermark.home.ui.ToolPageFragment;
import com.garsaza.watermark.home.ui.WorksPageFragment;
import com.garsaza.watermark.manager.UUIDManager;
import com.garsaza.watermark.utils.SharePreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

/** The first launch with its agreement, and the main screen's four tabs, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchAgreeRegistersDeviceAndLaterLaunchesGoStraightToMain() {
        LaunchActivity first = AppHost.launch();
        assertTrue(first.findViewById(R.id.confirm_tv).isShown());
        // Until the user answers the agreement, the launch screen starts nothing.
        assertNull(Shadows.shadowOf(first).getNextStartedActivity());

        first.findViewById(R.id.confirm_tv).performClick();
        // Pending work runs here, so the saved flag and the started activity can be checked
        // afterwards.
        AppHost.settle();
        assertTrue(SharePreUtils.getBoolean("check_agreement", false));
        assertNotNull(AppHost.next(first, MainActivity.class));
        assertTrue(first.isFinishing());
        // SDKManager.init reported the device id; it is kept only once the server answered 200.
        AppHost.waitFor(() -> !UUIDManager.getInstance().getUuid().isEmpty(), 10_000);

        // check_agreement is now true, so this launch inflates no agreement view and goes straight
        // to the main screen.
        LaunchActivity later = AppHost.launch();
        assertNull(later.findViewById(R.id.confirm_tv));
        assertNotNull(AppHost.next(later, MainActivity.class));
    }

    @Test
    public void decliningTheAgreementEndsTheApp() {
        LaunchActivity launch = AppHost.launch();
        // -1 is a sentinel, so the later check can tell exit(0) apart from no exit call at all.
        int[] exitStatus = {-1};
        // System.exit would end the test JVM: a security manager turns it into an exception here.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // An empty checkPermission allows every other check, including the setSecurityManager
            // call that restores the previous manager; only exit is intercepted.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            launch.findViewById(R.id.cancel_tv).performClick();
        } catch (SecurityException expected) {
            // the app called System.exit
        } finally {
            // Restoring in finally keeps the intercepting manager from reaching later tests, even
            // if the click throws something else.
            System.setSecurityManager(previous);
        }
        assertEquals(0, exitStatus[0]);
        assertTrue(launch.isFinishing());
        // Robolectric records killProcess per pid, so this shows the app killed its own process as
        // well as finishing.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(SharePreUtils.getBoolean("check_agreement", false));
        assertNull(Shadows.shadowOf(launch).getNextStartedActivity());
    }

    @Test
    public void eachTabShowsItsPage() {
        MainActivity main = AppHost.agreeAndOpenMain();
        ViewPager pager = main.findViewById(R.id.content_vp);
        int[] tabs = {R.id.home_tab, R.id.tool_tab, R.id.works_tab, R.id.mine_tab};
        int[] labels = {R.id.home_tab_tv, R.id.tool_tab_tv, R.id.works_tab_tv, R.id.mine_tab_tv};
        Class<?>[] pages = {HomePageFragment.class, ToolPageFragment.class, WorksPageFragment.class, MinePageFragment.class};
        int selected = ContextCompat.getColor(main, R.color.color_1c1e23);
        // Home comes last, so its click is checked when switching back from another tab, not only
        // in the starting state.
        for (int tab : new int[]{1, 2, 3, 0}) {
            AppHost.click(main, tabs[tab]);
            assertEquals(tab, pager.getCurrentItem());
            for (int i = 0; i < tabs.length; i++) {
                androidx.fragment.app.Fragment page = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i);
                assertEquals(pages[i], page.getClass());
                // getGlobalVisibleRect is true only when some of the view is on screen, so only
                // the selected page may report true.
                assertEquals("page " + i + " in view", i == tab, page.getView().getGlobalVisibleRect(new Rect()));
                // Only the selected tab's label uses color_1c1e23; each other label must have a
                // different color.
                assertEquals(i == tab, ((TextView) main.findViewById(labels[i])).getCurrentTextColor() == selected);
            }
        }
    }
}
