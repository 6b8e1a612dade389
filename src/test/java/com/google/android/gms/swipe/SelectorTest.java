/*
 * Robolectric tests of the item selector reached through SwipeMgr. They check the grid contents
 * and order, the selection marks and counter, the nine-item cap, saving on OK and closing without
 * saving. They also check how saved and recent lists are rebuilt from launchable apps. Each test
 * opens the selector through open, which counts submits in mSubmits and takes the first window as
 * the selector. The test then drives it with grid item clicks and button clicks.
 */
package com.google.android.gms.swipe;

import static com.google.android.gms.swipe.SwipeTests.*;
import static org.junit.Assert.*;
import static com.google.android.gms.swipe.view.SwipePageItemSelector.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.swipe.model.AppInfo;
import com.google.android.gms.swipe.util.SwipeUtil;
import com.google.android.gms.swipe.view.SwipePageItemSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectorTest {
    private SwipeMgr mMgr;
    private SwipePageItemSelector mSelector;
    private GridView mGrid;
    private int mSubmits;

    @Before
    public void setUp() {
        mMgr = SwipeMgr.shared(app());
        // The exclude list is static, so it is cleared before each test.
        SwipeSdk.setShowOnExcludeApps(null);
    }

    private void open(int type) {
        mMgr.showSwipePageItemSelector(type, new SwipePageItemSelector.OnSubmitListener() {
            @Override
            public void onSubmit() {
                mSubmits++;
            }
        });
        idle(0);
        // The selector is expected to be the only open window.
        mSelector = (SwipePageItemSelector) windows().get(0);
        mGrid = (GridView) mSelector.findViewById(R.id.swipe_dialog_content);
    }

    private List<String> gridNames() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < mGrid.getCount(); i++) {
            names.add(((AppInfo) mGrid.getItemAtPosition(i)).getPackageName());
        }
        return names;
    }

    private View cell(int position) {
        // Asks the adapter for a fresh cell, so its state reflects the adapter's current
        // selection.
        return mGrid.getAdapter().getView(position, null, mGrid);
    }

    private boolean shownSelected(int position) {
        return cell(position).findViewById(R.id.swipe_page_item_select).isSelected();
    }

    private String text(int id) {
        return ((TextView) mSelector.findViewById(id)).getText().toString();
    }

    private void tapAll(int count) {
        for (int i = 0; i < count; i++) {
            // Clicks positions 0 to count - 1 in order.
            mGrid.performItemClick(null, i, i);
        }
    }

    private void click(int id) {
        mSelector.findViewById(id).performClick();
        idle(500);
    }

    @Test
    public void favoritesShowSavedFirstAndOkSavesThemInOrder() {
        installApps(3);
        // Saved in the order app2, app0.
        mMgr.saveFavoriteApps(SwipeUtil.find(SwipeUtil.getAllApps(app()), Arrays.asList("app2", "app0")));
        open(TYPE_FAVORITE);
        assertEquals("Select apps", text(R.id.swipe_dialog_title));
        assertEquals("(2/9)", text(R.id.swipe_dialog_select_nun));
        // The grid lists the saved apps before the rest, here app0 before app2, and the counter
        // counts the two saved.
        assertEquals(Arrays.asList("app0", "app2", "app1"), gridNames());
        assertTrue(shownSelected(0) && !shownSelected(2));

        mGrid.performItemClick(null, 2, 2);
        assertEquals("(3/9)", text(R.id.swipe_dialog_select_nun));
        click(R.id.swipe_dialog_ok);
        assertEquals(1, mSubmits);
        assertTrue(windows().isEmpty());
        // OK keeps the saved order and appends the new pick: app2, app0, then app1.
        assertEquals(Arrays.asList("app2", "app0", "app1"), SwipeUtil.toPackageName(mMgr.getFavoriteApps()));

        open(TYPE_FAVORITE);
        assertTrue(shownSelected(2));
        mGrid.performItemClick(null, 2, 2);
        // A second click on a selected cell clears it.
        assertFalse(shownSelected(2));
    }

    @Test
    public void aTenthSelectionIsRefused() {
        installApps(10);
        open(TYPE_FAVORITE);
        // The tenth click is refused, so the counter stops at nine.
        tapAll(10);
        assertEquals("(9/9)", text(R.id.swipe_dialog_select_nun));
    }

    @Test
    public void toolsSelectorListsBothToolsAndSavesThem() {
        // Needs no installed apps, since the tools are built in.
        open(TYPE_TOOL);
        assertEquals("Select tools", text(R.id.swipe_dialog_title));
        assertEquals(Arrays.asList("tool://torch", "tool://rotation_status"), gridNames());
        assertEquals("Auto-rotate", ((TextView) cell(1).findViewById(R.id.swipe_page_item_title)).getText().toString());
        assertNotNull(((ImageView) cell(1).findViewById(R.id.swipe_page_item_icon)).getDrawable());
        mGrid.performItemClick(null, 1, 1);
        click(R.id.swipe_dialog_ok);
        assertEquals(Arrays.asList("tool://rotation_status"), SwipeUtil.toPackageName(mMgr.getTools()));
    }

    @Test
    public void excludeListsEachPackageOnceWithoutCapAndStoresNames() {
        installApps(10);
        // A second launcher activity for app0 must not give it a second cell.
        SwipeTests.install("app0", "app0.Second");
        open(TYPE_EXCLUDE);
        assertEquals(10, mGrid.getCount());
        // The exclude selector shows no counter and has no cap, so all ten picks are stored.
        assertEquals("", text(R.id.swipe_dialog_select_nun));
        tapAll(10);
        click(R.id.swipe_dialog_ok);
        assertEquals(10, SwipeSdk.getShowOnExcludeApps().size());
        open(TYPE_EXCLUDE);
        // Reopening reads the stored exclude list back as selections.
        assertTrue(shownSelected(9));
    }

    @Test
    public void cancelBackgroundBackAndHomeCloseWithoutSaving() {
        installApps(1);
        // Ways 0 to 3 close the selector by the cancel button, the background, the back key and
        // the home key broadcast.
        for (int way = 0; way < 4; way++) {
            open(TYPE_FAVORITE);
            tapAll(1);
            if (way == 0) {
                click(R.id.swipe_dialog_cancel);
            } else if (way == 1) {
                click(R.id.swipe_page_item_selector_bg);
            } else if (way == 2) {
                mSelector.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                // Only the key release closes the selector, so the window is still open after the
                // press.
                idle(500);
                assertFalse(windows().isEmpty());
                mSelector.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                // The home key is sent as a close-system-dialogs broadcast with reason homekey.
                app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            }
            idle(500);
            assertTrue("way " + way, windows().isEmpty());
        }
        assertEquals(0, mSubmits);
        // No way saves anything: nothing was submitted and no favourites were stored.
        assertTrue(mMgr.getFavoriteApps().isEmpty());
    }

    @Test
    public void anUninstalledAppDropsOutOfTheSavedList() {
        installApps(2);
        mMgr.saveFavoriteApps(SwipeUtil.getAllApps(app()));
        // Without its launcher entry app0 is no longer a candidate, so load drops it.
        shadowOf(app().getPackageManager()).removeResolveInfosForIntent(SwipeTests.LAUNCHER, "app0");
        assertEquals(Arrays.asList("app1"), SwipeUtil.toPackageName(mMgr.getFavoriteApps()));
    }

    @Test
    public void recentAppsAreLaunchableNewestFirstAtMostNine() {
        installApps(11);
        long now = System.currentTimeMillis();
        // Twelve entries: app0 to app10, plus a newest package with no launcher activity. That
        // package is dropped, and of the rest app10 (newest) down to app2 make the nine; app1 and
        // app0 are cut.
        for (int i = 0; i <= 11; i++) {
            shadowOf((UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                    UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder().setPackageName(i < 11 ? "app" + i : "not.launchable")
                            .setFirstTimeStamp(now - 60000).setLastTimeStamp(now).setLastTimeUsed(now + i).build());
        }
        assertEquals("[app10, app9, app8, app7, app6, app5, app4, app3, app2]",
                SwipeUtil.toPackageName(mMgr.getRecentApps()).toString());
    }
}
