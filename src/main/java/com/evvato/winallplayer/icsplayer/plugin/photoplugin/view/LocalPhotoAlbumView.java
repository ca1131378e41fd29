/*
 * A View that shows one photo at a time from a PhotoAlbumInfo and slides to its neighbours on a
 * swipe, on showNext/showPrevious or on an auto-play timer. setInfo must come first, since it
 * seeds the cache and reads the album settings; resume then loads the current photo, marks the
 * view ready and may start the timer. Each animation frame value is handed to the LoadQueue
 * singleton as a ViewTask, and onDraw paints from the offset field, either the resting photo or
 * the sliding pair. A background thread keeps a SparseArray of thumbnails around the current
 * index, and both threads lock on that array.
 */
package com.evvato.winallplayer.icsplayer.plugin.photoplugin.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvato.icssupportlib.viewlib.view.ToastHelper;
import com.evvato.winallplayer.icsplayer.plugin.photoplugin.LoadQueue;
import com.evvato.winallplayer.icsplayer.plugin.photoplugin.util.ThumbnailFactory;
import com.evvato.winallplayer.icsplayer.plugin.photoplugin.model.PhotoAlbumInfo;
import com.evvato.winallplayer.icsplayer.plugin.photoplugin.model.PhotoAlbumInfo.PageStyle;
import com.evvato.winallplayer.icsplayer.plugin.photoplugin.model.ViewTask;
import com.evvato.winallplayer.resources.ColorRes;
import com.evvato.winallplayer.resources.DrawableRes;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 照片滚动视图
 *
 */
public class LocalPhotoAlbumView extends View
{
    /**
     * The photo drawn at rest and as the moving page during a slide; first assigned in resume, so
     * onDraw relies on resume having run.
     */
    private Bitmap currentBitmap;
    /**
     * The neighbour that slides in next to currentBitmap. slideTo sets it, and drawTransition
     * replaces it during a finger drag.
     */
    private Bitmap nextBitmap;
    private PhotoAlbumInfo info; // 组件接收视图附属信息
    /** 位置指针 **/
    private enum PagePosition
    {
        START, MIDDLE, END, FIRST_AND_END
    }

    /**
     * Keys are always photo indices wrapped into range, so lookups for -1 or for the list size
     * find nothing.
     */
    private SparseArray<Bitmap> caches; // 照片缓存
    private Bitmap leftArrow;
    private Bitmap rightArrow;
    /** 当前照片的位置 */
    private PagePosition position = PagePosition.START;
    /** 当前照片的index */
    private int currentIndex = 0;
    /** 预加载大小 */
    private int preloadCount = 5;
    /**
     * Limit in pixels for dragging past the first or last photo. It starts at 100, and resume can
     * raise it to width plus spacing minus 100.
     */
    private float flingThreshold = 100f;
    /**
     * Signed horizontal distance since ACTION_DOWN. A positive value means the finger moved right,
     * towards the previous photo. Slides and bounce-backs start their animation from this value.
     */
    private float dragDistance;
    /**
     * 0 空闲 1 单指拖动翻页 2 多指触碰
     */
    private int touchMode;
    private PointF touchDownPoint = new PointF();
    private View leftView;
    private View rightView;
    private View scaleView;
    private ToastHelper tipView;
    /** 缓动变量 */
    private SlideState slideState = SlideState.IDLE;
    private final Interpolator slideInterpolator = new LinearInterpolator();
    private final Interpolator returnInterpolator = new LinearInterpolator();
    /**
     * A new Timer is made for each scheduled step, and the old one is cancelled first, so at most
     * one step is pending.
     */
    Timer autoPlayTimer;
    /**
     * Taps closer together than 300 ms add to tapCount. The second one counts as a double tap.
     */
    private long lastTapTime = System.currentTimeMillis(); // 上次点击的时间
    private int tapCount;
    /**
     * 暂停滚动
     */
    private boolean paused = false;

    public enum TransitionType
    {
        Standard, Tablet, CubeIn, CubeOut, FlipVertical, Skew, Roll, FlipHorizontal, Stack, ZoomIn, ZoomOut, RotateUp, RotateDown, Accordion
    }

    /**
     * Only Standard has drawing code in onDraw, and pickRandomTransition never picks Standard.
     */
    private TransitionType transition = TransitionType.Standard;

    public LocalPhotoAlbumView(Context context) {
        super(context);
    }

    public LocalPhotoAlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocalPhotoAlbumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 从给定的初始值,开始进行设定的效果.
     *
     * @param offsetFrom
     *            动画开始值
     * @param offsetTo
     *            动画结束值
     * @param interpolator
     *            动画的图像效果
     * @param duration
     *            动画的播放时间(ms)
     * @param animatorListener
     *            动画监听器,可为空
     */
    private void animateOffset(float offsetFrom, float offsetTo, Interpolator interpolator, int duration,
                               Animator.AnimatorListener animatorListener) {
        // The value is not applied here. Each frame's value goes to LoadQueue wrapped in a
        // ViewTask with this view, so the drawn offset changes only when setOffset is called.
        ValueAnimator offsetAnimator = ValueAnimator.ofFloat(offsetFrom, offsetTo);
        offsetAnimator.setDuration(duration);
        offsetAnimator.setInterpolator(interpolator); // 缓动效果
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                LoadQueue.getInstance().enqueue( new ViewTask(LocalPhotoAlbumView.this, value));
            }
        });
        if (animatorListener != null) {
            offsetAnimator.addListener(animatorListener);
        }
        offsetAnimator.start();
    }

    /**
     * 根据偏移值绘制当前照片和下一张照片，以达到切换照片的平移动画效果。
     * @param offset
     * @param canvas
     */
    private void drawTransition(float offset, Canvas canvas) {
        // The neighbour sits one page (width + spacing) away, on the side given by slideState, or
        // by the drag direction during a finger drag.
        // Example: width 800, spacing 20, offset -300, GO_RIGHT puts the next photo at 520.
        boolean dragging = slideState == SlideState.COMPLETE && touchMode == 1;
        if (dragging) {
            // A positive offset means the finger moves right, so the previous photo is shown on
            // the left. These indices are not wrapped, so at either end the lookup returns null
            // and only the current photo is drawn.
            nextBitmap = cachedBitmap(offset > 0 ? currentIndex - 1 : currentIndex + 1);
        }
        float nextOffset = slideState == SlideState.GO_LEFT || (dragging && offset > 0) ? offset - info.getWidth() - info.getSpacing() : offset
                + info.getWidth() + info.getSpacing();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        /** 将当前offset作用到当前照片上，再将处理过的照片渲染到画布上。 */
        Matrix matrix1 = new Matrix();
        matrix1.setTranslate(offset, 0);
        canvas.drawBitmap(this.currentBitmap, matrix1, paint);
        if (nextBitmap != null) {
            /** 将nextOffset作用到下一张照片上，再将处理过的照片渲染到画布上 */
            Matrix matrix2 = new Matrix();
            matrix2.setTranslate(nextOffset, 0);
            canvas.drawBitmap(this.nextBitmap, matrix2, paint);
        }
    }

    /**
     * 已到达边界，添加提示视图
     */
    private void showEdgeTip(int flag) {
        // One ToastHelper is created lazily and reused. A flag of 0 shows the first-page message,
        // and any other value shows the last-page message.
        if (tipView == null) {
            tipView = new ToastHelper(getContext());
        }
        if (flag == 0) { // 第一张
            tipView.setMessage("亲,已经到达第一页了。。");
        }
        else {
            tipView.setMessage("亲,已经到达最后一页了。。");
        }
        tipView.setDuration(0); // 停留时间
        // The parent is cast to RelativeLayout, so the view has to sit directly inside one.
        tipView.show((RelativeLayout) getParent());
    }

    /**
     * 绘制指示标识
     * 
     * @param canvas
     */
    private void drawIndicators(Canvas canvas) {
        // Arrows and tab indicators are drawn only for the Roll page style.
        if (info.getStyle() == PageStyle.Roll) {
            if (info.isShowPageButton()) { // 显示边缘按钮
                if (leftArrow == null) {
                    leftArrow = ((BitmapDrawable) (getContext().getResources()
                            .getDrawable(DrawableRes.photoalbum_left))).getBitmap();
                }
                if (rightArrow == null) {
                    rightArrow = ((BitmapDrawable) (getContext().getResources()
                            .getDrawable(DrawableRes.photoalbum_right))).getBitmap();
                }
                // MIDDLE falls through into START on purpose, so the middle photos get both
                // arrows, the first photo only the right arrow, the last only the left, and a
                // single-photo album none.
                switch (position) {
                    case MIDDLE: // 中间，左右指针都显示
                        canvas.drawBitmap(leftArrow, 0, info.getHeight() / 2 - leftArrow.getHeight() / 2, null);
                    case START:
                        canvas.drawBitmap(rightArrow, info.getWidth() - rightArrow.getWidth(), info.getHeight() / 2
                                - rightArrow.getHeight() / 2, null);
                        break;
                    case END:
                        canvas.drawBitmap(leftArrow, 0f, info.getHeight() / 2 - leftArrow.getHeight() / 2, null);
                        break;
                    default:
                        break;
                }
            }
            switch (info.getTabType()) {
                case TEXT: // 文字
                    // A 200x100 box centred horizontally along the bottom edge holds the
                    // "current/total" text.
                    Rect textRect = new Rect(info.getWidth() / 2 - 100, info.getHeight() - 100, info.getWidth() / 2
                            + 100, info.getHeight());
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    // 具体文字指示的标识在该位置显示，样式待调整。
                    String photoIndex = (currentIndex + 1) + "/" + info.getLinkList().size();
                    int textColor = getContext().getResources().getColor(android.R.color.widget_edittext_dark);
                    paint.setColor(textColor);
                    // 若textSize改动需考虑自适应 设定字体大小
                    paint.setTextSize(80);
                    Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
                    // fontMetrics.top is negative, so this baseline centres the text height in the
                    // box. The box top is moved down by half the spare height and then by the
                    // ascent.
                    int baseline = textRect.top + (textRect.bottom - textRect.top - fontMetrics.bottom + fontMetrics.top)
                            / 2 - fontMetrics.top;
                    // 设置文字在矩形中居中
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(photoIndex, textRect.centerX(), baseline, paint);
                    break;
                case DOT: // 点状
                    if (this.info.getDotInfo() != null) {
                        Paint dotPaint = new Paint();
                        dotPaint.setAntiAlias(true);
                        int[] indicator = new int[] { getResources().getColor(ColorRes.selected),
                                getResources().getColor(ColorRes.unselected) };
                        int totalSize = info.getDotInfo().getTotal();
                        int mod = info.getDotInfo().getMaxNum();
                        int dotSize = info.getDotInfo().getDiameter();
                        int margin = info.getDotInfo().getSpacing();
                        int radius = dotSize / 2;
                        // The row is centred for a full page of mod dots. Example: width 800, mod
                        // 5, diameter 20, spacing 10 gives a row 140 wide starting at x 330.
                        int start = (info.getWidth() - (mod * dotSize + (mod - 1) * margin)) / 2;
                        int top = info.getHeight() - dotSize - info.getDotInfo().getBottom();
                        int remain = totalSize % mod;
                        // The last, partial page of dots shows only the remainder. Example: 12
                        // photos with mod 5 give remain 2, so indices 0 to 9 show 5 dots and 10 to
                        // 11 show 2. When remain is 0, every index shows mod dots. getMaxNum must
                        // be non-zero.
                        int endDotRemain = currentIndex < totalSize - remain ? mod : remain;
                        for (int i = 0; i < endDotRemain; i++) {
                            // The highlighted dot is the index's position within its page of mod
                            // photos.
                            dotPaint.setColor(i == currentIndex % mod ? indicator[0] : indicator[1]);
                            int xPoint = start + radius + i * dotSize + i * margin;
                            canvas.drawCircle(xPoint, top + radius, radius, dotPaint);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }


    /**
     * 预加载该Index前后临近的照片
     *
     * @param index
     */
    private void preloadAround(final int index) {
        // The current photo is loaded on the calling thread so it can be drawn at once. Only the
        // neighbours are left to the background thread.
        if (cachedBitmap(index) != null) { // 存在缓存
            currentBitmap = cachedBitmap(index);
        }
        else {
            // 设置当前的图片信息
            currentBitmap = ThumbnailFactory.create(getContext(), info.getAnimationType(), info.getFilePaths().get(
                    index), info.getWidth(), info.getHeight());
            putCachedBitmap(index, currentBitmap);
        }
        // 开启异步任务，预加载 当前index值位于中间
        new Thread() {
            private boolean contains(int expect, int[] array) {
                for (int i : array) {
                    if (expect == i) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void run() {
                // The thread first sleeps for a random delay taken from this table, or from the
                // longer table when the page interval exceeds 3000 ms.
                int[] interval = new int[] { 400, 450, 500, 750, 600, 800, 550, 650 };
                // 滚动时间较大的情况
                if (info.getPageInterval() > 3000) {
                    interval = new int[] { 600, 900, 1200, 300, 1500 };// 随机间隔 ms
                }
                long randomInterval = interval[(new Random()).nextInt(interval.length)];
                try {
                    Thread.sleep(randomInterval);// 停留短暂的时间
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int[] preloadIndex = new int[preloadCount];

                int[] symbols = new int[] { -2, -1, 0, 1, 2 };
                /** 预加载index数组中包含改数据则进入预加载逻辑 */
                for (int i = 0; i < preloadCount; i++) {
                    int targetIndex = index + symbols[i];
                    preloadIndex[i] = targetIndex < 0 ? targetIndex + preloadCount
                            : (targetIndex >= info.getFilePaths().size() ? targetIndex - preloadCount : targetIndex);
                    int size = info.getFilePaths().size();
                    preloadIndex[i] = (preloadIndex[i] % size + size) % size;
                }
                // 销毁不需要的
                synchronized (caches) {
                    // Any cached index outside the new set is evicted. The middle slot is always
                    // the index itself, so the current photo stays cached.
                    for (int i = caches.size() - 1; i >= 0; i--) {
                        int key = caches.keyAt(i);
                        if (!contains(key, preloadIndex)) {
                            caches.remove(key);
                        }
                    }
                }
                // Decoding runs outside the lock. putCachedBitmap locks again only for each
                // insert.
                for (int i : preloadIndex) {
                    // 将缓存中没有存入的照片导入到队列中。
                    if (cachedBitmap(i) == null) {
                        Bitmap image = ThumbnailFactory.create(getContext(), info.getAnimationType(), info
                                .getFilePaths().get(i), info.getWidth(), info.getHeight());
                        putCachedBitmap(i, image);
                    }
                }

            }
        }.start();
    }

    /**
     * 返回状态
     */
    private void startReturnAnimation() {
        // Leaving COMPLETE makes dispatchTouchEvent ignore touches until the bounce ends. GO_LEFT
        // for a rightward drag keeps the neighbour drawn on the left.
        slideState = dragDistance > 0 ? SlideState.GO_LEFT : SlideState.GO_RIGHT;
        Animator.AnimatorListener returnListener = new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                slideState = SlideState.COMPLETE;
                dragDistance = 0f;
                // 若开启自动滚动，则再自动滚动
                if (info.getPageInterval() > 0 && !paused) {
                    scheduleAutoPlay();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        };
        // The page animates from the drag position back to 0 over 400 ms. dragDistance is cleared
        // only when the animation ends.
        animateOffset(dragDistance, 0, returnInterpolator, 400, returnListener);
    }

    /**
     * 延迟后再执行指定任务showNext()
     */
    private void scheduleAutoPlay() {
        if (this.autoPlayTimer != null) {
            this.autoPlayTimer.cancel();
            this.autoPlayTimer = null;
        }
        this.autoPlayTimer = new Timer();
        // TimerTask runs on the timer's own thread, so post() moves showNext onto the view's UI
        // thread. The delay is getPageInterval milliseconds.
        this.autoPlayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        showNext();
                    }
                });
            }
        }, info.getPageInterval());
    }

    private void pickRandomTransition() {
        /** 可改为配置方式实现 **/
        TransitionType[] types = new TransitionType[] { TransitionType.Tablet, TransitionType.Accordion,
                TransitionType.CubeOut, TransitionType.Stack, TransitionType.RotateUp, TransitionType.RotateDown,
                TransitionType.FlipVertical, TransitionType.FlipHorizontal, TransitionType.ZoomIn,
                TransitionType.ZoomOut, TransitionType.Skew, TransitionType.Roll };
        int randomType = new Random().nextInt(types.length);
        transition = types[randomType];
    }

    private Bitmap cachedBitmap(int index) {
        synchronized (caches) {
            return caches.get(index);
        }
    }

    private void putCachedBitmap(int index, Bitmap bitmap) {
        synchronized (caches) {
            caches.put(index, bitmap);
        }
    }

    public void showNext() {
        slideTo(true);
    }

    public void setOffset(float offset) {
        this.offset = offset;
        // postInvalidate can be called from outside the UI thread, so frame values can arrive from
        // any thread.
        this.postInvalidate();
    }

    /** 临时变量 **/
    private float offset = 0;

    public void slideTo(final boolean next) {
        // Also returns before resume has run, because slideState stays IDLE until resume sets
        // COMPLETE. This blocks overlapping slides as well.
        if (position == PagePosition.FIRST_AND_END || slideState != SlideState.COMPLETE) { // 处于结束状态或在另一状态已经在滚动
            return;
        }
        if (this.autoPlayTimer != null) {
            this.autoPlayTimer.cancel();
            this.autoPlayTimer = null;
        }
        int duration = info.getAnimationTime();
        float start;
        // After a finger drag, the slide continues from the drag position and always takes 400 ms
        // instead of the configured animation time.
        if (this.dragDistance != 0) {
            start = this.dragDistance;
            duration = (int) 400;
        }
        else {
            start = 0;
        }
        // offset：offset为照片当前滚动距离值。(end-start/width)用来控制该方法滚动一个照片宽度的距离。
        float end = next ? (info.getStyle() == PageStyle.Roll ? -info.getWidth() - info.getSpacing() : -info.getWidth())
                : (info.getStyle() == PageStyle.Roll ? info.getWidth() + info.getSpacing() : info.getWidth());
        int index = this.currentIndex;
        if (next) {

            /** 若点击右键，滚动后的照片为下一张照片，index+1 **/
            index++;

            /** 根据下一张照片的index取出缓存中照片，若没有则生成一张新的照片 **/
            int nextIndex = index % info.getLinkList().size();
            nextBitmap = cachedBitmap(nextIndex);
            if (nextBitmap == null) {
                nextBitmap = ThumbnailFactory.create(getContext(), info.getAnimationType(), info.getFilePaths().get(
                        nextIndex), info.getWidth(), info.getHeight());
                putCachedBitmap(nextIndex, nextBitmap);
            }
            slideState = SlideState.GO_RIGHT;
        }
        else {
            /** 若点击左键，滚动后的照片为上一张照片，index-1 **/
            index--;

            int nextIndex = (index + info.getLinkList().size()) % info.getLinkList().size();
            nextBitmap = cachedBitmap(nextIndex);
            if (nextBitmap == null) { // 生成一张新的图片
                nextBitmap = ThumbnailFactory.create(getContext(), info.getAnimationType(),
                        info.getFilePaths().get(nextIndex), info.getWidth(), info.getHeight());
                putCachedBitmap(nextIndex, nextBitmap);
            }
            slideState = SlideState.GO_LEFT;
        }
        /** 定义动画完成后的监听器 **/
        Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Adding the list size before the modulo keeps the result non-negative. Example:
                // with 5 photos, going back from 0 gives (0 - 1 + 5) % 5 = 4.
                currentIndex = next ? currentIndex + 1 : currentIndex - 1 + info.getLinkList().size();
                currentIndex = currentIndex % (info.getLinkList().size());
                position = currentIndex == 0 ? PagePosition.START
                        : (currentIndex == info.getLinkList().size() - 1 ? PagePosition.END : PagePosition.MIDDLE);
                // preloadAround already sets currentBitmap synchronously. It is read back from the
                // cache here, and the 0 offset returns drawing to the resting photo.
                preloadAround(currentIndex);
                currentBitmap = cachedBitmap(currentIndex);
                LoadQueue.getInstance().enqueue(new ViewTask(LocalPhotoAlbumView.this, 0f));

                // 恢复滚动后的状态
                slideState = SlideState.COMPLETE;
                if (LocalPhotoAlbumView.this.dragDistance != 0) {
                    LocalPhotoAlbumView.this.dragDistance = 0;
                }
                // 开启自动播放
                if (info.getPageInterval() > 0 && !paused) {
                    scheduleAutoPlay();
                }
                // leftView and rightView must have been set whenever page buttons are enabled.
                if (info.isShowPageButton()) {
                    if (currentIndex == 0) { // 第一张 不显示上一张按钮
                        rightView.setVisibility(View.VISIBLE); // 显示右箭头
                        leftView.setVisibility(View.INVISIBLE); // 不显示左箭头
                    }
                    else if (currentIndex == info.getLinkList().size() - 1) { // 最后一张 不显示下一张按钮
                        rightView.setVisibility(View.INVISIBLE);
                        leftView.setVisibility(View.VISIBLE);
                    }
                    else {
                        rightView.setVisibility(View.VISIBLE);
                        leftView.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        };
        if (info.getStyle() == PageStyle.Specially) { // 若为特效翻页则随机挑选切换效果
            pickRandomTransition();
        }
        animateOffset(start, end, slideInterpolator, duration, animatorListener);
    }

    public void showPrevious() {
        slideTo(false);
    }

    public void pause() {
        paused = true;
        if (autoPlayTimer != null) {
            autoPlayTimer.cancel();
            autoPlayTimer = null;
        }
    }

    public void resume() {
        // Creates the cache when setInfo did not, which happens when setInfo received no file
        // paths.
        if (caches == null) {
            caches = new SparseArray<Bitmap>();
        }

        // Initial loading and the flingThreshold update happen only while the first photo is
        // current.
        if (currentIndex == 0) {
            position = info.getFilePaths().size() == 1 ? PagePosition.FIRST_AND_END : PagePosition.START;
            if (preloadCount > 1) { // 预加载大于1
                preloadAround(0);
            }
            else {
                if (caches.get(0) != null) {
                    currentBitmap = caches.get(0);
                }
                else {
                    currentBitmap = ThumbnailFactory.create(getContext(), info.getAnimationType(), info.getFilePaths()
                            .get(0), info.getWidth(), info.getHeight());
                    caches.put(0, currentBitmap);
                }

            }
            // This applies only when the width exceeds 200. Example: width 800 and spacing 20 give
            // a threshold of 720.
            float draghitBlock = info.getWidth() + info.getSpacing() - 100f;
            if (info.getWidth() > 100f && info.getWidth() - 100f > 100f) {
                flingThreshold = draghitBlock;
            }
        }
        offset = 0f; // offset回到初始值
        // Becoming COMPLETE is what first lets slideTo and dispatchTouchEvent act.
        slideState = SlideState.COMPLETE;
        if (info.getPageInterval() > 0 && position != PagePosition.FIRST_AND_END && !paused) {
            scheduleAutoPlay();
        }
        invalidate();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false here drops every touch event, including ACTION_UP, while a slide or
        // bounce is running.
        if (slideState != SlideState.COMPLETE) { // 若当前视图任务为非静止状态,跳过监听.
            return false;
        }
        /** 处理多指触碰 **/
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Finger dragging is turned on only for Roll. For other styles touchMode keeps
                // whatever value it had.
                if (info.getStyle() == PageStyle.Roll) {
                    // 滚动翻页模式
                    touchMode = 1;
                    // 若自动滚动开启，则手指点击页面便停止滚动
                    if (autoPlayTimer != null) {
                        autoPlayTimer.cancel();
                        autoPlayTimer = null;
                    }
                }
                touchDownPoint.set(ev.getX(), ev.getY());
                dragDistance = 0f;
                break;
            // A second finger switches to mode 2, so later moves no longer drag the page.
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 2;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) { // 滚动翻页模式
                    float distance = ev.getX() - touchDownPoint.x;

                    // In MIDDLE any drag follows the finger. At START leftward drags follow, and
                    // rightward ones only up to flingThreshold. END mirrors this. A single-photo
                    // album allows flingThreshold in either direction. Moves outside these limits
                    // leave offset at its last accepted value.
                    if (position == PagePosition.MIDDLE
                            || (position == PagePosition.START ? distance < 0 || distance <= flingThreshold
                            : position == PagePosition.END ? distance > 0 || Math.abs(distance) <= flingThreshold
                            : Math.abs(distance) <= flingThreshold)) {
                            /* 1、当视图处于最后一张的时候，向左平移 2、当视图处于第一张的时候，向有平移，并能控制在边界距离 3、当视图处于中间，左右平移均可。 */
                        dragDistance = distance;
                        //相对滑动，控制距离
                        offset = distance;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                /** 处理触碰结束的点 ,(暂不考虑双指滑动，仅处理单指) **/
                touchMode = 0;
                // 滑动阀值设置，若滑动距离少于10，判断为点击动作，否则判断为滚动翻页动作。
                if (Math.abs(ev.getX() - touchDownPoint.x) < 10 || info.getStyle() == PageStyle.Specially) {
                    super.dispatchTouchEvent(ev); // 传递触摸事件
                    dragDistance = 0f;
                    if (System.currentTimeMillis() - lastTapTime > 300) { // 300ms内没有受到点击，默认连续点击事件结束
                        tapCount = 0;
                    }
                    tapCount++;
                    if (tapCount == 1) {
                        lastTapTime = System.currentTimeMillis();
                        if (info.getPageInterval() > 0 && !paused) {
                            scheduleAutoPlay();
                        }
                    }
                    else if (tapCount == 2) { // 双击事件
                        // A double tap shows the current cached photo in scaleView and hides this
                        // view. scaleView must be an ImageView.
                        if (info.getScale() > 1 && info.isDoubleClickable()) {
                            ((ImageView) scaleView).setImageBitmap(cachedBitmap(currentIndex));
                            scaleView.setVisibility(View.VISIBLE);
                            setVisibility(View.INVISIBLE);
                        }
                    }
                } else { // 滚动翻页
                    // 是否到达边缘
                    if ((position == PagePosition.START || position == PagePosition.FIRST_AND_END)
                            && dragDistance <= flingThreshold && dragDistance > 0) {
                        startReturnAnimation();
                        showEdgeTip(0);
                        return true;
                    }
                    if ((position == PagePosition.END || position == PagePosition.FIRST_AND_END)
                            && dragDistance >= -flingThreshold && dragDistance < 0) {
                        startReturnAnimation();
                        showEdgeTip(1);
                        return true;
                    }//上面两个当到达最后一张，第一张时是返回，而不是滑动切换。
                    // Drags of up to 100 px bounce back. Longer ones change page, with a rightward
                    // drag going to the previous photo.
                    if (Math.abs(dragDistance) <= 100f) {
                        startReturnAnimation();
                    }
                    else {
                        if (dragDistance > 0)
                            showPrevious();
                        else
                            showNext();
                    }
                }
                return true;
        }
        // Other actions are passed to the superclass and reported as handled.
        super.dispatchTouchEvent(ev); // 传递触摸事件
        return true;
    }

    public SparseArray<Bitmap> getCaches() {
        // Returns the live cache shared with the preload thread, which locks on this same object.
        return this.caches;
    }

    public int getCurrentPosition() {
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null) {
            // At offset 0 the current photo is drawn at the origin. Otherwise only the Standard
            // transition draws photos, and other values leave only the indicators.
            if (offset == 0f) { // 初始位置
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                Matrix matrix = new Matrix();
                canvas.drawBitmap(this.currentBitmap, matrix, paint);
            }
            else { // 滚动位置
                switch (this.transition) {
                    case Standard:
                        drawTransition(this.offset, canvas);
                        break;
                    default:
                        break;
                }
            }
            // 绘制导航视图
            drawIndicators(canvas);

        }
    }

    public void setInfo(PhotoAlbumInfo info) {
        this.info = info;
        List<String> filePaths = info.getFilePaths();
        if (filePaths != null && filePaths.size() > 0) {
            // Any earlier cache is replaced, and photo 0 is decoded on the calling thread.
            caches = new SparseArray<Bitmap>();
            caches.put(
                    0,
                    ThumbnailFactory.create(getContext(), info.getAnimationType(), filePaths.get(0), info.getWidth(),
                            info.getHeight()));
            if (filePaths.size() > 1) {
                // rightView is read here, so setRightView must come before setInfo when page
                // buttons are shown and there are several photos.
                if (info.isShowPageButton()) { // 显示左右指示按钮
                    rightView.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    public void setLeftView(View leftView) {
        this.leftView = leftView;
    }

    public void setRightView(View rightView) {
        this.rightView = rightView;
    }

    public void setScaleView(View scaleView) {
        this.scaleView = scaleView;
    }

    private enum SlideState
    {
        /**
         * IDLE lasts until resume. COMPLETE means at rest and accepting input, and GO_LEFT and
         * GO_RIGHT are set during an animation and also place the neighbour in drawTransition.
         */
        IDLE, COMPLETE, GO_LEFT, GO_RIGHT
    }
}
