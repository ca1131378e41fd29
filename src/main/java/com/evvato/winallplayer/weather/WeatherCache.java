/*
 * Keeps a list of WeatherData entries and hands out their JSON one at a time in rotation, skipping
 * entries that produce none. The list methods are synchronized on the instance, so adding, reading
 * and polling from different threads run one at a time. saveToCache is not synchronized; it writes
 * one city's JSON to a file on a new background thread.
 */
package com.evvato.winallplayer.weather;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 天气数据列表，按游标轮流取出Json，并可保存到缓存文件
 */
public class WeatherCache {
	/**
	 * 游标
	 */
	private int cursor=0;
	/**
	 * 天气列表
	 */
	private List<WeatherData> weatherList=new ArrayList<WeatherData>();
	/**
	 * 大小
	 */
	private int size=0;
	/**
	 * 查找下一个Json
	 * @return
	 * @throws JSONException 
	 */
	private String findNextJson() throws JSONException{
		// Each index is visited once, starting at cursor and wrapping with modulo, so with size 3
		// and cursor 2 the order is 2, 0, 1.
		for(int j=cursor;j<cursor+size ;j++){
			WeatherData data=weatherList.get(j%size);
			String json=data.toJson();
			if(json!=null && !json.isEmpty()){
				cursor=(cursor-1)%size;
				// The cursor moves to just past the entry returned, so the next poll starts with
				// the following city and every city comes up in turn.
				cursor=(j+1)%size;
				data.setUpdateFlag(false);
				return json;
			}
		}
		return null;
	}
	/**
	 * 获取数量
	 * @return
	 */
	public synchronized int getSize(){
		return size;
	}
	/**
	 *  获取某天气数据
	 * @return
	 */
	public synchronized WeatherData getWeatherData(int position){
		return weatherList.get(position);
	}
	/**
	 * 存
	 * @param data
	 * @param position
	 */
	public synchronized void setWeatherData(int position, WeatherData data){
		weatherList.set(position, data);
	}
	/**
	 * 加
	 * @param data
	 */
	public synchronized void addWeatherData(WeatherData data){
		weatherList.add(data);
		size++;
	}
	/**
	 * 取
	 * @return
	 */
	public synchronized String pollNextJson(){
		if(weatherList.size()>0){
			try {
				// A JSONException from any entry ends this poll with null; the remaining entries
				// are not tried.
				return findNextJson();
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}else{
			return null;
		}
	}
	/**
	 * 保存到文件
	 */
	public  void saveToCache(final WeatherData data){
		if(data==null){
			return;
		}
		new Thread(){
			@Override
			public void run() {
				// The file is named after the city, and FileWriter overwrites it, so saving the
				// same city again replaces its previous content.
				String path=Environment.getExternalStorageDirectory()+File.separator+"meltevan"+File.separator+"weather"+File.separator+"cache";
				File dir=new File(path);
				String json = null;
				try {
					json = data.toJson();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if(json==null){
					return;
				}
				if(!dir.exists()){
					dir.mkdirs();
				}
				File file=new File(path+File.separator+data.getCityName()+".xml");
				//文件不存在就新建
				if(!file.exists()){
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				//文件写流
				FileWriter fw=null;	
				try {
					//打印日志
					Log.i("WeatherPlayer", "---保存缓存文件，文件名:"+file.getName()+"---");
					fw=new FileWriter(file);
					fw.write(json);
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					if(fw!=null){
						try {
							fw.flush();
							fw.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			};
		}.start();//开启线程，保存数据
	}
}
