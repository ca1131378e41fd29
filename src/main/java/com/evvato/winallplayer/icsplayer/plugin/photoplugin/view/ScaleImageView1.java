/*
 * Displays a bitmap enlarged about its center by the factor given to setScale, lets one finger
 * drag it within computed limits, and returns it to the identity matrix on a double tap or 30
 * seconds after a bitmap is set or after a single tap. setImageBitmap stores the bitmap and runs
 * applyScale. applyScale builds drawMatrix and the minimum translations, which onTouchEvent uses
 * to clamp drags made from the matrix saved at touch-down. resetImage clears the matrix and the
 * bitmap on the UI thread and then notifies the ResetListener.
 */
package com.evvato.winallplayer.icsplayer.plugin.photoplugin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class ScaleImageView1 extends ImageView {

    public interface ResetListener {
        void onReset();
    }

    // 最后一次点击时间
    private long lastClickTime = System.currentTimeMillis();
    // 连续点击次数
    private int clickCount = 0;
    // 需要显示的图片
    private Bitmap bitmap;
    // 图片缩放比例
    private float scale = 1;

    // touch事件无效
    private int touchMode = NONE;
    private final static int NONE = 0;
    private final static int DRAG = 1;
    private final static int ZOOM = 2;

    // 缩放时的手指间距
    private float touchDistance = 0;
    // x平移最小值
    private float minTransX = 0;
    // y平移最小值
    private float minTransY = 0;

    /**
     * Finger position at ACTION_DOWN. It is not updated during moves, so each move delta is
     * measured from the start of the drag.
     */
    private PointF lastTouchPoint = new PointF();
    private Matrix drawMatrix = new Matrix();
    /**
     * Image matrix captured at ACTION_DOWN or ACTION_POINTER_DOWN. Each drag step rebuilds
     * drawMatrix from it plus the total delta, so the steps do not add up.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * Upper bounds for the translation. They are never assigned, so they stay 0, and a drag can
     * range from minTrans up to 0 on each axis.
     */
    private float maxTransX = 0;
    private float maxTransY = 0;

    ResetListener resetListener;
    private Timer resetTimer;

    public ScaleImageView1(Context context) {
        super(context);
        init();
    }

    public ScaleImageView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScaleImageView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 获取两点中点坐标
     */
    private PointF midPoint(MotionEvent ev) {
        float midX = (ev.getX(1) + ev.getX(0)) / 2;
        float midY = (ev.getY(1) + ev.getY(0)) / 2;
        return new PointF(midX, midY);
    }

    /**
     * 获取两个手指间距
     */
    private float spacing(MotionEvent ev) {
        float x = ev.getX(1) - ev.getX(0);
        float y = ev.getY(1) - ev.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 设置缩放比例
     *
     * @param scale
     */
    public void setScale(float scale) {
        // Values at or below 1 are ignored and keep the previous value, which is 1 until set.
        if (scale > 1) {
            this.scale = scale;
        }
    }

    /**
     * 按比例缩放图片,并据此计算平移的最小值
     */
    private void applyScale(float scale) {
        if (bitmap != null) {
            // Start from the identity matrix so repeated calls do not compound the scale.
            drawMatrix.reset();// 重置矩阵
            // Scaling about the bitmap center gives a translation of c - scale*c on each axis. For
            // a 200x100 bitmap at scale 2 that is (-100, -50), and doubling it below gives
            // minTrans (-200, -100). That is the offset at which the scaled image's right and
            // bottom edges meet the bitmap's original edges.
            drawMatrix.postScale(scale, scale,
                                 bitmap.getWidth() / 2,
                                 bitmap.getHeight() / 2); // 缩放
            setImageMatrix(drawMatrix);
            float[] matrixValue = new float[9];
            drawMatrix.getValues(matrixValue);
            minTransX = matrixValue[Matrix.MTRANS_X];// x平移
            minTransY = matrixValue[Matrix.MTRANS_Y];// y平移
            minTransX = 2 * minTransX;
            minTransY = 2 * minTransY;
        }
    }

    /**
     * 初始化
     */
    private void init() {
        super.setScaleType(ScaleType.MATRIX);
        resetTimer = new Timer();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 处理拖动事件
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A cancelled Timer cannot schedule again, which is why a new Timer is created
                // before each later schedule.
                resetTimer.cancel();
                touchMode = DRAG;
                // 存储状态
                savedMatrix.set(getImageMatrix());
                lastTouchPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaX = event.getX() - lastTouchPoint.x;
                final float deltaY = event.getY() - lastTouchPoint.y;
                // Clamps so the resulting translation stays within [minTrans, maxTrans]. With
                // transX -50, deltaX -200 and minTransX -200, rX becomes -150 and the image stops
                // at -200.
                if (touchMode == DRAG) {
                    drawMatrix.set(savedMatrix);
                    float[] matrixValue = new float[9];
                    drawMatrix.getValues(matrixValue);
                    float transX = matrixValue[Matrix.MTRANS_X];// x平移
                    float transY = matrixValue[Matrix.MTRANS_Y];// y平移
                    float rY = deltaY;
                    if (transY + deltaY > maxTransY) {
                        rY = maxTransY - transY;
                    }
                    else if (transY + deltaY < minTransY) {
                        rY = minTransY - transY;
                    }

                    float rX = deltaX;
                    if (transX + deltaX > maxTransX) {
                        rX = maxTransX - transX;
                    }
                    else if (transX + deltaX < minTransX) {
                        rX = minTransX - transX;
                    }
                    drawMatrix.postTranslate(rX, rY);
                    setImageMatrix(drawMatrix);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // ZOOM has no branch in ACTION_MOVE, so two-finger movement leaves the matrix
                // unchanged.
                touchMode = ZOOM;
                touchDistance = spacing(event);
                if (touchDistance > 10f) { // 存在多个手指按下
                    final PointF midPoint = midPoint(event);// 获取两点间中点
                    savedMatrix.set(getImageMatrix());// 保存当前状态
                }
                break;
            case MotionEvent.ACTION_UP:
                long now = System.currentTimeMillis();
                // lastClickTime is only set on a first tap, so ups at 0 and 250 ms make a double
                // tap. A third up at 400 ms is more than 300 ms after the first, so it counts as a
                // new first tap.
                if (now - lastClickTime > 300) {
                    clickCount = 0;
                }
                clickCount++;
                switch (clickCount) {
                    case 1:
                        // 单击时,30s后复原
                        lastClickTime = System.currentTimeMillis();
                        if (resetTimer != null) {
                            resetTimer = new Timer();
                            resetTimer.schedule(new TimerTask() {
                                
                                @Override
                                public void run() {
                                    resetImage();
                                }
                            }, 30 * 1000);
                        }
                        break;
                    case 2:
                        // 双击,取消缩放
                        resetImage();
                        break;
                }
                break;
            default:
                break;
        }
        // Consuming every event, including ACTION_DOWN, keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    public void resetImage() {
        // Posted because the timer tasks call this from the Timer's background thread, and view
        // state must change on the UI thread.
        post(new Runnable() {
            
            @Override
            public void run() {
                savedMatrix.reset();
                setImageMatrix(new Matrix());
                // With bitmap null, applyScale does nothing until setImageBitmap supplies a new
                // one.
                bitmap = null;
                if (resetListener != null) {
                    resetListener.onReset();
                }
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        // Uses the scale set earlier, so setScale must come before this call to affect the bitmap.
        applyScale(scale);
        // 开启定时器
        if (resetTimer != null) {
            resetTimer.cancel();
            resetTimer = new Timer();
            resetTimer.schedule(new TimerTask() {
                
                @Override
                public void run() {
                    resetImage();
                }
            }, 30 * 1000);
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
    }

    public void setOnResetListener(ResetListener resetListener) {
        this.resetListener = resetListener;
    }
}
