/*
 * Draws five stacked bands of lit and unlit dots, 16 dot rows each, as a dot-matrix sign. Each
 * band comes from a boolean matrix indexed by column, then row. Dot size comes from the view
 * height: it is computed once by a one-shot pre-draw listener and again whenever setLineData swaps
 * in new matrices, and columnX spreads the columns across the width. onDraw reads scrollOffset, so
 * runnable can shift all bands left one column per tick, reposting itself through handler while
 * scrolling is true.
 */
package com.meltevan.playcore.player.feixian;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

public class DotMatrixView extends View {

    /**
     * Pixel size captured in onPreDraw; it is zero until then, which makes every dot size zero.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Both are set only by updateDotSize; dotWidth is also the paint's stroke width, so it is the
     * drawn size of each point.
     */
    private float dotWidth;
    private float dotGap;

    /**
     * offColor matches backgroundColor, so unlit dots blend into the background and only onColor
     * dots stand out.
     */
    private int offColor = Color.BLACK;
    private int onColor = Color.RED;
    private int backgroundColor = Color.BLACK;

    /**
     * Default matrices, replaced wholesale by setLineData. They are read as [column][row]: the
     * data column first, then the dot row within the band.
     */
    private boolean[][] line1Dots = new boolean[16][128];
    private boolean[][] line2Dots = new boolean[16][128];
    private boolean[][] line3Dots = new boolean[16][128];
    private boolean[][] line4Dots = new boolean[16][128];
    private boolean[][] line5Dots = new boolean[16][128];

    // 5 行文字，每行 16 个点，共 80 行点
    private int rowCount = 80;

    // 每行显示的列数
    private int columnCount = 128;

    /**
     * The data column shown in screen column 0; negative values put blank columns before the data,
     * which is how text enters from the right.
     */
    private int scrollOffset = 0;

    /**
     * Milliseconds between scroll steps.
     */
    private int scrollDelay = 50;

    /**
     * Gates runnable's repost: once it is false, the current tick finishes and no further step is
     * queued.
     */
    private boolean scrolling = false;

    private Paint paint;

    public DotMatrixView(Context context) {
        this(context, null);
    }

    public DotMatrixView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotMatrixView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        // Width and height are still zero during construction, so the size is read just before the
        // first draw.
        this.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first, so the size is captured only once.
                DotMatrixView.this.getViewTreeObserver().removeOnPreDrawListener(this);
                DotMatrixView.this.viewWidth = DotMatrixView.this.getWidth();
                DotMatrixView.this.viewHeight = DotMatrixView.this.getHeight();

                updateDotSize();

                // Returning true lets this frame draw with the new sizes.
                return true;
            }
        });
    }

    /**
     * Created while the view is built, so it posts to that thread's Looper, which is the UI thread
     * for a normal view.
     */
    Handler handler = new Handler();

    // 每次向左滚动一列，滚完后从右侧重新进入
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // When the offset reaches the length of line1Dots, it jumps to -columnCount. With 128
            // columns, the data then starts in screen column 128 (the extra column onDraw paints)
            // and moves one column left per tick. All five bands share this offset, and line1Dots
            // alone sets the wrap point.
            DotMatrixView.this.scrollOffset++;
            if (scrollOffset >= line1Dots.length) {
                DotMatrixView.this.scrollOffset = -DotMatrixView.this.columnCount;
            }
            DotMatrixView.this.invalidate();

            if (DotMatrixView.this.scrolling) {
                handler.postDelayed(this, scrollDelay);
            }
        }
    };

    /**
     * Takes the five matrices by reference and redraws. Dot sizes are recomputed, but before the
     * pre-draw listener runs they stay zero because viewHeight is still zero.
     */
    public void setLineData(boolean[][] line1Dots, boolean[][] line2Dots,
                            boolean[][] line3Dots, boolean[][] line4Dots, boolean[][] line5Dots) {
        this.line1Dots = line1Dots;
        this.line2Dots = line2Dots;
        this.line3Dots = line3Dots;
        this.line4Dots = line4Dots;
        this.line5Dots = line5Dots;

        updateDotSize();
        invalidate();
    }

    /**
     * Centres a dot in its column cell: the cell width is the view width over columnCount, and the
     * dot is inset by half the leftover space. For example, a 1280 px view gives 10 px cells, so
     * with a 9 px dot, column 2 sits at 20 + 0.5 = 20.5.
     */
    private float columnX(int col) {
        float colWidth = this.viewWidth / this.columnCount;
        return col * colWidth + (colWidth - this.dotWidth) / 2f;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Drops any queued scroll step once the view leaves the window.
        handler.removeCallbacks(runnable);
    }

    private void updateDotSize() {

        // The height is split into rowCount + 5 equal slots, each holding a dot plus its gap, with
        // a tenth of a slot used as the gap. For example, an 850 px view gives 10 px slots, a 1 px
        // gap and a 9 px dot.
        float dotHeight = this.viewHeight / (float)(this.rowCount + 5);

        dotGap = dotHeight / 10f;
        this.dotWidth = dotHeight - this.dotGap;

        paint.setStrokeWidth(this.dotWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The whole view is cleared first, because every dot, lit or not, is repainted each frame.
        canvas.drawColor(backgroundColor);

        // Draws columnCount + 1 columns of 16 dot rows each. The bounds checks turn any data
        // column outside the matrix, including one at a negative offset, into an unlit dot.
        for (int col = 0; col < columnCount + 1; col++) {
            for (int row = 0; row < 16; row++) {
                float x = columnX(col);
                // Row centre is row + 1 gaps, plus row full dots, plus half a dot. With a 1 px gap
                // and a 9 px dot, row 0 is at 5.5 and row 1 at 15.5.
                float y = (row + 1) * this.dotGap + row * this.dotWidth + this.dotWidth / 2f;

                int color;
                if (line1Dots != null
                        && ((this.scrollOffset + col) >= 0)
                        && ((this.scrollOffset + col) < line1Dots.length)
                        && (row < line1Dots[col].length)
                        && line1Dots[this.scrollOffset + col][row]) {
                    color = onColor;
                } else {
                    color = offColor;
                }
                paint.setColor(color);
                canvas.drawPoint(x, y, paint);
            }
        }

        for (int col = 0; col < columnCount + 1; col++) {
            for (int row = 0; row < 16; row++) {
                float x = columnX(col);
                // Same row formula, shifted down by band one's 16 rows plus an extra half dot of
                // spacing.
                float y = (row + 1) * this.dotGap + row * this.dotWidth + this.dotWidth / 2f + 16 * this.dotGap + 16 * this.dotWidth + this.dotWidth / 2f;

                int color;
                if (line2Dots != null
                        && ((this.scrollOffset + col) >= 0)
                        && ((this.scrollOffset + col) < line2Dots.length)
                        && (row < line2Dots[col].length)
                        && line2Dots[this.scrollOffset + col][row]) {
                    color = onColor;
                } else {
                    color = offColor;
                }
                paint.setColor(color);
                canvas.drawPoint(x, y, paint);
            }
        }

        for (int col = 0; col < columnCount + 1; col++) {
            for (int row = 0; row < 16; row++) {
                float x = columnX(col);
                // Each band's offset grows by 16 rows and another half dot; here it is 32 rows
                // plus one dot.
                float y = (row + 1) * this.dotGap + row * this.dotWidth + this.dotWidth / 2f + 32 * this.dotGap + 32 * this.dotWidth + this.dotWidth;

                int color;
                if (line3Dots != null
                        && ((this.scrollOffset + col) >= 0)
                        && ((this.scrollOffset + col) < line3Dots.length)
                        && (row < line3Dots[col].length)
                        && line3Dots[this.scrollOffset + col][row]) {
                    color = onColor;
                } else {
                    color = offColor;
                }
                paint.setColor(color);
                canvas.drawPoint(x, y, paint);
            }
        }

        for (int col = 0; col < columnCount + 1; col++) {
            for (int row = 0; row < 16; row++) {
                float x = columnX(col);
                // Fourth band: 48 rows plus one and a half dots.
                float y = (row + 1) * this.dotGap + row * this.dotWidth + this.dotWidth / 2f + 48 * this.dotGap + 48 * this.dotWidth + this.dotWidth + this.dotWidth / 2f;

                int color;
                if (line4Dots != null
                        && ((this.scrollOffset + col) >= 0)
                        && ((this.scrollOffset + col) < line4Dots.length)
                        && (row < line4Dots[col].length)
                        && line4Dots[this.scrollOffset + col][row]) {
                    color = onColor;
                } else {
                    color = offColor;
                }
                paint.setColor(color);
                canvas.drawPoint(x, y, paint);
            }
        }

        for (int col = 0; col < columnCount + 1; col++) {
            for (int row = 0; row < 16; row++) {
                float x = columnX(col);
                // Fifth band: 64 rows plus two dots. The lowest dot ends at 80 gaps plus 82 dots,
                // which stays inside the rowCount + 5 slots sized by updateDotSize.
                float y = (row + 1) * this.dotGap + row * this.dotWidth + this.dotWidth / 2f + 64 * this.dotGap + 64 * this.dotWidth + this.dotWidth * 2;

                int color;
                if (line5Dots != null
                        && ((this.scrollOffset + col) >= 0)
                        && ((this.scrollOffset + col) < line5Dots.length)
                        && (row < line5Dots[col].length)
                        && line5Dots[this.scrollOffset + col][row]) {
                    color = onColor;
                } else {
                    color = offColor;
                }
                paint.setColor(color);
                canvas.drawPoint(x, y, paint);
            }
        }
    }

    /**
     * Changes only the lit colour and does not invalidate, so the change shows on the next redraw.
     */
    public void setDotColorFull(int color) {
        onColor = color;
    }
}
