/*
 * Builds a concrete BasePlayer from a name's extension: the extension keys one of two
 * PlayerRegistry maps, the mapped class is loaded and created through its no-argument constructor,
 * and the key is stored on it with setExt. Null comes back when no class is mapped or creation
 * fails, since the reflection exceptions are caught and only logged.
 */
package com.m.player;

import com.io.util.HexUtils;
import com.io.util.Logger;

import java.io.File;

public class PlayerFactory {

	private static String lookupPlayerClass(String ext) {
		return PlayerRegistry.playerMap.get(ext);
	}
	
	private static String lookupPlayerFormat(String format) {
		return PlayerRegistry.playerMapAlt.get(format);
	}

	private static BasePlayer createByClassName(String ext) {
		Logger.log("" + ext);
		String className = lookupPlayerClass(ext);
		if (className == null) {
			return null;
		}
		BasePlayer bp = null;
		try {
			bp = (BasePlayer) Class.forName(className).newInstance();
			bp.setExt(ext);
			Logger.log("" + className);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Logger.log("" + className);
			Logger.log("" + File.separator);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return bp;
	}
	
	/**
	 * Same steps as createByClassName, but looked up in playerMapAlt.
	 */
	private static BasePlayer createByFormat(String format) {
		Logger.log("" + format);
		String className = lookupPlayerFormat(format);
		if (className == null) {
			return null;
		}
		BasePlayer bp = null;
		try {
			bp = (BasePlayer) Class.forName(className).newInstance();
			bp.setExt(format);
			Logger.log("" + className);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Logger.log("" + className);
			Logger.log("" + File.separator);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return bp;
	}
	
	public static BasePlayer create(String data) {
		// Lowercased before lookup, so registry keys must be lowercase to match.
		String ext = HexUtils.getExtension(data).toLowerCase();
		return createByClassName(ext);
	}

	public static BasePlayer createFromFormat(String format) {
		String ext = HexUtils.getExtension(format).toLowerCase();
		return createByFormat(ext);
	}
}
