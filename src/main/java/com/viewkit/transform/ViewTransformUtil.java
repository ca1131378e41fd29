package com.viewkit.transform;

import android.view.View;

/**
 * 视图平移工具
 */
public class ViewTransformUtil {

    /**
     * 把视图水平移动 offset 像素(相对于它的布局位置)
     */
    public static void setOffset(View view, float offset) {
        view.setTranslationX(offset);
    }

}
