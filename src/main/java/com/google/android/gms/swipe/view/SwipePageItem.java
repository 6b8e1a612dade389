/*
 * One item view of a sector: it holds its AppInfo in the view tag and shows the icon, the label
 * and, in edit mode, a delete mark.
 */
package com.google.android.gms.swipe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.swipe.R;
import com.google.android.gms.swipe.model.AppInfo;

/**
 * 扇区中的一项, tagged with its AppInfo
 */
public class SwipePageItem extends FrameLayout {

    public SwipePageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAppInfo(AppInfo appInfo) {
        // Set first because isAdd and setEditMode read the tag, so both need setAppInfo to have
        // run.
        setTag(appInfo);
        appInfo.loadIcon(getContext(), findViewById(R.id.swipe_page_item_icon));
        ((TextView) findViewById(R.id.swipe_page_item_title)).setText(appInfo.getLabel());
    }

    public AppInfo getAppInfo() {
        return (AppInfo) getTag();
    }

    public boolean isAdd() {
        return getAppInfo().getPackageName().startsWith("add://");
    }

    /**
     * Shows the delete mark in edit mode, except on add entries.
     */
    public void setEditMode(boolean editMode) {
        findViewById(R.id.swipe_page_item_delete).setVisibility(editMode && !isAdd() ? VISIBLE : GONE);
    }
}
