package com.evvato.icssupportlib.viewlib.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 页面根布局: 每次按下都通知自己的点击监听(用于空闲计时), 即使子视图处理了这次触摸.
 */
public class LocalRelativeLayout extends RelativeLayout {

    public LocalRelativeLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            callOnClick();
        }
        return super.dispatchTouchEvent(ev);
    }

}
