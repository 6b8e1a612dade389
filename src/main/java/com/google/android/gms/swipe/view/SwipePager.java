/*
 * Holds the SwipePage children of a disc-shaped menu (tools, favorite apps, recent apps) and turns
 * them about a corner pivot, adjacent pages 90 degrees apart. setPage and setDegree wrap the
 * overall rotation by the page count times 90 degrees and set each page's rotation from it,
 * mirrored according to UIUtil.isFrameLayoutLeft. init() must run after the children exist to
 * collect the pages, then load() fills them from SwipeMgr; touches are forwarded to the current
 * page. Item clicks launch an app intent, run a tool action, or open SwipePageItemSelector for the
 * add entries and reload the page once it is submitted.
 */
package com.google.android.gms.swipe.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.swipe.Analytics;
import com.google.android.gms.swipe.SwipeMgr;
import com.google.android.gms.swipe.model.AppInfo;
import com.google.android.gms.swipe.util.SwipeUtil;
import com.google.android.gms.swipe.util.TouchUtil;
import com.google.android.gms.swipe.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

import o.Logger;
import o.LoggerFactory;

/**
 * 圆盘的三个扇区
 */
public class SwipePager extends FrameLayout implements View.OnTouchListener {
    private static final Logger log = LoggerFactory.create(SwipePager.class.getSimpleName());

    private PointF mOrigin = new PointF();
    /**
     * Index into mPages of the page currently facing the user.
     */
    private int mPage = 0;
    /**
     * Rotation of the whole set of pages, wrapped by setDegree once pages exist.
     */
    private float mDegree;

    private SwipePage[] mPages;

    private SwipePage mPageTools;
    private SwipePage mPageFavoriteApps;
    private SwipePage mPageRecentApps;

    /**
     * Degrees between adjacent pages.
     */
    public float getAngle() {
        return 90;
    }

    /**
     * 当前页
     *
     * @return 0表示第一页
     */
    public int getPage() {
        return mPage;
    }

    /**
     * 设置当前页
     *
     * @param page 0表示第一页
     */
    public void setPage(int page) {
        this.mPage = page;
        log.d("setPage:" + page);
        setDegree(getDegree(page));
        invalidate();
    }

    public float getDegree() {
        return mDegree;
    }

    public float getDegree(int page) {
        // Page 2 maps to 180 degrees when the layout is on the left and to -180 otherwise.
        return UIUtil.isFrameLayoutLeft(this) ? getAngle() * page : -getAngle() * page;
    }

    /**
     * Before init, mPages is null and the value is only stored; init calls this again with the
     * stored value to apply it.
     */
    public void setDegree(float degree) {
        this.mDegree = degree;
        if (mPages != null) {
            boolean isLeft = UIUtil.isFrameLayoutLeft(this);
            // With three pages on the left, min is -180 and max 270; on the right the signs flip
            // to 180 and -270.
            final float min = isLeft ? -getAngle() * mPages.length + getAngle() : getAngle() * mPages.length - getAngle();
            final float max = isLeft ? getAngle() * mPages.length : -getAngle() * mPages.length;
            this.mDegree = TouchUtil.normalize(degree, max);
            float symbol = isLeft ? -1 : 1;

            // Each page sits 90 degrees from the previous one, offset by mDegree: on the left with
            // mDegree 90, pages 0, 1 and 2 get 90, 0 and -90, all already inside the bounds passed
            // to TouchUtil.normalize.
            for (int i = 0; i < mPages.length; i++) {
                mPages[i].setRotation(TouchUtil.normalize(symbol * getAngle() * i + this.mDegree, min, max));
            }
            invalidate();
        }
    }

    public SwipePager(Context context) {
        super(context);
        init(context);
    }

    public SwipePager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipePager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Reports the current page's mode only, while exitEditMode clears it on every page.
     */
    public boolean isEditMode() {
        return mPages != null && mPages.length > 0 ? mPages[mPage].isEditMode() : false;
    }

    public void exitEditMode() {
        if (mPages != null && mPages.length > 0) {
            for (SwipePage i : mPages) {
                i.setEditMode(false);
            }
        }
    }

    /**
     * Returns how far to turn from the target to reach the next page's degree, taking the
     * wrap-around path by side: on the left with max 270, a next-page degree of 90 and a
     * normalized target of 30 gives 60, and a target of 120 gives 270 - 30 = 240.
     */
    public float getNextPageDegreeOffset(float target) {
        final boolean isLeft = UIUtil.isFrameLayoutLeft(this);
        float max = isLeft ? getAngle() * mPages.length : -getAngle() * mPages.length;
        float nt = TouchUtil.normalize(target, max);
        int next = TouchUtil.next(getPage(), mPages.length);
        float offset = getDegree(next);
        return offset > nt ? isLeft ? offset - nt : max + (offset - nt)
                : isLeft ? max + (offset - nt) : offset - nt;
    }

    /**
     * Mirror of the next-page case: on the left with max 270 and a normalized target of 30, a
     * previous-page degree of 0 gives -30, and a degree of 90 gives 270 + 60 = 330.
     */
    public float getPrevPageDegreeOffset(float target) {
        final boolean isLeft = UIUtil.isFrameLayoutLeft(this);
        float max = isLeft ? getAngle() * mPages.length : -getAngle() * mPages.length;
        float nt = TouchUtil.normalize(target, max);
        int prev = TouchUtil.prev(getPage(), mPages.length);
        float offset = getDegree(prev);
        return offset < nt ? isLeft ? offset - nt : max + (offset - nt)
                : isLeft ? max + (offset - nt) : offset - nt;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Collects SwipePage children in child order; the first three are taken as tools, favorite
     * apps and recent apps, so fewer than three pages makes the indexing below throw.
     */
    public void init() {
        List<SwipePage> pages = new ArrayList<SwipePage>();
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof SwipePage) {
                pages.add((SwipePage) v);
            }
        }

        mPages = new SwipePage[pages.size()];
        pages.toArray(mPages);

        mPageTools = mPages[0];
        mPageFavoriteApps = mPages[1];
        mPageRecentApps = mPages[2];

        // Reapplies the stored rotation now that the pages exist.
        setDegree(mDegree);
    }

    /**
     * Tool and favorite lists pass through SwipeUtil.checkAddAdd with 9 and the page's add key
     * before display; recent apps are loaded with false and get no edit callback.
     */
    public void load() {
        final SwipeMgr shared = SwipeMgr.shared(getContext());
        mPageTools.load(
                SwipeUtil.checkAddAdd(getContext(), shared.getTools(), 9, "add://tool"),
                true,
                mOnSwipeItemClick);
        mPageTools.setEditCallback(new SwipePage.EditCallback() {
            @Override
            public void onEdit(SwipePageItem[] items, boolean isRemove) {
                // Each edit saves the page's current items; the page is reloaded only after a
                // removal so checkAddAdd runs on the shortened list.
                shared.saveTools(loadAppInfos(items));
                if (isRemove) {
                    mPageTools.load(SwipeUtil.checkAddAdd(getContext(), shared.getTools(), 9, "add://tool"),
                            true,
                            mOnSwipeItemClick);
                }
            }
        });
        mPageFavoriteApps.load(
                SwipeUtil.checkAddAdd(getContext(), shared.getFavoriteApps(), 9, "add://favorite"),
                true,
                mOnSwipeItemClick);
        mPageFavoriteApps.setEditCallback(new SwipePage.EditCallback() {
            @Override
            public void onEdit(SwipePageItem[] items, boolean isRemove) {
                shared.saveFavoriteApps(loadAppInfos(items));
                if (isRemove) {
                    mPageFavoriteApps.load(
                            SwipeUtil.checkAddAdd(getContext(), shared.getFavoriteApps(), 9, "add://favorite"),
                            true,
                            mOnSwipeItemClick);
                }
            }
        });
        mPageRecentApps.load(shared.getRecentApps(), false, mOnSwipeItemClick);
    }

    /**
     * Keeps only items tagged with an AppInfo, then passes them through SwipeUtil.removeAdd; a
     * null or empty array yields an empty list.
     */
    private List<AppInfo> loadAppInfos(SwipePageItem[] items) {
        List<AppInfo> appInfos = new ArrayList<AppInfo>();
        if (items != null && items.length > 0) {
            for (SwipePageItem i : items) {
                if (i.getTag() instanceof AppInfo) {
                    appInfos.add(i.getAppInfo());
                }
            }
            appInfos = SwipeUtil.removeAdd(appInfos);
        }
        return appInfos;
    }

    private void init(Context context) {
        context.getResources();
        setPersistentDrawingCache(ViewGroup.PERSISTENT_ALL_CACHES);
        setDrawingCacheBackgroundColor(Color.BLACK);

        // Runs before init, so mPages is still null and this only sets mPage and mDegree to 0.
        setPage(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        final boolean isLeft = UIUtil.isFrameLayoutLeft(this);

        // Requires init to have set mPages before the first layout, or the loop below fails.
        mOrigin = new PointF(0, bottom - top);

        for (SwipePage i : mPages) {
            // The pivot sits at the bottom-left or bottom-right corner of each page, so
            // setRotation turns every page about the same corner.
            i.setPivotX(isLeft ? 0 : i.getWidth());
            i.setPivotY(i.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Forwards the event to the page at mPage, passing that page as the view.
        SwipePage page = mPages[mPage];
        return page.onTouch(page, event);
    }

    /**
     * Shared by every page; branches run in order and are not exclusive: an intent is launched if
     * present, then tool entries run their action, then add entries open the selector.
     */
    private final View.OnClickListener mOnSwipeItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof AppInfo) {
                // May be null when the pager is not inside a SwipeView, so every close call is
                // guarded.
                final SwipeView swipeView = UIUtil.getAncestor(SwipePager.this, SwipeView.class);
                AppInfo appInfo = (AppInfo) tag;
                Analytics.onSwipePageItemClick(appInfo.getPackageName());

                Intent intent = appInfo.getIntent();
                if (intent != null) {
                    try {
                        // The flag lets startActivity work from a context that is not an Activity;
                        // the SwipeView closes only if the launch did not throw.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                        if (swipeView != null) {
                            swipeView.close();
                        }
                    } catch (Exception e) {
                        log.e("startActivity ", e);
                    }
                }

                if (appInfo.getPackageName().startsWith("tool://")) {
                    // The torch panel is passed only when a SwipeView ancestor exists; the view
                    // closes only when the action reports success.
                    boolean result = SwipeUtil.doToolAction(getContext(), appInfo, swipeView != null ? swipeView.getTorchPanel() : null);
                    if (result) {
                        if (swipeView != null) {
                            swipeView.close();
                        }
                    }
                }

                final SwipeMgr mgr = SwipeMgr.shared(getContext());

                // Keys compare ignoring case; on submit the page reloads from the saved list so
                // the new picks appear.
                if (appInfo.getPackageName().equalsIgnoreCase("add://tool")) {
                    mgr.showSwipePageItemSelector(SwipePageItemSelector.TYPE_TOOL, new SwipePageItemSelector.OnSubmitListener() {
                        @Override
                        public void onSubmit() {
                            mPageTools.load(SwipeUtil.checkAddAdd(getContext(), mgr.getTools(), 9, "add://tool"),
                                    true,
                                    mOnSwipeItemClick);
                        }
                    });
                }
                if (appInfo.getPackageName().equalsIgnoreCase("add://favorite")) {
                    mgr.showSwipePageItemSelector(SwipePageItemSelector.TYPE_FAVORITE, new SwipePageItemSelector.OnSubmitListener() {
                        @Override
                        public void onSubmit() {
                            mPageFavoriteApps.load(SwipeUtil.checkAddAdd(getContext(), mgr.getFavoriteApps(), 9, "add://favorite"),
                                    true,
                                    mOnSwipeItemClick);
                        }
                    });
                }
            }
        }
    };

}
