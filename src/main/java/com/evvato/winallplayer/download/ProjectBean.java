/*
 * Pairs a project id with its file path, as read from each reply entry, and compares instances by
 * both values.
 */
package com.evvato.winallplayer.download;

public class ProjectBean{
	private int id;
	private String filePath;
	
	public ProjectBean() {
	}
	
	public ProjectBean(int id, String filePath)
	{
		this.id = id;
		this.filePath = filePath;
	}
	
	
	public String getFilePath() {
		return filePath;
	}
	public int getId() {
		return id;
	}
	
	/**
	 * Equal only to an object of exactly this class with the same id and the same path, where two
	 * null paths count as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if(this == o)
		{
			return true;
		} 
		
		if(o == null)
		{
			return false;
		}
		if (ProjectBean.class != o.getClass()) {
			return false;
		}
		ProjectBean bean = (ProjectBean)o;
	   if(filePath == null)
	   {
		   if(bean.filePath != null)
		   {
			   return false;
		   }
	   } else if(!filePath.equals(bean.filePath))
	   {
		   return false;
	   }
	   
		return this.id == bean.id;
	}
	
	@Override
	public int hashCode() {
		// Mixes the same two fields that equals compares; a null path with id 7 gives 31 * 31 + 7
		// = 968.
		final int prime = 31;
		int res = 1;
		res= prime * res + ((filePath == null) ? 0 : filePath.hashCode());
		res = prime * res + id;
		return res;
	}
	
	@Override
	public String toString() {
		return "ProjectBean [id=" + id + ", filePath=" + filePath + "]";
	}
	
	
	

}
