/*
 * Plays a list of video files one after another inside a RelativeLayout, wrapping from the last
 * back to the first, and in letterbox mode adds a row of clickable thumbnails below the video.
 * setArguments must run first: it builds the VideoSettings that setWH, handlePrepare and
 * handleStart all read. handleInit creates the container, handlePrepare wires the thumbnail click
 * handler, and handleStart plays the first item and then builds the gallery. Every switch goes
 * through playIndex, which discards the current player and builds a new one whose end callback
 * calls playIndex for the next item.
 */
package com.evvato.winallplayer.icsplayer.plugin.videoplugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.m.g.player.OnPlayerEndListener2;
import com.m.g.player.OnPlayerPrepareListener2;
import com.m.g.player.Player2;
import com.m.g.player.XmlNode;
import com.evvato.icssupportlib.viewlib.view.LocalGallery;
import com.evvato.winallplayer.project.Viewport;
import com.evvato.winallplayer.icsplayer.player.Plugin;
import com.evvato.winallplayer.icsplayer.plugin.videoplugin.adapter.ThumbnailAdapter;
import com.evvato.winallplayer.icsplayer.plugin.videoplugin.settings.VideoSettings;
import com.evvato.winallplayer.icsplayer.plugin.videoplugin.thumbnail.ThumbnailHelper;
import com.evvato.winallplayer.icsplayer.plugin.videoplugin.view.MyImageView1;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoPlugin extends Plugin {

	/**
	 * Receives the zero-based index of a tapped thumbnail; the one VideoPlugin installs switches
	 * playback to that index.
	 */
	public interface OnItemSelectedListener {

		void onItemSelected(int position);
	}

	/**
	 * Returned by getView and null until handleInit runs; both the current player's view and the
	 * gallery are added to it.
	 */
	private RelativeLayout container;
	private VideoSettings settings;
	private VideoPlayer2 player;
	private LocalGallery gallery;
	private ThumbnailAdapter adapter;
	/**
	 * Assigned only in letterbox mode, the same condition under which handleStart builds the
	 * clickable thumbnails.
	 */
	private OnItemSelectedListener itemListener;
	/**
	 * Indexed like the link items; the same array backs the adapter, so toggling selection here
	 * shows in the gallery.
	 */
	private MyImageView1[] thumbViews;
	private int nextIndex = 0;

	public VideoPlugin() {
		Log.i("VideoPlugin", "-------------001版本--------------");
	}

	private void initPlayer() {
		Log.i("VideoPlugin", "-----------初始化视频播放器------------");
		if (settings.isLetterbox()) {
			itemListener = new OnItemSelectedListener() {
				@Override
				public void onItemSelected(int position) {
					playIndex(position);
				}
			};
		}
	}

	/**
	 * Both a thumbnail tap and the end of a video land here.
	 */
	private void playIndex(int index) {
		int itemNumber = index + 1;
		Log.i("VideoPlugin", "-----------切换到第" + itemNumber + "个视频------------");
		// The adapter is still null during the first call from handleStart, because the gallery is
		// built after playback starts; handleStart selects the first thumbnail itself afterwards.
		if (adapter != null) {
			for (int j = 0; j < thumbViews.length; j++) {
				if (index == j) {
					thumbViews[j].setSelect(true);
				} else {
					thumbViews[j].setSelect(false);
				}
			}
			gallery.setSelection(index);
		}

		// 销毁原来的视频播放器
		if (player != null) {
			// Stopping and removing the old view before release keeps a single player view in the
			// container.
			player.stop();
			container.removeView(player.getView());
			Log.i("VideoPlugin", "-----------videoPlayer开始执行释放------------");
			player.release();
			player = null;
		}

		player = new VideoPlayer2();
		Log.i("VideoPlugin", "-----------videoPlayer设置是否自适应------------");
		player.setAdaptiveMode(!settings.isStretch());

		Log.i("VideoPlugin", "-----------videoPlayer初始化------------");
		player.init(this.context,
				settings.getLinkItems().get(index).getName());

		// Playback starts from this prepared callback; the listener is registered before prepare()
		// is called at the end of the method.
		player.setOnPlayerPrepareListener(new OnPlayerPrepareListener2() {
			@Override
			public void onPlayerPrepared(Player2 player) {
				player.start();
			}
		});

		player.setShowController(settings.isCover());

		player.mute(settings.isMute());
		Log.i("VideoPlugin", "-----------将videoPlayer的view添加到父容器------------");
		// 将start player里是View加入到container容器里面
		container.addView(player.getView(), new RelativeLayout.LayoutParams(
				settings.getWidth(), settings.getVideoHeight()));

		Log.i("VideoPlugin", "-----------videoPlayer准备------------");

		// Wraps past the last item: with 3 items, index 2 gives itemNumber 3 and 3 % 3 = 0, so the
		// first video plays next.
		nextIndex = itemNumber % settings.getLinkItems().size();

		// The ended player is torn down and the field cleared before recursing, so the next
		// playIndex call skips its own teardown.
		player.setOnPlayerEndListener(new OnPlayerEndListener2() {
			@Override
			public void onPlayerEnd(Player2 player) {
				Log.i("VideoPlugin", "-----------videoPlayer开始执行停止------------");
				player.stop();
				Log.i("VideoPlugin", "-----------开始移除videoplayer的view------------");
				container.removeView(player.getView());
				Log.i("VideoPlugin", "-----------videoPlayer开始执行释放------------");
				player.release();
				VideoPlugin.this.player = null;
				playIndex(nextIndex);
			}
		});
		player.prepare();
	}

	@Override
	public View getView() {
		return container;
	}

	@Override
	public int getVolume() {
		return 0;
	}

	@Override
	protected void handleInit(Context context, String data) {
		Log.i("VideoPlugin", "-------------开始初始化--------------");
		container = new RelativeLayout(context);

	}

	@Override
	protected void handleOtherMsg(Message message) {

	}

	@Override
	protected long handlePause() {
		return 0;
	}

	@Override
	protected void handlePrepare() {
		// initPlayer reads settings, so setArguments must have run before prepare.
		initPlayer();
		ready();
	}

	@Override
	protected void handleRelease() {
		Log.i("VideoPlugin", "-------------释放该播放器--------------");
		if (player != null) {
			player.stop();
			player.release();
		}
	}

	@Override
	protected void handleStart() {
		Log.i("VideoPlugin", "-------------播放开始--------------");
		List<Viewport> linkItems = settings.getLinkItems();
		// With an empty list nothing plays, but in letterbox mode an empty gallery is still added.
		if (linkItems.size() > 0) {
			playIndex(0);
		}
		if (settings.isLetterbox()) {
			gallery = new LocalGallery(context);

			thumbViews = new MyImageView1[linkItems.size()];
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The tag holds the thumbnail's position, which is the link item index passed
					// to playIndex.
					int index = (Integer) view.getTag();
					if (itemListener != null) {
						itemListener.onItemSelected(index);
					}
				}
			};
			for (int i = 0; i < linkItems.size(); i++) {
				Bitmap bitmap = ThumbnailHelper.createThumbnail(linkItems.get(i).getName(),
						context, settings);

				MyImageView1 imageView = new MyImageView1(context);
				imageView.setImageBitmap(bitmap);
				imageView.setTag(i);
				imageView.setOnClickListener(listener);
				thumbViews[i] = imageView;
			}
			adapter = new ThumbnailAdapter(thumbViews);
			// -1 is MATCH_PARENT, so the gallery spans the container width. Example: height 1000,
			// vh 0.5, nh 0.25 give video 500, gallery 250, gap 250, top margin 750.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					-1, settings.getGalleryHeight());
			params.topMargin = settings.getVideoHeight()
					+ settings.getBottomGap();
			container.addView(gallery, params);
			gallery.setItemSize(settings.getWidth(),
					settings.getGalleryHeight());
			gallery.setAdapter(adapter);
			// Needed because playIndex(0) ran before the adapter existed and so left every
			// thumbnail unselected.
			if (thumbViews.length > 0) {
				thumbViews[0].setSelect(true);
			}
		}
	}

	@Override
	protected void handleStop() {

	}

	@Override
	public void mute(boolean mute) {

	}

	@Override
	public void setArguments(XmlNode node) {
		Log.i("VideoPlugin", "-------------开始解析参数--------------");
		// A "p" child builds a fresh VideoSettings, so with several the last one wins; each
		// "LinkItem" child adds one Viewport in document order, which becomes playback order.
		// Missing boolean attributes read as false, while a missing numeric one makes the valueOf
		// call throw.
		List<XmlNode> children = node.getChildren();
		List<Viewport> list = new ArrayList<Viewport>();
		for (XmlNode xmlNode : children) {
			if ("p".equals(xmlNode.getName())) {
				Map<String, String> attributes = xmlNode.getAttributes();

				settings = new VideoSettings();
				settings.setStretch(Boolean.valueOf(attributes.get("s")));
				settings.setMute(Boolean.valueOf(attributes.get("mt")));
				settings.setLetterbox(Boolean.valueOf(attributes.get("isn")));
				settings.setCover(Boolean.valueOf(attributes.get("isc")));
				settings.setLabelVisible(Boolean.valueOf(attributes.get("isl")));
				settings.setMargin(Integer.valueOf(attributes.get("m")));
				settings.setRows(Integer.valueOf(attributes.get("r")));
				settings.setColumns(Integer.valueOf(attributes.get("c")));
				settings.setVideoHeightRatio(Float.valueOf(attributes.get("vh")));
				settings.setGalleryRatio(Float.valueOf(attributes.get("nh")));
			} else if ("LinkItem".equals(xmlNode.getName())) {
				Map<String, String> attributes = xmlNode.getAttributes();
				Viewport viewport = new Viewport();
				viewport.setName(attributes.get("FilePath"));
				viewport.setPadding(Integer.valueOf(attributes.get("LinkType")));
				viewport.setWidth(Integer.valueOf(attributes.get("DestPageId")));
				viewport.setOffset(Integer.valueOf(attributes
						.get("SourcePageId")));
				String strValue = attributes.get("ProjectId");
				// An empty ProjectId leaves the viewport height unset.
				if (!strValue.isEmpty()) {
					viewport.setHeight(Integer.valueOf(strValue));
				}
				list.add(viewport);
			}
		}
		settings.setLinkItems(list);
		Log.i("VideoPlugin", "-------------info信息:" + settings.toString()
				+ "--------------");
	}

	@Override
	public void setVolume(int volume) {
	}

	@Override
	public void setWH(int width, int height) {
		Log.i("VideoPlugin", "-----------width:" + width + ",height:" + height
				+ "----------------");
		// Calls that arrive before setArguments are ignored, since no settings object exists yet.
		if (settings != null) {
			settings.setWidth(width);
			settings.setHeight(height);
		}
	}
}
