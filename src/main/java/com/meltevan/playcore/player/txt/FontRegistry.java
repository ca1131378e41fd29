/*
 * Maps font display names to font file names using a table deserialized from the fonts.obj asset
 * on the first lookup. setContext must be called before that first findFontFileName, because the
 * static context is what opens the asset.
 */
package com.meltevan.playcore.player.txt;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Map;

public class FontRegistry
{
	private static Context context;

	// 字体与字体文件名的对应表，用于字体的下载
	private static Map<String, String> fontFiles = null;

	static
	{
		// 内置对应表不会被保存，实际的对应表在首次查找时从 fonts.obj 读取
		new HashMap<String, String>()
		{
			{
				put("方正兰亭超细黑简体", "FZLTCXHJW.TTF");
				put("方正舒体", "FZSTK.TTF");
				put("方正姚体", "FZYTK.TTF");
				put("仿宋", "simfang.ttf");
				put("黑体", "simhei.ttf");
				put("华文彩云", "STCAIYUN.TTF");
				put("华文仿宋", "STFANGSO.TTF");
				put("华文行楷", "STXINGKA.TTF");
				put("华文琥珀", "STHUPO.TTF");
				put("华文楷体", "STKAITI.TTF");
				put("华文隶书", "STLITI.TTF");
				put("华文宋体", "STSONG.TTF");
				put("华文细黑", "STXIHEI.TTF");
				put("华文新魏", "STXINWEI.TTF");
				put("华文中宋", "STZHONGS.TTF");
				put("楷体", "simkai.ttf");
				put("隶书", "SIMLI.TTF");
				put("宋体", "simsun.ttc");
				put("微软雅黑", "msyh.ttc");
				put("新宋体 ", "simsun.ttc");
				put("叶根友毛笔行书2.0版", "ygyxsziti2.0.ttf");
				put("幼圆", "SIMYOU.TTF");
			}
		};
	}

	public static void setContext(Context _context)
	{
		context = _context;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> loadFontTable(Context context)
	{
		Map<String, String> table = new HashMap<String, String>();
		ObjectInputStream ois = null;
		InputStream is = null;
		try
		{
			is = context.getAssets().open("fonts.obj");
			ois = new ObjectInputStream(is);
			table = (Map<String, String>) ois.readObject();
			ois.close();
			Log.i("Fonts", "读取字体注册表成功");
		}
		catch (IOException e)
		{
			Log.i("Fonts", "读取字体注册表失败");
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
			Log.i("Fonts", "读取字体注册表失败");
		}
		finally
		{
			// The finally block closes both streams on every path, including after an exception.
			try
			{
				if (ois != null)
					ois.close();
				if (is != null)
					is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return table;
	}

	public static String findFontFileName(String name)
	{
		// Whatever the first load returns, even an empty map after a failure, is cached and never
		// reloaded; names missing from it give null, which TextPlayer treats as the default font.
		if (fontFiles == null)
			fontFiles = loadFontTable(context);
		return fontFiles.get(name);
	}
}
