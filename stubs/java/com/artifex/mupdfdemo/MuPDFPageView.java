/*
 * Stand-in for the MuPDF viewer's page view: draws the page plain, a white sheet of the page's
 * proportions fitted into the view, with its number, instead of the rendered content.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

public class MuPDFPageView extends View implements MuPDFView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private PointF pageSize;
	private int page;

	public MuPDFPageView(Context context) {
		super(context);
	}

	public void setPage(int page, PointF size) {
		this.page = page;
		this.pageSize = size;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (pageSize == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float scale = Math.min(getWidth() / pageSize.x, getHeight() / pageSize.y);
		float w = pageSize.x * scale;
		float h = pageSize.y * scale;
		RectF sheet = new RectF((getWidth() - w) / 2, (getHeight() - h) / 2,
				(getWidth() + w) / 2, (getHeight() + h) / 2);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawRect(sheet, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		canvas.drawRect(sheet, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(Math.max(12, h / 20));
		canvas.drawText(String.valueOf(page + 1), sheet.centerX(), sheet.centerY(), paint);
	}

	@Override
	public void releaseBitmaps() {
		pageSize = null;
	}
}
