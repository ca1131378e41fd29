/*
 * Shows RSS item titles one at a time in a scrolling TextSurfaceView inside a LinearLayout, and
 * opens the link of the shown title in a popup when tapped. handleInit must run before
 * setArguments, which builds the view and the feed settings from the first child node.
 * handlePrepare then creates an RssLoader whose results reach setItems, which fills titles and
 * linkMap and binds the loop callback. On each loop end the callback picks the title to show,
 * displays it and sets the click target. Start, pause, stop and release switch scrolling and the
 * loader on or off.
 */
package com.evvato.winallplayer.icsplayer.plugin.rssplugin;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.m.g.player.XmlNode;
import com.meltevan.preference.PreferenceStore;
import com.evvato.winallplayer.icsplayer.player.Plugin;
import com.evvato.winallplayer.icsplayer.plugin.rssplugin.model.RssItem;
import com.evvato.winallplayer.icsplayer.plugin.rssplugin.model.RssSettingInfo;
import com.evvato.winallplayer.icsplayer.plugin.rssplugin.service.RssLoader;
import com.evvato.winallplayer.icsplayer.plugin.rssplugin.ui.PopupWindowManager;
import com.evvato.winallplayer.icsplayer.plugin.rssplugin.view.TextSurfaceView;
import com.evvato.winallplayer.resources.StringRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RSSPlugin extends Plugin {
    /**
     * Read into viewType once, when an instance is constructed, so later changes to it do not
     * affect existing plugins.
     */
    public static int x = 2;
    // 自定义View
    TextSurfaceView contentView;
    LinearLayout container;// 容器
    // 标题与链接的map
    private Map<String, String> linkMap = new HashMap<String, String>();
    private String loadingText = "玩命加载中~~~";
    private int fontSize = 28;
    private int fontColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;
    private int speed = 8;
    private int distant = 3;
    private int stopTimes = 5;
    private int viewType = x;
    private int boldText = 1;// 是否加粗
    private int textSkewX = 1;// 是否倾斜
    private int underlineText = 1;// 是否下划线
    private List<RssItem> items;// 用于适配RSSItem
    public RssSettingInfo rssConfig;// RSSSeting类
    private RssLoader loader;// RSS的加载器
    /**
     * Created in handleInit, so setItems and handleStart need that call first.
     */
    public List<String> titles;

    public RSSPlugin() {
        Log.i("RSSPlugin", "-------------001版本--------------");
    }

    PopupWindowManager webController = new PopupWindowManager();

    /**
     * 经过rss解析后的数据
     * 
     * @param data List<RssItem>
     */
    private void setItems(List<RssItem> data) {
        this.items = data;
        titles.clear();
        for (int i = 0; i < items.size(); i++) {
            // Titles from an earlier load are cleared first, so each load keeps its titles in feed
            // order. titles must already exist, since handleInit creates it.
            titles.add(i, items.get(i).getTitle());
            linkMap.put(items.get(i).getTitle(), items.get(i).getLink());
        }
        bindCallback();
    }

    /**
     * 绑定滚动回调：循环显示标题，点击时打开对应链接
     */
    private void bindCallback() {
        // Each call installs a fresh callback, replacing the one set before.
        contentView.setCallBack(new TextSurfaceView.LoopCallback() {
            
            @Override
            public void onLoopEnd(int loops) {
                // loops is a running count mapped to a title index. With 3 titles, 3→0, 4→1,
                // 6→0 and 7→1. titles must be non-empty here, because % 0 throws
                // ArithmeticException. loopRounds is never reset, and the index does not depend
                // on it.
                if (titles.isEmpty()) {
                    return;
                }
                if (loops != 0 && loops % titles.size() == 0) {
                    loopRounds++;
                }
                if (loops > titles.size() - 1) {
                    if (loops % titles.size() == 0) {
                        loops = 0;
                    }
                    else {
                        loops %= titles.size();
                    }
                }
                currentIndex = loops;
                setLoadingText(titles.get(currentIndex));
                contentView.setContent(getLoadingText());
                // Captured per loop, and the click listener is replaced each time, so a click
                // opens the link for the title currently shown.
                final String link = linkMap.get(titles.get(currentIndex)); // 获取需要跳转的网站URL
                contentView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View view) {
                        if (link != null) {
                            webController.show(context, link);
                            // Scrolling stops while the popup is open. The hide listener set next
                            // turns looping back on and restarts the scroll.
                            contentView.setLoop(false); // 不能让内容View滚动
                            webController.setHideListener(new PopupWindowManager.OnHideListener() {
                                // 关闭 webView 时让字幕继续滚动
                                @Override
                                public void hide() {
                                    contentView.setLoop(true);
                                    contentView.startScroll(true);
                                }
                            });
                            webController.webView.resumeTimers();
                        }
                    }
                });
            }
        });
    }
    /**
     * Counts full passes through the titles as seen by onLoopEnd.
     */
    int loopRounds = 0;
    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
    }

    public String getLoadingText() {
        return loadingText;
    }

    @Override
    public View getView() {
        // Null until handleInit runs.
        return container;
    }

    /**
     * Index into titles of the title shown last.
     */
    int currentIndex;

    /**
     * 获取音量 （暂用不到）
     */
    @Override
    public int getVolume() {
        return 0;
    }

    /**
     * handle init 方法
     */
    @Override
    protected void handleInit(Context context, String projectPath) {
        Log.i("RSSPlugin", "-------------开始初始化--------------");
        // context and path are fields of Plugin. setArguments, handlePrepare and handleStart read
        // context, so this must run first.
        this.context = context;
        path = projectPath;
        container = new LinearLayout(context);
        titles = new ArrayList<>();
    }

    /**
     * handle Other 方法
     */
    @Override
    protected void handleOtherMsg(Message arg0) {
    }

    /**
     * handle Pause 方法
     */
    @Override
    protected long handlePause() {
        // Only stops scrolling. The loader and the popup are left as they are.
        contentView.setLoop(false);
        return 0;
    }

    /**
     * handle Prepare 方法
     */
    @Override
    protected void handlePrepare() {
        Log.i("RSSPlugin", "-------------开始准备--------------");
        // Without a context no loader is made and ready() is not called.
        if (context == null) {
            Log.i("RSSPlugin", "-------------context为空--------------");
            return;
        }
        // The project directory is the external storage root with the project_dir string appended.
        String projectDir = Environment.getExternalStorageDirectory()
            + context.getResources().getString(StringRes.project_dir);// 路径
        loader = new RssLoader(rssConfig, projectDir);
        loader.setListener(new RssLoader.OnRssLoadedListener() {
            @Override
            public void onLoaded(List<RssItem> result) {
                setItems(result);
            }
        });
        loader.startFetch();
        ready();
    }

    /**
     * handle Release 方法
     */
    @Override
    protected void handleRelease() {
        Log.i("RSSPlugin", "-------------释放该播放器--------------");
        // The loader is only dereferenced here, and handleStart makes a new one.
        contentView.setLoop(false);
        if (loader != null) {
            loader = null;
        }
        webController.release();
        webController.hide();
    }

    /**
     * handle Start 方法
     */
    @Override
    protected void handleStart() {
        Log.i("RSSPlugin", "-------------开始播放--------------");
        // When titles exist from an earlier load, the callback is bound again so the restarted
        // scroll keeps cycling them.
        if (titles.size() > 0) {
            // 再绑定一次！！！！！
            bindCallback();
        }
        // A null loader means handleStop or handleRelease cleared it, or handlePrepare returned
        // early. Starting again then triggers a fresh fetch, whose setItems replaces the titles.
        if (loader == null) {
            String projectDir = Environment.getExternalStorageDirectory()
                + context.getResources().getString(StringRes.project_dir);
            this.loader = new RssLoader(rssConfig, projectDir);
            loader.setListener(new RssLoader.OnRssLoadedListener() {
                @Override
                public void onLoaded(List<RssItem> result) {
                    setItems(result);
                }
            });
            loader.startFetch();
        }
        contentView.setLoop(true);
        contentView.startScroll(true);
    }

    /**
     * handle Stop 方法
     */
    @Override
    protected void handleStop() {
        Log.i("RSSPlugin", "-------------停止播放--------------");
        // Only the loader reference is dropped. Scrolling is left to handlePause and
        // handleRelease.
        if (loader != null) {
            loader = null;
        }
    }

    /**
     * mute 方法
     */
    @Override
    public void mute(boolean mute) {
    }

    /**
     * setArguments 方法
     */
    @Override
    public void setArguments(XmlNode args) {
        Log.i("RSSPlugin", "-------------开始解析参数-------------");
        Map<String, String> attrs;
        rssConfig = new RssSettingInfo();
        // Only the first child node is read. Its attribute g is the group id and i is the switch
        // interval.
        XmlNode node = (XmlNode) args.getChildren().get(0);

        attrs = node.getAttributes();
        // Each call creates a new TextSurfaceView and adds it to container, which handleInit must
        // have created.
        contentView = new TextSurfaceView(context, viewType);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        param.gravity = Gravity.CENTER;
        container.addView(contentView, param);
        contentView.setContent(getLoadingText());

        rssConfig.setGroupId(attrs.get("g")); // 从服务器分组中配置
        // i is in seconds, so "5" becomes 5000. A missing or non-numeric value throws
        // NumberFormatException.
        rssConfig.setSwitchInterval(Integer.valueOf(attrs.get("i")) * 1000);
        rssConfig.setHttpIp(PreferenceStore.getValue(context, "rtda_ip"));
        rssConfig.setHttpPort(PreferenceStore.getValue(context, "rtda_port"));
        rssConfig.setProtocolNo(Short.toString((short) 1153));

        // The style and motion settings come from this class's fields, not from args.
        contentView.setUndeurlineText(underlineText);
        contentView.setBoldText(boldText);
        contentView.setTextSkewX(textSkewX);
        contentView.setBackgroundColor(backgroundColor);
        contentView.setFontColor(fontColor);
        contentView.setFontSize(fontSize);
        contentView.setSpeed(speed);
        contentView.setDistant(distant);
        contentView.setStoptimes(stopTimes);
    }

    /**
     * setVolume 方法
     */
    @Override
    public void setVolume(int volume) {
    }

    /**
     * setWH 方法
     */
    @Override
    public void setWH(int width, int height) {
    }

}
