/*
 * Shows exchange rates as a paged table: a fixed header row followed by one page of rates,
 * advanced on a timer. handleInit creates rootLayout and publishes the player's handler in the
 * static uiHandler. setArguments reads the node's attributes, adds a RateView and builds RateBiz2,
 * which reads uiHandler, so handleInit must run first and setArguments before handlePrepare.
 * handleStart starts loading, and each non-null list arrives through onEventMain, which copies it
 * into rates and sends message 108. Message 108 shows the next page and repeats every idleTime
 * seconds, while message 106 refetches and repeats every rt seconds.
 */
package com.meltevan.playcore.player.exchangerate;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.m.player.BasePlayer;
import com.m.player.IdRes;
import com.m.g.player.XmlNode;
import com.meltevan.playcore.player.exchangerate.model.ExchangeRate;
import com.meltevan.playcore.player.exchangerate.model.RateSettingInfo2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExchangeRatePlayer extends BasePlayer implements RecycleViewAdapter.ItemClickListener {

    private String logTag = "ExchangeRatePlayer";
    /**
     * Full list from the last RateListEvent. displayRates holds the header plus one page of it and
     * is the same list object the adapter renders, so showPage edits it in place.
     */
    private List<ExchangeRate> rates = new ArrayList();
    ExchangeRate headerInfo = new ExchangeRate("货币名称", "现汇买入价", "现汇卖出价", "现钞买入价", "现钞卖出价", "折算价", "发布时间");
    List<ExchangeRate> displayRates = new ArrayList<>();

    /**
     * Static and set in handleInit. RateBiz2 reads it when constructed, so with several players
     * the most recent handleInit wins.
     */
    static Handler uiHandler;
    private int currentPage;//当前页
    private int pageCount;
    LinearLayout rootLayout;
    RecyclerView recyclerView;
    RateView rateView;
    private int rowsPerPage = 7;//每页item数量
    private int itemHeight = 0;
    private int itemWidth = 0;
    int screenHeight;
    int screenWidth;
    RateSettingInfo2 rateConfig;
    RateBiz2 rateBiz;
    int density;
    /**
     * Holds the font size that measureRows computes from the row width; it is applied when disp is
     * 0.
     */
    int pageSize;
    int fontSize;
    RecycleViewAdapter adapter;

    @Override
    protected void handlePrepare() {
        Log.i(logTag, "handlePrepare()");
        EventBus.getDefault().register(this);
        recyclerView = (RecyclerView) rootLayout.findViewById(IdRes.recycleview);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Only the header row is present, which gives measureRows a child to measure before any
        // rates arrive.
        displayRates.clear();
        displayRates.add(headerInfo);
        adapter = new RecycleViewAdapter(displayRates, screenWidth, rateConfig);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        measureRows();
        // Prepared only once the views are built: this runs on the prepare thread, and the zone
        // attaches the view to the window when the player is prepared.
        ready();
    }

    private void measureRows() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Child 0 is the header row. Example with itemWidth 1920 and density 1: dip is
                // 1920, (1920 + 0.5) / 6 truncates to 320, and 320 / 10 + 3 gives a font size of
                // 35. If no child is laid out yet, nothing changes.
                View childView = recyclerView.getChildAt(0);
                if (childView != null) {
                    itemWidth = childView.getWidth();
                    int dip = itemWidth / density;
                    pageSize = (int) (((double) dip + 0.5) / 6.0);
                    pageSize = pageSize / 10 + 3;
                    if (rateConfig.getPageCount() == 0) {
                        rateConfig.setFontSize(pageSize);
                    }

                    itemHeight = childView.getHeight();
                    updatePaging(itemHeight);
                }
            }
        });
    }

    @Override
    protected void handleInit(Context inContext, String path) {
        Log.i(logTag, "handleInit()");
        this.context = inContext;
        this.path = path;
        rootLayout = new LinearLayout(inContext);
        // Truncated to an int and raised to at least 1, so 1.5 and 0.75 both become 1 and
        // measureRows never divides by zero.
        density = Math.max(1, (int) inContext.getResources().getDisplayMetrics().density);
        uiHandler = getHandler();
    }

    @Override
    protected void handleStart() {
        Log.i(logTag, "handleStart()");
        rateBiz.startLoading(true);
    }

    @Override
    protected void handleStop() {
        Log.i(logTag, "handleStop()");
        // Removing both messages stops the refresh and the page rotation; handlePause removes only
        // 108, so refreshes go on while paused.
        getHandler().removeMessages(106);
        getHandler().removeMessages(108);
    }

    @Override
    protected void handleRelease() {
        Log.i(logTag, "handleRelease()");
        EventBus.getDefault().unregister(this);
        getHandler().removeMessages(106);
        getHandler().removeMessages(108);
    }

    @Override
    protected long handlePause() {
        Log.i(logTag, "handlePause()");
        getHandler().removeMessages(108);
        return 0;
    }

    @Override
    protected void handleOtherMsg(Message msg) {
        Log.i(logTag, "handleOtherMsg()");
        switch (msg.what) {
            case 103:
                rateConfig.setFontSize(pageSize);
                break;
            case 106:
                // fetchRates only starts the request, and new rates come back through onEventMain.
                // Both messages are cleared but only 106 is rescheduled, so rt 60 gives 60000 ms;
                // 108 starts again when a list arrives.
                rateBiz.fetchRates();
                adapter.notifyDataSetChanged();
                getHandler().removeMessages(106);
                getHandler().removeMessages(108);
                getHandler().sendEmptyMessageDelayed(106, rateConfig.getRefreshInterval() * 1000);
                break;

            case 108:
                Log.d("handleOtherMsg", "mCurrentPager = " + currentPage + "\npageCounts = " + pageCount);
                // Wraps to the first page. Example: 20 rates at 7 rows give pageCount 3, so pages
                // 0, 1 and 2 are shown and then 0 again; while pageCount is 0, page 0 is shown
                // every time.
                if (currentPage >= pageCount) {
                    currentPage = 0;
                }
                showPage(currentPage);
                adapter.notifyDataSetChanged();
                currentPage++;

                getHandler().removeMessages(108);
                getHandler().sendEmptyMessageDelayed(108, rateConfig.getSpacing() * 1000);

                break;

        }
    }

    @Override
    public int getFrame() {
        return 0;
    }

    @Override
    public void setFrame(int frame) {

    }

    @Override
    public void setArguments(XmlNode node) {
        Log.i(logTag, "setArguments()");
        this.rateView = new RateView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(rateView, params);

        rateConfig = new RateSettingInfo2();
        rateConfig.setHttpIp((String) node.getAttributes().get("RTDAHttpIP"));
        rateConfig.setHttpPort((String) node.getAttributes().get("RTDAHttpPort"));
        rateConfig.setGroupId((String) node.getAttributes().get("g"));
        // Integer.parseInt and Color.parseColor throw on a missing or malformed value, so rt,
        // idleTime, disp and color must all be present; rt and idleTime are in seconds.
        rateConfig.setRefreshInterval(Integer.parseInt((String) node.getAttributes().get("rt")));
        rateConfig.setProtocolNo("1155");
        rateConfig.setSpacing(Integer.parseInt((String) node.getAttributes().get("idleTime")));
        rateConfig.setPageCount(Integer.parseInt((String) node.getAttributes().get("disp")));
        rateConfig.setTextColor(Color.parseColor((String) node.getAttributes().get("color")));

        // fsize is read only when disp is 1; with disp 0, measureRows computes the font size
        // instead.
        if (rateConfig.getPageCount() == 1) {
            fontSize = Integer.parseInt((String) node.getAttributes().get("fsize"));
            rateConfig.setFontSize(fontSize);
        }
        this.rateBiz = new RateBiz2(rateConfig);

    }

    @Override
    public View getView() {
        return rootLayout;
    }

    @Override
    public View getView2() {
        return null;
    }

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    public void setVolume(int v) {

    }

    @Override
    public void setLP(int volume) {

    }

    @Override
    public void setLocation(String w, String h, int x, int y, int cx, int cy) {
        super.setLocation(w, h, x, y, cx, cy);
    }

    @Override
    public void setWH(int width, int height) {
        Log.i(logTag, "setWH()" + width);
        super.setWH(width, height);
        // updatePaging reads these values, and screenWidth becomes the adapter's column base width
        // in handlePrepare, so setWH must come before handlePrepare.
        screenHeight = height;
        screenWidth = width;

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMain(RateListEvent event) {
        // A null list is ignored. An empty one still replaces rates, and after remeasuring
        // pageCount is 0.
        if (event.rates == null) {
            return;
        }
        measureRows();
        this.rates.clear();
        this.rates.addAll(event.rates);
        adapter.notifyDataSetChanged();
        getHandler().removeMessages(108);
        // Restarts the page rotation at once. currentPage is not reset, so rotation continues from
        // the old position and wraps if that is past the new pageCount.
        getHandler().sendEmptyMessage(108);
    }


    /*
     * 分页：每页条目数由屏幕高度除以行高决定
     */
    private void updatePaging(int childViewHeight) {
        if (childViewHeight != 0) {
            // 宽大于高且 disp 为 0 时，每页少显示 2 到 3 行
            if (screenWidth > screenHeight && rateConfig.getPageCount() == 0) {
                int remainder = screenHeight % childViewHeight;//整除余数
                int quotient = screenHeight / childViewHeight;//整除商
                if (remainder == 0) { //没有小数
                    // Example: screenHeight 1080 and a row height of 60 divide evenly into 18,
                    // giving 16 rows; with a row height of 70 the quotient is 15 with remainder
                    // 30, giving 12.
                    rowsPerPage = quotient - 2;
                } else {//有小数
                    rowsPerPage = quotient - 3;
                }
            }
            // 其他情况，除不尽时少显示一行
            else {
                int remainder = screenHeight % childViewHeight;//整除余数
                int quotient = screenHeight / childViewHeight;//整除商
                if (remainder == 0) { //没有小数
                    // Example: a height of 1080 and a row height of 70 give 15 with remainder 30,
                    // so 14 rows.
                    rowsPerPage = quotient;
                } else {//有小数
                    rowsPerPage = quotient - 1;
                }
            }

            // A zero or negative row count is raised to 1 so the page count division below has a divisor.
            if (rowsPerPage <= 0) {
                rowsPerPage = 1;
            }
            // Ceiling division: 20 rates at 16 rows give 2 pages, and no rates give 0 pages.
            pageCount = rates.size() % rowsPerPage == 0 ? rates.size() / rowsPerPage : rates.size() / rowsPerPage + 1;
        }
    }

    private void showPage(int page) {
        Log.i("getShowRateInfo", "-------------");
        displayRates.clear();
        displayRates.add(headerInfo);
        // Example with 7 rows per page: page 2 covers indices 14 to 20. Indices past the end of
        // rates are skipped, so the last page may be shorter.
        int startIndex = rowsPerPage * page;
        int endIndex = rowsPerPage * (page + 1);

        for (int i = startIndex; i < endIndex; i++) {
            if (i < rates.size()) {
                displayRates.add(rates.get(i));
            }
        }
    }

    @Override
    public void onItemClick(int position) {
    }

    @Override
    public boolean onItemLongClick(int position) {
        return false;
    }
}
