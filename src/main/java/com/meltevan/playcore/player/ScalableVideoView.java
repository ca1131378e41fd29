package com.meltevan.playcore.player;

import android.content.Context;
import android.widget.VideoView;

/**
 * 可切换显示模式的 VideoView：0 保持视频比例居中，其他值拉伸铺满
 */
public class ScalableVideoView extends VideoView {
    private int displayMode = 0;

    public ScalableVideoView(Context context) {
        super(context);
    }

    public void setDisplayMode(int mode) {
        this.displayMode = mode;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (displayMode == 0) {
            // VideoView 自身按视频比例测量
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // 拉伸：占满父控件给的区域
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
