package com.google.android.gms.swipe.model;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import o.Logger;
import o.LoggerFactory;

/**
 * 圆盘上的一项: an app (its package name), a tool (tool://) or an add entry (add://). Two items are
 * equal when their package names are.
 */
public class AppInfo {
    private static final Logger log = LoggerFactory.create(AppInfo.class.getSimpleName());

    private final String mPackageName;
    private final String mLabel;
    private final Intent mIntent;
    private final int mIconRes;

    /**
     * @param intent  the launch intent, null for tools and add entries
     * @param iconRes the icon of a tool or add entry, 0 for an app
     */
    public AppInfo(String packageName, String label, Intent intent, int iconRes) {
        mPackageName = packageName;
        mLabel = label;
        mIntent = intent;
        mIconRes = iconRes;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getLabel() {
        return mLabel;
    }

    public Intent getIntent() {
        return mIntent;
    }

    /**
     * Shows the icon resource of a tool or add entry, or the app's icon from PackageManager.
     */
    public void loadIcon(Context context, ImageView view) {
        // 0 means no resource, the value every app entry is built with.
        if (mIconRes != 0) {
            view.setImageResource(mIconRes);
            return;
        }
        try {
            view.setImageDrawable(context.getPackageManager().getApplicationIcon(mPackageName));
        } catch (Exception e) {
            log.e("loadIcon: " + mPackageName, e);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Label, intent and icon are ignored, so two launcher activities of one package are equal.
        // A null package name throws NullPointerException.
        return o instanceof AppInfo && mPackageName.equals(((AppInfo) o).mPackageName);
    }

    @Override
    public int hashCode() {
        // Must stay consistent with equals, since the LinkedHashSet in deduplicate uses both.
        return mPackageName.hashCode();
    }
}
