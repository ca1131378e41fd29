/*
 * Shows PDF files. setArguments reads the FilePath of each LinkItem child node, builds a PdfViewer
 * over those paths and inflates its views. getView then hands back the viewer's view, which loads
 * the current document, so setArguments must run before getView. The playback hooks only log,
 * prepare reports ready at once, and volume is fixed at 0.
 */
package com.evvato.winallplayer.icsplayer.plugin.pdfplugin;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.m.g.player.XmlNode;
import com.evvato.winallplayer.icsplayer.plugin.pdfplugin.link.LinkItem;
import com.evvato.winallplayer.icsplayer.plugin.pdfplugin.viewer.PdfViewer;
import com.evvato.winallplayer.icsplayer.player.Plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @description: pdf的播放插件
 */

public class PDFPlugin extends Plugin {
    //用来展示PDF文件
    private PdfViewer viewer;
    /**
     * Link entries from the last setArguments call, in node order; their file paths become the
     * viewer's document list.
     */
    private List<LinkItem> links;
    @Override
    public View getView() {
        Log.e("PDFPlugin", "getView");
        // Delegates to the viewer, which returns a placeholder image when it got no paths and
        // otherwise loads the document at its current index.
        return viewer.getView2();
    }

    @Override
    public int getVolume() {
        Log.e("PDFPlugin", "getVolume");
        return 0;
    }

    @Override
    protected void handleInit(Context context, String config) {
        Log.e("PDFPlugin", "handleInit");
    }

    @Override
    protected void handleOtherMsg(Message msg) {
        Log.e("PDFPlugin", "handleOtherMsg");
    }

    @Override
    protected long handlePause() {
        return 0;
    }

    @Override
    protected void handlePrepare() {
        Log.e("PDFPlugin", "handlePrepare");
        // Nothing is loaded here; ready() is called at once because the viewer loads its document
        // when getView is called.
        ready();
    }

    @Override
    protected void handleRelease() {
        Log.e("PDFPlugin", "handleRelease");
    }

    @Override
    protected void handleStart() {
    }

    @Override
    protected void handleStop() {
    }

    @Override
    public void mute(boolean isMute) {
        Log.e("PDFPlugin", "mute");
    }

    @Override
    public void setArguments(XmlNode node) {
        Log.e("PDFPlugin", "setArguments");
        List<XmlNode> list = node.getChildren();
        links = new ArrayList<LinkItem>();
        // Only children named LinkItem count and others are skipped, so index 0 of the path list
        // is the first LinkItem.
        for (XmlNode nride : list) {
            if ("LinkItem".equals(nride.getName())) {
                Map<String, String> attributes = nride.getAttributes();
                LinkItem link = new LinkItem();
                link.setLinkType(attributes.get("LinkType"));
                link.setName(attributes.get("Name"));
                link.setFilePath(attributes.get("FilePath"));
                link.setId(attributes.get("Id"));
                links.add(link);
            }
        }
        //设置需要展示的PDF地址，以备使用
        List<String> paths = new ArrayList<String>();
        for (int i = 0 ; i < links.size() ; i++) {
            LinkItem item = links.get(i);
            paths.add(item.getFilePath());
        }
        // Uses the context held by the base Plugin; each call builds a new viewer that replaces
        // any earlier one.
        viewer = new PdfViewer(context, paths);
        //初始化UI
        viewer.initViews();
    }

    @Override
    public void setVolume(int vol) {
        Log.e("PDFPlugin", "setVolume");
    }

    @Override
    public void setWH(int w, int h) {
        Log.e("PDFPlugin", "setWH");
    }

}
