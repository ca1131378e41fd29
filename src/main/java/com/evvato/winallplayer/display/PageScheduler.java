/*
 * Keeps the current project page and its neighbours built as PageView objects and plays the
 * current one through a TransitionView. setPageSource maps each position index to a page id and
 * schedules index 0. schedulePage then preloads a window around the index, releasing pages that
 * fall outside it, and plays the page. Display events from pages come back through switchPage,
 * which turns a page id back into an index. The view size, page mode and listener need to be set
 * before setPageSource, because initPage reads them.
 */
package com.evvato.winallplayer.display;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.app.ui.transition.BaseTransition;
import com.app.ui.transition.TransitionView;
import com.evvato.winallplayer.icsplayer.player.Plugin;
import com.evvato.winallplayer.project.ProjectSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面调度管理器
 *
 */
public class PageScheduler {

	private ProjectSource pageProvider;
	private int pageCount;
	private TransitionView pageView;
	private SparseArray<PageView> pageObjects;
	/**
	 * Maps position index to project page id; pageObjects is keyed by page id, while currentPage
	 * and preloaded hold indexes.
	 */
	private SparseIntArray pageIds;
	private int currentPage = -1;
	/**
	 * Neighbour indexes built by the last preload; the centre index is never kept here.
	 */
	private List<Integer> preloaded;
	private List<Integer> pagesToRelease;

	private Plugin.ProjectListener pageListener;
	private Plugin.SizeListener pageEventListener;

	private int viewWidth;
	private int viewHeight;
	private int pageMode;

	private Context context;

	/**
	 * Time the unchanged current index was first rescheduled, used for the periodic rebuild.
	 */
	SparseArray<Long> pageTimestamps = new SparseArray<>();

	@SuppressLint("UseSparseArrays")
	public PageScheduler(Context context) {
		this.context = context;

		pageEventListener = new Plugin.SizeListener() {
			@Override
			public void onDisplayChanged(int what, int extra1, int extra2) {
				// Code 2 goes to the parent page of page extra2, code 3 to the project's top page,
				// code 4 is ignored, and any other code takes extra1 as the target page id.
				switch (what) {
				case 2:
					extra1 = pageProvider.getPage(extra2).getParentId();
					break;
				case 3:
					extra1 = pageProvider.getPage(extra2).getTop();
					break;
				case 4:
					return;
				}
				switchPage(extra1);
			}
		};

		pageView = new TransitionView(context);
		pageObjects = new SparseArray<PageView>();
	}

	private void initPage(int id, boolean current) {
		Log.i("ICSPlayer", "-------------开始页面初始化处理:页面ID(" + id + ")-------------");

		int pageId = pageIds.get(id);

		final PageView page = new PageView(context);
		page.setup(pageProvider.getPage(pageId), viewWidth, viewHeight,
				current);
		pageObjects.put(pageId, page);

		page.setStateListener(pageEventListener);
		page.setEventListener(pageListener);

		page.setTimeout(pageMode);
	}

	private void playPage(final PageView page) {
		Log.i("ICSPlayer", "-------------开始页面播放-------------");
		pageView.setOnAnimationEndListener(new BaseTransition.OnTransitionEndListener() {
			@Override
			public void onTransitionEnd(View view) {
				page.start();
			}
		});

		pageView.playTransition(page.getView(), page.getTransitionType());
	}

	private void schedulePage(int id) {
		Log.i("ICSPlayer", "-------------开始页面调度:页面ID(" + id + ")-------------");
		// A new index preloads and plays at once. A repeat of the same index first records a time,
		// and a later repeat more than 6 hours (21,600,000 ms) after it rebuilds and replays the
		// page.
		if (id != currentPage) {
			preloadPages(id);
			playPageById(id);
			currentPage = id;
			// 清除该文件计时
			pageTimestamps.clear();
			
		} else {
			//计时6小时重新刷新
			Long l = pageTimestamps.get(id);
			if (l == null) {
				pageTimestamps.put(id, System.currentTimeMillis());
			} else {
				if (System.currentTimeMillis() - l > 6 * 60 * 60 * 1000) {
					preloadPages(id);
					playPageById(id);
					currentPage = id;
					// 清除该文件计时
					pageTimestamps.remove(id);
				}
			}
		}
	}

	private void playPageById(int id) {
		Log.i("ICSPlayer", "-------------开始页面播放:页面ID(" + id + ")-------------");

		int pageId = pageIds.get(id);

		final PageView page = pageObjects.get(pageId);

		// An unloaded page is played from its finish callback instead, so the transition always
		// gets a loaded view.
		if (page.isLoaded()) {
			playPage(page);
		} else {
			page.setFinishListener(new PageView.PageFinishListener() {
				@Override
				public void onFinished() {
					playPage(page);
				}
			});
		}
	}

	private void releasePage(int id) {
		Log.i("ICSPlayer", "-------------页面开始释放:页面ID(" + id + ")-------------");
		int pageId = pageIds.get(id);

		PageView page = pageObjects.get(pageId);
		page.release();
		pageObjects.remove(pageId);
	}

	private void preloadPages(int center) {
		Log.i("ICSPlayer", "-------------开始页面预加载:页面ID(" + center + ")-------------");
		List<Integer> ids = new ArrayList<Integer>();

		ids.add(center);
		// Adds only the indexes one below and one above; with 3 pages, centre 0 gives [0, 1] and
		// centre 1 gives [1, 0, 2].
		for (int i = -1; i < 2; i++) {
			if (i == 0)
				continue;

			int id = center + i;

			if (id < 0 || id >= pageCount)
				continue;

			ids.add(id);
		}
		pagesToRelease = new ArrayList<Integer>();

		if (preloaded != null) {
			pagesToRelease.addAll(preloaded);

			for (Integer i : ids) {
				// i is an Integer, so this removes by value rather than by position.
				if (pagesToRelease.contains(i))
					pagesToRelease.remove(i);
			}

			// The old centre is not in preloaded, so it is added here explicitly; on the 6-hour
			// path it equals the new centre and is rebuilt.
			if (currentPage != -1)
				pagesToRelease.add(currentPage);
		}

		if (pagesToRelease.size() != 0) {
			for (Integer id : pagesToRelease) {
				releasePage(id);
			}
		}

		List<Integer> pagesToLoad = new ArrayList<Integer>();

		pagesToLoad.addAll(ids);

		// Moving from 0 to 1 with preloaded [1] loads [0, 2], so index 1 keeps the object built
		// earlier with current set to false.
		if (preloaded != null) {
			for (Integer i : preloaded) {
				if (pagesToLoad.contains(i))
					pagesToLoad.remove(i);
			}
		}

		if (pagesToLoad.size() != 0) {
			for (Integer id : pagesToLoad) {
				initPage(id, id == center ? true : false);
			}
		}

		// Drops the centre, which was added first.
		ids.remove(0);
		preloaded = ids;
	}

	private void switchPage(int id) {
		Log.i("ICSPlayer", "-------------切换页面,页面ID(" + id + ")-------------");
		// Falls back to treating id as an index when no position maps to that page id.
		int index = id;
		for (int i = 0; i < pageIds.size(); i++) {
			int key = pageIds.keyAt(i);

			if (pageIds.get(key) == id) {
				index = key;
				break;
			}
		}

		schedulePage(index);
	}

	public View getPageView() {
		return pageView;
	}

	public void setPageMode(int pageMode) {
		this.pageMode = pageMode;
	}

	public void setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;

		pageView.setSize(viewWidth, viewHeight);
	}

	@SuppressLint("UseSparseArrays")
	public void setPageSource(ProjectSource projectDetail) {
		Log.i("ICSPlayer", "-------------开始页面处理-------------");
		pageProvider = projectDetail;
		List<Integer> mapPageIds = projectDetail.getSortedPageIds();
		pageCount = projectDetail.getPageCount();

		pageIds = new SparseIntArray();

		// Expects getSortedPageIds to return at least pageCount entries.
		for (int i = 0; i < pageCount; i++) {
			pageIds.put(i, mapPageIds.get(i));
		}

		schedulePage(0);
	}

	public void setPageListener(Plugin.ProjectListener listener) {
		pageListener = listener;
	}

	public void releaseAll() {
		Log.i("ICSPlayer", "-------------页面管理器释放所有页面-------------");
		pageView.removeAllViews();

		preloaded = null;
		// With preloaded null, the next preload releases nothing and builds the whole window.
		currentPage = -1;

		for (int i = 0; i < pageObjects.size(); i++) {
			int key = pageObjects.keyAt(i);

			pageObjects.get(key).release();
		}
		pageObjects.clear();
	}
}
