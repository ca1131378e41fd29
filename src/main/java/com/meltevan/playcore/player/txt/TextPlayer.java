/*
 * handleInit stores the context and path, setArguments parses the XML attributes into style and
 * speed fields and creates the view, and handlePrepare copies those fields onto the view and
 * resolves the font. With a known font, ready() is reported at once if the font file is already on
 * disk, otherwise from the download's onFinished callback. handlePause saves the scroll offsets
 * and hides the view; handleStart restores them and restarts the loop.
 */
package com.meltevan.playcore.player.txt;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.example.download.DownloadDispatcher;
import com.io.util.HexUtils;
import com.m.player.BasePlayer;
import com.m.g.player.XmlNode;
import com.meltevan.preference.PreferenceStore;
import com.meltevan.preference.StoragePaths;

import org.xutils.common.Callback;

import java.io.File;

/**
 * Shows an inline caption or the text of a .txt file in a TextSurfaceView2, optionally in a
 * downloaded font. setArguments creates the view. While scrollView is null, prepare only reports
 * ready, and start, pause and stop do nothing.
 */
public class TextPlayer extends BasePlayer
{

	/**
	 * Created only in setArguments and nulled in handleRelease; each method that calls into it
	 * checks for null first.
	 */
	TextSurfaceView2 scrollView; // 文字垂直滚动显示
	// 文字参数
	private String caption = "字幕为空";
	private int fontSize = 34;
	private int fontColor = Color.BLACK;
	private int bgColor = Color.WHITE;
	private int speedLevel = 3;
	private long speed = 8; // 初速度
	private float distance = 1; // 步长
	private int displayMode = 1;
	private String fontName; // 字体名称
	private int bold = 1; // 加粗
	private int italic = 0; // 倾斜
	private int underline = 0; // 下划线

	String fileExtension; // 文件扩展名
	/**
	 * Scroll offsets saved by handlePause and given back by handleStart; both are 0 until the
	 * first pause.
	 */
	private float moveX;
	private float moveY;

	public TextPlayer()
	{
	}

	/**
	 * 是否文字文件
	 */
	private boolean isTextFile()
	{
		// Also caches the extension in fileExtension; the comparison is case-sensitive, and path
		// comes from handleInit, so that must run before setArguments.
		fileExtension = HexUtils.getFileExtension(path);
		if ("txt".equals(fileExtension))
		{
			return true;
		}
		else
			return false;
	}

	@Override
	public int getDisplayMode()
	{
		return displayMode;
	}

	@Override
	public View getView()
	{
		return this.scrollView;
	}

	@Override
	public View getView2()
	{
		return null;
	}

	@Override
	public int getVolume()
	{
		return 0;
	}

	@Override
	protected void handleInit(Context c, String path)
	{
		this.context = c;
		this.path = path;
	}

	@Override
	protected void handleOtherMsg(Message msg)
	{
	}

	@Override
	protected long handlePause()
	{

		Log.i("TextPlayer", "-----------handlePause(） ");
		if (scrollView != null)
		{
			// Offsets are read before hiding so a later start resumes at the same point; start
			// also puts back the background cleared here.
			moveX = scrollView.getMove_x();
			moveY = scrollView.getMove_y();
			scrollView.setVisibility(View.GONE);
			scrollView.setBgColor(Color.TRANSPARENT);
			scrollView.setLoop(false);
		}
		return 0;
	}

	@Override
	protected void handlePrepare()
	{
		// 参数解析失败时没有视图，也要通知准备完成，节目照常按时长切换
		if (scrollView == null)
		{
			ready();
			return;
		}

		scrollView.setContent(caption);
		scrollView.setUndeurlineText(underline);
		scrollView.setBoldText(bold);
		scrollView.setTextSkewX(italic);

		scrollView.setBgColor(bgColor);
		scrollView.setFontColor(fontColor);
		scrollView.setFontSize(fontSize);

		scrollView.setSpeed(speed);
		scrollView.setDistant(distance);

		// A null fontName or a name missing from the registry returns null, leaving the default
		// font.
		String font = FontRegistry.findFontFileName(fontName);
		if (font == null)
		{
			Log.i("TextPlayer", "不存在该字体，使用默认字体");
			ready();
			return;
		}
		// The preference value is joined to fonts/ with no separator, so it needs its own trailing
		// slash; for simhei.ttf the file is saved as the second external storage path plus
		// /meltevan/fonts/simhei.ttf.
		Log.i("TextPlayer", "字体名转文件名:" + font);
		// 字体下载地址
		final String fontDownloadUrl = PreferenceStore.getValue(context, "http_server") + "fonts/" + font;
		Log.i("TextPlayer", "字体下载地址:" + fontDownloadUrl);
		// 字体存储的地址
		final String fontSaveUrl = StoragePaths.getExternalStorage2() + "/meltevan/fonts/" + font;
		Log.i("TextPlayer", "字体保存地址:" + fontSaveUrl);

		final File fontFile = new File(fontSaveUrl);
		// 字体未下载，则进行下载
		if (!fontFile.exists())
		{
			DownloadDispatcher.getInstance().download(fontDownloadUrl, fontSaveUrl, "GET", new Callback.CommonCallback<File>()
			{

				// handleRelease may null scrollView before this arrives, hence the check; only
				// onFinished calls ready(), so error and cancel keep the default font without
				// reporting ready themselves.
				@Override
				public void onSuccess(File file)
				{
					// 将字体设置给TextView
					if (scrollView != null)
						scrollView.setfont(file);
					Log.i("TextPlayer", "字体下载成功");
				}

				@Override
				public void onCancelled(Callback.CancelledException exception)
				{
					Log.i("TextPlayer", "字体下载取消");
				}

				@Override
				public void onError(Throwable error, boolean isOnCallback)
				{
					Log.i("TextPlayer", "字体下载失败，使用默认字体");
				}

				@Override
				public void onFinished()
				{
					// 字体下载完成
					ready();
				}
			});
		}
		else
		{
			Log.i("TextPlayer", "字体已存在，无需下载");
			// 将字体设置给TextView
			if (scrollView != null)
				scrollView.setfont(fontFile);
			ready();
		}

	}

	@Override
	protected void handleRelease()
	{
		Log.i("TextPlayer", "-----------handleRelease(） ");
		if (scrollView != null)
		{
			scrollView.setLoop(false);
			scrollView.release();
			// Nulling the view turns later pause, start, stop and setFrame calls into no-ops.
			scrollView = null;
		}
	}

	@Override
	protected void handleStart()
	{
		Log.i("TextPlayer", "handleStart()-----------text: " + caption);
		if (scrollView != null)
		{
			// Offsets and background saved or cleared by handlePause are put back before the view
			// is shown and looping restarts.
			scrollView.setMove_x(moveX);
			scrollView.setMove_y(moveY);
			scrollView.setBgColor(bgColor);
			scrollView.setVisibility(View.VISIBLE);

			scrollView.setMove_x(moveX);
			scrollView.setMove_y(moveY);

			scrollView.setLoop(true);
			scrollView.start();
		}

	}

	@Override
	protected void handleStop()
	{
		Log.i("TextPlayer", "-----------handleStop(） ");
		if (scrollView != null)
		{
			scrollView.setLoop(false);
		}
	}

	@Override
	public void mute(boolean mute)
	{
	}

	@Override
	public void setArguments(XmlNode XmlNode)
	{
		try
		{
			// 背景色
			String bgColorStr = XmlNode.getAttributes().get("bgcolor");
			// A missing or empty bgcolor gives a transparent background rather than the white
			// default.
			if (bgColorStr != null && !bgColorStr.equals(""))
				bgColor = this.parseRgbaToArgb(bgColorStr);
			else
				bgColor = Color.TRANSPARENT;

			// A missing or non-numeric attribute throws, and the catch below logs it. Later
			// fields then keep their old values, and scrollView may stay null.
			bold = Integer.parseInt(XmlNode.getAttributes().get("bold")); // 加粗
			italic = Integer.parseInt(XmlNode.getAttributes().get("italic")); // 倾斜
			underline = Integer.parseInt(XmlNode.getAttributes().get("udl")); // 下划线
			fontSize = Integer.parseInt(XmlNode.getAttributes().get("fsize")); // 字体大小
			fontColor = parseRgbaToArgb(XmlNode.getAttributes().get("color"));// 字体颜色
			speedLevel = Integer.parseInt(XmlNode.getAttributes().get("speed")); // 移动速度
			displayMode = Integer.parseInt(XmlNode.getAttributes().get("movemode")); // 移动方向
			fontName = XmlNode.getAttributes().get("font"); // 字体名称

			// Stored first because the constructor below reads the mode back through
			// getDisplayMode.
			setDisplayMode(displayMode);

			scrollView = new TextSurfaceView2(context, getDisplayMode());
			
			Log.i("TextPlayer", "字体：" + fontName);

			// speed is always 8 and distance is 6 minus the level, so level 2 gives a step of 4; a
			// level outside 1 to 5 keeps the previous values.
			if (speedLevel == 5)
			{ // 慢
				speed = 8; // 初速度
				distance = 1; // 步长
			}
			else if (speedLevel == 4)
			{
				speed = 8;
				distance = 2;
			}
			else if (speedLevel == 3)
			{
				speed = 8;
				distance = 3;
			}
			else if (speedLevel == 2)
			{
				speed = 8;
				distance = 4;
			}
			else if (speedLevel == 1)
			{ // 快
				speed = 8;
				distance = 5;
			}

			// caption

			if (!isTextFile())
			{
				// Non-txt items take the caption attribute, with a fixed fallback text when it is
				// absent.
				caption = XmlNode.getAttributes().get("caption"); // 如果是 临时字幕
				if (caption == null)
					caption = "获得临时字幕为空";
			}
			else if (scrollView != null)
			{
				caption = TextSurfaceView2.readFile(path);
			}

			Log.i("TextPlayer", "字幕：" + caption);

		}
		catch (Exception e)
		{
			Log.e("TextPlayer", "节目参数解析失败", e);
		}
	}

	@Override
	public void setDisplayMode(int displayMode)
	{
		this.displayMode = displayMode;
	}

	@Override
	public void setFrame(int z)
	{
		// Only z == 1 changes the z-order, and no value resets it.
		if (z == 1 && scrollView != null)
			scrollView.setZOrderOnTop(true);
	}

	@Override
	public void setLP(int lp)
	{
	}

	@Override
	public void setVolume(int volume)
	{
	}

}
