/*
 * Photo album plugin. setArguments parses one "p" node into a PhotoAlbumInfo and each LinkItem
 * node into an image path plus a Viewport holding its link, and decodes a reduced first image for
 * quick display. Calls must run in order: handleInit creates the root layout, the first-image view
 * and the album layout; setArguments fills them; setWH stores the page size; handlePrepare wires
 * the album view, cache and listeners; handleStart swaps the first image. UI changes from
 * callbacks go through the plugin handler as codes 100 to 103 and are applied in handleOtherMsg.
 */
package com.evvato.winallplayer.icsplayer.plugin.photoalbumplugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.m.g.player.XmlNode;
import com.evvato.winallplayer.icsplayer.player.Plugin;
import com.evvato.winallplayer.icsplayer.plugin.photoalbumplugin.model.PhotoAlbumInfo;
import com.evvato.winallplayer.icsplayer.plugin.photoalbumplugin.util.BitmapScaler;
import com.evvato.winallplayer.icsplayer.plugin.photoalbumplugin.view.LocalPhotoAlbumView;
import com.evvato.winallplayer.icsplayer.plugin.photoalbumplugin.view.ScaleImageView1;
import com.evvato.winallplayer.project.Viewport;
import com.evvato.winallplayer.resources.DrawableRes;
import com.evvato.winallplayer.resources.IdRes;
import com.evvato.winallplayer.resources.LayoutRes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 相册插件
 */
public class PhotoAlbumPlugin extends Plugin {

    private ScaleImageView1 scaleImage; //双击图片放大处理
    private LocalPhotoAlbumView pager; //相册主界面展示
    private PhotoAlbumInfo config; //配置文件xml的解析
    private List<Viewport> links; // 链接点位信息,也可以用于初始化的数据
    /**
     * Scaled bitmaps keyed by page index; this class fills only index 0, in handlePrepare.
     */
    private SparseArray<Bitmap> bitmapCache; //缓存容器
    private RelativeLayout rootLayout; //插件 布局
    /**
     * Shown under the album layout until message 102 removes it and sets the field to null.
     */
    private ImageView firstImage; //首页图片
    private List<String> paths; //插件数据源

    private View layoutView; //一开始加载的布局用于 稍候加载图片
    private ImageView nextButton; //相册下一页

    public PhotoAlbumPlugin() {
        Log.i("PhotoAlbumPlugin","-------------001版本--------------");
    }
    @Override
    public View getView() {
        Log.i("PhotoAlbumPlugin","-------------getView--------------");
        // Album content is returned only when setArguments found at least one path. Both children
        // fill the root, and the album layout is added last so it sits on top of the first image.
        if (paths != null && paths.size() >= 1) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rootLayout.addView(firstImage, lp);
            rootLayout.addView(layoutView, lp);
            return rootLayout;
        }
        //没有数据
        Log.i("PhotoAlbumPlugin","没有图片");
        ImageView imageView = new ImageView(this.context);
        imageView.setBackgroundResource(DrawableRes.ics_default_images);
        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(para);
        return imageView;
    }

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    protected void handleInit(Context context, String config) {
        Log.i("PhotoAlbumPlugin","-------------开始初始化-------------");
        rootLayout = new RelativeLayout(context);
        firstImage = new ImageView(context); //首页图片
        layoutView = LayoutInflater.from(context).inflate(LayoutRes.photoalbum_main2, null);
    }

    @Override
    protected void handleOtherMsg(Message msg) {
        // Each code is sent by this class through getHandler(): 100 by onPageClick, 101 by the
        // zoom reset listener, 102 by handleStart and 103 by handlePrepare.
        switch (msg.what) {
            case 100: //隐藏相册布局
                pager.setVisibility(View.INVISIBLE);
                break;
            case 101: // 显示相册布局
                scaleImage.setVisibility(View.GONE);
                break;
            case 103: //显示相册切换控制按钮
                nextButton.setVisibility(View.VISIBLE);
                break;
            case 102: //第一次播放显示
                //播放相册图片的时候,删除第一张图片的显示?
                if (firstImage!=null) {
                    ViewParent parent = firstImage.getParent();
                    if (parent!=null) {
                        ((RelativeLayout)parent).removeView(firstImage);
                    }
                    // With the field null, any later 102 message does nothing.
                    firstImage = null;
                }
                break;
        }
    }

    @Override
    protected long handlePause() {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    protected void handlePrepare() {
        Log.i("PhotoAlbumPlugin","-------------准备开始-------------");
        //一键加载布局
        pager = (LocalPhotoAlbumView) layoutView.findViewById(IdRes.photopager);
        ImageView prevButton;
        scaleImage = (ScaleImageView1) layoutView.findViewById(IdRes.iv_scale);
        prevButton = (ImageView) layoutView.findViewById(IdRes.iv_left);
        nextButton = (ImageView) layoutView.findViewById(IdRes.iv_right);

        scaleImage.setScale(config.getScale()); // 图片缩放比例
        if (paths != null && paths.size() > 0) {
            bitmapCache = new SparseArray<>();
            pager.setSize(pageWidth, pageHeight); //设置 显示图片的大小

            pager.setPaths(paths);
            //初始化缓存,
            if (context==null) return ;
            // Only the first page is scaled up front, to the page size and with the album's fit
            // mode: display mode 0 stretches (FIT_XY), and any other value keeps the aspect ratio
            // (FIT_CENTER).
            bitmapCache.put(0, BitmapScaler.createScaledBitmap(context, (config.getDisplayMode() == 0)?ScaleType.FIT_XY:ScaleType.FIT_CENTER, paths.get(0), pageWidth, pageHeight));
            pager.setCache(bitmapCache); //以第一页为基准
            pager.setScaleType((config.getDisplayMode() == 0)?ScaleType.FIT_XY:ScaleType.FIT_CENTER); //图片的缩放样式
            // An interval of 0, from d=0, leaves auto play off.
            if (config.getPageInterval() > 0) {
                pager.setAutoPlayer(config.getPageInterval()); //自动播放的时间
            }
            pager.setAnimationDuration(config.getAnimationTime()); //动画执行的时间
            // The next button is shown only when there is more than one image and page buttons are
            // enabled.
            if (paths.size() > 1 && config.isShowPageButton()) {
                getHandler().sendEmptyMessage(103);
            }
        }
        //设置滚动方式
        pager.setDisplayStyle(config.getStyle());

        pager.setSpacing(config.getSpacing()); //图片之间的间距
        //相册的点击事件
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One listener serves both buttons and the album view, which are told apart by
                // identity.
                if ( v == prevButton) {
                    pager.previous();
                } else if (v == nextButton) {
                    pager.next();
                } else if (v == pager && links != null) {
                    // links and paths are filled together from the same LinkItem nodes, so the
                    // current position indexes the matching link.
                    Viewport link = links.get(pager.getCurrentPosition());
                    //判断跳转类型
                    switch(link.getPadding()){
                        case 0:
                            //无链接
                            break;
                        case 5:
                            //项目切换
                            if(projectListener != null){
                                projectListener.onProjectChanged(link.getHeight());
                            }
                            break;
                        default:
                            if(sizeListener != null){
                                sizeListener.onDisplayChanged(link.getPadding(), link.getWidth(), link.getOffset());
                            }
                            break;
                    }
                }
            }
        };

        // 页拖动事件
        LocalPhotoAlbumView.PhotoAlbumPageListener tabListener = new LocalPhotoAlbumView.PhotoAlbumPageListener() {

            @Override
            public void onPageSelected(int position) {
                // For example, with 5 images, position 0 shows only next, position 4 shows only
                // previous, and positions 1 to 3 show both.
                if (config.isShowPageButton()) {
                    if (position == 0) {
                        nextButton.setVisibility(View.VISIBLE);
                        prevButton.setVisibility(View.INVISIBLE);
                    } else if (position == paths.size() - 1) {
                        nextButton.setVisibility(View.INVISIBLE);
                        prevButton.setVisibility(View.VISIBLE);
                    } else {
                        nextButton.setVisibility(View.VISIBLE);
                        prevButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageClick(View view) {
                // Zoom needs a scale above 1 (an sc attribute above 0) and double-click enabled.
                // The zoomed image takes the current page's bitmap from the cache, then message
                // 100 hides the album.
                if (config.getScale() > 1 && config.isDoubleClickable()) {
                    scaleImage.setImageBitmap(bitmapCache.get(pager.getCurrentPosition()));
                    scaleImage.setVisibility(View.VISIBLE);
                    getHandler().sendEmptyMessage(100);
                }
            }

        };

        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);

        //view恢复重置
        //当视图还原图片时
        scaleImage.setOnResetListener(new ScaleImageView1.OnResetListener() {

            @Override
            public void onReset() {
                // Reset undoes the zoom: the album is shown directly here, and the zoomed image is
                // hidden through message 101.
                pager.setVisibility(View.VISIBLE);
                getHandler().sendEmptyMessage(101);
            }
        });

        pager.setOnClickListener(clickListener);

        //相册布局设置
        pager.setOnPageChangeListener(tabListener);
        //是否显示相册切换页
        pager.setShowPageBtn(config.isShowPageButton());
        //页码样式 点/文字
        pager.setTabType(config.getTabType());
        //点的样式
        pager.setDotInfo(config.getDotinfo());

        // Reached unless the early return above was taken, which happens when there are paths but
        // no context.
        ready();
    }

    @Override
    protected void handleRelease() {
        Log.i("PhotoAlbumPlugin","-------------结束播放-------------");
        if (pager != null) {
            // pager is null when handlePrepare never ran.
            pager.stopAutoPlay();
        }
    }

    @Override
    protected void handleStart() {
        Log.i("PhotoAlbumPlugin","-------------播放开始-------------");
        //第一次显示用到缓存
        if (bitmapCache!=null) {
            Bitmap bitmap = bitmapCache.get(0);
            if (bitmap!=null) {
                firstImage.setImageBitmap(bitmap);
            }
            getHandler().sendEmptyMessage(102);
        }
    }

    @Override
    protected void handleStop() {
    }

    @Override
    public void mute(boolean isMute) {
    }

    /**
     * 进行默认数据初始化
     *
     */
    @Override
    public void setArguments(XmlNode node) {
        Log.i("PhotoAlbumPlugin","-------------开始解析参数-------------");
        List<XmlNode> list = node.getChildren();
        // Both lists are rebuilt on each call, so earlier entries are dropped.
        links = new ArrayList<Viewport>();
        paths = new ArrayList<String>();
        for (XmlNode nride : list) {
            //解析相册配置
            if ("p".equals(nride.getName())) {
                config = new PhotoAlbumInfo();
                Map<String, String> attributes = nride.getAttributes();
                // ss values other than 0 or 1 leave the style unset. A missing or non-numeric
                // integer attribute throws NumberFormatException and aborts parsing.
                int ss = Integer.parseInt(attributes.get("ss"));
                if (ss == 0) {
                    config.setStyle(PhotoAlbumInfo.AlbumStyle.Roll);
                    int ad = Integer.parseInt(attributes.get("ad"));
                    switch (ad) {
                        case 0://慢
                            config.setAnimationTime(1500);
                            break;
                        case 1://中
                            config.setAnimationTime(1000);
                            break;
                        case 2://快
                            config.setAnimationTime(600);
                            break;
                    }
                } else if (ss == 1) {
                    //相册风格
                    config.setStyle(PhotoAlbumInfo.AlbumStyle.Specially);
                    config.setAnimationTime(1000);
                }
                // The animation type defaults to 1 when "at" is absent. Below, d is seconds turned
                // into ms (d=5 gives 5000), and sc is stored plus one (sc=1.5 gives 2.5).
                if (attributes.get("at")!=null) {
                    config.setAnimationType(Integer.parseInt(attributes.get("at")));
                } else {
                    config.setAnimationType(1);
                }
                //显示放大按钮
                config.setAllowZoom(Boolean.parseBoolean(attributes.get("ab")));
                //双击放大
                config.setDoubleClickable(Boolean.valueOf(Boolean.parseBoolean(attributes.get("sz"))));
                //图片显示模式
                config.setDisplayMode(Integer.valueOf(attributes.get("s")));
                //放大按钮
                config.setShowMagnifierButton(Boolean.parseBoolean(attributes.get("eg")));
                //显示相册切换按钮
                config.setShowPageButton(Boolean.valueOf(Boolean.parseBoolean(attributes.get("sb"))));
                //相册自动播放
                config.setPageInterval(Integer.parseInt(attributes.get("d"))*1000);
                //双击放大的比例
                config.setScale(Float.parseFloat(attributes.get("sc"))+1);
                //间距显示
                config.setSpacing(Integer.parseInt(attributes.get("bg")));
                // st takes priority over se; when neither is true, the tab type is left unset.
                if(Boolean.parseBoolean(attributes.get("st"))){
                    config.setTabType(PhotoAlbumInfo.TabType.TEXT);
                }else if(Boolean.parseBoolean(attributes.get("se"))){
                    config.setTabType(PhotoAlbumInfo.TabType.DOT);
                }
                // DotInfo is an inner class, so it is created through the config instance; its
                // total is set after parsing from the link count.
                PhotoAlbumInfo.DotInfo info = config.new DotInfo();
                info.setDiameter(Integer.parseInt(attributes.get("ed")));
                info.setSpacing(Integer.parseInt(attributes.get("ei")));
                info.setMaxNum(Integer.parseInt(attributes.get("en")));
                info.setBottom(Integer.parseInt(attributes.get("eb")));
                config.setDotinfo(info);
                // continue skips the LinkItem check, since a node has only one name.
                continue;
            }

            if ("LinkItem".equals(nride.getName())) {
                //获取所有路径
                Viewport link = new Viewport();
                Map<String, String> attributes = nride.getAttributes();
                // The image path goes both into the link's name and into paths, keeping the two
                // lists aligned by index.
                link.setName(attributes.get("FilePath"));
                paths.add(attributes.get("FilePath"));
                link.setPadding(Integer.valueOf(attributes.get("LinkType")));
                link.setWidth(Integer.valueOf(attributes.get("DestPageId")));
                link.setOffset(Integer.valueOf(attributes.get("SourcePageId")));
                // ProjectId is parsed only when it is non-empty; otherwise height keeps its
                // default.
                String dest = attributes.get("ProjectId");
                if(!dest.isEmpty()){
                    link.setHeight(Integer.valueOf(dest));
                }
                links.add(link);
            }
        }

        // The total number of dots equals the number of LinkItem nodes.
        config.getDotinfo().setTotal(links.size());
        config.setLinkList(links);
        if ( paths != null && paths.size() > 0) {
            String path = paths.get(0);

            //显示第一张图片
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The preview is decoded at a quarter of the width and height, 1/16 of the pixels, so
            // it shows quickly; handleStart later replaces it with the scaled cache bitmap.
            options.inSampleSize = 4;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            firstImage.setImageBitmap(bitmap);
            firstImage.setScaleType((config.getDisplayMode() == 0)?ScaleType.FIT_XY:ScaleType.FIT_CENTER);
        }
        Log.i("PhotoAlbumPlugin","-------------info信息:"+config.toString()+"--------------");
    }

    @Override
    public void setVolume(int vol) {
    }

    @Override
    public void setWH(int w, int h) {
        // Needs config from setArguments; the size is kept both here for the album view and in
        // config.
        this.pageWidth = w;
        this.pageHeight = h;
        config.setWidth(w);
        config.setHeight(h);
    }

    private int pageWidth;
    private int pageHeight;

}
