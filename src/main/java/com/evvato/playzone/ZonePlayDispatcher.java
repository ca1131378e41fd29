/*
 * Plays one zone's items through PlayerWrapper players and records play statistics. startPlayer
 * stamps a begin time the first time a player starts and logs a per-path play count. releasePlayer
 * then posts a statistics record, built from that begin time, to a background thread before the
 * base class releases the player. Demand mode goes to both the current and the next player. start
 * and stop also drive an optional demand scheduler after the base class.
 */
package com.evvato.playzone;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.SparseArray;
import android.widget.RelativeLayout;

import com.NiisLog;
import com.m.player.PlayerWrapper;
import com.m.g.player.Player2;
import com.meltevan.uploadlogstatistics.playlog.PlayLogManager;
import com.meltevan.uploadlogstatistics.playlog.ReBean;
import com.evvato.playdispatch.PlayItem2;
import com.evvato.playzone.download.ScheduleStub;
import com.evvato.winallplayer.AppContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZonePlayDispatcher extends BasePlayController {
	/**
	 * One HandlerThread shared by every instance, so statistics writes from all zones run one at a
	 * time off the caller's thread.
	 */
	private static Handler handler;
	private ScheduleStub demandScheduler;
	private String programListId;
	private int sourceFlag;
    private String zoneName;
    /**
     * Play counts per init string, kept only in memory for the life of this dispatcher.
     */
    private Map<String,Integer> playCounts=new HashMap<String,Integer>();

    static {
        HandlerThread thread = new HandlerThread("ZonePlayDispatch");
        thread.start();
        handler=new Handler(thread.getLooper());
    }

    public ZonePlayDispatcher(Context context, List<RelativeLayout> layouts, RelativeLayout btv){
        super(context,layouts, btv);
	}

    /**
     * Returns the count before incrementing: the first call for a path stores 1 and then 2,
     * returning 1; the second stores 3 and returns 2.
     */
    private int countPlays(String path) {
        Integer count=playCounts.get(path);
        if(count==null){
            count=1;
            playCounts.put(path,count);
        }
        return playCounts.put(path,count+1);
    }

    private void attachPlayer(final Player2 player) {
        if (AppContext.config.getOpenStatistics()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        long beginTime = player.getBeginTime();
                        if (beginTime == 0) {//脏数据:在未播放到设置播放状态
                            return;
                        }
                        // Whole seconds from the begin time to now, truncated; 90500 ms elapsed
                        // gives 90.
                        long duration = (System.currentTimeMillis() - beginTime) / 1000;
                        Log.d("ZonePlayDispatch", "run: duration = " + duration + ", finishTime = " + player.getFinishTime() / 1000);
                        // Joins the source flag and player type as digits and parses them in base
                        // 2, so flag 1 and type 0 give "10", which is 2. Any digit other than 0 or
                        // 1 throws NumberFormatException, which the catch below logs as a failed
                        // insert.
                        int formatId = Integer.valueOf(sourceFlag + "" + player.getType() , 2);
                        ReBean bean = new ReBean(player.getRePath(), beginTime, duration, formatId, programListId);
                        long res = PlayLogManager.getInstance().add(bean);
                        if (res == -1) {
                            Log.e("ZonePlayDispatch", player.getRePath() + ":播放记录插入失败");
                        } else {
                            Log.i("ZonePlayDispatch", player.getRePath() + ":播放记录插入成功");
                        }
                    }catch(Exception e){
                        Log.e("ZonePlayDispatch", player.getRePath() + ":播放记录插入失败");
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    @Override
    public Player2 createPlayer() {
		return new PlayerWrapper();
	}

	@Override
	public void replaceItems(SparseArray<PlayItem2> items) {
	}

	@Override
	public void setItems(SparseArray<PlayItem2> items) {
	}

	@Override
	public void releasePlayer(Player2 player) {
		if (player == null) {
			return;
		}
        // Queues the statistics record, which reads the player's times later on the handler
        // thread, then lets the base class release the player.
        attachPlayer(player);
        super.releasePlayer(player);
	}

	@Override
	public void setEnabled(Boolean enabled) {
		super.setEnabled(enabled);
	}
	public void setProgramListId(String programListId) {
		this.programListId=programListId;
		Log.i("ZonePlayDispatch","关联节目单ID："+programListId);
	}

	public void setSourceFlag(int sourceFlag) {
		// The same flag feeds the format id built in attachPlayer.
		this.sourceFlag = sourceFlag;
        setMode(sourceFlag);
	}

    public void setZoneName(String zoneName){
        this.zoneName=zoneName;
    }
	public void advanceToNext() {
		if (currentPlayer != null) {
			currentPlayer.setPosition(0);
		}
	}

	@Override
	public void startPlayer(Player2 player) {
		if(player==null){
			return;
		}
        // A zero begin time marks a player that has never started, so a later start neither
        // recounts nor moves the time, and attachPlayer skips players still at zero.
        if(player.getBeginTime()==0){//没开始播
            NiisLog.logWarn("【"+zoneName+"】 "+player.getInitString() + " 播放" + countPlays(player.getInitString()) + "次");
            player.setBeginTime(System.currentTimeMillis());
        }
        super.startPlayer(player);

	}
	
	


	@Override
	public void enterDemand()  {
		if (currentPlayer != null) {
			currentPlayer.enterDemand();
		}
		if (nextPlayer != null) {
			nextPlayer.enterDemand();
		}
	}

	@Override
	public void exitDemand() {
		if (currentPlayer != null) {
			currentPlayer.exitDemand();
		}
		if (nextPlayer != null) {
			nextPlayer.exitDemand();
		}

	}
    @Override
    public void release(){
        Log.i("ZonePlayDispatch","移除区域【"+zoneName+"】");
        super.release();
    }

	@Override
	public void setFrame(int frameId) {
        super.setFrame(frameId);
	}
	
	@Override
	public void start() {
		// The base class starts first and the demand scheduler, when set, follows; stop keeps the
		// same order.
		super.start();
		if (demandScheduler != null) {
			demandScheduler.start();
		}
	}

	@Override
	public void stop() {
		super.stop();
		if (demandScheduler != null) {
			demandScheduler.stop();
		}
	}

}
