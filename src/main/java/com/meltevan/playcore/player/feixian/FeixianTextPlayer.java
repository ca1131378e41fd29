/*
 * Acts as a BasePlayer whose view is a full-size black LinearLayout holding a DotMatrixView that
 * shows five text lines as lit dots. handleInit must run first: it stores context, registers with
 * EventBus, builds the layout, draws a fixed initial text and opens FeixianHub2 with its
 * devicePath and baudRate. After that, each DotTextEvent reaches onMessageEvent on the main
 * thread, which sets the lit colour and re-renders all five lines through renderLines.
 * handleRelease calls FeixianHub2's init and unregisters from EventBus, while handleStop only
 * frees mediaPlayer.
 */
package com.meltevan.playcore.player.feixian;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.m.player.BasePlayer;
import com.m.g.player.XmlNode;
import com.meltevan.playcore.player.feixian.f.FontUtils2;
import com.meltevan.playcore.player.feixian.f.ProgressListener;

public class FeixianTextPlayer extends BasePlayer {

    private LinearLayout layout;

    private DotMatrixView dotMatrixView;

    private MediaPlayer mediaPlayer = new MediaPlayer();

    public FeixianTextPlayer() {

        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
            }
        };
    }

    @Override
    protected void handlePrepare() {
        // There is no loading step; ready() is called straight away.
        ready();
    }

    @Override
    protected void handleInit(Context context, String path) {
        this.context = context;
        this.path = path;
        // This lets onMessageEvent receive DotTextEvent posts; handleRelease undoes it.
        EventBus.getDefault().register(this);

        layout = new LinearLayout(context);
        // -1 for both sizes is MATCH_PARENT, so the layout fills its parent.
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(-1, -1);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(lps);
        layout.setBackgroundColor(Color.BLACK);
        layout.setGravity(Gravity.CENTER);

        dotMatrixView = new DotMatrixView(context);
        layout.addView(dotMatrixView);

        // Needs context and dotMatrixView from the lines above, so it must stay after them.
        renderLines("桂CLJ072蓝", "51.16元", "欢迎通行高速", "公路", "你好");

        FeixianHub2.getInstance().open(context, FeixianHub2.devicePath, FeixianHub2.baudRate, 0);
    }

    @Override
    public View getView() {
        // Null until handleInit has run.
        return layout;
    }

    @Override
    public void setArguments(XmlNode args) {
    }

    @Override
    protected void handleStart() {
    }

    @Override
    protected long handlePause() {
        return 0;
    }

    @Override
    protected void handleStop() {
        // The field is nulled after release, so a second handleStop does nothing.
        if (mediaPlayer!= null){
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // The player was never prepared, so there is nothing to stop.
            }
            // Reset and release free the player's native resources; the instance cannot be used
            // afterwards.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer=null;
        }
    }

    @Override
    protected void handleRelease() {
        FeixianHub2.getInstance().init();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void handleOtherMsg(Message msg) {
    }

    @Override
    public void setLP(int lp) {
    }

    @Override
    public void setLocation(String lp, String wp, int x, int y, int w, int h) {
        super.setLocation(lp, wp, x, y, w, h);
    }

    /**
     * Renders each string with FontUtils2 at size 16 in the named font, converts each glyph list
     * with toMatrix at the same size, and hands all five matrices to the view, which recomputes
     * dot sizes and redraws. Progress reports are ignored. It reads the context field, so
     * handleInit must have set it.
     */
    private void renderLines(String str1, String str2, String str3, String str4, String str5) {
        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onProgress(int progress, int total) {
            }
        };

        List glyphList1 = FontUtils2.render(context,16, "黑体", str1, progressListener);
        List glyphList2 = FontUtils2.render(context,16, "黑体", str2, progressListener);
        List glyphList3 = FontUtils2.render(context,16, "黑体", str3, progressListener);
        List glyphList4 = FontUtils2.render(context,16, "黑体", str4, progressListener);
        List glyphList5 = FontUtils2.render(context,16, "黑体", str5, progressListener);

        boolean[][] line1 = FontUtils2.toMatrix(16, glyphList1);
        boolean[][] line2 = FontUtils2.toMatrix(16, glyphList2);
        boolean[][] line3 = FontUtils2.toMatrix(16, glyphList3);
        boolean[][] line4 = FontUtils2.toMatrix(16, glyphList4);
        boolean[][] line5 = FontUtils2.toMatrix(16, glyphList5);

        dotMatrixView.setLineData(line1, line2, line3, line4, line5);
    }

    /**
     * ThreadMode.MAIN delivers on the UI thread, so the view can be changed here. The colour is
     * set before renderLines because setDotColorFull does not redraw by itself; the invalidate in
     * setLineData makes the new colour appear.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DotTextEvent event) {
        // Codes 0, 1 and 2 pick red, green and yellow; any other code leaves the previous colour
        // in place.
        if(event.getColor() == 0)
            dotMatrixView.setDotColorFull(Color.RED);
        else if(event.getColor() == 1)
            dotMatrixView.setDotColorFull(Color.GREEN);
        else if(event.getColor() == 2)
            dotMatrixView.setDotColorFull(Color.YELLOW);
        renderLines(event.getLine1(),
                event.getLine2(),
                event.getLine3(),
                event.getLine4(),
                event.getLine5());
    }

}
