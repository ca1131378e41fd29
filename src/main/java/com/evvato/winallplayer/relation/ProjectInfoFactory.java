package com.evvato.winallplayer.relation;

import com.evvato.winallplayer.project.ProjectParser;
import com.evvato.winallplayer.project.ProjectSource;

public class ProjectInfoFactory {
	/**
	 * 通过项目路径获取Source对象
	 * 
	 * @param path 本地地址
	 */
	public static ProjectSource parseInfo(String path) {
		return parseInfo(path, null);
	}
	/**
	 * 
	 * @param path 本地地址
	 * @param mapper 资源映射 
	 */
	public static ProjectSource parseInfo(String path,String mapper) {
		// Each call builds a new parser. The one-argument form passes a null mapper.
		ProjectSource ps = new ProjectParser();
		ps.load(path,mapper);
		return ps;
	}
}
