/*
 * Shows a grid of link buttons spread over swipeable pages. setArguments builds a ButtonInfo from
 * the "p" node, which gives the grid size and spacing fractions, and one Viewport for each
 * "LinkItem". setWH turns the spacing fractions into pixels. handlePrepare splits the links into
 * chunks of rows × columns and loads each button image, and handleStart builds one
 * ButtonTableLayout per chunk and gives them to the pager through a ButtonAdapter. Each step reads
 * state the earlier one set, so the order is setArguments, setWH, handleInit, handlePrepare,
 * handleStart.
 */
package com.evvato.winallplayer.icsplayer.plugin.buttonplugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.io.util.cache.BitmapUtils;
import com.m.g.player.XmlNode;
import com.evvato.icssupportlib.viewlib.view.LocalViewPager;
import com.evvato.winallplayer.icsplayer.plugin.buttonplugin.adapter.ButtonAdapter;
import com.evvato.winallplayer.icsplayer.plugin.buttonplugin.model.ButtonInfo;
import com.evvato.winallplayer.icsplayer.plugin.buttonplugin.model.ButtonLinkImage;
import com.evvato.winallplayer.icsplayer.plugin.buttonplugin.widget.ButtonTableLayout;
import com.evvato.winallplayer.icsplayer.player.Plugin;
import com.evvato.winallplayer.project.Viewport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ButtonPlugin extends Plugin {

	/**
	 * Created in handleInit, returned by getView, and given its adapter in handleStart.
	 */
	private LocalViewPager pager;
	private ButtonInfo buttonInfo;
	/**
	 * One inner list per page, each holding at most rows × columns buttons in link order.
	 */
	private List<List<ButtonLinkImage>> pageRows;
	private List<ButtonTableLayout> buttonViews;
	
	public ButtonPlugin() {
		Log.i("ButtonPlugin", "-------------001版本--------------");
	}

	@Override
	public View getView() {
		return pager;
	}

	@Override
	public int getVolume() {
		return 0;
	}

	@Override
	protected void handleInit(Context context, String params) {
		pager = new LocalViewPager(context);
	}

	@Override
	protected void handleOtherMsg(Message msg) {
		
	}

	@Override
	protected long handlePause() {
		return 0;
	}

	@Override
	protected void handlePrepare() {
		Log.i("ButtonPlugin", "-------------开始准备--------------");
		pageRows = new ArrayList<List<ButtonLinkImage>>();
		List<Viewport> linkList = buttonInfo.getLinkList();
		int size = buttonInfo.getLinkList().size();
		// a page holds at most rows * columns buttons
		int buttonMax = buttonInfo.getRowNumber()*buttonInfo.getColumnNumber();
		// Everything fits on one page. With no links at all, this still builds one empty page.
		if(buttonMax>=size){
			buildPages(linkList);
		}else{
			// ceil(size / buttonMax) is computed in float. For example, a 2 × 3 grid with 14 links
			// gives 14 / 6 = 2.33, which rounds up to 3 pages.
			int pages=Double.valueOf(Math.ceil(size/Integer.valueOf(buttonMax).floatValue())).intValue();
			int toIndex;
			for(int j=0;j<pages;j++){
				// toIndex is the inclusive last index of page j, clamped on the last page. In the
				// example, j = 2 gives 17, which is not below 14, so toIndex = 13 and that page
				// holds 2 links.
				if((j+1)*buttonMax-1<size){
					toIndex=(j+1)*buttonMax-1;
				}else{
					toIndex=size-1;
				}
				// The +1 is there because subList's end index is exclusive. buildPages copies the
				// links into its own list right away.
				buildPages(linkList.subList(j*buttonMax, toIndex+1));
			}
		}
		ready();
	}

	@Override
	protected void handleRelease() {
		buttonInfo=null;
		// After release, buttonInfo is null, so a new start needs setArguments and handlePrepare
		// to run again.
		pageRows.clear();
	}

	@Override
	protected void handleStart() {
		Log.i("ButtonPlugin", "-------------开始播放--------------");
		// A new list is made on each start, so calling start again does not add duplicate pages.
		buttonViews = new ArrayList<ButtonTableLayout>();
		for(int j=0;j<pageRows.size();j++){
			ButtonTableLayout buttonView = new ButtonTableLayout(context);
			buttonView.setButtonInfo(buttonInfo);
			buttonView.setLink(pageRows.get(j));
			buttonViews.add(buttonView);
		}
		ButtonAdapter adapter = new ButtonAdapter(buttonViews);
		adapter.setOnPageListener(sizeListener);
		adapter.setOnProjectListener(projectListener);
		pager.setPageSize(buttonInfo.getWidth(), buttonInfo.getHeight());
		pager.setClickListenEnable(true);
		// Swiping is turned on only when there is more than one page.
		if(buttonViews.size()>1){
			pager.setPagingEnable(true);
		}else{
			pager.setPagingEnable(false);
		}
		pager.setAdapter(adapter);
	}

	@Override
	protected void handleStop() {
		
	}

	@Override
	public void mute(boolean mute) {
		
	}

	@Override
	public void setArguments(XmlNode data) {
		Log.i("ButtonPlugin", "-------------开始解析参数--------------");
		List<XmlNode> children = data.getChildren();
		List<Viewport> linkList = new ArrayList<Viewport>();
		for (XmlNode child : children) {
			if ("p".equals(child.getName())) {
				Map<String, String> attributes = child.getAttributes();
				// A later "p" replaces the ButtonInfo. Links are collected separately and attached
				// at the end, so it does not matter where "p" appears among the LinkItem nodes.
				buttonInfo = new ButtonInfo();
				// A non-numeric r, c, m or m2 throws out of setArguments.
				buttonInfo.setRowNumber(Integer.valueOf(attributes.get("r")));
				buttonInfo.setColumnNumber(Integer.valueOf(attributes.get("c")));
				buttonInfo.setColumnSpacing(Float.valueOf(attributes.get("m")));
				buttonInfo.setRowSpacing(Float.valueOf(attributes.get("m2")));
			}else if("LinkItem".equals(child.getName())){
				Map<String, String> attributes = child.getAttributes();
				// Viewport is used as a link record: name holds FilePath (the image), padding
				// holds LinkType, width holds DestPageId, offset holds SourcePageId and height
				// holds ProjectId.
				Viewport link = new Viewport();
				link.setName(attributes.get("FilePath"));
				link.setPadding(Integer.valueOf(attributes.get("LinkType")));
				link.setWidth(Integer.valueOf(attributes.get("DestPageId")));
				link.setOffset(Integer.valueOf(attributes.get("SourcePageId")));
				String projectId = attributes.get("ProjectId");
				// An empty ProjectId leaves the height unset.
				if(!projectId.isEmpty()){
					link.setHeight(Integer.valueOf(projectId));
				}
				linkList.add(link);
			}
		}
		buttonInfo.setLinkList(linkList);
		Log.i("ButtonPlugin", "-------------info信息:"+buttonInfo.toString()+"--------------");
	}

	@Override
	public void setVolume(int value) {
		
	}

	@Override
	public void setWH(int width, int height) {
		buttonInfo.setWidth(width);
		buttonInfo.setHeight(height);
		// m and m2 are fractions of the plugin's size; for example, m = 0.02 with a width of 1000
		// gives 20 pixels of column spacing.
		buttonInfo.setColumnSpacing(buttonInfo.getColumnSpacing()*width);
		buttonInfo.setRowSpacing(buttonInfo.getRowSpacing()*height);
	}
	private void buildPages(List<Viewport> linkList){
		List<ButtonLinkImage> links = new ArrayList<ButtonLinkImage>();
		for(Viewport vp:linkList){
			ButtonLinkImage buttonLinkImage = new ButtonLinkImage();
			String fileName = vp.getName();
			Bitmap bitmap=null;
			// A null or empty FilePath gives that button a null bitmap, and so does a load that
			// fails.
			if(fileName!=null&&!fileName.isEmpty()){
				bitmap = BitmapUtils.loadBitmap(fileName);
			}
			buttonLinkImage.setBitmap(bitmap);
			buttonLinkImage.setLink(vp);
			links.add(buttonLinkImage);
		}
		pageRows.add(links);
	}
}
