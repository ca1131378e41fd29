/*
 * Plays a text subtitle as a BasePlayer. handleInit stores the context and keeps the record id as
 * a subtitle file path. setArguments parses the XML node's attributes into a SubtitleStyle and
 * builds the SubtitleView2 that draws it. Start, pause, stop and release go to that view, while
 * volume, frame and mute calls do nothing. Caption text comes from the "caption" attribute, or
 * else from the file, read in a charset picked from its byte order mark. handleInit must come
 * before setArguments, since the view needs the stored context and parseStyle reads subtitlePath.
 */
package com.meltevan.playcore.player.subtitle;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.m.player.BasePlayer;
import com.m.g.player.XmlNode;
import com.meltevan.playcore.player.subtitle.SubtitleStyle.FontStyle;
import com.meltevan.playcore.player.subtitle.SubtitleStyle.TextDirection;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

public class SubtitlePlayer extends BasePlayer {
	private SubtitleStyle style;
	private SubtitleView2 view;
	private String subtitlePath;
	private Context context;

	/**
	 * A missing or empty attribute falls back to a default. Numbers go through Integer.parseInt
	 * and colours through Color.parseColor, so a malformed value throws out of setArguments.
	 */
	private SubtitleStyle parseStyle(XmlNode args) {
		SubtitleStyle style = new SubtitleStyle();
		Map<String, String> attributes = args.getAttributes();
		String text = args.getAttributes().get("caption");
		// Only an absent caption falls back; an empty caption string is kept as the text.
		if (text == null) {
			if (!TextUtils.isEmpty(subtitlePath)) {
				text = readFile(subtitlePath);
			} else {
				text = "获得临时字幕为空";
			}
		}
		style.setText(text);
		String font = attributes.get("font");
		if (TextUtils.isEmpty(font)) {
			font = "微软雅黑";
		}
		style.setFont(font);

		String fsize = attributes.get("fsize");
		if (TextUtils.isEmpty(fsize)) {
			fsize = "50";
		}
		style.setFontSize(Integer.parseInt(fsize));

		String color = attributes.get("color");
		if (TextUtils.isEmpty(color)) {
			color = "#FFFFFF";
		}
		style.setColor(Color.parseColor(color));

		String bgcolor = attributes.get("bgcolor");
		if (TextUtils.isEmpty(bgcolor)) {
			style.setBackgroundColor(Color.TRANSPARENT);
		} else {
			style.setBackgroundColor(Color.parseColor(bgcolor));
		}

		String bold = attributes.get("bold");
		String italic = attributes.get("italic");
		if (TextUtils.isEmpty(bold)) {
			bold = "0";
		}
		if (TextUtils.isEmpty(italic)) {
			italic = "0";
		}
		FontStyle fontStyle = FontStyle.NORMAL;
		// Combines as bold + 2 × italic. For example, bold=1 and italic=1 give 3 (BOLD_ITALIC);
		// bold=2 and italic=1 give 4, which stays NORMAL.
		switch (Integer.parseInt(bold) + Integer.parseInt(italic) * 2) {
		case 1:
			fontStyle = FontStyle.BOLD;
			break;
		case 2:
			fontStyle = FontStyle.ITALIC;
			break;
		case 3:
			fontStyle = FontStyle.BOLD_ITALIC;
			break;
		default:
			break;
		}
		style.setFontStyle(fontStyle);

		String udl = attributes.get("udl");
		if (TextUtils.isEmpty(udl)) {
			udl = "0";
		}
		// Only the value 1 turns underline on.
		style.setUnderline(Integer.parseInt(udl) == 1 ? true : false);

		String speed = attributes.get("speed");
		if (TextUtils.isEmpty(speed)) {
			speed = "21";
		}
		// Maps the configured speed levels to pixel steps; other values are used as given
		int moveSpeed = Integer.parseInt(speed);
		// The default "21" becomes a step of 1 pixel per frame, while a value such as 5 stays 5.
		switch (moveSpeed) {
		case 1:
			moveSpeed = 3;
			break;
		case 11:
			moveSpeed = 2;
			break;
		case 21:
			moveSpeed = 1;
			break;
		default:
			break;
		}
		style.setMoveSpeed(moveSpeed);

		String moveMode = attributes.get("movemode");
		if (TextUtils.isEmpty(moveMode)) {
			moveMode = "0";
		}
		TextDirection tds = TextDirection.DIRECTION_STATIC;
		// Only movemode 1 scrolls right to left; any other value keeps the text static, so this
		// method never picks DIRECTION_LTR.
		if (Integer.parseInt(moveMode) == 1) {
			tds = TextDirection.DIRECTION_RTL;
		}
		style.setDirection(tds);
		return style;
	}

	/**
	 * Each line is trimmed and ends with CRLF, so "  a \nb" becomes "a\r\nb\r\n". If the file is
	 * missing or unreadable, the error is printed and whatever was read so far (possibly an empty
	 * string) is returned.
	 */
	public static String readFile(String file) {
		StringBuffer strb = new StringBuffer();
		try {
			InputStreamReader isr = new InputStreamReader(new FileInputStream(
					file), detectEncoding(file));
			BufferedReader br = new BufferedReader(isr);
			try {
				String mystr = null;
				while ((mystr = br.readLine()) != null) {
					strb.append(mystr.trim() + "\r\n");
				}
			} finally {
				br.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strb.toString();
	}

	// Picks the charset from the byte order mark, falling back to GBK
	public static String detectEncoding(String file) {
		// GBK is also kept when the file can't be opened or read.
		String charsetName = "GBK";
		try {
			InputStream is = new FileInputStream(file);
			byte[] bom = new byte[3];
			try {
				// A short read leaves the unfilled slots at zero, and zero matches no mark, so a
				// file shorter than its mark falls back to GBK.
				is.read(bom);
			} finally {
				is.close();
			}
			// The mark FF FE maps to "UTF-16" and FE FF maps to "Unicode"; the UTF-8 mark needs
			// all three bytes.
			if (bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE) {
				charsetName = "UTF-16";
			} else if (bom[0] == (byte) 0xFE && bom[1] == (byte) 0xFF) {
				charsetName = "Unicode";
			} else if (bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB
					&& bom[2] == (byte) 0xBF) {
				charsetName = "UTF-8";
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return charsetName;
	}
	
	@Override
	public int getFrame() {
		return 0;
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public View getView2() {
		return null;
	}

	@Override
	public int getVolume() {
		return 0;
	}

	@Override
	public void mute(boolean arg0) {

	}

	@Override
	public void setArguments(XmlNode args) {
		// Each call replaces the style and builds a fresh view; that view reads the style only
		// once its surface is created.
		style = parseStyle(args);
		view = new SubtitleView2(context, style);
	}

	@Override
	public void setFrame(int arg0) {

	}

	@Override
	public void setLP(int arg0) {

	}

	@Override
	public void setLocation(String id, String name, int l, int t, int r, int b) {
		super.setLocation(id, name, l, t, r, b);
	}

	@Override
	public void setVolume(int arg0) {

	}

	@Override
	public void setWH(int width, int height) {
		// Before setArguments has created the view, the size is not applied.
		if(view != null) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
			view.setLayoutParams(params);
		}
	}

	@Override
	protected void handleInit(Context context, String recordID) {
		this.context = context;
		// This path is read only when the node has no caption attribute.
		subtitlePath = recordID;
	}

	@Override
	protected void handleOtherMsg(Message arg0) {

	}

	@Override
	protected long handlePause() {
		// handlePause, handleStart and handleStop use the view directly, so setArguments must have
		// run before them.
		view.pause();
		return 0L;
	}

	@Override
	protected void handlePrepare() {
		// Reports ready at once, since nothing is loaded at this stage.
		ready();
	}

	@Override
	protected void handleRelease() {
		if(view != null){
			view.stop();
		}
	}

	@Override
	protected void handleStart() {
		view.start();
	}

	@Override
	protected void handleStop() {
		// rewind only pauses drawing and resets the position, while handleRelease removes every
		// pending callback.
		view.rewind();
	}

}
