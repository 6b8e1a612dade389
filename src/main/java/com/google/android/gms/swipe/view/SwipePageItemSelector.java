/*
 * Shows a full-screen overlay window where the user picks items for one of three lists: tools,
 * favorite apps, or apps to exclude. show() fills the grid through init(), adds the view to the
 * WindowManager and runs the open animation. Taps toggle items in mSelecting while mSelected keeps
 * the saved list, until OK copies the selection back and saves it for the current type. Background
 * taps, cancel, the back key and a home-key broadcast all run the close animation, whose end
 * removes the window. The home-key receiver is registered only while the view is attached to a
 * window.
 */
package com.google.android.gms.swipe.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.PixelFormat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.swipe.R;
import com.google.android.gms.swipe.SwipeMgr;
import com.google.android.gms.swipe.SwipeSdk;
import com.google.android.gms.swipe.model.AppInfo;
import com.google.android.gms.swipe.util.SwipeUtil;

import java.util.ArrayList;
import java.util.List;

import o.ReceiverUtil;
import o.Logger;
import o.LoggerFactory;

/**
 * 选择器界面
 */
public class SwipePageItemSelector extends RelativeLayout implements View.OnClickListener {
    private static final Logger log = LoggerFactory.create(SwipePageItemSelector.class.getSimpleName());

    /**
     * Values for init's type argument; init fills mItems and mSelected only for these three, and
     * the click limit and counter treat TYPE_EXCLUDE apart from the other two.
     */
    public static final int TYPE_TOOL = 0;
    public static final int TYPE_FAVORITE = 1;
    public static final int TYPE_EXCLUDE = 100;

    /**
     * Called from submit after the chosen items have been saved for the current type, so a caller
     * can reload whatever shows that list.
     */
    public interface OnSubmitListener {
        void onSubmit();
    }

    private View mBackground;
    private LinearLayout mContainer;
    private TextView mTitle;
    private TextView mSelectedNum;
    private GridView mGridItems;

    private List<AppInfo> mItems;//所有可选应用
    /**
     * Working copy that starts equal to mSelected; the grid's selected marks and the counter both
     * read it, so cancelling leaves mSelected untouched.
     */
    private List<AppInfo> mSelecting = new ArrayList<AppInfo>();//正在选择的
    /**
     * submit clears and refills this same list object in place before handing it to the save call.
     */
    private List<AppInfo> mSelected;//之前已保存的
    private OnSubmitListener mOnSubmitListener;

    /**
     * Stays -1 until init runs; updateStatus, the click limit and submit all branch on it.
     */
    private int mType = -1;//当前类型

    /**
     * Caches the three child views of one grid cell so a recycled cell skips the findViewById
     * lookups.
     */
    class ViewHolder {
        public final ImageView icon;
        public final TextView title;
        public final ImageView select;

        public ViewHolder(View view) {
            icon = view.findViewById(R.id.swipe_page_item_icon);
            title = view.findViewById(R.id.swipe_page_item_title);
            select = view.findViewById(R.id.swipe_page_item_select);
        }
    }


    /**
     * 滑屏图标适配器
     */
    class SwipePageItemAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        SwipePageItemAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // mItems is null until init runs, so the adapter reports an empty grid before that.
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mItems != null ? mItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppInfo item = mItems.get(position);
            ViewHolder holder;
            // A cell is inflated only when the grid has none to recycle; its holder travels with
            // it as the view tag and is read back on reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.swipe_layout_item_select_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            item.loadIcon(getContext(), holder.icon);
            // The rotation-status tool entry gets image level 0 and every other item level 1.
            holder.icon.setImageLevel("tool://rotation_status".equals(item.getPackageName()) ? 0 : 1);
            holder.title.setText(item.getLabel());
            // The mark comes from membership in mSelecting, which relies on AppInfo equality
            // rather than identity.
            holder.select.setSelected(mSelecting.contains(item));
            return convertView;
        }

    }

    public SwipePageItemSelector(Context context) {
        super(context);
    }

    public SwipePageItemSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipePageItemSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBackground = findViewById(R.id.swipe_page_item_selector_bg);
        mBackground.setOnClickListener(this);
        mContainer = findViewById(R.id.swipe_page_item_selector_container);
        mTitle = findViewById(R.id.swipe_dialog_title);
        mSelectedNum = findViewById(R.id.swipe_dialog_select_nun);
        mGridItems = findViewById(R.id.swipe_dialog_content);


        findViewById(R.id.swipe_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.swipe_dialog_ok).setOnClickListener(this);
    }

    /**
     * Rebuilds the item lists for the given type and wires a fresh adapter and click listener;
     * show calls it on every display, so state from an earlier showing is replaced.
     */
    public void init(final int type, final OnSubmitListener onSubmitListener) {
        mOnSubmitListener = onSubmitListener;
        Resources resources = getResources();
        mType = type;
        switch (mType) {
            case TYPE_FAVORITE://喜爱的应用
                mTitle.setText(resources.getString(R.string.swipe_dialog_title_select_apps));
                // Wrapping in a new ArrayList lets the reordering below remove and insert without
                // touching the list SwipeUtil returned.
                mItems = new ArrayList<AppInfo>(SwipeUtil.getAllApps(getContext()));
                mSelected = SwipeMgr.shared(getContext()).getFavoriteApps();
                break;
            case TYPE_TOOL://工具快捷方式
                mTitle.setText(resources.getString(R.string.swipe_dialog_title_select_tools));
                mItems = new ArrayList<AppInfo>(SwipeUtil.getAllTools(getContext()));
                mSelected = SwipeMgr.shared(getContext()).getTools();
                break;
            case TYPE_EXCLUDE://屏蔽应用
                mTitle.setText(resources.getString(R.string.swipe_dialog_title_select_apps));
                // Exclusion uses a deduplicated app list, and the saved package names are matched
                // against mItems by SwipeUtil.find; a null result becomes an empty list so the
                // loops below and submit still have a list to work on.
                mItems = new ArrayList<AppInfo>(SwipeUtil.deduplicate(SwipeUtil.getAllApps(getContext())));
                mSelected = SwipeUtil.find(mItems, SwipeSdk.getShowOnExcludeApps());
                mSelected = mSelected != null ? mSelected : new ArrayList<AppInfo>();
                break;
        }

        mSelecting.clear();
        mSelecting.addAll(mSelected);

        // Moves saved items to the top: with mSelected [A, B] and mItems [C, A, D, B], the removes
        // give [C, D] and inserting each at index 0 gives [B, A, C, D], so saved items appear in
        // reverse order; remove drops only the first equal entry.
        for (AppInfo i : mSelected) {
            mItems.remove(i);
        }
        for (AppInfo i : mSelected) {
            mItems.add(0, i);
        }

        final SwipePageItemAdapter adapter = new SwipePageItemAdapter(getContext());
        // Every notifyDataSetChanged from a tap also refreshes the counter through this observer.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                updateStatus();
            }
        });
        mGridItems.setAdapter(adapter);
        mGridItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                AppInfo item = mItems.get(position);
                if (mSelecting.contains(item)) {
                    mSelecting.remove(item);
                    adapter.notifyDataSetChanged();
                } else {
                    // Tools and favorites stop at nine picks while exclusion has no limit; a tenth
                    // tap is ignored, but the grid is still redrawn unchanged.
                    if (mSelecting.size() < 9 || mType == TYPE_EXCLUDE) {
                        mSelecting.add(item);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // Sets the counter once up front, since no data change has fired yet.
        updateStatus();
    }

    //更新已选择状态
    private void updateStatus() {
        if (mType != TYPE_EXCLUDE) {
            // Builds text such as (5/9); the span covers character 1 to 2, the first digit of the
            // count, so in that example only 5 is highlighted.
            SpannableStringBuilder spannableString = new SpannableStringBuilder("(" + mSelecting.size() + "/9)");
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.swipe_item_selector_title_text_highlight_color)),
                    1,
                    2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSelectedNum.setText(spannableString);
        } else {
            // Exclusion has no nine-item limit, so no counter is shown.
            mSelectedNum.setText("");
        }
    }

    /**
     * 展现选择器界面
     */
    public void show(final int type, final OnSubmitListener onSubmitListener) {
        // A view that already has a parent is on screen, so a second show call while visible does
        // nothing; any exception from init, addView or open is logged, not rethrown.
        if (getParent() == null) {
            try {
                init(type, onSubmitListener);
                ((WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).addView(this,
                        createLayoutParams());

                open();
            } catch (Exception e) {
                log.e("open: ", e);
            }
        }
    }

    /**
     * Removes the window only while attached; the close animation calls this when it ends.
     */
    private void dismiss() {
        if (getParent() != null) {
            try {
                ((WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).removeView(this);
            } catch (Exception e) {
                log.e("dismiss: ", e);
            }
        }
    }


    /**
     * Kept as fields so isAnimating can refuse a new open or close while either one is still
     * running.
     */
    private ValueAnimator mOpenAnimator;
    private ValueAnimator mCloseAnimator;

    private void open() {
        if (isAnimating()) {
            return;
        }
        // Drives alpha and scale of the background and panel from 0 to 1 over 400 ms; the
        // overshoot interpolator takes the value briefly past 1 before it settles.
        mOpenAnimator = ValueAnimator.ofFloat(0, 1);
        mOpenAnimator.setDuration(400);
        mOpenAnimator.setInterpolator(new OvershootInterpolator(0.9f));
        mOpenAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                mBackground.setAlpha(v);
                mContainer.setAlpha(v);
                mContainer.setScaleX(v);
                mContainer.setScaleY(v);
            }
        });
        mOpenAnimator.start();
    }

    private boolean isAnimating() {
        return (mOpenAnimator != null && mOpenAnimator.isRunning())
                || (mCloseAnimator != null && mCloseAnimator.isRunning());
    }

    public void close() {
        // A close requested while the open animation still runs is dropped, so a tap during
        // opening leaves the window up.
        if (isAnimating()) {
            return;
        }

        // Runs the same properties from 1 back to 0 over 400 ms; the anticipate-overshoot
        // interpolator moves away from the end value first and past it before settling at 0.
        mCloseAnimator = ValueAnimator.ofFloat(1, 0);
        mCloseAnimator.setDuration(400);
        mCloseAnimator.setInterpolator(new AnticipateOvershootInterpolator(0.9f));
        mCloseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                mBackground.setAlpha(v);
                mContainer.setAlpha(v);
                mContainer.setScaleX(v);
                mContainer.setScaleY(v);
            }
        });
        // Window removal waits for the animation end so the shrink stays visible.
        mCloseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dismiss();
            }
        });
        mCloseAnimator.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.swipe_page_item_selector_bg) {
            close();
        }
        if (v.getId() == R.id.swipe_dialog_cancel) {
            close();
        }
        if (v.getId() == R.id.swipe_dialog_ok) {
            // close only starts the animation, so submit runs and the listener fires while the
            // window is still on screen.
            close();
            submit();
        }
    }

    /**
     * Copies the working selection into mSelected, then saves it through the store matching mType;
     * exclusion stores package names through SwipeSdk instead of AppInfo objects.
     */
    private void submit() {
        mSelected.clear();
        mSelected.addAll(mSelecting);

        if (mType == TYPE_TOOL) {
            SwipeMgr.shared(getContext()).saveTools(mSelected);
        }
        if (mType == TYPE_FAVORITE) {
            SwipeMgr.shared(getContext()).saveFavoriteApps(mSelected);
        }
        if (mType == TYPE_EXCLUDE) {
            SwipeSdk.setShowOnExcludeApps(SwipeUtil.toPackageName(mSelected));
        }
        if (mOnSubmitListener != null) {
            mOnSubmitListener.onSubmit();
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        // Only the release of the back key is consumed and closes the selector; the press and
        // every other key go to the normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            close();
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    /**
     * Called by the home-key receiver below.
     */
    void onHome() {
        close();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        log.d("onAttachedToWindow");
        // Registration is paired with the unregister in onDetachedFromWindow, so the receiver
        // lives exactly as long as the window.
        ReceiverUtil.register(getContext(), mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        log.d("onDetachedFromWindow");
        ReceiverUtil.unregister(getContext(), mHomeKeyEventReceiver);
    }

    //判断按下了HOME键盘
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {

        // Extra name and values read from the ACTION_CLOSE_SYSTEM_DIALOGS broadcast; only the
        // home-key reason triggers a close.
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent != null ? intent.getAction() : null;
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (SYSTEM_HOME_KEY.equals(reason)) {
                    //home key pressed
                    onHome();
                }
                if (SYSTEM_HOME_KEY_LONG.equals(reason)) {
                    //long press home key
                }
            }
        }
    };

    /**
     * 创建选择器窗口的layoutParams
     *
     * @return LayoutParams
     */
    private static WindowManager.LayoutParams createLayoutParams() {
        // Full-screen translucent window whose type comes from SwipeUtil; it sets no not-focusable
        // flag, so the window can take key focus and dispatchKeyEvent sees the back key.
        return new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                SwipeUtil.getWindowType(),
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, PixelFormat.TRANSLUCENT);
    }
}
