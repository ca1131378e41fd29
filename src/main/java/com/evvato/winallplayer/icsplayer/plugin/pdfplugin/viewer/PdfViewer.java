/*
 * Displays a list of PDF files one at a time in a MuPDF reader view, with a bottom bar holding
 * previous and next buttons, a page seek bar and a page counter. The caller builds it with the
 * paths, calls initViews to inflate the layout and wire listeners, then calls getView2, which
 * loads the document at currentIndex and returns the container. The buttons move currentIndex
 * between documents and reload through loadPage, rolling the index back when loading throws.
 * Tapping the middle third of the screen toggles the bar, and releasing the seek bar jumps to the
 * chosen page.
 */
package com.evvato.winallplayer.icsplayer.plugin.pdfplugin.viewer;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.evvato.winallplayer.resources.DrawableRes;
import com.evvato.winallplayer.resources.IdRes;
import com.evvato.winallplayer.resources.LayoutRes;
import com.evvato.winallplayer.resources.StringRes;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: PDF播放控件
 */

public class PdfViewer implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{
    private Context context;
    /** 用来展示PDF的View */
    private MuPDFReaderView readerView;
    /** 用来引入切换View的Layout */
    private RelativeLayout container;

    /**
     * Bottom bar with the navigation controls, hidden and shown by taps on the reader view.
     */
    private RelativeLayout alterView;
    private ImageView prevButton;
    private ImageView nextButton;
    private SeekBar seekBar;
    private TextView infoText;

    /**
     * MuPDF document for the file at currentIndex; it is null until the first loadPage and
     * replaced by every later one.
     */
    private MuPDFCore core;

    /**
     * Page count of the document in core, used for the seek bar range and the counter text.
     */
    private int pageCount;

    private List<String> paths = new ArrayList<String>();
    /** 当前显示第几页  也就是当前是数据paths中的第几个PDF */
    private int currentIndex;

    /**
     * Last seek bar position reported by onProgressChanged, applied once the user lifts the
     * finger.
     */
    private int progress;

    private LayoutInflater inflater;

    public PdfViewer(Context context, List<String> paths) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // With no paths, the field keeps the empty list it started with, which initViews and
        // getView2 treat as the no-document case.
        if (paths.size() < 1) {
            Log.e("PDFPlayer 4 ICSPlayer", "未传入PDF文件地址");
            return ;
        }
        currentIndex = 0;
        this.paths = paths;
    }

    private void showToast(int id) {
        String txt = context.getResources().getString(id);
        Toast t = Toast.makeText(context, txt, Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    private void showNext(){
        //判断是否是最后一个
        if (this.currentIndex == this.paths.size() - 1) {
            showToast(StringRes.pdf_alter_view_already_last);
        } else if (this.currentIndex < this.paths.size()) {
            // The index moves before loading so loadPage reads the new path; on failure it moves
            // back, so it still names the document on screen.
            this.currentIndex += 1;
            try {
                loadPage(this.currentIndex);
            } catch (Exception e) {
                this.currentIndex -= 1;
                e.printStackTrace();
            }
        }
    }

    private void showPrevious() {
        //判断是否是第一个
        if (this.currentIndex == 0) {
            showToast(StringRes.pdf_alter_view_already_first);
        } else if (this.currentIndex > 0) {
            // Same pattern as showNext: step back first, and undo the step if loadPage throws.
            this.currentIndex -= 1;
            try {
                loadPage(this.currentIndex);
            } catch (Exception e) {
                this.currentIndex += 1;
                e.printStackTrace();
            }
        }
    }

    /** 初始化View */
    public void initViews(){
        // Without paths no views are inflated and the view fields stay null; getView2 returns its
        // placeholder before using them.
        if (this.paths.size() < 1) return ;
        //获取屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        //加载布局
        container = (RelativeLayout) inflater.inflate(LayoutRes.pdf_layout, null);
        readerView = (MuPDFReaderView) container.findViewById(IdRes.pdf_view);
        alterView = (RelativeLayout) container.findViewById(IdRes.pdfplugin_alter_view);
        nextButton = (ImageView) container.findViewById(IdRes.pdfplugin_alter_view_next_cp);
        prevButton = (ImageView) container.findViewById(IdRes.pdfplugin_alter_view_prev_cp);
        infoText = (TextView)container.findViewById(IdRes.pdfplugin_alter_view_show_info);
        seekBar = (SeekBar) container.findViewById(IdRes.pdfplugin_alter_view_seekbar);
        //修改底部栏的高度
        RelativeLayout.LayoutParams alterLayoutParams = (RelativeLayout.LayoutParams)alterView.getLayoutParams();
        // The bar takes an eighth of the screen height, e.g. 135 px on a 1080 px high screen.
        alterLayoutParams.height = dm.heightPixels / 8;
        alterView.setLayoutParams(alterLayoutParams);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        final WindowManager wm2 = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A third of the display width; taps with x between width and 2*width fall in the middle
        // band, e.g. 640 to 1280 on a 1920 px wide screen.
        final int width = wm2.getDefaultDisplay().getWidth() / 3;
        wm2.getDefaultDisplay().getHeight();
        readerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        break;
                    case MotionEvent.ACTION_UP:
                        // 点击屏幕中间三分之一区域时切换底部栏的显示
                        if (event.getX() < width * 2 && event.getX() > width) {
                            if (alterView.getVisibility() == View.INVISIBLE) {
                                // Counter and seek bar are refreshed from the reader's displayed
                                // page before the bar appears, since this class otherwise updates
                                // them only in loadPage and after a seek.
                                infoText.setText(readerView.getDisplayedViewIndex() + 1 + " / " + pageCount);
                                seekBar.setProgress(readerView.getDisplayedViewIndex());
                                alterView.setVisibility(View.VISIBLE);
                            } else {
                                alterView.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            alterView.setVisibility(View.INVISIBLE);
                        }

                        break;
                }
                // Returning false leaves the event unconsumed, so the reader view still receives
                // it for its own handling.
                return false;
            }
        });
    }

    /** 更新显示的数据
     * @throws Exception */
    public synchronized void loadPage(int index) throws Exception {
        Log.i("PDFPlayer 4 ICSPlayer", "updateView()===================" + index);
        seekBar.setProgress(0);
        // The new core is opened and set on the reader before the old one is destroyed, so the
        // reader never points at a destroyed document. If opening the file throws, core and the
        // reader stay as they were and the caller handles the exception.
        MuPDFCore oldCore = core;
        core = new MuPDFCore(context,paths.get(index));
        readerView.setAdapter(new MuPDFPageAdapter(context, core));
        if (oldCore != null) {
            oldCore.onDestroy();
        }
        pageCount = core.countPages();
        // Seek bar positions are zero-based page indexes: with 10 pages the max is 9, and position
        // 4 later shows as 5/10.
        seekBar.setMax(pageCount - 1);
        infoText.setText("1 / " + pageCount);
        seekBar.setProgress(0);
        // The listener is attached only here, so seeking has no effect until a document has
        // loaded.
        seekBar.setOnSeekBarChangeListener(this);
        readerView.setDisplayedViewIndex(0);
    }

    /** 获取展示PDF的View */
    public View getView2(){
        Log.i("PDFPlayer 4 ICSPlayer", "getView()===================");
        //判断PDF路径数量
        if (this.paths.size() < 1) {
            //没有需要展示的PDF
            ImageView imageView = new ImageView(this.context);
            // With no paths, a full-size placeholder image is returned instead of the container,
            // and no document is loaded.
            imageView.setBackgroundResource(DrawableRes.pdf_no_book);
            RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(para);
            return imageView;
        } else if (this.paths.size() == 1) {
            //单页面hide切页按钮
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        }
        try {
            // Loads the document at currentIndex, which is 0 on first display; any exception is
            // printed and the container is still returned.
            this.loadPage(this.currentIndex);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            container.addView(readerView, lp);
            container.addView(alterView);
            return container;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return container;
    }

    @Override
    public void onClick(View v) {
        // With a single document, both buttons show a notice instead of navigating.
        if (this.paths.size() == 1) {
            showToast(StringRes.pdf_alter_view_only_one);
            return ;
        }
        //执行点击事件
        int id = v.getId();
        // The buttons are told apart by view id, matching the ids looked up in initViews.
        if (IdRes.pdfplugin_alter_view_next_cp == id) {
            this.showNext();
        } else if (IdRes.pdfplugin_alter_view_prev_cp == id) {
            this.showPrevious();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        this.progress = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // This guard keeps seeking inert before a document has loaded.
        if(core!=null){
            readerView.setDisplayedViewIndex(progress);
            infoText.setText(progress + 1 +  "/" + pageCount);
        }
    }
}
