/*
 * Manual test screen that drives one PlayFrameContainer through buttons. The data-source button
 * initializes the player and configures it, and the other buttons call prepare, start, pause,
 * stop, release and mute on it. Start attaches the player's view to the container, and stop and
 * release detach it again. onStop stops and releases the player and shuts logging down; onRestart
 * reopens logging.
 */
package com;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.artifex.mupdfdemo.R;
import com.m.g.player.OnPlayerEndListener2;
import com.m.g.player.Player2;
import com.m.g.player.XmlNode;
import com.m.logdb.LogManager;
import com.meltevan.preference.StoragePaths;
import com.evvato.playframe.PlayFrameContainer;
import com.evvato.winallplayer.core.TplPlaylist;

import java.util.HashMap;
import java.util.Map;

public class PlayerTestActivity extends Activity {
    Player2 player;
    RelativeLayout container;

    /**
     * Passed to player.init each time the data-source button is pressed.
     */
    String mediaPath = "/mnt/sdcard/acmeplay/resource/10801920/6.tpl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StoragePaths.initDirectories(this);
        LogManager.init(this);
        container = (RelativeLayout) findViewById(R.id.container);
        player = new PlayFrameContainer();
        findViewById(R.id.setdatasource).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Runs on every press, so each press re-initializes the same player object.
                player.init(PlayerTestActivity.this, mediaPath);
                ((PlayFrameContainer) player).setMediaConfig(new TplPlaylist("/mnt/sdcard/acmeplay/playlist").getCommon());
                XmlNode arguments = new XmlNode();

                // Attribute values are all strings, including numbers and colors. They carry the
                // caption text, styling, sizes and the stream URL handed to the player through
                // setArguments.
                Map<String, String> map = new HashMap<String, String>();

                map.put("caption","Hello World");
                map.put("bgcolor","#000000");
                map.put("color","#FFFFFF");

                map.put("fsize","40");
                map.put("speed","1");
                map.put("movemode","1");
                map.put("udl","1");
                map.put("bold","1");
                map.put("italic","1");

                map.put("rectwidth","370");
                map.put("rectheight","100");
                map.put("iewidth","820");
                map.put("ieheight","480");
                map.put("ieoffseth","0");
                map.put("ieoffsetv","0");
                map.put("recttop","0");
                map.put("rectleft","0");

                map.put("url","rtmp://ftv.sun0769.com/dgrtv1/mp4:b1");
                arguments.setAttributes(map);
                player.setLocation(null,null,1080,1080,0,0);
                player.setArguments(arguments);
                player.setDisplayMode(0);
                player.setFinishTime(-1L);
                player.setOnPlayerEndListener(new OnPlayerEndListener2() {

                    @Override
                    public void onPlayerEnd(Player2 mp) {
                        Log.i("player", "end");
                    }
                });

            }
        });
        findViewById(R.id.prepare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.prepare();
            }
        });

        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // ViewGroup.addView throws when the view already has a parent, for example
                    // when start is pressed twice. The exception is swallowed so that
                    // player.start() still runs.
                    container.addView(player.getView(), lp);
                } catch (Exception e) {
                }
                player.start();
            }
        });
        findViewById(R.id.pause).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                player.pause();
            }
        });

        findViewById(R.id.stop).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                player.stop();
                // Detaching the view lets a later start add it again without the parent exception.
                container.removeAllViews();

            }
        });
        findViewById(R.id.release).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                player.release();
                container.removeAllViews();
            }
        });
        findViewById(com.example.playdispatch.R.id.mute).setOnClickListener(new View.OnClickListener() {
            // The state lives in the listener instance, so the first press mutes and the next one
            // unmutes.
            private boolean muted = false;

            @Override
            public void onClick(View v) {
                muted = !muted;
                player.mute(muted);
            }
        });
    }

    @Override
    protected void onStop() {
        // Runs whatever state the buttons left the player in, so leaving the screen always stops
        // and releases it.
        player.stop();
        player.release();
        LogManager.shutdown();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onCreate does not run again on restart, so logging is reopened here after onStop shut it
        // down.
        LogManager.init(this);
    }

}
