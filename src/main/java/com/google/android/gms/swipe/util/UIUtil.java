package com.google.android.gms.swipe.util;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class UIUtil {

    /**
     * False only when the view's FrameLayout.LayoutParams put it on the right; a view without
     * layout params counts as left.
     */
    public static boolean isFrameLayoutLeft(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            // START and END are resolved for the view's layout direction, so START in a
            // right-to-left layout counts as right.
            int gravity = Gravity.getAbsoluteGravity(((FrameLayout.LayoutParams) params).gravity, view.getLayoutDirection());
            return (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) != Gravity.RIGHT;
        }
        return true;
    }

    /**
     * The nearest parent of the given type, or null.
     */
    public static <T> T getAncestor(View view, Class<T> type) {
        ViewParent parent = view.getParent();
        // The search starts at the parent, so the view itself is never returned, even when it has
        // the type.
        while (parent != null && !type.isInstance(parent)) {
            parent = parent.getParent();
        }
        // Casting null returns null.
        return type.cast(parent);
    }
}
