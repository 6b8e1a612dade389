/*
 * Root of the swipe overlay. After inflation it makes the pager the touch listener of the whole
 * view and finds the torch panel. It reloads the pager each time it is attached to a window and
 * removes itself from the window manager on close.
 */
package com.google.android.gms.swipe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.swipe.R;

import o.Logger;
import o.LoggerFactory;

/**
 * 滑屏界面: the pager and the torch panel, shown in its own window
 */
public class SwipeView extends FrameLayout {
    private static final Logger log = LoggerFactory.create(SwipeView.class.getSimpleName());

    private SwipePager mPager;
    private TorchPanel mTorchPanel;

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPager = findViewById(R.id.swipe_pager);
        mPager.init();
        // Touches outside the items reach the current page.
        setOnTouchListener(mPager);
        mTorchPanel = findViewById(R.id.swipe_torch_panel);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so each opening shows current data.
        mPager.load();
    }

    public TorchPanel getTorchPanel() {
        return mTorchPanel;
    }

    public void close() {
        // Only an attached view is removed, and a failure is logged instead of thrown.
        if (getParent() != null) {
            try {
                ((WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).removeView(this);
            } catch (Exception e) {
                log.e("close: ", e);
            }
        }
    }
}
