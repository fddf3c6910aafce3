/*
 * Base activity that subclasses extend for shared setup. onCreate either finishes an activity
 * launched with FLAG_ACTIVITY_BROUGHT_TO_FRONT, or it sets context, binds views, wires the
 * navigation back button, hides the keyboard on touch and creates one click throttle. Subclasses
 * set their layout before calling super.onCreate, because the navigation lookups and view binding
 * work on whatever content exists then. Throttled clicks reach onLimiteClick, which subclasses
 * override, and the nv methods read or change views inside the navigation bar. onDestroy unbinds
 * views and cancels queued requests tagged with getRequestTag().
 */
package com.fennobex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.umeng.message.PushAgent;
import com.fennobex.R;
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.utils.AppTools;

import java.util.Calendar;

/**
 *
 * 这是所有的Activity都必须继承的根类
 * <p>
 *
 */

public class RootActivity extends FragmentActivity {

    /**
     * Set to this only in onCreate's normal branch; it stays null when the activity finishes at
     * once.
     */
    protected Context context;

    private Unbinder binder;

    /**
     * There is one instance per activity, shared by every view that uses getFastClickListener, so
     * the 1000 ms gap applies across all of them.
     */
    private FastDoubleClick fastClick;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //解决重复启动的问题
        boolean isLaunchApp = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
        // An intent with FLAG_ACTIVITY_BROUGHT_TO_FRONT marks a relaunch of an activity already in
        // the task. This copy finishes without any of the setup below, leaving context, binder and
        // fastClick null.
        if (isLaunchApp) {
            finish(); // finish当前解决重复启动的问题的Activity界面
        } else {
            // 初始化用户当前的Activity
            context = this;
            PushAgent.getInstance(context).onAppStart();
            // Binds annotated views in the current content; binder is unbound in onDestroy.
            binder = ButterKnife.bind(this);
            initNaviationView();// 初始化ActionBar控件相应事件
            AppTools.checkAPI(getWindow());
            setTouchListener(this);// 设置键盘关闭监听
            fastClick = new FastDoubleClick(); // 设置按钮点击防快速双击

        }

    }

    /**
     * 修复文字大小不变
     */
    @Override
    public Resources getResources() {
        // Resets the configuration to defaults on every call, which sets the font scale back to 1.
        // Text sizes therefore ignore the system font setting.
        Resources resources = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * Returns null until onCreate has run its normal branch.
     */
    public FastDoubleClick getFastClickListener() {
        return fastClick;
    }

    private class FastDoubleClick implements View.OnClickListener {

        public static final int MIN_CLICK_DELAY_TIME = 1000; // 设置点击间隔时间

        private long lastClickTime = 0; // 上次被点击的时间

        @Override
        public void onClick(View v) {
            long currentTime = Calendar.getInstance().getTimeInMillis(); // 获取本次点击时间
            // The gap must exceed 1000 ms. With an accepted click at 5000, clicks at 5800 and 6000
            // are dropped and one at 6001 is accepted. Dropped clicks do not move lastClickTime.
            if ((currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onLimiteClick(v);
            }

        }

    }

    /**
     * 需要在onClick加限制的
     *
     * @param v
     */
    public void onLimiteClick(View v) {// 重写点击事件

    }

    /**
     * 设置键盘隐藏屏幕
     */
    private static void setTouchListener(final Activity activity) {
        // Touches on the decor view hide the soft keyboard. It uses the focused view's window
        // token, or the content view's when nothing has focus.
        activity.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (activity.getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                            0);
                } else {

                    imm.hideSoftInputFromWindow(activity.findViewById(android.R.id.content)
                            .getWindowToken(), 0);
                }

                // Returning false leaves the touch unconsumed, so normal handling continues.
                return false;
            }
        });
    }

    /**
     * 隐藏键盘
     */

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * 显示键盘并获取焦点
     */
    public void showSoftInput(EditText edit) {

        // 获取焦点，为焦点目标
        edit.requestFocus();
        // Focus is requested first so the keyboard attaches to this field.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 显示键盘
        imm.showSoftInput(edit, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Resolves the string resource and delegates to the String overload.
     */
    public void nvSetTitle(int resId) {
        String title = getString(resId);
        nvSetTitle(title);
    }


    /**
     * 获取自定义导航栏标题的textView，并设置相应的标题文字
     *
     * @param title 传入要设置的标题文字
     */

    public void nvSetTitle(String title) {
        ((TextView) findViewById(R.id.navigation_title_textView)).setText(title);
    }

    /**
     * 设置标题栏左边的按钮是否可见
     *
     * @param isVisable 是否可见
     */
    public void nvShowLeftButton(boolean isVisable) {
        View leftButton = findViewById(R.id.navigation_left_button);
        if (leftButton != null) {
            if (isVisable) {
                leftButton.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the button's space in the layout, unlike GONE.
                leftButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 获取自定义导航栏左边的按钮View，可用来设置它的响应事件和图片等
     *
     * @return 返回左边按钮的view
     */
    public View nvGetLeftButton() {
        return findViewById(R.id.navigation_left_button);

    }

    /**
     * 获取右边按钮View，可用来设置它的响应事件和图片等
     *
     * @return 返回右边按钮的view
     */
    public View nvGetRightButton() {
        return findViewById(R.id.navigation_right_button);
    }

    /**
     * 下线条上方消息数量显示
     */
    public View nvGetRightNum() {
        return findViewById(R.id.number);
    }

    /**
     * 获取自定义导航栏右边的TextView按钮，可用来设置它的响应事件和图片等
     *
     * @return 返回右边TextView的textView
     */

    public View nvGetRightTextView() {
        return findViewById(R.id.navigation_right_txt);
    }

    /**
     * 获自定义右边按钮宽度更大的TextView
     */
    public View nvGetRightTextViewPay() {
        return findViewById(R.id.navigation_right_pay);
    }

    /**
     * 获取自定义导航栏右边的第二个TextView，可用来设置它的响应事件和图片等
     *
     * @return 返回右边第二个TextView的textView
     */

    public View nvGetRightSecondTextView() {
        return findViewById(R.id.navigation_second_right_txt);
    }

    /**
     * 设置标题栏右边的按钮是否可见
     *
     * @param isVisable 是否可见
     */
    public void nvShowRightButton(boolean isVisable) {
        View rightButton = findViewById(R.id.navigation_right_button);
        if (rightButton != null) {
            if (isVisable) {
                rightButton.setVisibility(View.VISIBLE);
            } else {
                rightButton.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * 设置标题栏右边图片按钮是否可见
     *
     * @param isVisable 是否可见
     */
    public void nvShowRightTextView(boolean isVisable) {
        View rightButton = findViewById(R.id.navigation_right_txt);
        if (rightButton != null) {
            if (isVisable) {
                rightButton.setVisibility(View.VISIBLE);
                // Visibility and enabled state change together, so a hidden text button also stops
                // accepting clicks.
                rightButton.setEnabled(true);
            } else {
                rightButton.setVisibility(View.INVISIBLE);
                rightButton.setEnabled(false);
            }
        }
    }

    /**
     * 设置标题栏右边图片按钮是否可见
     *
     * @param isVisable 是否可见
     */
    public void nvShowRightTextViewPay(boolean isVisable) {
        View rightButton = findViewById(R.id.navigation_right_pay);
        if (rightButton != null) {
            if (isVisable) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setEnabled(true);
            } else {
                rightButton.setVisibility(View.INVISIBLE);
                rightButton.setEnabled(false);
            }
        }
    }

    /**
     * 设置标题栏右边的第二个TextView是否可见
     *
     * @param isVisable 是否可见
     */
    public void nvShowRightSecondTextView(boolean isVisable) {
        View rightButton = findViewById(R.id.navigation_second_right_txt);
        if (rightButton != null) {
            if (isVisable) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setEnabled(true);
            } else {
                rightButton.setVisibility(View.INVISIBLE);
                rightButton.setEnabled(false);
            }
        }
    }

    /**
     * 设置导航栏背景颜色
     *
     * @param color 颜色的表示字符串
     */
    public void nvSetBackGroundColor(String color) {
        View naviView = findViewById(R.id.navigation_layout);
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for unknown strings. The layout must contain navigation_layout.
        naviView.setBackgroundColor(Color.parseColor(color));

    }

    /**
     * 设置导航栏背景颜色
     *
     * @param color 颜色的int表示
     */
    public void nvSetBackGroundColor(int color) {
        View naviView = findViewById(R.id.navigation_layout);
        naviView.setBackgroundColor(color);

    }

    /**
     * 初始化自定义的状态导航栏
     */
    private void initNaviationView() {
        View naviView = findViewById(R.id.navigation_layout);
        // Activities whose layout lacks navigation_layout skip this setup; when it is present, it
        // must contain navigation_left_button.
        if (null != naviView) {

            naviView.findViewById(R.id.navigation_left_button).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Logg.e("点击了返回按钮");
                            RootActivity.this.onBackPressed();

                        }
                    });
            // An activity hosted inside another activity has a parent, so its back button is
            // hidden.
            if (getParent() != null) {
                // RootActivity有Parent不显示返回按钮
                nvShowLeftButton(false);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (binder != null) {
            binder.unbind();//取消绑定
        }
        // Cancels every request on the shared queue whose tag equals getRequestTag(), by default
        // this activity, so no reply for it is delivered after destruction.
        RootApplication.getRequestQueue().cancelAll(getRequestTag());
    }

    /**
     * Subclasses can override this to cancel requests under a different tag.
     */
    protected Object getRequestTag() {
        return this;
    }

}
