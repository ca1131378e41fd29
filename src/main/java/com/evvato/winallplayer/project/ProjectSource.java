/*
 * Contract for a loaded project description: call load first, then query its pages, resource
 * paths, linked projects and version.
 */
package com.evvato.winallplayer.project;

import java.util.List;

public interface ProjectSource {
	void load(String path, String packerUrl);

	List<Integer> getSortedPageIds();
	
	List<String> getResourcePaths();

	Page getPage(int pageId);

	String getVersion();
	List<Integer> getLinkedProjectIds();
	int getPageCount();
}
