/*
 * Stand-in for the MuPDF library's document core (the real one renders through the native
 * libmupdf). It reads a PDF file plainly: the page count from the page objects and each page's
 * size from its MediaBox. Pages are drawn plain by MuPDFPageView.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.PointF;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
	private static final Pattern MEDIA_BOX = Pattern.compile(
			"/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");
	/** Letter size, the PDF default when no MediaBox is found */
	private static final PointF DEFAULT_SIZE = new PointF(612, 792);

	private final List<PointF> pageSizes = new ArrayList<PointF>();
	private PointF documentSize = DEFAULT_SIZE;
	private boolean destroying;

	public MuPDFCore(Context context, String filename) throws Exception {
		String text = new String(read(filename), "ISO-8859-1");
		if (!text.startsWith("%PDF-")) {
			throw new Exception("Cannot open document: " + filename);
		}
		// A MediaBox on the page tree (before the first page) is inherited by pages without one.
		Matcher page = PAGE.matcher(text);
		List<Integer> starts = new ArrayList<Integer>();
		while (page.find()) {
			starts.add(page.start());
		}
		Matcher box = MEDIA_BOX.matcher(text);
		if (box.find()) {
			documentSize = size(box);
		}
		for (int i = 0; i < starts.size(); i++) {
			pageSizes.add(pageSize(text, starts.get(i)));
		}
		if (pageSizes.isEmpty()) {
			throw new Exception("No pages in document: " + filename);
		}
	}

	private static byte[] read(String filename) throws Exception {
		InputStream in = new FileInputStream(filename);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** The MediaBox inside the page's own dictionary (from "<<" before /Type to its ">>"). */
	private PointF pageSize(String text, int typeIndex) {
		int dictStart = text.lastIndexOf("<<", typeIndex);
		int dictEnd = text.indexOf("endobj", typeIndex);
		if (dictStart < 0 || dictEnd < 0) {
			return documentSize;
		}
		Matcher box = MEDIA_BOX.matcher(text.substring(dictStart, dictEnd));
		return box.find() ? size(box) : documentSize;
	}

	private static PointF size(Matcher box) {
		float x0 = Float.parseFloat(box.group(1));
		float y0 = Float.parseFloat(box.group(2));
		float x1 = Float.parseFloat(box.group(3));
		float y1 = Float.parseFloat(box.group(4));
		return new PointF(Math.abs(x1 - x0), Math.abs(y1 - y0));
	}

	public int countPages() {
		return pageSizes.size();
	}

	public PointF getPageSize(int page) {
		return pageSizes.get(page);
	}

	public void startAlerts() {
	}

	public void stopAlerts() {
	}

	public void setIsDestroying(boolean destroying) {
		this.destroying = destroying;
	}

	public void onDestroy() {
		pageSizes.clear();
	}
}
