/*
 * A FrameLayout that shows adapter pages as a carousel, holding at most three child views
 * (previous, current, next) placed one page width plus spacing apart by left margins. Drags in
 * dispatchTouchEvent move all three together through applyOffset, which keeps the shared
 * scrollOffset. On release the offset either springs back to zero or animates a full page. After a
 * full page, shiftForward or shiftBackward rotates the three views, swaps adapter pages in and
 * out, and reports the new position, which wraps modulo the page count. Boundary bounces on the
 * first or last page show a message through ToastHelper.
 */
package com.evvato.icssupportlib.viewlib.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.app.base.common.adapter.RemovableAdapter;
import com.viewkit.transform.ViewTransformUtil;

public class LocalViewPager extends FrameLayout {
    private int pageWidth;
    private int pageHeight;
    /**
     * Gap between neighbouring pages; rebuildPages adds it to pageWidth for both the side margins
     * and pageOffset, so a change shows only after the next rebuild.
     */
    private int pageSpacing = 0;
    private RemovableAdapter adapter;
    /**
     * Page count cached from the adapter at the last rebuild; all wrap-around arithmetic uses it,
     * and the removeAt calls during shifts do not update it.
     */
    private int pageCount = 0;

    private OnPageChangeListener pageChangeListener;

    private boolean pagingEnabled = true;
    private int currentPosition = 0;
    /**
     * Release threshold: a drag of at most this many pixels springs back instead of turning the
     * page. It is also subtracted when maxDrag is derived.
     */
    private float pageLimit = 100;
    private View currentView;
    private View previousView;
    private View nextView;

    /**
     * Shared slot geometry reused by every page: previous sits at -(width + spacing), current at
     * 0, next at +(width + spacing).
     */
    private FrameLayout.LayoutParams currentParams;
    private FrameLayout.LayoutParams previousParams;
    private FrameLayout.LayoutParams nextParams;

    /**
     * Distance between slot origins, width + spacing; it is the target of full-page animations and
     * the largest drag accepted in most cases.
     */
    private float pageOffset = 0;

    /**
     * Largest bounce drag on the first or last page. It starts from pageLimit's initial value and
     * is widened only by rebuildPages. Example: width 720, spacing 20, limit 100 gives 740 - 100 =
     * 640.
     */
    private float maxDrag = pageLimit;

    public LocalViewPager(Context context) {
        super(context);
        setClipChildren(false);
        createToast();
    }

    public LocalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
        createToast();
    }

    public LocalViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClipChildren(false);
        createToast();
    }

    public void setPageSize(int pageWidth, int pageHeight) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
    }

    /**
     * Gives every held view the same offset and records it in scrollOffset, so a release or the
     * next animation starts from where the pages visibly are.
     */
    private void applyOffset(float newOffset) {
        if (previousView != null) {
            ViewTransformUtil.setOffset(previousView, newOffset);
        }
        if (currentView != null) {
            ViewTransformUtil.setOffset(currentView, newOffset);
        }
        if (nextView != null) {
            ViewTransformUtil.setOffset(nextView, newOffset);
        }
        this.scrollOffset = newOffset;
    }


    /**
     * Each animation frame goes through applyOffset, so scrollOffset tracks the animated value.
     * The listener is optional and gets the end callback used for page shifts.
     */
    private void animateOffset(float startOffset, float endOffset, Interpolator interpolator, int duration, Animator.AnimatorListener listener) {
        ValueAnimator anim = ValueAnimator.ofFloat(startOffset, endOffset);

        anim.setDuration(duration);
        anim.setInterpolator(interpolator);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float offset = (Float) animator.getAnimatedValue();
                applyOffset(offset);
            }
        });
        if (listener != null) {
            anim.addListener(listener);
        }
        anim.start();
    }

    /**
     * Recomputes geometry, clears every child and resets to position 0. It shows page 0 in the
     * current slot and page 1 in the next slot when it exists; the previous slot starts empty.
     */
    private void rebuildPages() {

        pageOffset = (pageWidth + pageSpacing);

        // maxDrag is widened only when the page is wider than twice pageLimit; otherwise it keeps
        // its earlier value.
        if ((pageWidth > pageLimit) && ((pageWidth - pageLimit) > pageLimit)) {
            maxDrag = pageOffset - pageLimit;
        }

        previousParams = new FrameLayout.LayoutParams(pageWidth, pageHeight);
        previousParams.leftMargin = -(pageWidth + pageSpacing);

        currentParams = new FrameLayout.LayoutParams(pageWidth, pageHeight);
        nextParams = new FrameLayout.LayoutParams(pageWidth, pageHeight);
        nextParams.leftMargin = pageWidth + pageSpacing;


        // The cleared children are replaced by fresh adapter views, so no view from before the
        // rebuild stays attached.
        removeAllViews();
        previousView = null;
        currentPosition = 0;

        if (adapter != null) {
            pageCount = adapter.getCount();
            if (pageCount != 0) {
                if (pageCount != 1) {
                    currentView = adapter.getView(0);
                    nextView = adapter.getView(1);
                    addView(currentView, currentParams);
                    addView(nextView, nextParams);
                } else {
                    currentView = adapter.getView(0);
                    addView(currentView, currentParams);
                }
            }
        }
    }

    /**
     * Every onChanged on the registered observer rebuilds all pages and jumps back to position 0.
     */
    public void setAdapter(RemovableAdapter adapter) {
        this.adapter = adapter;
        adapter.registerObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                rebuildPages();
            }
        });
        adapter.notifyChanged();
    }

    /**
     * Runs after a forward animation ends. With exactly two pages only the views rotate. Otherwise
     * the view that leaves the window is dropped with adapter.removeAt and a new page is loaded
     * into the freed slot before the rotation.
     */
    private void shiftForward() {
        if (pageCount != 2) {
            // Leaving the last page, all three views are dropped and pages 1 and 0 are loaded.
            // After the rotation below, page 0 is current, page 1 is next and previous is empty.
            if (currentPosition == pageCount - 1) {
                removeView(currentView);
                currentView = null;
                adapter.removeAt(currentPosition);

                if (previousView != null) {
                    removeView(previousView);
                    adapter.removeAt(currentPosition - 1);
                }

                previousView = adapter.getView(1);
                addView(previousView);

                if (nextView != null) {
                    removeView(nextView);
                    adapter.removeAt(0);
                }
                nextView = adapter.getView(0);
                addView(nextView);

            } else {
                if (previousView != null) {
                    removeView(previousView);
                    adapter.removeAt((currentPosition - 1 + pageCount) % pageCount);
                }
                // The new page goes into the previous slot, which the rotation makes next.
                // Example: 5 pages at position 3 loads page 0 hidden, so after the shift page 4 is
                // current with page 0 waiting invisibly beyond it.
                if (currentPosition + 2 == pageCount) {
                    previousView = adapter.getView(0);
                    previousView.setVisibility(INVISIBLE);
                } else {
                    previousView = adapter.getView(currentPosition + 2);
                }
                addView(previousView);
            }
        }

        // Layout params move one slot left: current to previous, next to current, the new page to
        // next. The reference rotation below then matches the views to their new slots.
        if (currentView != null) {
            currentView.setLayoutParams(previousParams);
        }
        if (nextView != null) {
            nextView.setLayoutParams(currentParams);
        }
        if (previousView != null) {
            previousView.setLayoutParams(nextParams);
        }

        View tmpView = currentView;
        currentView = nextView;
        nextView = previousView;
        previousView = tmpView;

        // The modulo wraps the last page back to 0 before the listener is told.
        currentPosition = (currentPosition + 1) % pageCount;
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(currentPosition);
        }
    }

    /**
     * With two pages at position 1 there is no further page, so the call turns into a move back to
     * page 0. Views hidden by a wrap-around shift are shown again before the animation.
     */
    public synchronized void scrollToNext() {
        if(pageCount<=1){
            return;
        }
        if (pageCount == 2 && currentPosition == 1) {
            scrollToPrevious();
            return;
        }

        if (null != previousView && previousView.getVisibility() == View.INVISIBLE) {
            previousView.setVisibility(View.VISIBLE);
        }
        if (null != nextView && nextView.getVisibility() == View.INVISIBLE) {
            nextView.setVisibility(View.VISIBLE);
        }
        if (null != currentView && currentView.getVisibility() == View.INVISIBLE) {
            currentView.setVisibility(View.VISIBLE);
        }
        // A release mid-drag continues from the current offset in 200 ms; a call with no drag
        // (offset 0) runs a full-page move in 1000 ms.
        float startOffset = scrollOffset;
        int duration = 200;
        if (scrollOffset == 0) {
            startOffset = 0;
            duration = 1000;
        }
        // The target is stored before the animation starts, and its frames overwrite it through
        // applyOffset.
        scrollOffset = -pageOffset;
        animateOffset(
                startOffset,
                scrollOffset,
                new AccelerateInterpolator(),
                duration,
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        //更新页面
                        shiftForward();
                        // The views have just been re-laid out one slot over, so their translation
                        // is cleared or the page would appear shifted twice.
                        applyOffset(0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }
        );
    }

    /**
     * Mirror of shiftForward for a move to the previous page: the view leaving on the right is
     * dropped and a new page enters the next slot, which the rotation makes previous.
     */
    private void shiftBackward() {
        if (pageCount != 2) {
            // Leaving page 0, all three views are dropped and the last two pages are loaded. After
            // the rotation the last page is current, the one before it is previous and next is
            // empty.
            if (currentPosition == 0) {
                removeView(currentView);
                currentView = null;
                adapter.removeAt(currentPosition);

                if (nextView != null) {
                    removeView(nextView);
                    adapter.removeAt(currentPosition + 1);
                }

                nextView = adapter.getView(pageCount - 2);
                addView(nextView);

                if (previousView != null) {
                    removeView(previousView);
                    adapter.removeAt(pageCount - 1);
                }
                previousView = adapter.getView(pageCount - 1);
                addView(previousView);

            } else {
                if (nextView != null) {
                    removeView(nextView);
                    adapter.removeAt((currentPosition + 1) % pageCount);
                }
                // At position 1 the page two back wraps to the last page and is hidden until a
                // later scroll shows it. Example: 5 pages at position 1 loads page 4 invisible.
                if (currentPosition - 2 == -1) {
                    nextView = adapter.getView(pageCount - 1);
                    nextView.setVisibility(INVISIBLE);
                } else {
                    nextView = adapter.getView(currentPosition - 2);
                }
                addView(nextView);
            }
        }

        // Layout params move one slot right; the reference rotation below keeps the names matched
        // to the slots.
        if (currentView != null) {
            currentView.setLayoutParams(nextParams);
        }
        if (nextView != null) {
            nextView.setLayoutParams(previousParams);
        }
        if (previousView != null) {
            previousView.setLayoutParams(currentParams);
        }


        View tmpView = currentView;
        currentView = previousView;
        previousView = nextView;
        nextView = tmpView;

        currentPosition = (currentPosition - 1 + pageCount) % pageCount;
        if (null != pageChangeListener) {
            pageChangeListener.onPageSelected(currentPosition);
        }
    }

    /**
     * With two pages at position 0 the call turns into a forward move, so with two pages either
     * direction moves to the other page.
     */
    public synchronized void scrollToPrevious() {
        if(pageCount<=1){
            return;
        }
        if (pageCount == 2 && currentPosition == 0) {
            scrollToNext();
            return;
        }

        if (null != previousView && previousView.getVisibility() == View.INVISIBLE) {
            previousView.setVisibility(View.VISIBLE);
        }
        if (null != nextView && nextView.getVisibility() == View.INVISIBLE) {
            nextView.setVisibility(View.VISIBLE);
        }
        if (null != currentView && currentView.getVisibility() == View.INVISIBLE) {
            currentView.setVisibility(View.VISIBLE);
        }
        float startOffset = scrollOffset;
        int duration = 200;
        if (scrollOffset == 0) {
            startOffset = 0;
            duration = 1000;
        }
        scrollOffset = pageOffset;

        animateOffset(
                startOffset,
                scrollOffset,
                new AccelerateInterpolator(),
                duration,
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        //更新页面
                        shiftBackward();
                        applyOffset(0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }
        );
    }

    /**
     * DRAG_START is set only by a first finger down, and only in that state does MOVE drag the
     * pages. A second finger switches to ALLOW_DRAG, which ends dragging for the rest of the
     * gesture.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_DRAG_START = 1;
    private static final int STATE_ALLOW_DRAG = 2;
    private int touchState = STATE_NONE;

    private PointF touchStart = new PointF();
    /**
     * Current horizontal translation shared by touch handling, animations and the scroll methods;
     * positive means the pages are dragged right, toward the previous page.
     */
    private float scrollOffset = 0;

    /**
     * While paging is on and pages exist, every event is consumed here whether or not a child
     * handles it. A release decides between bounce, spring-back or a page turn. Example with
     * pageLimit 100 on a middle page: an offset of -80 springs back, and -150 turns to the next
     * page.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (pagingEnabled && pageCount > 0) {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    touchState = STATE_ALLOW_DRAG;
                    break;

                case MotionEvent.ACTION_UP:
                    touchState = STATE_NONE;

                    // The first page has nothing before it, so a rightward drag short of maxDrag
                    // bounces back and shows the first-page message.
                    if (currentPosition == 0 && scrollOffset < maxDrag&&scrollOffset>0) {
                        animateOffset(scrollOffset, 0, new LinearInterpolator(), 200, null);
                        // 第一页拖动后反弹
                        showBoundaryToast(0);
                    } else if (currentPosition == pageCount - 1 && scrollOffset > -maxDrag&&scrollOffset<0) {
                        animateOffset(scrollOffset, 0, new LinearInterpolator(), 200, null);
                        // 最后一页拖动后反弹
                        showBoundaryToast(1);
                    } else if (Math.abs(scrollOffset) <= pageLimit) {
                        //同一页面以内
                        animateOffset(scrollOffset, 0, new LinearInterpolator(), 200, null);
                    } else if (scrollOffset > 0) {
                        //前一页
                        scrollToPrevious();
                    } else {
                        //下一页
                        scrollToNext();
                    }

                    break;

                case MotionEvent.ACTION_CANCEL:
                    touchState = STATE_NONE;
                    animateOffset(scrollOffset, 0, new LinearInterpolator(), 200, null);
                    break;

                case MotionEvent.ACTION_DOWN:
                    touchState = STATE_DRAG_START;
                    touchStart.set(ev.getX(), ev.getY());
                    dragDistance = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchState == STATE_DRAG_START) {
                        float deltaX = ev.getX() - touchStart.x;
                        float deltaY = ev.getY() - touchStart.y;
                        double radius = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                        // Movement within a 10-pixel radius of the touch-down point is not treated
                        // as a drag. Setting dragDistance marks the gesture as a drag so children
                        // can be kept from seeing it as a click.
                        if (radius > 10) {
                            dragDistance = 10;
                            boolean movable;
                            // The limits depend on position. A lone page may move up to maxDrag
                            // either way. The first page is capped at maxDrag to the right and
                            // pageOffset overall. The last page is capped at maxDrag to the left
                            // and pageOffset overall. Middle pages stay strictly under pageOffset.
                            if (currentPosition == 0) {
                                if (pageCount == 1) {
                                    movable = Math.abs(deltaX) <= maxDrag;
                                } else {
                                    movable = (deltaX <= maxDrag) && Math.abs(deltaX) <= pageOffset;
                                }

                            } else if (currentPosition == pageCount - 1) {
                                movable = (deltaX >= -maxDrag) && Math.abs(deltaX) <= pageOffset;
                            } else {
                                movable = Math.abs(deltaX) < pageOffset;
                            }
                            if (movable) {
                                // deltaX is measured from the touch-down point, so each move sets
                                // the total displacement rather than adding to it.
                                applyOffset(deltaX);
                            }
                        }
                    }
                    break;
            }
            // Children receive the event only while a current view exists and either click
            // listening is off or the gesture has not become a drag; the result is true either
            // way.
            final boolean handled = currentView != null && (!clickListenEnabled || dragDistance == 0);
            if (handled) {
                if (super.dispatchTouchEvent(ev)) {
                    return true;
                }
            }
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Position 0 picks the first-page message and any other value the last-page message, always
     * with the short duration, shown as an overlay inside this view.
     */
    private void showBoundaryToast(int position) {
        if (position == 0) {
            toastHelper.setMessage("亲,已经到达第一页了。。");
        } else {
            toastHelper.setMessage("亲,已经到达最后一页了。。");
        }
        toastHelper.setDuration(Toast.LENGTH_SHORT);
        toastHelper.show(this);
    }

    /**
     * When enabled, once a gesture passes the drag radius its remaining events are not passed to
     * the children; the block clears at the next touch-down.
     */
    public void setClickListenEnable(boolean enabled) {
        this.clickListenEnabled = enabled;

    }

    private boolean clickListenEnabled = false;

    public int getCurrentPosition() {
        return currentPosition;
    }

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    /**
     * Positions at or past the page count are ignored. An adjacent position, including a wrapped
     * one, animates through the scroll methods. Any other position is rebuilt at once without
     * animation and without notifying the listener. Example: 5 pages at 0, setPage(4) animates
     * backward, while setPage(2) loads pages 1, 2 and 3 directly.
     */
    public synchronized void setPage(int position) {

        if (position >= pageCount) {
            return;
        }

        if (currentPosition != position) {
            if (position == (currentPosition - 1 + pageCount) % pageCount) {
                scrollToPrevious();
                return;
            } else if (position == (currentPosition + 1) % pageCount) {
                scrollToNext();
                return;
            }

            // Views hidden by a wrap-around shift are made visible again before everything is
            // cleared below.
            if (null != previousView && previousView.getVisibility() == View.INVISIBLE) {
                previousView.setVisibility(View.VISIBLE);
                if (previousView.getParent() != null) {
                    removeView(previousView);
                    previousView = null;
                }
            }
            if (null != nextView && nextView.getVisibility() == View.INVISIBLE) {
                nextView.setVisibility(View.VISIBLE);
                if (nextView.getParent() != null) {
                    removeView(nextView);
                    nextView = null;
                }
            }
            if (null != currentView && currentView.getVisibility() == View.INVISIBLE) {
                currentView.setVisibility(View.VISIBLE);
                if (currentView.getParent() != null) {
                    removeView(currentView);
                    currentView = null;
                }
            }

            removeAllViews();
            previousView = null;
            nextView = null;
            currentView = adapter.getView(position);
            addView(currentView, currentParams);

            // Unlike the shifts, neighbours here do not wrap: position 0 gets no previous view and
            // the last page no next view.
            int previousPos = position - 1;
            if (previousPos > -1) {
                previousView = adapter.getView(previousPos);
                addView(previousView, previousParams);
            }
            int nextPos = position + 1;
            if (nextPos < pageCount) {
                nextView = adapter.getView(nextPos);
                addView(nextView, nextParams);
            }
            currentPosition = position;
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Affects the release threshold at once, but maxDrag is recomputed only on the next rebuild.
     */
    public void setPageLimit(float limit) {
        this.pageLimit = limit;
    }

    public void setPagingEnable(boolean enable) {
        this.pagingEnabled = enable;
    }

    public void setSpacing(int spacing) {
        pageSpacing = spacing;
    }

    /**
     * 0 from touch-down until the gesture passes the drag radius, then 10.
     */
    private float dragDistance;

    private ToastHelper toastHelper;

    private void createToast() {
        toastHelper = new ToastHelper(getContext());
    }

}
