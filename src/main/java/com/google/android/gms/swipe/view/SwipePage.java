/*
 * Lays out one sector's items on two arcs in the bottom corner facing the pager's side, and
 * handles their editing. load rebuilds the child views from AppInfo items and keeps mItems in the
 * same order. onLayout places each child from its index in mItems, so reordering that list and
 * requesting layout is enough to move an item. Edit mode starts on a long press of an editable
 * item. While it lasts, onTouch, attached to each item, removes, drags or reorders items and
 * reports each change through EditCallback.
 */
package com.google.android.gms.swipe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.swipe.R;
import com.google.android.gms.swipe.model.AppInfo;
import com.google.android.gms.swipe.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 圆盘的一个扇区: its items on a quarter circle around the bottom corner on the pager's side
 */
public class SwipePage extends FrameLayout implements View.OnTouchListener {

    /**
     * Receives the items in their new order after each removal or move; isRemove tells which of
     * the two happened.
     */
    public interface EditCallback {
        void onEdit(SwipePageItem[] items, boolean isRemove);
    }

    /**
     * The order of this list, not the child order, decides each item's place on the arcs.
     */
    private final List<SwipePageItem> mItems = new ArrayList<SwipePageItem>();
    private EditCallback mEditCallback;
    private boolean mEditMode;

    /**
     * The view that received ACTION_DOWN while in edit mode; events for any other view are not
     * consumed.
     */
    private View mTouched;
    private float mDownX;
    private float mDownY;

    public SwipePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the items. On an editable page a long press on an item other than an add entry
     * turns edit mode on; edit mode itself is kept.
     */
    public void load(List<AppInfo> items, boolean editable, View.OnClickListener listener) {
        removeAllViews();
        mItems.clear();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (AppInfo i : items) {
            // Inflated with this as parent to get layout params but not attached, since addView
            // follows.
            SwipePageItem item = (SwipePageItem) inflater.inflate(R.layout.swipe_layout_page_item, this, false);
            item.setAppInfo(i);
            // Applies the current mode, so items reloaded during editing keep their delete marks.
            item.setEditMode(mEditMode);
            item.setOnClickListener(listener);
            item.setOnTouchListener(this);
            if (editable && !item.isAdd()) {
                item.setOnLongClickListener(mOnLongClick);
            }
            mItems.add(item);
            addView(item);
        }
    }

    public void setEditCallback(EditCallback editCallback) {
        mEditCallback = editCallback;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
        for (SwipePageItem i : mItems) {
            i.setEditMode(editMode);
        }
    }

    private final View.OnLongClickListener mOnLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            setEditMode(true);
            return true;
        }
    };

    /**
     * Up to 4 items on the inner arc, the rest on the outer arc.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final boolean isLeft = UIUtil.isFrameLayoutLeft((View) getParent());
        final int width = right - left;
        final int height = bottom - top;
        // For example, 6 items in a 400 by 400 page: the first 4 sit at radius 200 and 18, 36, 54
        // and 72 degrees up from the bottom edge, the last 2 at radius 340 and 30 and 60 degrees.
        // On the left side item 0 centres near (190, 338); on the right side x is mirrored to 400
        // - 190 = 210.
        final int inner = Math.min(mItems.size(), 4);
        for (int i = 0; i < mItems.size(); i++) {
            boolean isInner = i < inner;
            double radius = (isInner ? 0.5 : 0.85) * Math.min(width, height);
            // Each arc divides 90 degrees into count + 1 equal steps, so no item lies on an edge
            // of the quarter circle.
            double angle = Math.PI / 2 * ((isInner ? i : i - inner) + 1) / ((isInner ? inner : mItems.size() - inner) + 1);
            int x = (int) (isLeft ? radius * Math.cos(angle) : width - radius * Math.cos(angle));
            int y = (int) (height - radius * Math.sin(angle));
            View item = mItems.get(i);
            int w = item.getMeasuredWidth();
            int h = item.getMeasuredHeight();
            item.layout(x - w / 2, y - h / 2, x - w / 2 + w, y - h / 2 + h);
        }
    }

    /**
     * Outside edit mode nothing is consumed. In edit mode a tap on an item removes it (not an add
     * entry), a drag drops it on the nearest item's place, and a tap on the page itself ends edit
     * mode.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // mTouched is taken only at the start of a gesture. The gesture whose long press turns
            // edit mode on is therefore ignored to its end, and its release does not remove the
            // item.
            mTouched = mEditMode ? v : null;
            // Raw screen coordinates are used because the dragged item's translation would shift
            // its own local coordinates.
            mDownX = event.getRawX();
            mDownY = event.getRawY();
        }
        if (!mEditMode || v != mTouched) {
            return false;
        }
        float dx = event.getRawX() - mDownX;
        float dy = event.getRawY() - mDownY;
        // Movement under the system touch slop counts as a tap.
        boolean isTap = Math.hypot(dx, dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (v == this) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP && isTap) {
                setEditMode(false);
            }
            return true;
        }
        SwipePageItem item = (SwipePageItem) v;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                item.setTranslationX(dx);
                item.setTranslationY(dy);
                break;
            case MotionEvent.ACTION_UP:
                // Translation is cleared first; the drop point below comes from the layout
                // position plus the drag offset.
                item.setTranslationX(0);
                item.setTranslationY(0);
                if (isTap) {
                    if (!item.isAdd()) {
                        mItems.remove(item);
                        removeView(item);
                        onEdit(true);
                    }
                } else {
                    // findNearest compares layout centres, so dropping an item near its own place
                    // returns that item and nothing changes.
                    SwipePageItem target = findNearest(item.getLeft() + item.getWidth() / 2 + dx,
                            item.getTop() + item.getHeight() / 2 + dy);
                    if (target != item) {
                        // The index is read before removal. For [A, B, C, D], dropping A on C
                        // gives [B, C, A, D], while dropping D on B gives [A, D, B, C].
                        int to = mItems.indexOf(target);
                        mItems.remove(item);
                        mItems.add(to, item);
                        // Needed because onLayout takes positions only from the mItems order.
                        requestLayout();
                        onEdit(false);
                    }
                }
                break;
        }
        return true;
    }

    private SwipePageItem findNearest(float x, float y) {
        SwipePageItem nearest = null;
        // Ties keep the earlier item; null is returned only when mItems is empty.
        double min = Double.MAX_VALUE;
        for (SwipePageItem i : mItems) {
            double distance = Math.hypot(i.getLeft() + i.getWidth() / 2 - x, i.getTop() + i.getHeight() / 2 - y);
            if (distance < min) {
                min = distance;
                nearest = i;
            }
        }
        return nearest;
    }

    private void onEdit(boolean isRemove) {
        if (mEditCallback != null) {
            // Passes a new array, so the receiver cannot change mItems through it.
            mEditCallback.onEdit(mItems.toArray(new SwipePageItem[mItems.size()]), isRemove);
        }
    }
}
