/*
 * Maps media source names and file extensions to player class names, and classifies MediaItems
 * into PlayerType values. Static fields initialize top to bottom at class load: the default tables
 * come first, then playerMap is built by overlaying a per-board table, chosen from Build.DEVICE
 * and for two boards Build.MODEL, onto defaultPlayers. playerMapAlt is the alternative table with
 * no overlay. resolvePlayerType turns a source string into a type. For several sources it first
 * checks with Class.forName that the class registered in playerMap can be loaded, and it appends
 * to the item's path a suffix that matches a key of these tables.
 */
package com.m.player;

import android.os.Build;
import android.util.Log;

import com.io.util.HexUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 播放器参数注册
 *
 */
public class PlayerRegistry {
	
	/**
	 * 播放器资源类型
	 * 请在switch-case增加case
	 */
	public enum PlayerType {
		/**
		 * Each recognised source maps to one constant; UNKOWN is the fallback for a null item, an
		 * unknown source, an unsupported extension or a player class that cannot be loaded.
		 */
		TEXT, FONT, IE, PIC, VIDEO, WEATHER, UNKOWN, RTSP, CLOCK, GALLERY, ICS, PDF
		,NEWSPAPER
		,AUDIO
		,SCREENSHOT
		,SCREENPLAYER
		,DTMB2
		,CHANGERATE
		,DTMB
		,HLS
		,TDC
		,COST
	}
	
/**
 * Key is an extension or category name and value a fully qualified player class name. HashMap keys
 * are case-sensitive, hence the separate "gif" and "GIF" entries. loadBoardPlayers mutates this
 * map and returns it, so playerMap and this field are the same object.
 */
private static Map<String, String> defaultPlayers = new HashMap<String, String>() {
		
		{
			// 本地图片
			put("jpg", "com.meltevan.playcore.player.LocalPicturePlayer");
			put("png", "com.meltevan.playcore.player.LocalPicturePlayer");
			put("mp4", "com.meltevan.playcore.player.VideoPlayer");
			put("3gp", "com.meltevan.playcore.player.VideoPlayer");
			put("avi", "com.meltevan.playcore.player.VideoPlayer");
			put("rmvb", "com.meltevan.playcore.player.VideoPlayer");
			put("wmv", "com.meltevan.playcore.player.VideoPlayer");
			put("mpg", "com.evvato.rtspplayer.NewVideoPlayer");
			put("flv", "com.evvato.rtspplayer.NewVideoPlayer");
			put("mkv", "com.evvato.rtspplayer.NewVideoPlayer");
			put("mov", "com.evvato.rtspplayer.NewVideoPlayer");
			put("ts", "com.evvato.rtspplayer.NewVideoPlayer");



			put("gif","com.meltevan.playcore.player.gif.GifPlayer");
			put("GIF","com.meltevan.playcore.player.gif.GifPlayer");

			// Stream and category keys; several equal the suffixes resolvePlayerType appends to
			// paths, such as rtsp, hls, weather and clock.
			put("rtsp", "com.evvato.rtspplayer.RtspPlayer");
			put("rtsp2", "com.meltevan.ijkplayer.media.widget.media.player.VideoPlayer");
			put("m3u8", "com.meltevan.ijkplayer.media.widget.media.HLSPlayer");
			put("gasket", "com.meltevan.ijkplayer.media.widget.media.GasketPlayer");
			put("demand", "com.demand.utils.TimingRequestPlayer");
			put("newdemand", "com.demand.newdemand.DemandPlayer");
			put("hls", "com.evvato.rtspplayer.ListVideoPlayer");
			
			put("weather", "com.meltevan.winallplayer.weatherplayer.WeatherPlayer");
			
			put("webpage", "com.meltevan.playcore.player.GCWebPlayer");
			
			put("icsplayer", "com.evvato.winallplayer.icsplayer.player.ICSPlayer");
			put("ics", "com.meltevan.playcore.player.icsWeb2Player");
			put("buttonplugin", "com.evvato.winallplayer.icsplayer.plugin.buttonplugin.ButtonPlugin");
			put("photoalbumplugin", "com.evvato.winallplayer.icsplayer.plugin.photoalbumplugin.PhotoAlbumPlugin");
			put("videoplugin", "com.evvato.winallplayer.icsplayer.plugin.videoplugin.VideoPlugin");
			put("webpageplugin", "com.evvato.winallplayer.icsplayer.plugin.webpageplugin.WebpagePlugin");
			put("pdfplugin", "com.evvato.winallplayer.icsplayer.plugin.pdfplugin.PDFPlugin");
			put("rssplugin", "com.evvato.winallplayer.icsplayer.plugin.rssplugin.RSSPlugin");
			put("appplugin", "com.evvato.winallplayer.icsplayer.plugin.appplugin.AppPlugin");
			put("photoflowplugin", "com.evvato.winallplayer.icsplayer.plugin.photoflowplugin.PhotoFlowPlugin");
			put("interceptionplugin", "com.evvato.winallplayer.icsplayer.plugin.interceptionplugin.InterceptionPlugin");
			put("testplugin", "com.evvato.winallplayer.icsplayer.plugin.testplugin.TestPlugin");
			
			//自定义字体
			put("txt", "com.meltevan.playcore.player.txt.TextPlayer");
			put("font", "com.meltevan.playcore.player.txt.TextPlayer");
			//钟表
			put("clock", "com.meltevan.playcore.player.ClockPlayer");
			// PDF
			put("pdf", "com.artifex.mupdfdemo.PDFPlayer");
			put("dpp", "com.evvato.plugmanager.player.DisplayPlayer");

			put("mp3", "com.meltevan.playcore.player.AudioPlayer");
			put("screenplayer", "com.meltevan.winallplayer.screenplayer.InnerScreenPlayer");
			// 网页截屏
			put("screenshot", "com.meltevan.playcore.player.screenshotplayer.ScreenshotPlayer");
			// 汇率
			put("exrate", "com.meltevan.playcore.player.exchangerate.ExchangeRatePlayer");

			put("tdc", "com.meltevan.playcore.player.two_dimension_code.TDCPlayer");

			put("cost", "com.meltevan.playcore.player.feixian.FeixianTextPlayer");
			
		}
	};
	
	/**
	 * Same keys as defaultPlayers, except that mp4, 3gp, avi, rmvb and wmv point to a different
	 * video player class and there is no "cost" entry; no board overlay is ever applied to it.
	 */
	private static Map<String, String> defaultPlayersAlt = new HashMap<String, String>() {
		
		{
			// 本地图片
			put("jpg", "com.meltevan.playcore.player.LocalPicturePlayer");
			put("png", "com.meltevan.playcore.player.LocalPicturePlayer");
			put("mp4", "com.meltevan.playcore.player.DVideoPlayer");
			put("3gp", "com.meltevan.playcore.player.DVideoPlayer");
			put("avi", "com.meltevan.playcore.player.DVideoPlayer");
			put("rmvb", "com.meltevan.playcore.player.DVideoPlayer");
			put("wmv", "com.meltevan.playcore.player.DVideoPlayer");
			put("mpg", "com.evvato.rtspplayer.NewVideoPlayer");
			put("flv", "com.evvato.rtspplayer.NewVideoPlayer");
			put("mkv", "com.evvato.rtspplayer.NewVideoPlayer");
			put("mov", "com.evvato.rtspplayer.NewVideoPlayer");
			put("ts", "com.evvato.rtspplayer.NewVideoPlayer");





			put("gif","com.meltevan.playcore.player.gif.GifPlayer");
			put("GIF","com.meltevan.playcore.player.gif.GifPlayer");

			put("rtsp", "com.evvato.rtspplayer.RtspPlayer");
			put("rtsp2", "com.meltevan.ijkplayer.media.widget.media.player.VideoPlayer");
			put("m3u8", "com.meltevan.ijkplayer.media.widget.media.HLSPlayer");
			put("gasket", "com.meltevan.ijkplayer.media.widget.media.GasketPlayer");
			put("demand", "com.demand.utils.TimingRequestPlayer");
			put("newdemand", "com.demand.newdemand.DemandPlayer");
			put("hls", "com.evvato.rtspplayer.ListVideoPlayer");

			put("weather", "com.meltevan.winallplayer.weatherplayer.WeatherPlayer");

			put("webpage", "com.meltevan.playcore.player.GCWebPlayer");

			put("icsplayer", "com.evvato.winallplayer.icsplayer.player.ICSPlayer");
			put("ics", "com.meltevan.playcore.player.icsWeb2Player");
			put("buttonplugin", "com.evvato.winallplayer.icsplayer.plugin.buttonplugin.ButtonPlugin");
			put("photoalbumplugin", "com.evvato.winallplayer.icsplayer.plugin.photoalbumplugin.PhotoAlbumPlugin");
			put("videoplugin", "com.evvato.winallplayer.icsplayer.plugin.videoplugin.VideoPlugin");
			put("webpageplugin", "com.evvato.winallplayer.icsplayer.plugin.webpageplugin.WebpagePlugin");
			put("pdfplugin", "com.evvato.winallplayer.icsplayer.plugin.pdfplugin.PDFPlugin");
			put("rssplugin", "com.evvato.winallplayer.icsplayer.plugin.rssplugin.RSSPlugin");
			put("appplugin", "com.evvato.winallplayer.icsplayer.plugin.appplugin.AppPlugin");
			put("photoflowplugin", "com.evvato.winallplayer.icsplayer.plugin.photoflowplugin.PhotoFlowPlugin");
			put("interceptionplugin", "com.evvato.winallplayer.icsplayer.plugin.interceptionplugin.InterceptionPlugin");
			put("testplugin", "com.evvato.winallplayer.icsplayer.plugin.testplugin.TestPlugin");

			//自定义字体
			put("txt", "com.meltevan.playcore.player.txt.TextPlayer");
			put("font", "com.meltevan.playcore.player.txt.TextPlayer");
			//钟表
			put("clock", "com.meltevan.playcore.player.ClockPlayer");
			// PDF
			put("pdf", "com.artifex.mupdfdemo.PDFPlayer");
			put("dpp", "com.evvato.plugmanager.player.DisplayPlayer");

			put("mp3", "com.meltevan.playcore.player.AudioPlayer");
			put("screenplayer", "com.meltevan.winallplayer.screenplayer.InnerScreenPlayer");
			// 网页截屏
			put("screenshot", "com.meltevan.playcore.player.screenshotplayer.ScreenshotPlayer");
			// 汇率
			put("exrate", "com.meltevan.playcore.player.exchangerate.ExchangeRatePlayer");

			put("tdc", "com.meltevan.playcore.player.two_dimension_code.TDCPlayer");

		}
	};

	/**
	 * Applied instead of boardThreePlayers on boards resolving to index 3 or 4 whose Build.MODEL
	 * is "nv60"; it also adds a "dtmb2" key the defaults lack.
	 */
	public static Map<String, String> rotatablePlayers = new HashMap<String, String>() {

		{
			// 网页
			put("webpage", "com.meltevan.playcore.player.GCWebPlayer");
			put("dtmb2", "com.meltevan.playcore.player.dtmb2.AVPlayer");
			put("mp4", "com.meltevan.playcore.player.RotatableVideoPlayer");
			put("3gp", "com.meltevan.playcore.player.RotatableVideoPlayer");
			put("rmvb", "com.meltevan.playcore.player.RotatableVideoPlayer");
			put("wmv", "com.meltevan.playcore.player.RotatableVideoPlayer");
			put("ts", "com.meltevan.playcore.player.RotatableVideoPlayer");
			
		}
	};

	/**
	 * Per-board overlays: putAll replaces the default class for each key present and adds keys the
	 * defaults lack, such as dtmb and dtmb2. Example: with index 0, "ts" switches to the class
	 * listed here, while "mp4" keeps its default entry.
	 */
	private static Map<String, String> boardZeroPlayers = new HashMap<String, String>() {

		{
			put("webpage", "com.meltevan.playcore.player.GCWebPlayer");
			put("ts", "com.meltevan.playcore.player.VideoPlayer");
			put("dtmb2", "com.meltevan.playcore.player.dtmb2.AVPlayer");
		}
	};

	private static Map<String, String> boardOnePlayers = new HashMap<String, String>() {

		{
			put("mpg", "com.meltevan.playcore.player.VideoPlayer");
			put("flv", "com.meltevan.playcore.player.VideoPlayer");
			put("dtmb2", "com.meltevan.playcore.player.guiruiplayer.AVPlayer");
		}
	};

	private static Map<String, String> boardTwoPlayers = new HashMap<String, String>() {

		{
			put("webpage", "com.meltevan.playcore.player.GCWebPlayer");
			put("dtmb", "com.meltevan.playcore.player.haisiplayer.WbPlayer");
			put("mp4", "com.evvato.rtspplayer.NewVideoPlayer");
			put("3gp", "com.evvato.rtspplayer.NewVideoPlayer");
			put("avi", "com.evvato.rtspplayer.NewVideoPlayer");
			put("wmv", "com.evvato.rtspplayer.NewVideoPlayer");

		}
	};

	private static Map<String, String> boardThreePlayers = new HashMap<String, String>() {

		{
			put("webpage", "com.meltevan.playcore.player.GCWebPlayer");
			put("ts", "com.meltevan.playcore.player.VideoPlayer");
			put("dtmb", "com.meltevan.playcore.player.dtmb2.AVPlayer");
			put("wmv", "com.evvato.rtspplayer.NewVideoPlayer");
			put("rmvb", "com.evvato.rtspplayer.NewVideoPlayer");
			put("avi", "com.evvato.rtspplayer.NewVideoPlayer");
			put("mp4", "com.meltevan.playcore.player.VideoPlayer");
		}
	};

	/**
	 * Used for index 6. It differs from boardFivePlayers only in the dtmb class.
	 */
	private static Map<String, String> boardSixPlayers = new HashMap<String, String>() {

		{
			put("dtmb", "com.meltevan.playcore.player.ruianplayer.AVPlayer");
			put("ts", "com.meltevan.playcore.player.VideoPlayer");
			put("mpg", "com.evvato.rtspplayer.NewVideoPlayer");
			put("flv", "com.meltevan.playcore.player.VideoPlayer");
			put("mkv", "com.meltevan.playcore.player.VideoPlayer");
			put("mov", "com.meltevan.playcore.player.VideoPlayer");
			put("rmvb", "com.evvato.rtspplayer.NewVideoPlayer");

		}

	};

	private static Map<String, String> boardFivePlayers = new HashMap<String, String>() {

		{
			put("dtmb", "com.meltevan.playcore.player.ruianplayer.A89AVPlayer");
			put("ts", "com.meltevan.playcore.player.VideoPlayer");
			put("mpg", "com.evvato.rtspplayer.NewVideoPlayer");
			put("flv", "com.meltevan.playcore.player.VideoPlayer");
			put("mkv", "com.meltevan.playcore.player.VideoPlayer");
			put("mov", "com.meltevan.playcore.player.VideoPlayer");
			put("rmvb", "com.evvato.rtspplayer.NewVideoPlayer");

		}

	};

    /**
     * Overlay for index 7; only the dtmb player changes, as with index 8 below.
     */
    private static Map<String, String> boardSevenPlayers = new HashMap<String, String>() {

        {
            put("dtmb", "com.meltevan.playcore.player.mstar358.AVPlayer");

        }

    };

	private static Map<String, String> boardEightPlayers = new HashMap<String, String>() {

		{
			put("dtmb", "com.meltevan.playcore.player.qja40.AVPlayer");

		}

	};
	
	/**
	 * 播放器数据结构
	 * 分类 -> 播放器类名
	 */
	public static Map<String, String> playerMap = loadBoardPlayers();
	/**
	 * Must stay declared after every table above. Static initializers run in textual order, so if
	 * moved higher the loaders would find those tables still null.
	 */
	public static Map<String, String> playerMapAlt = loadAltBoardPlayers();
	
	/**
	 * Runs once during class initialization. It first turns the trimmed Build.DEVICE into a board
	 * index, then overlays that board's table. An unlisted device keeps index -1 and leaves the
	 * defaults unchanged.
	 */
	private static Map<String, String> loadBoardPlayers() {
		String device = Build.DEVICE.trim();
		Log.i("PlayerTypeSupporter", "主板类型: " + device);
		int index = -1;
		// Exact, case-sensitive string switch; each listed device gets its own index, and indexes
		// 3 and 4 later share one branch.
		switch (device) {
			case "sugar-ref001":
				index = 1;
				break;
			case "56iqDS":
				index = 0;
				break;
			case "LgHi3751V310_1024M":
				index = 2;
				break;
			case "rk3288":
				index = 3;
				break;
			case "rk3399":
				index = 4;
				break;
			case "newway92_tb_kk":
				index = 5;
				break;
			case "btf8735_tb_l1":
				index = 6;
				break;
			case "bennet":
				index = 7;
				break;
			case "magton-perf":
				index = 8;
				break;
			default:

				break;
		}

		switch (index) {
			case 0:
				defaultPlayers.putAll(boardZeroPlayers);
				break;
			case 1:
				defaultPlayers.putAll(boardOnePlayers);
				break;
			case 2:
				defaultPlayers.putAll(boardTwoPlayers);
				break;
			case 3:
			// Indexes 3 and 4 share this branch. When Build.MODEL is exactly "nv60", the rotatable
			// table is applied and the inner break leaves the switch, so the two tables are never
			// both applied.
			case 4:
				if (Build.MODEL.equals("nv60")) {
					Log.d("PlayerTypeSupporter", "getPlayerType: 该板子是SX3288-370-V2.0");
					defaultPlayers.putAll(rotatablePlayers);
					break;
				}
				defaultPlayers.putAll(boardThreePlayers);
				break;
			case 5:
				defaultPlayers.putAll(boardFivePlayers);
				break;
			case 6:
				defaultPlayers.putAll(boardSixPlayers);
				break;
			case 7:
				defaultPlayers.putAll(boardSevenPlayers);
				break;
			case 8:
				defaultPlayers.putAll(boardEightPlayers);
				break;
			default:

				break;
		}
		// Returns defaultPlayers itself with the overlay merged in, not a copy.
		return defaultPlayers;
	}

	/**
	 * Reports whether a class named by a playerMap value can be loaded. A null name, meaning the
	 * key is not registered, gives false. Class.forName also initializes the class, so its static
	 * initializers run here; only ClassNotFoundException is caught, and other loading errors
	 * propagate.
	 */
	private static boolean isClassAvailable(String clazz) {
		// 未注册的类型没有对应的播放器类
		if (clazz == null)
			return false;
		try {
			Class.forName(clazz);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Logs the device as loadBoardPlayers does, but applies no overlay, so playerMapAlt is
	 * defaultPlayersAlt itself.
	 */
	private static Map<String, String> loadAltBoardPlayers() {
		String device = Build.DEVICE.trim();
		Log.i("PlayerTypeSupporter", "主板类型: " + device);
		
		return defaultPlayersAlt;
	}
	
	
	
	/**
	 * 
	 * 获取播放器类型
	 */
	public static PlayerType resolvePlayerType(MediaItem item, String source) {
		// A null item short-circuits to UNKOWN before the path is read.
		if (item == null)
			return PlayerType.UNKOWN;
		// The path is read once here, and the suffix branches write path plus suffix back. Two
		// calls on one item double the suffix: "news" becomes "news.rtsp", then "news.rtsp.rtsp".
		String path = item.getPath();
		// 根据来源(资源文件类型)判断播放器类型
		if ("pic".equals(source)) {
			// Exact extension match: JPG, jpg, PNG, png, gif and GIF pass, while mixed case such
			// as Jpg, or any other extension, gives UNKOWN. The path is left unchanged.
			String suffix = HexUtils.getFileExtension(path);
			if (suffix.equals("JPG") || suffix.equals("jpg")
					|| suffix.equals("PNG") || suffix.equals("png")
					|| suffix.equals("gif")
					|| suffix.equals("GIF")) {
				return PlayerType.PIC;
			}
			return PlayerType.UNKOWN;
		} else if ("video".equals(source)) {
			// Each check lowercases the extension, so 3GP and MP4 both pass.
			if (HexUtils.getFileExtension(path).toLowerCase().equals("3gp")
					|| HexUtils.getFileExtension(path).toLowerCase().equals("mp4")
					|| HexUtils.getFileExtension(path).toLowerCase().equals("wmv")
					|| HexUtils.getFileExtension(path).toLowerCase().equals("avi")
					|| HexUtils.getFileExtension(path).toLowerCase().equals("mpg")
					|| HexUtils.getFileExtension(path).toLowerCase().equals("rmvb")
					|| HexUtils.getFileExtension(path).toLowerCase().equals("mkv")
					|| HexUtils.getFileExtension(path).toLowerCase().equals("flv")
					|| HexUtils.getFileExtension(path).toLowerCase().equals("ts")
                    || HexUtils.getFileExtension(path).toLowerCase().equals("mov")) {
				return PlayerType.VIDEO;
			}
			// Video sources keep their path and need no class check.
			return PlayerType.UNKOWN;
		} else if ("text".equals(source)) {
			return PlayerType.TEXT;
		} else if ("font".equals(source)) {
			// Source matching is case-sensitive per branch: font only in lowercase, DTMB and DTMB2
			// only in uppercase, while hls, tdc, cost and pdf accept both listed spellings.
			item.setPath(path + ".font");
			return PlayerType.FONT;
		} else if ("ie".equals(source)) {
			item.setPath(path + ".webpage");
			return PlayerType.IE;
		} else if ("weather".equals(source)) {
			// Branches with a class check look up playerMap, never playerMapAlt. When the class
			// cannot be loaded they return UNKOWN and leave the path unchanged.
			if (!isClassAvailable(playerMap.get("weather")))
				return PlayerType.UNKOWN;
			item.setPath(path + ".weather");
			return PlayerType.WEATHER;
		} else if ("DTMB".equals(source)){
			item.setPath(path + ".dtmb");
			return PlayerType.DTMB;
		} else if ("DTMB2".equals(source)){
			item.setPath(path + ".dtmb2");
			return PlayerType.DTMB2;
		} else if ("rtsp".equals(source)){
			if (!isClassAvailable(playerMap.get("rtsp")))
				return PlayerType.UNKOWN;
			item.setPath(path + ".rtsp");
			return PlayerType.RTSP;
		} else if ("clock".equals(source)) {
			if (!isClassAvailable(playerMap.get("clock")))
				return PlayerType.UNKOWN;
			item.setPath(path + ".clock");
			return PlayerType.CLOCK;
		} else if ("gallery".equals(source)) {
			// No table in this class registers "gallery", so unless that key is put into playerMap
			// elsewhere, the lookup is null and this returns UNKOWN.
			if (!isClassAvailable(playerMap.get("gallery")))
				return PlayerType.UNKOWN;
			item.setPath(path + ".gallery");
			return PlayerType.GALLERY;
		} else if ("ICS".equals(source)) {
			// Uppercase ICS appends ".ics" to the path; lowercase ics passes the same check but
			// keeps the path as it is.
			if (!isClassAvailable(playerMap.get("ics")))
				return PlayerType.UNKOWN;
			item.setPath(path + ".ics");

			return PlayerType.ICS;
		} else if ("ics".equals(source)) {
			if (!isClassAvailable(playerMap.get("ics")))
				return PlayerType.UNKOWN;
			return PlayerType.ICS;
		} else if ("pdf".equals(source) || "PDF".equals(source)) {
			// Both spellings share one check and leave the path unchanged.
			if (!isClassAvailable(playerMap.get("pdf")))
				return PlayerType.UNKOWN;
			return PlayerType.PDF;
		} else if ("trs".equals(source)) {
			// As with "gallery", no table here registers "trs", so without such a key this branch
			// returns UNKOWN.
			if (!isClassAvailable(playerMap.get("trs")))
				return PlayerType.UNKOWN;
			return PlayerType.NEWSPAPER;
		} else if ("audio".equals(source)) {
			// Audio is returned with no class check and no path change.
			return PlayerType.AUDIO;
		} else if ("ScreenPlayer".equals(source)) {
			if (!isClassAvailable(playerMap.get("screenplayer")))
				return PlayerType.UNKOWN;
			item.setPath(path + ".screenplayer");
			return PlayerType.SCREENPLAYER;
		} else if ("WebScreenshot".equals(source)) {
			if (!isClassAvailable(playerMap.get("screenshot")))
				return PlayerType.UNKOWN;
			item.setPath(path + ".screenshot");
			return PlayerType.SCREENSHOT;
		} else if ("ExRate".equals(source)) {
			// ExRate and the HLS, TDC and cost branches below append their suffix without any
			// class check.
			item.setPath(path + ".exrate");
			return PlayerType.CHANGERATE;
		} else if ("HLS".equals(source) || "hls".equals(source)){
			// Both spellings reach HLS here, but only MediaItem.setSource with lowercase "hls"
			// creates the item's playlist.
			item.setPath(path + ".hls");
			return PlayerType.HLS;
		} else if ("TDC".equals(source) || "tdc".equals(source)) {
			item.setPath(path + ".tdc");
			return PlayerType.TDC;
		} else if ("cost".equals(source) || "COST".equals(source)) {
			// The "cost" key exists in playerMap but not in playerMapAlt.
			item.setPath(path + ".cost");
			return PlayerType.COST;
		}

		// Any other source, including null, falls through to UNKOWN with the path unchanged, since
		// every comparison calls equals on the literal.
		return PlayerType.UNKOWN;

	}
	
}
