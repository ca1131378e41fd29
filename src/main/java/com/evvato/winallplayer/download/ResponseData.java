/*
 * Carries the return code and the project list that parseResponse keeps from a reply; projectBeans
 * stays null until a list is set.
 */
package com.evvato.winallplayer.download;

import java.util.List;

public class ResponseData {
	
	private List<ProjectBean> projectBeans;
	private String retcode;
	
	
	public List<ProjectBean> getProjectBeans() {
		return projectBeans;
	}
	
	public ResponseData() {
		super();
	}

	public void setUsCont(int usCont) {
	}
	public void setProtocol(int protocol) {
	}
	public void setRetcode(String retcode) {
		this.retcode = retcode;
	}
	public void setProjectBeans(List<ProjectBean> projectBeans) {
		this.projectBeans = projectBeans;
	}
	public String getRetcode() {
		return retcode;
	}

}
