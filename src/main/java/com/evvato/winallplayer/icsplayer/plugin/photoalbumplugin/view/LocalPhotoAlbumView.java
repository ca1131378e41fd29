/*
 * Shows a photo album one page at a time on a SurfaceView, drawing bitmaps decoded from file
 * paths, with page-turn transitions, finger dragging, an auto-play timer and a page indicator.
 * surfaceCreated calls showFirstPage, which loads page 0, draws it and may start the timer. Finger
 * moves go through dragTo, and a release ends in snapBack or turnPage (via next/previous), which
 * animate an offset through animateTo. animateTo redraws each frame with drawFrame, which picks a
 * draw method from transitionStyle and then adds the indicator. Every path shares bitmapCache,
 * keyed by page index, and pageState, which must be COMPLETE before touches or page turns are
 * accepted; setPaths and setSize are expected before the surface exists, since showFirstPage reads
 * the path list and the stored size.
 */
package com.evvato.winallplayer.icsplayer.plugin.photoalbumplugin.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvato.icssupportlib.viewlib.view.ToastHelper;
import com.evvato.winallplayer.icsplayer.plugin.photoalbumplugin.model.PhotoAlbumInfo.AlbumStyle;
import com.evvato.winallplayer.icsplayer.plugin.photoalbumplugin.model.PhotoAlbumInfo.DotInfo;
import com.evvato.winallplayer.icsplayer.plugin.photoalbumplugin.model.PhotoAlbumInfo.TabType;
import com.evvato.winallplayer.icsplayer.plugin.photoalbumplugin.util.BitmapScaler;
import com.evvato.winallplayer.resources.ColorRes;
import com.evvato.winallplayer.resources.DrawableRes;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class LocalPhotoAlbumView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Set from the path list size in setPaths; dragTo, turnPage and the animation end handler wrap
     * page indices modulo this count.
     */
    private int pageCount = 0;// 要显示的总页码
    /**
     * Width of the window of pages that loadPage keeps in the cache; setPaths lowers it to
     * pageCount when there are fewer pages, and loadPage's offset table holds only five entries.
     */
    private int visibleCount = 5;// 要预加载的总页码
    /**
     * Indexed by page number; every decode through BitmapScaler reads its file path from here.
     */
    private List<String> pagePaths;// [image file path] 每一页的文件路径list

    /**
     * Passed to every BitmapScaler decode, so a change affects only bitmaps decoded afterwards;
     * bitmaps already in the cache keep their old scaling.
     */
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

    /**
     * Supplies the dot total, dots per row, diameter, spacing and bottom margin for the DOT
     * indicator; while null, no dots are drawn.
     */
    private DotInfo dotInfo;
    /**
     * Used by turnPage only when the turn starts from rest; a turn that continues a drag always
     * lasts 400 ms.
     */
    private int animationDuration = 500; // ms 动画过程
    /**
     * Set only through setSize, not from layout; every transition divides the offset by this width
     * to get its progress ratio.
     */
    private int viewWidth; // 控件宽度
    private int viewHeight; // 控件高度
    /**
     * Bitmap of the page at currentPosition, drawn alone at offset zero and as the outgoing page
     * during a transition.
     */
    private Bitmap currentBitmap;
    /**
     * Recomputed from currentPosition after each turn; it limits dragging at the ends, chooses
     * which arrows are drawn and which boundary tip appears.
     */
    private PhotoAlbumPosition pagePosition = PhotoAlbumPosition.START; // first page by default
    /**
     * Starts IDLE, so touches and turns are ignored until showFirstPage sets COMPLETE; snapBack
     * and turnPage leave it in GO_LEFT or GO_RIGHT until their animation ends.
     */
    private PhotoAlbumState pageState = PhotoAlbumState.IDLE;

    /**
     * Incoming page for the current drag or turn; dragTo sets it to null when the neighbour would
     * wrap past the first or last page.
     */
    private Bitmap nextBitmap;
    /**
     * Delay in ms before the timer calls next(); zero or less stops any rescheduling, and values
     * above 3000 also switch loadPage to its longer preload delays.
     */
    private int autoPlayInterval = 5000; // 自动播放时间间隔(ms)
    /**
     * Single-shot timer; it is cancelled and replaced on each scheduleAutoPlay, and cancelled on
     * touch down, on a manual turn and on surface destruction.
     */
    private Timer autoPlayTimer; //自动播放定时器
    /**
     * Read by drawFrame for every nonzero offset; Standard has no case of its own and falls
     * through to drawSlide; in Specially display style it is replaced at random before each turn.
     */
    private PhotoAlbumTransition transitionStyle = PhotoAlbumTransition.Standard;
    private PhotoAlbumPageListener pageListener;
    private SurfaceHolder surfaceHolder;
    /**
     * May come from setCache or be created in showFirstPage; loadPage's background threads change
     * it only through post(), so every change runs on the view's thread.
     */
    private SparseArray<Bitmap> bitmapCache;//缓存加载过的图片:key 索引 value: bitmap转化过的图片
    /**
     * Arrow bitmaps for the page buttons, loaded from resources on first use in drawIndicator and
     * then reused.
     */
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;
    /**
     * Shared by the 3D transitions and projectedWidth; each use brackets its rotation with save
     * and restore, so no rotation carries over into the next frame.
     */
    private Camera camera;
    private boolean showPageButton = false;
    private TabType tabType = TabType.NONE;
    /**
     * Roll enables finger dragging, the arrows and the indicator; Specially picks a random
     * transition per turn and treats every release as a tap.
     */
    private AlbumStyle displayStyle = AlbumStyle.Roll;
    /**
     * Zero-based index of the shown page; it changes only in turnPage's animation end handler.
     */
    private int currentPosition = 0;//the current page start index(0) 起始索引为0
    /**
     * Set by stopAutoPlay; nothing in this class clears it, so auto-play stays off for the life of
     * the view once stopped.
     */
    private boolean stopped = false;
    /**
     * Together with tapCount, detects a double tap: a second tap within 300 ms of the first one
     * fires onPageClick.
     */
    private long lastTapTime = System.currentTimeMillis();
    private int tapCount = 0; //判断是否是双击事件

    //////////////////////////// 滑动翻页////////////////////////////////
    private int spacing = 0; //相邻图片间距（pixels）
    /**
     * Last offset passed to dragTo, positive when the finger moved right; it seeds snapBack and
     * turnPage so the animation starts where the finger left the page.
     */
    private float dragOffset;
    /**
     * Set to 1 on touch down in Roll style and to 2 when a second finger lands; only mode 1 lets
     * ACTION_MOVE drag the page.
     */
    private int touchMode = 0;//0:none 1:drag 2:zoom

    /**
     * Where the gesture started; both ACTION_MOVE and ACTION_UP measure horizontal travel from
     * this point.
     */
    private PointF downPoint = new PointF(); //down point

    /**
     * Largest drag allowed toward a missing neighbour at the first or last page; showFirstPage may
     * raise it to viewWidth + spacing - 100.
     */
    private float swipeThreshold = 100f; // 首尾页允许拖动的最大距离

    /**
     * Drives page turns; releaseInterpolator drives snapBack.
     */
    private final Interpolator linearInterpolator = new LinearInterpolator();
    private final Interpolator releaseInterpolator = new LinearInterpolator();
    /**
     * Created lazily on the first boundary tip and reused afterwards.
     */
    private ToastHelper tipView;

    public LocalPhotoAlbumView(Context context) {
        super(context);
        init();
    }

    public LocalPhotoAlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LocalPhotoAlbumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Registers this view for surface callbacks so surfaceCreated can draw the first page; the
     * translucent format lets the CLEAR fill in drawFrame blank the surface before each frame.
     */
    private void init() {
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);// 设置背景透明
        camera = new Camera();
    }


    /**
     * 立即更新界面
     *
     * @param offset 偏移量
     */
    private void drawFrame(float offset) {
        // Locks the whole surface and redraws it from scratch; lockCanvas can return null when no
        // surface exists, in which case nothing is drawn or posted.
        Canvas canvas = null;
        try {
            canvas = surfaceHolder.lockCanvas();
            if (canvas != null) {
                // draw something
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.drawColor(Color.WHITE);
                // Offset zero means a page at rest: only currentBitmap is drawn at the top-left
                // with no transform and no neighbour.
                if (offset == 0) {
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    Matrix matrix = new Matrix();
                    canvas.drawBitmap(currentBitmap, matrix, paint);
                } else {
                    switch (transitionStyle) {
                        case Roll:
                            drawRoll(offset, canvas);
                            break;
                        case ZoomIn:
                            drawZoom(offset, canvas, true);
                            break;
                        case ZoomOut:
                            drawZoom(offset, canvas, false);
                            break;
                        case Accordion:
                            drawAccordion(offset, canvas);
                            break;
                        case Skew:
                            drawSkew(offset, canvas);
                            break;
                        case Stack:
                            drawStack(offset, canvas);
                            break;
                        case CubeIn:
                            drawCube(offset, canvas, true);
                            break;
                        case CubeOut:
                            drawCube(offset, canvas, false);
                            break;
                        case FlipHorizontal:
                            drawFlipHorizontal(offset, canvas);
                            break;
                        case FlipVertical:
                            drawFlipVertical(offset, canvas);
                            break;
                        case RotateUp:
                            drawRotate(offset, canvas, true);
                            break;
                        case RotateDown:
                            drawRotate(offset, canvas, false);
                            break;
                        case Tablet:
                            drawTablet(offset, canvas);
                            break;
                        default:
                            drawSlide(offset, canvas);
                            break;
                    }
                }
                // The indicator goes last so it sits above both pages.
                drawIndicator(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * 从起始偏移到终点偏移做动画，每帧重绘
     *
     * @param offset       起始偏移
     * @param newOffset    终点偏移
     * @param interpolator 插入器
     * @param duration     动画时间(ms)
     */
    private void animateTo(float offset, float newOffset,
                           Interpolator interpolator, int duration, Animator.AnimatorListener listener) {
        // Runs from offset to newOffset over duration ms; each update draws a full frame at the
        // interpolated offset, and the optional listener does the state changes when the animation
        // ends.
        ValueAnimator anim = ValueAnimator.ofFloat(offset, newOffset);
        anim.setDuration(duration);
        anim.setInterpolator(interpolator);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // 拿到偏移量并更新
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float newOffset1 = (Float) animation.getAnimatedValue();
                drawFrame(newOffset1);
            }
        });
        if (listener != null) {
            anim.addListener(listener);
        }
        anim.start();
    }

    /**
     * 水平方向翻转
     *
     * @param dragOffset 拖动偏移量
     * @param canvas     画布
     */
    private void drawFlipHorizontal(float dragOffset, Canvas canvas) {
        //当前速率
        float speedRatio = -(dragOffset / viewWidth);
        // Progress is -dragOffset / viewWidth, turned into a Y rotation of up to 180 degrees:
        // width 1000 and offset -300 give ratio 0.3 and 54 degrees, so the current page turns
        // edge-on; at -700 the angle is 126, past 90, and the next page is drawn at 126 - 180 =
        // -54 degrees, so it seems to be the back face. A rightward offset gives a negative angle,
        // so only the current page is ever shown.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        float angle = speedRatio * 180f;//角度
        Matrix matrix;
        if (angle <= 90) {
            float centerX = viewWidth / 2;
            float centerY = viewHeight / 2;
            matrix = new Matrix();
            Matrix preMatrix = new Matrix();
            camera.save();
            camera.rotateY(angle);
            camera.getMatrix(preMatrix);
            // Moving the origin to the view centre before the camera rotation and back after it
            // makes the page spin about its own middle instead of its top-left corner.
            preMatrix.preTranslate(-centerX, -centerY);
            preMatrix.postTranslate(centerX, centerY);
            matrix.postConcat(preMatrix);
            camera.restore();
            canvas.drawBitmap(currentBitmap, matrix, paint);
        } else {
            float degrees = -180 + angle;
            float centerX = viewWidth / 2;
            float centerY = viewHeight / 2;
            matrix = new Matrix();
            Matrix preMatrix = new Matrix();
            camera.save();
            camera.rotateY(degrees);
            camera.getMatrix(preMatrix);
            preMatrix.preTranslate(-centerX, -centerY);
            preMatrix.postTranslate(centerX, centerY);
            matrix.postConcat(preMatrix);
            camera.restore();
            canvas.drawBitmap(nextBitmap, matrix, paint);
        }
    }

    /**
     * @param dragOffset 拖动偏移量
     * @param canvas     画布
     * @param isLeft     图片向左滑动
     */
    private void drawRotate(float dragOffset, Canvas canvas, boolean isLeft) {
        // The current page tilts by up to 15 degrees about the middle of its top edge (isLeft) or
        // bottom edge, while the next page starts at -15 degrees one width to the right and
        // straightens to 0 as progress reaches 1.
        float speedRatio = -(dragOffset / viewWidth);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        //当前页与下一页最多旋转15度，isLeft时绕顶边中点旋转，否则绕底边中点旋转
        float rotateDegree = 15 * speedRatio;
        float degree = (isLeft ? 1 : -1) * rotateDegree;
        //up or down
        int direction = isLeft ? -1 : 1;
        // Both heights are the measured height, so the shift is h·(1 - cos θ): with h 800 and 15
        // degrees, cos ≈ 0.966 and the page moves about 27 px, upward when isLeft since direction
        // is -1.
        double height = getMeasuredHeight();
        double height1 = getMeasuredHeight();
        double cos = Math.cos(degree * Math.PI / 180);
        float translateY = direction * (float) (height - height1 * cos);

        Matrix matrix = new Matrix();
        matrix.setRotate(degree, viewWidth / 2, isLeft ? 0 : viewHeight);
        matrix.postTranslate(dragOffset, translateY);
        canvas.drawBitmap(currentBitmap, matrix, paint);

        Matrix nextMatrix = new Matrix();
        float nextDegree = (isLeft ? 1 : -1) * (-15 + rotateDegree);
        //up or down
        int nextDirection = isLeft ? -1 : 1;
        double height2 = getMeasuredHeight();
        double height3 = getMeasuredHeight();
        double nextCos = Math.cos(nextDegree * Math.PI / 180);
        float nextTranslateY = nextDirection * (float) (height2 - height3 * nextCos);
        nextMatrix.setRotate(nextDegree, viewWidth / 2, isLeft ? 0 : viewHeight);
        nextMatrix.postTranslate(dragOffset + viewWidth, nextTranslateY);
        canvas.drawBitmap(nextBitmap, nextMatrix, paint);
    }

    /**
     * Argument 0 picks the first-page message and any other value the last-page one; the tip is
     * shown in the parent, which must be a RelativeLayout or the cast throws.
     */
    private void showBoundaryTip(int left) {
        if (tipView == null) {
            tipView = new ToastHelper(getContext());
        }
        if (left == 0) {
            tipView.setMessage("亲,已经到达第一页了。。");
        } else {
            tipView.setMessage("亲,已经到达最后一页了。。");
        }
        tipView.setDuration(0);
        RelativeLayout relativeLayout = (RelativeLayout) getParent();
        tipView.show(relativeLayout);
    }

    /**
     * draw indicator.
     */
    private void drawIndicator(Canvas canvas) {
        // Arrows and indicators are drawn only in Roll style. START shows only the right arrow,
        // END only the left one, MIDDLE both and FIRST_AND_END neither, each vertically centred on
        // the view edge.
        if (displayStyle == AlbumStyle.Roll) {
            if (showPageButton) {
                if (leftBitmap == null) {
                    BitmapDrawable drawable = (BitmapDrawable) getContext().getResources().getDrawable(DrawableRes.photoalbum_left);
                    leftBitmap = drawable.getBitmap();
                }
                if (rightBitmap == null) {
                    BitmapDrawable drawable = (BitmapDrawable) getContext().getResources().getDrawable(DrawableRes.photoalbum_right);
                    rightBitmap = drawable.getBitmap();

                }
                // draw triangle 箭头的位置放在图片的左右边界
                switch (pagePosition) {
                    case START:
                        canvas.drawBitmap(rightBitmap,
                                viewWidth - rightBitmap.getWidth(),
                                viewHeight / 2 - rightBitmap.getHeight() / 2, null);
                        break;
                    case MIDDLE:
                        canvas.drawBitmap(leftBitmap,
                                0,
                                viewHeight / 2 - leftBitmap.getHeight() / 2, null);
                        canvas.drawBitmap(rightBitmap,
                                viewWidth - rightBitmap.getWidth(),
                                viewHeight / 2 - rightBitmap.getHeight() / 2, null);
                        break;
                    case END:
                        canvas.drawBitmap(leftBitmap,
                                0,
                                viewHeight / 2 - leftBitmap.getHeight() / 2, null);
                        break;
                    case FIRST_AND_END: // do nothing
                        break;
                }
            }
            switch (tabType) {
                case NONE:
                    break;
                case DOT: //绘制小圆点
                    if (dotInfo != null) {
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        // color of indicator
                        int[] colors = new int[]{getResources().getColor(ColorRes.selected),
                                getResources().getColor(ColorRes.unselected)};
                        float startX;
                        float startY;
                        // dots are shown in rows of n, so we need mod dots
                        int dotLength = dotInfo.getTotal();
                        int n = dotInfo.getMaxNum();// dots per row
                        int dotSize = dotInfo.getDiameter();
                        int radius = dotSize / 2;
                        int dotSpacing = dotInfo.getSpacing();
                        // startX centres a full row of n dots even when the last row holds fewer,
                        // so a short last row begins at the same x as a full one.
                        int length = (dotSize * n + dotSpacing * (n - 1));
                        startX = (viewWidth - length) / 2;
                        startY = viewHeight - dotSize - dotInfo.getBottom();
                        // Dots are shown in rows of n and only the row holding the current page is
                        // drawn: with 7 pages and n = 5, positions 0–4 show five dots and
                        // positions 5–6 show two, and position 6 lights the dot at index 6 % 5 =
                        // 1. When the total divides evenly, the remainder is 0 and every row is
                        // full.
                        int integer = dotLength % n;
                        int row = currentPosition < (dotLength - integer) ? n : integer;

                        for (int i = 0; i < row; i++, startX +=
                                (dotSize + dotSpacing)) {
                            paint.setColor(i == currentPosition % n ? colors[0]
                                    : colors[1]);
                            canvas.drawCircle(startX + radius, startY + radius,
                                    radius, paint);
                        }
                    }
                    break;
                case TEXT:
                    // The text, such as "3/10", is centred in a 200 by 100 box at the bottom
                    // middle of the view.
                    Rect bounds = new Rect(viewWidth / 2 - 100, viewHeight - 100, viewWidth / 2 + 100, viewHeight);
                    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    String text = (currentPosition + 1) + "/" + pageCount;
                    textPaint.setColor(getContext().getResources().getColor(android.R.color.widget_edittext_dark));
                    textPaint.setTextSize(80f);

                    Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
                    int top = bounds.top;  //文字域的顶部
                    int bottom = bounds.bottom; //文字与的底部
                    // Vertical centring: top + (box height - text height) / 2 - fm.top. With top
                    // 900, bottom 1000, fm.top -80 and fm.bottom 20, the text height is 100, so
                    // the baseline is 900 + 0 + 80 = 980.
                    int baseLine = top + (bottom - top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(text, bounds.centerX(), baseLine, textPaint);
                    break;
            }
        }
    }

    /**
     * 拖拽到偏移位置
     *
     * @param dragOffset 拖拽的偏移量
     */
    private void dragTo(float dragOffset) {
        // A rightward drag reveals the previous page; with pageCount 4 and currentPosition 0 the
        // index wraps to 3 == pageCount - 1, so nextBitmap is set to null and no wrapped-around
        // page shows behind the first one.
        if (dragOffset > 0) {// 拖向右方
            // get last page
            int pagePosition = (currentPosition - 1 + pageCount) % pageCount;
            // if at the start, then there is no previous page
            if (pagePosition == pageCount - 1) {
                nextBitmap = null;
            } else {
                // The neighbour comes from the cache or is decoded synchronously on this thread
                // and cached, so the first drag toward an uncached page can pause while the file
                // is decoded.
                nextBitmap = bitmapCache.get(pagePosition);
                if (nextBitmap == null) {
                    nextBitmap = BitmapScaler.createScaledBitmap(getContext(),
                            scaleType, pagePaths.get(pagePosition), viewWidth,
                            viewHeight);
                    bitmapCache.put(pagePosition, nextBitmap);
                }
            }
            // The direction state is read by drawSlide during the drawFrame call below, to put the
            // neighbour on the left for GO_LEFT and on the right otherwise.
            pageState = PhotoAlbumState.GO_LEFT;
        } else {
            // 拖向左方
            // get next page
            int pagePosition = (currentPosition + 1) % pageCount;
            // if in the end , then do nothing
            if (pagePosition == 0) {
                nextBitmap = null;
            } else {
                nextBitmap = bitmapCache.get(pagePosition);
                if (nextBitmap == null) {
                    nextBitmap = BitmapScaler.createScaledBitmap(getContext(),
                            scaleType, pagePaths.get(pagePosition), viewWidth,
                            viewHeight);
                    bitmapCache.put(pagePosition, nextBitmap);
                }
            }
            pageState = PhotoAlbumState.GO_RIGHT;
        }
        // draw at drag offset
        drawFrame(dragOffset);
        this.dragOffset = dragOffset;
        // State returns to COMPLETE right after the frame because dispatchTouchEvent rejects every
        // event in any other state, and the drag must keep receiving moves.
        pageState = PhotoAlbumState.COMPLETE;
    }

    /**
     * Same scheme as drawFlipHorizontal but rotating about the X axis, so the page flips top over
     * bottom; past 90 degrees the next page is drawn at angle - 180.
     */
    private void drawFlipVertical(float dragOffset, Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        //当前速率
        float speedRatio = -(dragOffset / viewWidth);
        float angle = speedRatio * 180f;//角度
        Matrix matrix;
        if (angle <= 90) {
            float centerX = viewWidth / 2;
            float centerY = viewHeight / 2;
            matrix = new Matrix();
            Matrix preMatrix = new Matrix();
            camera.save();
            camera.rotateX(angle);
            camera.getMatrix(preMatrix);
            preMatrix.preTranslate(-centerX, -centerY);
            preMatrix.postTranslate(centerX, centerY);
            matrix.postConcat(preMatrix);
            camera.restore();
            canvas.drawBitmap(currentBitmap, matrix, paint);
        } else {
            float degrees = -180 + angle;
            float centerX = viewWidth / 2;
            float centerY = viewHeight / 2;
            matrix = new Matrix();
            Matrix preMatrix = new Matrix();
            camera.save();
            camera.rotateX(degrees);
            camera.getMatrix(preMatrix);
            preMatrix.preTranslate(-centerX, -centerY);
            preMatrix.postTranslate(centerX, centerY);
            matrix.postConcat(preMatrix);
            camera.restore();
            canvas.drawBitmap(nextBitmap, matrix, paint);
        }
    }

    /**
     * The current page turns about its right edge by ±90 × progress while moving with the offset,
     * and the next page turns about its left edge from ∓90 to 0 one width to the right, so the
     * pair looks like two faces of a turning cube; at progress 0.5, CubeIn gives 45 and -45
     * degrees.
     */
    private void drawCube(float dragOffset, Canvas canvas, boolean isLeft) {
        //当前速率
        float speedRatio = -(dragOffset / viewWidth);
        //后面图的旋转角度
        float otherDegree = isLeft ? 90f : -90f;
        float degree = otherDegree * (speedRatio);
        // current page
        float centerX = viewWidth;
        float centerY = viewHeight / 2;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Matrix matrix = new Matrix();
        Matrix preMatrix = new Matrix();
        camera.save();
        matrix.preScale(1, 1, centerX, centerY);
        camera.rotateY(degree);
        camera.getMatrix(preMatrix);
        preMatrix.preTranslate(-centerX, -centerY);
        preMatrix.postTranslate(centerX + dragOffset, centerY);
        matrix.postConcat(preMatrix);
        camera.restore();
        canvas.drawBitmap(currentBitmap, matrix, paint);

        //next page
        centerX = 0;
        centerY = viewHeight / 2;
        Paint paint1 = new Paint();
        Matrix matrix1 = new Matrix();
        Matrix preMatrix1 = new Matrix();
        camera.save();
        matrix1.preScale(1, 1, centerX, centerY);
        float nextDegree = -otherDegree * (1 - speedRatio);
        camera.rotateY(nextDegree);
        camera.getMatrix(preMatrix1);
        preMatrix1.preTranslate(-centerX, -centerY);
        preMatrix1.postTranslate(centerX + viewWidth + dragOffset, centerY);
        matrix1.postConcat(preMatrix1);
        camera.restore();
        canvas.drawBitmap(nextBitmap, matrix1, paint1);

    }

    /**
     * 翻页与点击回调
     */
    public interface PhotoAlbumPageListener {
        /**
         * 页码改变 page changed
         *
         * @param position 当前页码 current page
         */
        public void onPageSelected(int position);

        /**
         * 页面被双击 page double clicked
         *
         * @param view 当前view
         */
        public void onPageClick(View view);
    }


    /**
     * 翻页动画样式
     */
    public enum PhotoAlbumTransition {
        Standard, //默认处理
        Tablet, //纸牌
        CubeIn,
        CubeOut,
        FlipVertical, //180度翻转
        Skew,
        Roll,
        FlipHorizontal, //180度翻转
        Stack,
        ZoomIn,
        ZoomOut,
        RotateUp, //向上翻
        RotateDown,//向下翻
        Accordion, //手风琴
    }

    /**
     * 动画过程:一般向左向右滑动和放开自动翻页时候的惯性和回弹。
     */
    private enum PhotoAlbumState {
        IDLE, //闲
        COMPLETE, //翻页结束
        GO_LEFT, //向左
        GO_RIGHT // 向右
    }

    /**
     * 页码所在位置
     */
    private enum PhotoAlbumPosition {
        START, //首页
        MIDDLE, //中间页
        END,//结束页
        FIRST_AND_END // 首尾页
    }

    /**
     * The angle is 90 × offset / width: width 1000 and offset -500 give -45 degrees. The next page
     * is drawn flat underneath while the current page swings about its bottom-left corner,
     * reaching -90 at a full-width offset, where it has swung entirely off to the left.
     */
    private void drawRoll(float offset, Canvas canvas) {

        float speedRatio = -(offset / viewWidth);
        float angle = speedRatio * -90f;//角度

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Matrix matrix = new Matrix();
        canvas.drawBitmap(nextBitmap, matrix, paint);
        Matrix preMatrix = new Matrix();

        preMatrix.setRotate(angle, 0, currentBitmap.getHeight());
        canvas.drawBitmap(currentBitmap, preMatrix, paint);
    }

    /**
     * 方法描述：大小缩放
     *
     * @param dragOffset 当前偏移量
     * @param canvas     画布
     * @param isLeft     是否是往左移动
     */
    private void drawZoom(float dragOffset, Canvas canvas, boolean isLeft) {
        //当前速率
        float speedRatio = -(dragOffset / viewWidth);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        float left;
        if (isLeft) {
            left = 0.5f + 0.5f * (1 - speedRatio);
        } else {
            left = 1.5f - 0.5f * (1 - speedRatio);
        }
        float top = left;
        float centerX = viewWidth / 2;
        float centerY = viewHeight / 2;
        Matrix matrix = new Matrix();
        matrix.setScale(left, top, centerX, centerY);
        matrix.postTranslate(dragOffset, 0);
        canvas.drawBitmap(currentBitmap, matrix, paint);

        if (isLeft) {
            left = 0.5f + 0.5f * (speedRatio);
        } else {
            left = 1.5f - 0.5f * (speedRatio);
        }
        top = left;
        matrix = new Matrix();
        matrix.setScale(left, top, centerX, centerY);
        matrix.postTranslate(dragOffset + viewWidth, 0);
        canvas.drawBitmap(nextBitmap, matrix, paint);

    }

    /**
     * 将当前页滑回去
     * snap back the current bitmap
     */
    private void snapBack() {
        // 回弹动画，状态切换
        pageState = dragOffset > 0 ? PhotoAlbumState.GO_LEFT : PhotoAlbumState.GO_RIGHT;
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At offset 0 the last frame shows only the current page. Auto-play restarts here
                // because touch down cancelled the timer.
                pageState = PhotoAlbumState.COMPLETE;
                //自动翻页
                if (autoPlayInterval > 0 && !stopped) {
                    scheduleAutoPlay();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
        // Always 400 ms, from wherever the finger left the page back to rest.
        animateTo(dragOffset, 0, releaseInterpolator, 400, listener);
    }

    /**
     * The next page is drawn flat and the current page is skewed about the top-left corner by the
     * progress ratio on both axes: at 0.2, x' = x + 0.2y and y' = y + 0.2x.
     */
    private void drawSkew(float dragOffset, Canvas canvas) {

        float speedRatio = -(dragOffset / viewWidth);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Matrix matrix = new Matrix();
        canvas.drawBitmap(nextBitmap, matrix, paint);
        matrix.reset();
        matrix.setSkew(speedRatio, speedRatio);
        canvas.drawBitmap(currentBitmap, matrix, paint);
    }

    /**
     * 定时器调用下一页
     */
    private void scheduleAutoPlay() {
        // Cancelling first keeps at most one pending timer, so repeated taps or turns do not stack
        // several next() calls.
        if (autoPlayTimer != null) {
            autoPlayTimer.cancel();
            autoPlayTimer = null;
        }
        autoPlayTimer = new Timer();
        autoPlayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The Timer fires on its own thread; post() moves next() onto the view's thread,
                // where the animator and the cache are used. turnPage still ignores the call
                // unless the state is COMPLETE.
                post(new Runnable() {
                    @Override
                    public void run() {
                        next();
                    }
                });
            }
        }, this.autoPlayInterval);
    }

    /**
     * 下一页缩放显示在底层，当前页水平平移
     *
     * @param dragOffset 移动的偏移量
     * @param canvas     画布
     */
    private void drawStack(float dragOffset, Canvas canvas) {
        //当前速率
        float speedRatio = -(dragOffset / viewWidth);
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        float scale = speedRatio * 0.3f + 0.7f;
        float centerX = viewWidth / 2;
        float centerY = viewHeight / 2;

        Matrix m1 = new Matrix();
        m1.setScale(scale, scale, centerX, centerY);//表示相对于中间固定点的缩放
        canvas.drawBitmap(nextBitmap, m1, paint);

        Matrix m2 = new Matrix();
        m2.setTranslate(dragOffset, 0);
        canvas.drawBitmap(currentBitmap, m2, paint);
    }

    /**
     * 跳转到指定页
     *
     * @param bitmapIndex bitmap 所在的图集合索引index
     */
    private void loadPage(final int bitmapIndex) {
        // Makes the page current at once, from the cache or by a synchronous decode, then
        // refreshes the cached window of neighbours on background threads.
        if (bitmapCache.size() <= 0 || bitmapCache.get(bitmapIndex) == null) {
            currentBitmap = BitmapScaler.createScaledBitmap(getContext(), scaleType,
                    pagePaths.get(bitmapIndex), viewWidth, viewHeight);
            bitmapCache.put(bitmapIndex, currentBitmap);
        } else {
            currentBitmap = bitmapCache.get(bitmapIndex);
        }

        Thread thread = new Thread() {
            // 判断值 是否在给定的数组中
            private boolean contains(int value, int[] numbers) {
                for (int tmp : numbers) {
                    if (value == tmp) {
                        return true;
                    }
                }
                return false;
            }

            // 随机延迟后预加载相邻页，并清理不在范围内的缓存
            @Override
            public void run() {
                // Waits a random delay before preloading: 400–800 ms from the eight-entry table,
                // or one of five delays from 300 to 1500 ms when auto-play runs slower than every
                // 3 seconds. An interrupted sleep is printed and the preload goes ahead anyway.
                int[] delays = new int[]{400, 450, 500, 750, 600, 800, 550, 650};
                int range = 8;
                if (autoPlayInterval > 3000) {
                    delays = new int[]{600, 900, 1200, 300, 1500};
                    range = 5;
                }
                Random random = new Random();
                int randomIndex = random.nextInt(range);
                long time = delays[randomIndex];
                try {
                    Thread.sleep(time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The window holds visibleCount indices starting two before bitmapIndex, wrapped
                // by visibleCount rather than pageCount: with 10 pages and visibleCount 5, page 0
                // gives {3, 4, 0, 1, 2} and page 9 gives {7, 8, 9, 5, 6}.
                int[] indexArray = new int[visibleCount];
                int[] idles = new int[]{-2, -1, 0, 1, 2};
                for (int i = 0; i < visibleCount; i++) {
                    int index = bitmapIndex + idles[i];
                    // 第一页左滑
                    if (index < 0) {// 对于index < 0，用visibleCount来填充
                        index = index + visibleCount;
                    } else if (index >= pageCount) { // 对于最后一页，循环到第一页 结束页
                        index = index - visibleCount;
                    }
                    indexArray[i] = index;
                }
                // 清理bitmap：缓存只在view线程上读写，解码在后台线程完成
                final int[] window = indexArray;
                // Eviction and the missing-key scan run on the view's thread so they never overlap
                // the draw paths that read and fill the cache.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Walking backwards lets removeAt drop entries without shifting positions
                        // that are still to be visited.
                        for (int i = bitmapCache.size() - 1; i >= 0; i--) {
                            if (!contains(bitmapCache.keyAt(i), window)) {
                                bitmapCache.removeAt(i);
                            }
                        }
                        final int[] missing = new int[window.length];
                        int count = 0;
                        for (int i : window) {
                            if (bitmapCache.get(i) == null) {
                                missing[count++] = i;
                            }
                        }
                        final int missingCount = count;
                        // Only the decoding runs on this thread; each finished bitmap is posted
                        // back, and the null check skips keys that dragTo, turnPage or loadPage
                        // filled synchronously in the meantime.
                        new Thread() {
                            @Override
                            public void run() {
                                for (int k = 0; k < missingCount; k++) {
                                    final int key = missing[k];
                                    final Bitmap bitmap = BitmapScaler.createScaledBitmap(getContext(), scaleType,
                                            pagePaths.get(key), viewWidth, viewHeight);
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (bitmapCache.get(key) == null) {
                                                bitmapCache.put(key, bitmap);
                                            }
                                        }
                                    });
                                }
                            }
                        }.start();
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * 当前页与下一页绕Y轴旋转最多30度，并按投影宽度平移
     *
     * @param dragOffset 滑动的偏移量
     * @param canvas     画布
     */
    private void drawTablet(float dragOffset, Canvas canvas) {

        float speedRatio = -(dragOffset / viewWidth);
        float cameraDegrees = 30 * speedRatio;
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        //当前页实际宽度
        float currentActualWidth = projectedWidth(cameraDegrees, viewWidth, viewHeight);
        if (Math.abs(dragOffset + currentActualWidth) > viewWidth) {
            return;
        }
        float centerX = viewWidth / 2;
        float centerY = viewHeight / 2;
        Matrix m1 = new Matrix();
        Matrix preM1 = new Matrix();
        camera.save();

        m1.preScale(1, 1, centerX, centerY);
        camera.rotateY(cameraDegrees);//投影后根据角度摆放图片的位置
        camera.getMatrix(preM1);
        preM1.preTranslate(-centerX, -centerY);

        //根据该次偏移量还有rotate度数得到当前的移动长度
        preM1.postTranslate(currentActualWidth + dragOffset + centerX,
                centerY);
        m1.postConcat(preM1);
        camera.restore();
        canvas.drawBitmap(currentBitmap, m1, paint);


        // The next page starts at -30 degrees and flattens to 0 as progress reaches 1, placed one
        // width to the right of the current page.
        float nextDegrees = -30 * (1 - speedRatio);
        float nextActualWidth = projectedWidth(nextDegrees, viewWidth, viewHeight);
        //下一张图片的
        Matrix m2 = new Matrix();
        Matrix preM2 = new Matrix();
        camera.save();
        m2.preScale(1, 1, centerX, centerY);
        camera.rotateY(nextDegrees);
        camera.getMatrix(preM2);
        preM2.preTranslate(-centerX, -centerY);
        preM2.postTranslate(((viewWidth)) + nextActualWidth + dragOffset + centerX,
                centerY);
        m2.postConcat(preM2);
        camera.restore();
        canvas.drawBitmap(nextBitmap, m2, paint);
    }

    /**
     * 计算绕Y轴旋转后右下角在X方向上的位移
     *
     * @param angle 旋转角度
     * @param w     宽
     * @param h     高
     * @return 位移，符号与angle相同
     */
    protected float projectedWidth(float angle, int w, int h) {
        Matrix mMatrix = new Matrix();
        mMatrix.reset();
        camera.save();
        camera.rotateY(Math.abs(angle));
        //系统提供的ModelView 变换矩阵。
        camera.getMatrix(mMatrix);
        // Restoring right after taking the matrix leaves the shared camera unrotated for the
        // caller's own save/rotate sequence.
        camera.restore();
        mMatrix.preTranslate(-0.5f * w, -0.5f * (h));
        mMatrix.postTranslate(0.5f * w, 0.5f * (h));
        final float point[] = new float[2];
        point[0] = w;
        point[1] = h;
        mMatrix.mapPoints(point);
        return (w - point[0]) * (angle > 0.0f ? 1.0f : -1.0f);
    }

    /**
     * 翻向下一页
     * go to next page
     */
    public void next() {
        turnPage(true);
    }

    /**
     * 方法描述：
     *
     * @param width  该控件的宽
     * @param height 该控件的高
     */
    public void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * 方法描述：开始翻页
     *
     * @param isLeft true 向左移动，false：向右移动
     */
    public void turnPage(boolean isLeft) {
        if (pagePosition == PhotoAlbumPosition.FIRST_AND_END) return;
        if (pageState != PhotoAlbumState.COMPLETE) return; //翻页状态不是结束
        // Stopping the timer keeps auto-play from calling next() during the turn; the end handler
        // starts it again.
        if (autoPlayTimer != null) {//把自动翻页清除，手动翻页
            autoPlayTimer.cancel();//如果停止计时
            autoPlayTimer = null;//销毁定时器
        }
        int duration = animationDuration;//自动翻页动画
        float startOffset;
        // Continuing from the drag offset avoids a jump when a finger releases mid-drag, and the
        // shorter 400 ms suits the remaining distance.
        if (dragOffset != 0) {//当前移动的X轴
            startOffset = dragOffset;
            duration = 400;//自动翻页动画设为0.4s
        } else {
            startOffset = 0;
        }
        float endOffset;
        // In Roll style the end offset includes the gap so the incoming page lands exactly at
        // zero: width 1000 and spacing 20 give -1020 going forward.
        if (isLeft) {//true 向左移动
            endOffset = -viewWidth;// 当前图片向左边移动的距离
            //滚动样式时加上间距
            if (displayStyle == AlbumStyle.Roll) {
                endOffset = endOffset - spacing;
            }
        } else {//false 向右移动
            endOffset = viewWidth;// 当前图片向右边移动的距离
            if (displayStyle == AlbumStyle.Roll) {
                endOffset = endOffset + spacing;
            }
        }
        // Unlike dragTo, the index here wraps freely: with 5 pages, going forward from page 4
        // loads page 0, and going back from page 0 loads page 4. GO_RIGHT puts the incoming page
        // on the right in drawSlide.
        if (isLeft) {
            //当前图片的下一页
            int nextPosition = (currentPosition + 1) % pageCount;
            nextBitmap = bitmapCache.get(nextPosition);
            if (nextBitmap == null) {
                nextBitmap = BitmapScaler.createScaledBitmap(getContext(),
                        scaleType, pagePaths.get(nextPosition), viewWidth,
                        viewHeight);
                bitmapCache.put(nextPosition, nextBitmap);
            }
            pageState = PhotoAlbumState.GO_RIGHT;
        } else {
            //当前图片的上一页
            int nextPosition = (currentPosition - 1 + pageCount) % pageCount;
            nextBitmap = bitmapCache.get(nextPosition);
            if (nextBitmap == null) {
                nextBitmap = BitmapScaler.createScaledBitmap(getContext(),
                        scaleType, pagePaths.get(nextPosition), viewWidth,
                        viewHeight);
                bitmapCache.put(nextPosition, nextBitmap);
            }
            pageState = PhotoAlbumState.GO_LEFT;
        }
        //动画结束动作
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // move to next page
                currentPosition = (isLeft ? currentPosition + 1 :
                        currentPosition - 1 + pageCount) % pageCount;
                // position
                pagePosition = currentPosition == 0 ? PhotoAlbumPosition.START :
                        (currentPosition == pageCount - 1 ? PhotoAlbumPosition.END :
                                PhotoAlbumPosition.MIDDLE);
                // load pages
                loadPage(currentPosition);
                currentBitmap = bitmapCache.get(currentPosition);
                // A frame at offset zero replaces the last transition frame with the new page
                // drawn alone.
                drawFrame(0);
                // Input and further turns become possible only after the new page is in place.
                pageState = PhotoAlbumState.COMPLETE;
                if (dragOffset != 0) {
                    dragOffset = 0;
                }
                if (autoPlayInterval > 0 && !stopped) {
                    scheduleAutoPlay();
                }
                if (pageListener != null) {
                    pageListener.onPageSelected(currentPosition);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
        //判断全局使用一种样式or 随机
        if (displayStyle == AlbumStyle.Specially) {
            randomizeStyle();
        }
        animateTo(startOffset, endOffset, linearInterpolator, duration, listener); //执行翻页动画效果
    }

    /**
     * to last page
     */
    public void previous() {
        turnPage(false);
    }

    /**
     * Stops auto-play for good, since nothing here clears the flag.
     */
    public void stopAutoPlay() {
        stopped = true; //用这个值做判断自动翻页
        if (autoPlayTimer != null) {
            autoPlayTimer.cancel();
            autoPlayTimer = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        showFirstPage(); //绘制首页
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (autoPlayTimer != null) {
            autoPlayTimer.cancel(); //定时器停止
            autoPlayTimer = null;
        }
    }

    /**
     * 拦截事件
     *
     * @param ev 事件
     * @return true or false
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // 回弹或者动画，这些状态切换之前不允许任何事件
        if (pageState != PhotoAlbumState.COMPLETE) {
            return false;
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                //只有设置了滚动，才有滑动拖拽效果
                if (displayStyle == AlbumStyle.Roll) {
                    touchMode = 1; //拖拽模式
                    //down事件时，取消自动轮播的定时器
                    if (autoPlayTimer != null) {
                        autoPlayTimer.cancel();
                        autoPlayTimer = null;
                    }
                }
                downPoint.set(ev.getX(), ev.getY());
                dragOffset = 0;//每次按下后，重置上一次的偏移量
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to mode 2, which stops dragging until the next
                // ACTION_DOWN.
                touchMode = 2;//多指模式，不拖拽
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    // Offset is horizontal travel since touch down. At START the check reduces to
                    // newOffset ≤ swipeThreshold, so leftward drags are free and rightward ones
                    // are capped; END mirrors this, and a single page is capped both ways.
                    float newOffset = ev.getX() - downPoint.x;
                    //移动的距离newOffset
                    if (pagePosition == PhotoAlbumPosition.MIDDLE) //中间页才做处理
                    //绘制图片
                    {
                        dragTo(newOffset);
                    } else if (pagePosition == PhotoAlbumPosition.START) {// 首页不允许往左边滑动
                        if (newOffset < 0 || newOffset <= swipeThreshold) {
                            dragTo(newOffset);
                        }
                    } else if (pagePosition == PhotoAlbumPosition.END) {// 尾页不允许往右边滑动
                        if (newOffset > 0 || Math.abs(newOffset) <= swipeThreshold) {
                            dragTo(newOffset);
                        }
                    } else { //首尾页都触发
                        if (Math.abs(newOffset) <= swipeThreshold) {
                            dragTo(newOffset);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // pointer up
                touchMode = 0;
                //点击，或特殊相册方式下的UP事件，不做滑动翻页
                if (Math.abs(ev.getX() - downPoint.x) < 10 || displayStyle == AlbumStyle.Specially) {
                    super.dispatchTouchEvent(ev);
                    //重置偏移量
                    dragOffset = 0;
                    // click
                    if ((System.currentTimeMillis() - lastTapTime) > 300) { //300ms
                        tapCount = 0;
                    }
                    tapCount++;
                    if (tapCount == 1) {
                        lastTapTime = System.currentTimeMillis();
                        if (autoPlayInterval > 0 && !stopped) {
                            scheduleAutoPlay();
                        }
                    } else if (tapCount == 2) {
                        if (pageListener != null) {
                            pageListener.onPageClick(this); //双击回调
                        }
                    }
                    return true;
                }
                // 首页不允许往左边滑动
                if (pagePosition == PhotoAlbumPosition.START || pagePosition == PhotoAlbumPosition.FIRST_AND_END) {
                    if (dragOffset <= swipeThreshold && dragOffset > 0) {
                        snapBack();
                        showBoundaryTip(0);
                        return true;
                    }
                }
                // 最后一页不允许往右边滑动
                if (pagePosition == PhotoAlbumPosition.END || pagePosition == PhotoAlbumPosition.FIRST_AND_END) {
                    if (dragOffset >= -swipeThreshold && dragOffset < 0) {
                        snapBack();
                        showBoundaryTip(1);
                        return true;
                    }
                }
                //拖动距离不超过100时回弹，否则翻页
                if (Math.abs(dragOffset) <= 100) {
                    snapBack();
                } else {
                    if (dragOffset > 0) {
                        previous();
                    } else {
                        next();
                    }
                }
                return true;
        }
        super.dispatchTouchEvent(ev);
        return true;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setAnimationDuration(int duration) {
        this.animationDuration = duration;
    }

    /**
     * Zero or less stops later rescheduling but leaves an already pending timer running.
     */
    public void setAutoPlayer(int time) {
        this.autoPlayInterval = time;
    }

    /**
     * Replaces the cache as given; showFirstPage creates its own only when none has been set.
     */
    public void setCache(SparseArray<Bitmap> cache) {
        this.bitmapCache = cache;
    }

    public void setDisplayStyle(AlbumStyle style) {
        this.displayStyle = style;
    }

    public void setDotInfo(DotInfo dotInfo) {
        this.dotInfo = dotInfo;
    }

    public void setOnPageChangeListener(PhotoAlbumPageListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * pageCount follows the list size, and visibleCount can only go down here, never back up.
     */
    public void setPaths(List<String> paths) {
        this.pagePaths = paths;
        this.pageCount = pagePaths.size();
        if (this.visibleCount > pageCount) {
            this.visibleCount = pageCount;
        }
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setShowPageBtn(boolean show) {
        this.showPageButton = show;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setTabType(TabType tabType) {
        this.tabType = tabType;
    }

    /**
     * 绘制第一张图片
     */
    private void showFirstPage() {
        if (bitmapCache == null) {
            bitmapCache = new SparseArray<Bitmap>();
        }
        if (currentPosition == 0)//显示首页
        {
            pagePosition = this.pageCount == 1 ? PhotoAlbumPosition.FIRST_AND_END : PhotoAlbumPosition.START;
            //draw first bitmap
            if (visibleCount > 1) {
                loadPage(0);
            } else {
                if (bitmapCache.get(0) != null) {
                    currentBitmap = bitmapCache.get(0);
                } else {
                    currentBitmap = BitmapScaler.createScaledBitmap(getContext(), scaleType,
                            pagePaths.get(0), viewWidth, viewHeight);
                    bitmapCache.put(0, currentBitmap);
                }
            }
            // When the view is wider than 200 px, boundary drags may go almost a full page: width
            // 1080 and spacing 20 give a threshold of 1000.
            if (viewWidth > 100 && (viewWidth - 100 > 100)) {
                this.swipeThreshold = viewWidth + spacing - 100;
            }
        }
        drawFrame(0);
        // Input is accepted only from here on; before this the state is IDLE.
        pageState = PhotoAlbumState.COMPLETE;
        // No auto-play for a single page, when disabled by a zero interval, or after stopAutoPlay.
        if (autoPlayInterval > 0 //自动翻页时间差
                && pagePosition != PhotoAlbumPosition.FIRST_AND_END //是否为首尾页
                && !stopped)//自动翻页状态
        {
            scheduleAutoPlay();
        }
    }

    /**
     * 显示风格随机
     * randomize the photoalbum styles
     */
    private void randomizeStyle() {
        PhotoAlbumTransition[] transitions = new PhotoAlbumTransition[]{
                PhotoAlbumTransition.Tablet, PhotoAlbumTransition.Accordion,
                PhotoAlbumTransition.CubeOut, PhotoAlbumTransition.Stack,
                PhotoAlbumTransition.RotateUp, PhotoAlbumTransition.RotateDown,
                PhotoAlbumTransition.FlipVertical, PhotoAlbumTransition.FlipHorizontal,
                PhotoAlbumTransition.ZoomIn, PhotoAlbumTransition.ZoomOut,
                PhotoAlbumTransition.Skew, PhotoAlbumTransition.Roll
        };
        Random random = new Random();
        // The bound 12 equals the array length, so every listed transition can be picked.
        int randomIndex = random.nextInt(12);
        transitionStyle = transitions[randomIndex];
    }

    //手风琴动画：当前页与新页分别水平缩放并平移
    private void drawAccordion(float dragOffset, Canvas canvas) {

        float speedRatio = -(dragOffset / viewWidth);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Matrix m1 = new Matrix();
        m1.setScale(1 - speedRatio, 1, viewWidth, 0);//以右边缘为固定点缩放
        m1.postTranslate(dragOffset, 0);
        canvas.drawBitmap(currentBitmap, m1, paint);
        Matrix m2 = new Matrix();
        m2.setScale(speedRatio, 1, 0, 0);
        m2.postTranslate(viewWidth + dragOffset, 0);
        canvas.drawBitmap(nextBitmap, m2, paint);

    }

    /**
     * Plain slide with a gap: width 1000, spacing 20 and offset -300 put the current page at -300
     * and, for GO_RIGHT, the neighbour at 720. The neighbour is skipped when dragTo left it null
     * at a boundary.
     */
    private void drawSlide(float dragOffset, Canvas canvas) {
        float newDragOffset;
        if (pageState == PhotoAlbumState.GO_LEFT) {
            newDragOffset = dragOffset - viewWidth - spacing;
        } else {
            newDragOffset = dragOffset + viewWidth + spacing;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Matrix m1 = new Matrix();
        m1.setTranslate(dragOffset, 0);
        canvas.drawBitmap(currentBitmap, m1, paint);
        if (nextBitmap != null) {
            m1.reset();
            m1.setTranslate(newDragOffset, 0);
            canvas.drawBitmap(nextBitmap, m1, paint);
        }
    }

}
