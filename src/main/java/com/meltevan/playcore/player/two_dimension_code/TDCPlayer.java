/*
 * Shows a QR code of the terminal ID from preferences followed by the current time, rebuilt every
 * five minutes. handleInit reads the ID and builds the container and QrCodeView, setArguments adds
 * the view to the container, and setLocation sets the encoded pixel size. handleStart posts
 * message 0x6D; handling it rebuilds the image and posts it again after refreshIntervalMs, while
 * pause, stop and release remove the pending message to end the chain.
 */
package com.meltevan.playcore.player.two_dimension_code;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.m.player.BasePlayer;
import com.m.g.player.XmlNode;
import com.meltevan.preference.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class TDCPlayer extends BasePlayer
{
	/**
	 * Latest encoded image; null before the first refresh and whenever encoding returns null.
	 */
	Bitmap qrBitmap;

	LinearLayout container;

	LinearLayout.LayoutParams layoutParams;

	// logTag
	private String logTag = "TDCPlayer";

	// 二维码控件
	QrCodeView qrView;

	// 终端id
	String deviceId;

	// 格式化时间
	String timeText;

	// 需要写入二维码的字符串
	String content; // deviceId + timeText;

	// 二维码更新的时期,5分钟
	long refreshIntervalMs = 5 * 60 * 1000;

	// 二维码的width
	private int qrWidth;

	// 二维码的高度
	private int qrHeight;

	public TDCPlayer()
	{
	}

	private Bitmap createQrCode(String str)
	{
		return encodeQrCode(str, qrWidth, qrHeight);
	}

	/**
	 * Returns null for null or empty text or after a WriterException, else an ARGB_8888 bitmap as
	 * large as ZXing's matrix; UTF-8 is declared so the Chinese date characters encode.
	 */
	private Bitmap encodeQrCode(String str, int width, int height)
	{

		Bitmap mBitmap = null;
		if (str != null && !str.isEmpty())
		{
			try
			{
				Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();

				hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
				MultiFormatWriter writer = new MultiFormatWriter();
				BitMatrix martix = writer.encode(str, BarcodeFormat.QR_CODE, width, height, hints);

				int w = martix.getWidth();
				int h = martix.getHeight();
				int[] data = new int[w * h];

				// Pixels are stored row by row at y * w + x, black for set modules and white
				// otherwise; with w = 200, x = 3, y = 2 lands at index 403.
				for (int y = 0; y < h; y++)
				{
					for (int x = 0; x < w; x++)
					{
						if (martix.get(x, y))
							data[y * w + x] = Color.BLACK;
						else
							data[y * w + x] = Color.WHITE;
					}
				}

				mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				mBitmap.setPixels(data, 0, w, 0, 0, w, h);
			}
			catch (WriterException e)
			{
				e.printStackTrace();
			}
		}
		return mBitmap;
	}

	/**
	 * 格式化当前时间
	 */
	private String formatCurrentTime()
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		return str;
	}

	/**
	 * 读取本地存储的终端ID
	 */
	private String readDeviceId(Context mCtx)
	{
		return PreferenceStore.getValue(mCtx, "niis_ID");
	}

	/**
	 * 更新二维码
	 */
	private void refreshQrCode()
	{
		// 当前格式化时间
		timeText = formatCurrentTime();
		// The ID and time are joined with no separator and a null ID becomes the text null, so
		// content is never empty here.
		Log.i("获取的时间：", "-----------------" + timeText);
		// 需要添加在二维码中的信息
		content = deviceId + timeText;
		// 更新二维码bitmap
		qrBitmap = createQrCode(content);
		// 刷新二维码
		if (qrView != null)
		{
			qrView.setImageView(qrBitmap);
			qrView.invalidate();
		}
	}

	@Override
	public int getVolume()
	{
		return 0;
	}

	@Override
	public View getView()
	{
		Log.e(logTag, "getView()-------------------");
		return this.container;
	}

	@Override
	public View getView2()
	{
		return null;
	}

	@Override
	protected void handleInit(Context c, String path)
	{
		Log.i(logTag, "handleInit()-------------------");
		// 获取终端ID
		deviceId = readDeviceId(c);
		this.container = new LinearLayout(c);
		// qrBitmap is still null on a first init, so the view stays blank until the first refresh
		// message.
		qrView = new QrCodeView(c, qrBitmap);
		qrView.setBackgroundColor(0);
	}

	@Override
	protected void handleOtherMsg(Message msg)
	{
		Log.i(logTag, "handleOtherMsg()-------------------");
		// 接收数据
		int nMsg = msg.what;
		switch (nMsg)
		{
			// 刷新二维码
			case 0x6D:
				// refreshIntervalMs is 5 * 60 * 1000 = 300000 ms, the delay before the repost
				// below.
				refreshQrCode();
				// 持续刷新二维码直到停止
				getHandler().sendEmptyMessageDelayed(0x6D, refreshIntervalMs);
		}

	}

	@Override
	protected long handlePause()
	{
		getHandler().removeMessages(0x6D);
		return 0;
	}

	@Override
	protected void handlePrepare()
	{
		Log.i(logTag, "handleInit()-------------------");
		ready();
	}

	@Override
	protected void handleRelease()
	{
		getHandler().removeMessages(0x6D);
	}

	@Override
	protected void handleStart()
	{
		Log.i(logTag, "handleStart()-------------------");
		// The first refresh is queued at once rather than after a full interval.
		getHandler().sendEmptyMessage(0x6D);
	}

	@Override
	protected void handleStop()
	{
		getHandler().removeMessages(0x6D);
	}

	@Override
	public void setArguments(XmlNode argument)
	{
		this.layoutParams = new LinearLayout.LayoutParams(-1, -1);
		layoutParams.gravity = Gravity.CENTER;
		// Uses container and qrView built in handleInit, so that must run first.
		container.addView(qrView, layoutParams);
		container.setBackgroundColor(0);
	}

	@Override
	public void setLP(int lp)
	{
	}

	@Override
	public void setLocation(String left, String top, int w, int h, int z, int id)
	{
		super.setLocation(left, top, w, h, z, id);
		// The region size becomes the QR bitmap size, read at each refresh; before this call both
		// are 0.
		this.qrWidth = w;
		this.qrHeight = h;
	}

	@Override
	public void setVolume(int volume)
	{
		// do nothing;
	}
}
