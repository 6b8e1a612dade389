/*
 * Robolectric tests of the swipe view. open inflates the layout, sets the pager's gravity, adds
 * the view to the window manager and idles so it attaches, and the helpers then reach pages and
 * items by child index. Tests save tools and favourite apps through SwipeMgr before open, because
 * attaching loads the pages from it. They then drive clicks, long clicks and synthetic touches.
 * Finally they check what was saved, started, logged, toggled or removed from its window.
 */
package com.google.android.gms.swipe;

import static com.google.android.gms.swipe.SwipeTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.provider.Settings;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.google.android.gms.swipe.util.SwipeUtil;
import com.google.android.gms.swipe.util.TouchUtil;
import com.google.android.gms.swipe.view.SwipePage;
import com.google.android.gms.swipe.view.SwipePageItem;
import com.google.android.gms.swipe.view.SwipePager;
import com.google.android.gms.swipe.view.SwipeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeViewTest {
    /**
     * Bottom-left corner; the bottom-right variant in the rotation test flips the sign of every
     * page angle.
     */
    private static final int LEFT = Gravity.BOTTOM | Gravity.LEFT;
    private SwipeMgr mMgr;
    private SwipePager mPager;

    @Before
    public void setUp() {
        // Tests write tools and favourites here before open, and read them back after edits.
        mMgr = SwipeMgr.shared(app());
    }

    /** Inflates the swipe view and adds it to the WindowManager, as the README's example does. */
    private SwipeView open(int pagerGravity) {
        // Inflated with no parent, so only the full-screen window params passed to addView apply.
        SwipeView view = (SwipeView) LayoutInflater.from(app()).inflate(R.layout.swipe_layout_swipe_view, null);
        ((FrameLayout.LayoutParams) view.findViewById(R.id.swipe_pager).getLayoutParams()).gravity = pagerGravity;
        ((WindowManager) app().getSystemService(Context.WINDOW_SERVICE)).addView(view, new WindowManager.LayoutParams(
                -1, -1, SwipeUtil.getWindowType(), 0, PixelFormat.TRANSLUCENT));
        // Runs posted work so the view is attached and laid out before pages and item positions
        // are read.
        idle(0);
        // Reassigned on every open, so the page and item helpers always see the newest view's
        // pager.
        mPager = (SwipePager) view.findViewById(R.id.swipe_pager);
        return view;
    }

    private SwipePage page(int index) {
        // Pager children by index: 0 holds tools, 1 favourite apps, 2 the page the attach test
        // expects empty.
        return (SwipePage) mPager.getChildAt(index);
    }

    private SwipePageItem item(int page, int index) {
        return (SwipePageItem) page(page).getChildAt(index);
    }

    /** A touch that moves by (dx, dy) before it is released. */
    private static void touch(View view, float dx, float dy) {
        // Events at 0, 10 and 20 ms starting from (1, 1); with dx = dy = 0 this is a plain tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 1 + dx, 1 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 1 + dx, 1 + dy, 0));
    }

    private List<String> names(int page) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < page(page).getChildCount(); i++) {
            names.add(item(page, i).getAppInfo().getPackageName());
        }
        return names;
    }

    @Test
    public void normalizeWrapsForEitherSignOfMax() {
        // With a positive max, -90 is raised by 270 to 180. With a negative max, 300 is lowered
        // twice by 270 to -240, keeping the sign of max. The three-argument form sends 270, at its
        // upper bound, to -180.
        assertEquals(180, TouchUtil.normalize(-90, 270), 0);
        assertEquals(-240, TouchUtil.normalize(300, -270), 0);
        assertEquals(-180, TouchUtil.normalize(270, -180, 270), 0);
    }

    @Test
    public void pagesTurnAroundTheCornerOfTheSide() {
        open(LEFT);
        mPager.setPage(2);
        // On page 2 the pager has turned 180 degrees; page 0 sits at 180, page 1 at 90, and the
        // current page upright at 0.
        assertEquals(180, mPager.getDegree(), 0);
        assertEquals(180, page(0).getRotation(), 0);
        assertEquals(90, page(1).getRotation(), 0);
        assertEquals(0, page(2).getRotation(), 0);
        assertEquals(90, mPager.getNextPageDegreeOffset(180), 0);
        assertEquals(-90, mPager.getPrevPageDegreeOffset(180), 0);
        // On the left side items sit toward the left edge; the right side below mirrors this.
        assertTrue(item(0, 0).getLeft() < 150);

        open(Gravity.BOTTOM | Gravity.RIGHT);
        mPager.setPage(2);
        assertEquals(-180, mPager.getDegree(), 0);
        assertEquals(-180, page(0).getRotation(), 0);
        assertEquals(-90, page(1).getRotation(), 0);
        assertEquals(-90, mPager.getNextPageDegreeOffset(-180), 0);
        // On the right side each page turns about its right edge, so the angles are negative.
        assertEquals(page(0).getWidth(), page(0).getPivotX(), 0);
        assertTrue(item(0, 0).getLeft() > 150);
    }

    @Test
    public void attachingLoadsToolsFavoritesAndRecentApps() {
        installApps(9);
        // Only the first tool, torch, is saved, so page 0 shows it followed by the add entry.
        mMgr.saveTools(SwipeUtil.getAllTools(app()).subList(0, 1));
        mMgr.saveFavoriteApps(SwipeUtil.getAllApps(app()));
        open(LEFT);
        assertEquals(Arrays.asList("tool://torch", "add://tool"), names(0));
        // Nine favourites show no add entry; the edit test shows it returns at eight.
        assertEquals(9, names(1).size());
        assertEquals("app0", names(1).get(0));
        assertEquals(0, page(2).getChildCount());
    }

    @Test
    public void clickOnAnAppLaunchesItLogsAndCloses() {
        installApps(1);
        mMgr.saveFavoriteApps(SwipeUtil.getAllApps(app()));
        SwipeView view = open(LEFT);
        // Launching needs FLAG_ACTIVITY_NEW_TASK, logs the click under the Analytics tag and
        // removes the view from its window.
        item(1, 0).performClick();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals("app0.Main", started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("onSwipePageItemClick:app0", ShadowLog.getLogsForTag("Analytics").get(0).msg);
        assertNull(view.getParent());
    }

    @Test
    public void addEntryOpensSelectorAndOkReloadsThePage() {
        installApps(2);
        open(LEFT);
        // With no favourites saved, the only item on page 1 is the add entry.
        item(1, 0).performClick();
        idle(0);
        ((GridView) windows().get(1).findViewById(R.id.swipe_dialog_content)).performItemClick(null, 1, 1);
        windows().get(1).findViewById(R.id.swipe_dialog_ok).performClick();
        assertEquals(Arrays.asList("app1", "add://favorite"), names(1));
    }

    @Test
    public void editModeRemovesAndReorders() {
        installApps(9);
        mMgr.saveFavoriteApps(SwipeUtil.getAllApps(app()));
        mMgr.saveTools(SwipeUtil.getAllTools(app()));
        open(LEFT);
        // A long click turns on edit mode for that page only, not for the whole pager.
        item(1, 0).performLongClick();
        assertTrue(page(1).isEditMode());
        assertFalse(mPager.isEditMode());
        // A tap without movement on an item in edit mode removes it; app0 is gone and eight
        // remain.
        touch(item(1, 0), 0, 0);
        // Saved without the add entry, then reloaded with it below 9.
        assertEquals("app1", mMgr.getFavoriteApps().get(0).getPackageName());
        assertEquals(8, mMgr.getFavoriteApps().size());
        assertEquals("add://favorite", names(1).get(8));

        item(0, 0).performLongClick();
        // Dragging the first tool onto the second one's position swaps them: torch,
        // rotation_status becomes rotation_status, torch.
        touch(item(0, 0), item(0, 1).getLeft() - item(0, 0).getLeft(), item(0, 1).getTop() - item(0, 0).getTop());
        assertEquals(Arrays.asList("tool://rotation_status", "tool://torch"), SwipeUtil.toPackageName(mMgr.getTools()));

        mPager.exitEditMode();
        assertFalse(page(0).isEditMode() || page(1).isEditMode());
        // The release of the long press that turns edit mode on removes nothing.
        item(1, 0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        item(1, 0).performLongClick();
        // The release comes 600 ms after the press, with the long click between, so the count
        // stays at eight.
        item(1, 0).dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(8, mMgr.getFavoriteApps().size());
    }

    @Test
    public void aTapOutsideTheItemsEndsEditModeOfTheCurrentPageOnly() {
        SwipeView view = open(LEFT);
        item(0, 0).performLongClick();
        // Before anything is saved, item 0 is the add entry, which a long click does not put into
        // edit mode.
        assertFalse("no edit mode from an add entry", page(0).isEditMode());
        installApps(1);
        mMgr.saveTools(SwipeUtil.getAllTools(app()));
        mMgr.saveFavoriteApps(SwipeUtil.getAllApps(app()));
        // Pages were loaded at attach, so the newly saved tools and apps appear only after load().
        mPager.load();
        item(0, 0).performLongClick();
        item(1, 0).performLongClick();
        mPager.setPage(1);
        // A tap on the swipe view itself, outside the items, while page 1 is current.
        touch(view, 0, 0);
        assertFalse(page(1).isEditMode());
        assertTrue(page(0).isEditMode());
    }

    /**
     * Registers a fake camera whose FLASH_INFO_AVAILABLE is set as given, and returns the shared
     * manager.
     */
    private CameraManager addCamera(String id, boolean flash) {
        CameraManager cameras = (CameraManager) app().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadowOf(cameras).addCamera(id, characteristics);
        return cameras;
    }

    @Test
    public void torchTurnsOnThenOffInTheNextSwipeView() {
        mMgr.saveTools(SwipeUtil.getAllTools(app()));
        addCamera("0", false);
        // Camera 0 has no flash, so the torch must switch on camera 1.
        CameraManager cameras = addCamera("1", true);
        SwipeView view = open(LEFT);
        item(0, 0).performClick();
        assertTrue(shadowOf(cameras).getTorchMode("1"));
        assertNull(view.getParent());
        // The closed view still shows its torch panel while the torch is on.
        assertEquals(View.VISIBLE, view.getTorchPanel().getVisibility());

        view = open(LEFT);
        // A second view opened while the torch is on turns it off with the same tool and hides the
        // panel.
        item(0, 0).performClick();
        assertFalse(shadowOf(cameras).getTorchMode("1"));
        assertEquals(View.GONE, view.getTorchPanel().getVisibility());
    }

    @Test
    public void torchWithoutFlashLeavesTheSwipeViewOpen() {
        mMgr.saveTools(SwipeUtil.getAllTools(app()));
        addCamera("0", false);
        SwipeView view = open(LEFT);
        // With no flash camera the torch click neither closes the view nor shows the panel.
        item(0, 0).performClick();
        assertNotNull(view.getParent());
        assertEquals(View.GONE, view.getTorchPanel().getVisibility());
    }

    @Test
    public void rotationFlipsAutoRotateAndCloses() throws Exception {
        mMgr.saveTools(SwipeUtil.getAllTools(app()));
        // The first click sets auto-rotate to 1 and the next sets it back to 0, each time closing
        // the view.
        for (int expected = 1; expected >= 0; expected--) {
            SwipeView view = open(LEFT);
            item(0, 1).performClick();
            assertNull(view.getParent());
            assertEquals(expected, Settings.System.getInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
        }
    }

    @Test
    public void toolsWorkInAPagerOutsideASwipeView() throws Exception {
        mMgr.saveTools(SwipeUtil.getAllTools(app()));
        // The pager is detached from its SwipeView, yet the rotation tool still writes the
        // setting.
        open(LEFT).removeView(mPager);
        item(0, 0).performClick();
        item(0, 1).performClick();
        assertEquals(1, Settings.System.getInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
    }
}
